/*
 * Immutable protobuf message carrying an optional description (tag 2) and an error code (tag 1),
 * converted to and from bytes by the nested adapter. Callers build instances with Builder or
 * decode them through ADAPTER, and newBuilder turns a message back into an editable Builder. Tags
 * this code does not recognise, and enum numbers with no matching constant, are kept as unknown
 * fields, so a decode followed by an encode writes them back unchanged.
 */
package errors;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import errorcodes.BadRequestErrorCode;
import java.io.IOException;
import app.model2.StringValue;
import okio.ByteString;

public final class BadRequest extends Message<BadRequest, BadRequest.Builder> {
  /**
   * This one adapter is handed to every instance through the constructor, and sizing, encoding and
   * decoding all go through it.
   */
  public static final ProtoAdapter<BadRequest> ADAPTER = new BadRequestAdapter();

  public final StringValue description;

  public final BadRequestErrorCode generalError;

  public BadRequest(StringValue description, BadRequestErrorCode generalError, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.description = description;
    this.generalError = generalError;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.description = description;
    builder.generalError = generalError;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BadRequest)) return false;
    BadRequest o = (BadRequest) other;
    // Unknown bytes count toward equality, so two messages with the same description and code but
    // different unrecognised fields are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(description, o.description)
        && Internal.equals(generalError, o.generalError);
  }

  @Override
  public int hashCode() {
    // The hashCode cache field comes from Message, and 0 means "not computed yet". A message whose
    // real hash is 0 is recomputed on each call, which gives the same answer because the fields
    // are final.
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
    // Each present field adds a leading ", ", and replacing the first two characters swaps that
    // separator for the prefix. With only generalError set, this gives
    // "BadRequest{general_error=X}". With neither field set, the empty builder becomes
    // "BadRequest{}".
    return builder.replace(0, 2, "BadRequest{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<BadRequest, Builder> {
    public StringValue description;

    public BadRequestErrorCode generalError;

    public Builder() {
    }

    public Builder setDescription(StringValue description) {
      this.description = description;
      return this;
    }

    public Builder setGeneralError(BadRequestErrorCode generalError) {
      this.generalError = generalError;
      return this;
    }

    @Override
    public BadRequest build() {
      return new BadRequest(description, generalError, super.buildUnknownFields());
    }
  }

  private static final class BadRequestAdapter extends ProtoAdapter<BadRequest> {
    public BadRequestAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, BadRequest.class);
    }

    @Override
    public int encodedSize(BadRequest value) {
      // The result must match what encode writes byte for byte, because an enclosing writer uses
      // it as this message's length prefix.
      return StringValue.ADAPTER.encodedSizeWithTag(2, value.description)
          + BadRequestErrorCode.ADAPTER.encodedSizeWithTag(1, value.generalError)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BadRequest value) throws IOException {
      // Field 2 is written before field 1. Protobuf readers accept fields in any order, and decode
      // below switches on the tag rather than the position.
      StringValue.ADAPTER.encodeWithTag(writer, 2, value.description);
      BadRequestErrorCode.ADAPTER.encodeWithTag(writer, 1, value.generalError);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BadRequest decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage has to go back to endMessage once nextTag returns -1 at the
      // end of this message.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.setGeneralError(BadRequestErrorCode.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An enum number with no constant is stored as a raw varint under tag 1, for example
              // (1, VARINT, 42). generalError keeps its earlier value, and re-encoding emits 42
              // again.
              builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf(e.value));
            }
            break;
          }
          case 2: {
            builder.setDescription(StringValue.ADAPTER.decode(reader));
            break;
          }
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Any other tag is read using its own wire type and kept raw instead of being dropped.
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
