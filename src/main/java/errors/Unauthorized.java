/*
 * Protobuf message holding an optional UnauthorizedErrorCode at tag 1 and a StringValue
 * description at tag 2, serialised by UnauthorizedAdapter. Values are gathered in Builder and
 * fixed into final fields by build. decode fills a Builder from the reader, and encode walks the
 * fields in the same tag scheme. Unrecognised input is not discarded: unknown tags and enum
 * numbers without constants go into the unknown-field bytes and are re-emitted on encode.
 */
package errors;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import errorcodes.UnauthorizedErrorCode;
import java.io.IOException;
import app.model2.StringValue;
import okio.ByteString;

public final class Unauthorized extends Message<Unauthorized, Unauthorized.Builder> {
  /**
   * Every instance passes this adapter to Message, which ties serialisation of the type to
   * UnauthorizedAdapter.
   */
  public static final ProtoAdapter<Unauthorized> ADAPTER = new UnauthorizedAdapter();

  public final StringValue description;

  public final UnauthorizedErrorCode generalError;

  public Unauthorized(StringValue description, UnauthorizedErrorCode generalError,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.description = description;
    this.generalError = generalError;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.description = description;
    builder.generalError = generalError;
    // The unknown bytes are copied along with the fields so that build() can reproduce them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Unauthorized)) return false;
    Unauthorized o = (Unauthorized) other;
    // Messages differing only in unrecognised bytes are treated as unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(description, o.description)
        && Internal.equals(generalError, o.generalError);
  }

  @Override
  public int hashCode() {
    // The hash is cached in Message's hashCode field after the first non-zero computation. Because
    // the fields are final, recomputing it gives the same value.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (description != null ? description.hashCode() : 0);
      result = result * 37 + (generalError != null ? generalError.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (description != null) builder.append(", description=").append(description);
    if (generalError != null) builder.append(", general_error=").append(generalError);
    // Drops the leading ", " from the first appended field. If neither field is set, the empty
    // builder turns into "Unauthorized{}".
    return builder.replace(0, 2, "Unauthorized{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Unauthorized, Builder> {
    public StringValue description;

    public UnauthorizedErrorCode generalError;

    public Builder() {
    }

    public Builder setDescription(StringValue description) {
      this.description = description;
      return this;
    }

    /**
     * Returns this so the setter can be chained. A later call replaces the earlier code.
     */
    public Builder setGeneralError(UnauthorizedErrorCode generalError) {
      this.generalError = generalError;
      return this;
    }

    @Override
    public Unauthorized build() {
      // The constructor receives the unknown fields gathered by this Builder, including those
      // recorded during decode.
      return new Unauthorized(description, generalError, super.buildUnknownFields());
    }
  }

  private static final class UnauthorizedAdapter extends ProtoAdapter<Unauthorized> {
    public UnauthorizedAdapter() {
      // LENGTH_DELIMITED tells enclosing writers to prefix this message with its encoded size.
      super(FieldEncoding.LENGTH_DELIMITED, Unauthorized.class);
    }

    @Override
    public int encodedSize(Unauthorized value) {
      // Must total the same bytes that encode produces, field for field, plus the raw unknown
      // bytes.
      return StringValue.ADAPTER.encodedSizeWithTag(2, value.description)
          + UnauthorizedErrorCode.ADAPTER.encodedSizeWithTag(1, value.generalError)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Unauthorized value) throws IOException {
      // Writes tag 2 before tag 1. decode matches on tag numbers, so this order does not affect
      // reading back.
      StringValue.ADAPTER.encodeWithTag(writer, 2, value.description);
      UnauthorizedErrorCode.ADAPTER.encodeWithTag(writer, 1, value.generalError);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Unauthorized decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // This token must reach endMessage after the loop so the reader knows where this message
      // ends.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.setGeneralError(UnauthorizedErrorCode.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An unknown enum number, say 5, is kept as (1, VARINT, 5) so it is not lost, while
              // generalError keeps its previous value.
              builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf(e.value));
            }
            break;
          }
          case 2: {
            builder.setDescription(StringValue.ADAPTER.decode(reader));
            break;
          }
          default: {
            // Tags outside 1 and 2 are decoded raw using their wire type and stored for
            // re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }
  }
}
