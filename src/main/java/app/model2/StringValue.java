/*
 * Immutable protobuf message holding an optional string value and an optional read-only flag. The
 * nested Builder collects fields, and the private adapter in ADAPTER sizes, writes and reads the
 * bytes. Decoding fills a Builder tag by tag and calls build(); encoding writes tag 1 as a
 * length-prefixed string, tag 2 as a boolean, and then any unknown fields kept from decoding.
 */
package app.model2;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class StringValue extends Message<StringValue, StringValue.Builder>
{
    public static final ProtoAdapter<StringValue> ADAPTER = new StringAdapter();

    /**
     * String value of property
     */
    public final String value;

    /**
     * Read only property
     */
    public final Boolean ro;

    public StringValue(String value, Boolean ro, ByteString unknownFields)
    {
        // Passing ADAPTER ties this instance to its serializer; unknownFields keeps bytes of
        // undeclared tags for round trips.
        super(ADAPTER, unknownFields);
        this.value = value;
        this.ro = ro;
    }

    @Override
    public Builder newBuilder()
    {
        Builder builder = new Builder();
        builder.value = value;
        builder.ro = ro;
        // Copying the unknown fields makes newBuilder().build() equal to this message.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other)
    {
        if(other == this) return true;

        if(!(other instanceof StringValue)) return false;

        StringValue that = (StringValue) other;

        // Yields true only when the unknown bytes, the value string and ro all match; two null
        // values count as equal.
        return !this.unknownFields().equals(that.unknownFields()) || !com.squareup.wire.internal.Internal.equals(this.value,
                that.value) || !com.squareup.wire.internal.Internal.equals(this.ro, that.ro) ?
                false : true;
    }

    @Override
    public int hashCode()
    {
        int result = this.hashCode;

        if(result == 0)
        {
            // Computes (u*37 + v)*37 + r from the unknown fields, the string's own hash and ro,
            // with null fields contributing 0, and caches the result unless it is 0.
            result = this.unknownFields().hashCode() * 37;
            String value = this.value;
            int fieldHash = 0;

            result = (result + (value != null ? value.hashCode() : fieldHash)) * 37;
            Boolean ro = this.ro;

            if(ro != null)
            {
                fieldHash = ro.hashCode();
            }

            this.hashCode = result = result + fieldHash;
        }

        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        if(this.value != null)
        {
            sb.append(", value=");
            sb.append(this.value);
        }

        if(this.ro != null)
        {
            sb.append(", ro=");
            sb.append(this.ro);
        }

        // value "abc" with ro unset gives "String{value=abc}"; the string is printed without
        // quotes, so an empty value gives "String{value=}".
        return sb.replace(0, 2, "String{").append('}').toString();
    }

    /**
     * Builder for {@link StringValue}.
     */
    public static final class Builder extends Message.Builder<StringValue, StringValue
            .Builder>
    {
        public String value;
        public Boolean ro;

        public Builder()
        {
        }

        @Override
        public StringValue build()
        {
            return new StringValue(value, ro, this.buildUnknownFields());
        }

        public Builder setRo(Boolean ro)
        {
            this.ro = ro;

            return this;
        }

        public Builder setValue(String value)
        {
            this.value = value;

            return this;
        }
    }

    private static final class StringAdapter extends ProtoAdapter<StringValue>
    {
        public StringAdapter()
        {
            super(FieldEncoding.LENGTH_DELIMITED, StringValue.class);
        }

        @Override
        public int encodedSize(StringValue value)
        {
            // A string costs its tag byte, a varint length and its UTF-8 bytes, so value "abc" is
            // 1+1+3 = 5 bytes and adding ro makes 7; this must match encode because it becomes the
            // length prefix when the message is nested.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.value) + ProtoAdapter.BOOL.encodedSizeWithTag
                    (2, value.ro) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, StringValue value) throws IOException
        {
            // Null fields are skipped; the unknown bytes follow the known fields.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.value);
            ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.ro);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public StringValue decode(ProtoReader reader) throws IOException
        {
            Builder builder = new Builder();

            long token = reader.beginMessage();
            int tag;

            // nextTag returns -1 at the end of this message; a repeated tag overwrites the earlier
            // value.
            while((tag = reader.nextTag()) != -1)
            {
                switch(tag)
                {
                    case 1:
                        builder.setValue(ProtoAdapter.STRING
                                .decode(reader));
                        continue;
                    case 2:
                        builder.setRo(ProtoAdapter.BOOL.decode(reader));
                        continue;
                    default:
                        // Unknown tags are read by wire type and kept on the builder so
                        // re-encoding reproduces them.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter()
                                .decode(reader));
                }
            }

            // Must receive the token from beginMessage so the reader resumes correctly in the
            // enclosing message.
            reader.endMessage(token);

            return builder.build();
        }
    }
}
