/*
 * Forbidden message that pairs a ForbiddenErrorCode at tag 1 with a StringValue description at tag
 * 2 and converts to and from protobuf bytes through ForbiddenAdapter. Builder gathers values,
 * build fixes them into final fields, and newBuilder reverses that step. Decoding fills a Builder
 * tag by tag. Anything it cannot map, including unknown enum numbers, is saved as unknown fields
 * and written back after the known fields on encode.
 */
package errors;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import errorcodes.ForbiddenErrorCode;
import java.io.IOException;
import app.model2.StringValue;
import okio.ByteString;

public final class Forbidden extends Message<Forbidden, Forbidden.Builder> {
  public static final ProtoAdapter<Forbidden> ADAPTER = new ForbiddenAdapter();

  public final StringValue description;

  public final ForbiddenErrorCode generalError;

  public Forbidden(StringValue description, ForbiddenErrorCode generalError, ByteString unknownFields) {
    // Stores the unrecognised bytes in the base Message, where equals, hashCode, newBuilder and
    // encode read them back through unknownFields().
    super(ADAPTER, unknownFields);
    this.description = description;
    this.generalError = generalError;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.description = description;
    builder.generalError = generalError;
    // Without this copy, editing and rebuilding a decoded message would lose every field this code
    // does not know.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Forbidden)) return false;
    Forbidden o = (Forbidden) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(description, o.description)
        && Internal.equals(generalError, o.generalError);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Fields are folded in with a multiplier of 37 and the result is cached, unless the total
      // comes out as 0, which is indistinguishable from "not cached".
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
    return builder.replace(0, 2, "Forbidden{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Forbidden, Builder> {
    public StringValue description;

    public ForbiddenErrorCode generalError;

    public Builder() {
    }

    /**
     * Both setters return the same Builder so calls can be chained, for example new
     * Builder().setGeneralError(c).setDescription(d).build().
     */
    public Builder setDescription(StringValue description) {
      this.description = description;
      return this;
    }

    public Builder setGeneralError(ForbiddenErrorCode generalError) {
      this.generalError = generalError;
      return this;
    }

    @Override
    public Forbidden build() {
      // buildUnknownFields collects whatever was recorded through addUnknownField or
      // addUnknownFields, including values that decode set aside.
      return new Forbidden(description, generalError, super.buildUnknownFields());
    }
  }

  private static final class ForbiddenAdapter extends ProtoAdapter<Forbidden> {
    public ForbiddenAdapter() {
      // LENGTH_DELIMITED makes an enclosing message write this one as a length-prefixed block.
      super(FieldEncoding.LENGTH_DELIMITED, Forbidden.class);
    }

    @Override
    public int encodedSize(Forbidden value) {
      // The sum mirrors encode step by step, so adding a field means updating both methods
      // together.
      return StringValue.ADAPTER.encodedSizeWithTag(2, value.description)
          + ForbiddenErrorCode.ADAPTER.encodedSizeWithTag(1, value.generalError)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Forbidden value) throws IOException {
      StringValue.ADAPTER.encodeWithTag(writer, 2, value.description);
      ForbiddenErrorCode.ADAPTER.encodeWithTag(writer, 1, value.generalError);
      // Unknown bytes are appended as they are, after the known fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Forbidden decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.setGeneralError(ForbiddenErrorCode.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An unmatched enum number is kept as a varint under tag 1 so it survives
              // re-encoding, and generalError is left untouched.
              builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf(e.value));
            }
            break;
          }
          case 2: {
            // If tag 2 appears twice, the later description wins because the setter overwrites the
            // earlier one.
            builder.setDescription(StringValue.ADAPTER.decode(reader));
            break;
          }
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Reading the value with its own wire type moves the reader past it, so the loop stays
            // aligned on the next tag.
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
