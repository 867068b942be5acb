/*
 * Protobuf message with an InternalErrorCode under tag 1 and a StringValue description under tag
 * 2, read and written by InternalErrorAdapter. Instances come either from Builder.build or from
 * decode, which itself fills a Builder. They are immutable apart from the lazily cached hash.
 * Unrecognised tags and unknown enum numbers are carried in the unknown-field bytes, which take
 * part in equality and are appended on encode. Inside package errors, the simple name
 * InternalError refers to this class rather than java.lang.InternalError.
 */
package errors;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import errorcodes.InternalErrorCode;
import java.io.IOException;
import app.model2.StringValue;
import okio.ByteString;

public final class InternalError extends Message<InternalError, InternalError.Builder> {
  /**
   * Passed to the base Message by the constructor, so it must be the same adapter that decode and
   * encode use for this type.
   */
  public static final ProtoAdapter<InternalError> ADAPTER = new InternalErrorAdapter();

  public final StringValue description;

  public final InternalErrorCode generalError;

  public InternalError(StringValue description, InternalErrorCode generalError, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.description = description;
    this.generalError = generalError;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.description = description;
    builder.generalError = generalError;
    // Including the unknown bytes means build() on an unmodified copy yields a message equal to
    // this one.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InternalError)) return false;
    InternalError o = (InternalError) other;
    // Unknown bytes are compared first as a whole, and then each known field is compared.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(description, o.description)
        && Internal.equals(generalError, o.generalError);
  }

  @Override
  public int hashCode() {
    // Reads the cache field inherited from Message. Zero means the hash has not been computed, and
    // a real zero simply triggers recomputation.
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
    // Each present field contributes ", name=value", and the first separator is overwritten by the
    // prefix. With only description set, this gives "InternalError{description=D}".
    return builder.replace(0, 2, "InternalError{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<InternalError, Builder> {
    public StringValue description;

    public InternalErrorCode generalError;

    public Builder() {
    }

    public Builder setDescription(StringValue description) {
      this.description = description;
      return this;
    }

    public Builder setGeneralError(InternalErrorCode generalError) {
      this.generalError = generalError;
      return this;
    }

    @Override
    public InternalError build() {
      // buildUnknownFields turns the recorded unknown fields into bytes, so unknown data from
      // decode reaches the new instance.
      return new InternalError(description, generalError, super.buildUnknownFields());
    }
  }

  private static final class InternalErrorAdapter extends ProtoAdapter<InternalError> {
    public InternalErrorAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, InternalError.class);
    }

    @Override
    public int encodedSize(InternalError value) {
      // A change to field order or tags in encode has to be made here as well, or length prefixes
      // written by enclosing messages will be wrong.
      return StringValue.ADAPTER.encodedSizeWithTag(2, value.description)
          + InternalErrorCode.ADAPTER.encodedSizeWithTag(1, value.generalError)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InternalError value) throws IOException {
      StringValue.ADAPTER.encodeWithTag(writer, 2, value.description);
      InternalErrorCode.ADAPTER.encodeWithTag(writer, 1, value.generalError);
      // Writing the unknown bytes last keeps fields this code does not know in the output.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InternalError decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes, which ends the loop.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.setGeneralError(InternalErrorCode.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // For example, a wire value of 7 with no matching constant becomes the unknown field
              // (1, VARINT, 7). generalError keeps any earlier value, and encode writes the 7 back
              // out.
              builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf(e.value));
            }
            break;
          }
          case 2: {
            builder.setDescription(StringValue.ADAPTER.decode(reader));
            break;
          }
          default: {
            // peekFieldEncoding reports the wire type, so the matching raw adapter consumes
            // exactly this field's bytes.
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
