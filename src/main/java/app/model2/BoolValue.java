/*
 * Immutable protobuf message holding an optional boolean value and an optional read-only flag. The
 * nested Builder collects fields and build() freezes them. The private adapter kept in ADAPTER
 * sizes, encodes and decodes the message. Decoding fills a Builder tag by tag, and encoding writes
 * tag 1, tag 2 and then any unknown fields kept from decoding, so fields this class does not
 * declare survive a decode–encode round trip.
 */
package app.model2;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class BoolValue extends Message<BoolValue, BoolValue.Builder>
{
    /**
     * One adapter instance is shared by every BoolValue through the super constructor and is the
     * entry point for reading and writing bytes.
     */
    public static final ProtoAdapter<BoolValue> ADAPTER = new BoolAdapter();

    /**
     * Boolean value of property
     */
    public final Boolean value;

    /**
     * Read only property
     */
    public final Boolean ro;

    public BoolValue(Boolean value, Boolean ro, ByteString unknownFields)
    {
        // unknownFields carries the raw bytes of undeclared tags seen while decoding; it takes
        // part in equals, hashCode and encoding.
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
        // Copying the unknown fields as well means newBuilder().build() yields a message equal to
        // this one.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other)
    {
        if(other == this)
        {
            return true;
        }

        if(!(other instanceof BoolValue))
        {
            return false;
        }

        BoolValue that = (BoolValue) other;

        // Yields true only when the unknown bytes, value and ro all match; Internal.equals treats
        // two nulls as equal, so two messages with both fields unset and no unknown bytes are
        // equal.
        return !this.unknownFields().equals(that.unknownFields()) || !com.squareup.wire.internal.Internal.equals(this.value,
                that.value) || !com.squareup.wire.internal.Internal
                .equals(this.ro, that.ro) ? false : true;
    }

    @Override
    public int hashCode()
    {
        // hashCode is a cache field inherited from Message, where 0 means not yet computed; a hash
        // that really works out to 0 is recomputed on every call.
        int result = this.hashCode;

        if(result == 0)
        {
            result = this.unknownFields().hashCode() * 37;
            Boolean value = this.value;
            int fieldHash = 0;

            // A null field contributes 0, so the result is (u*37 + v)*37 + r, with u, v and r the
            // hashes of the unknown fields, value and ro.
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

        // Each present field is appended with a leading ", ", and replace(0, 2, ...) swaps the
        // first separator for the prefix: ", value=true" becomes "Bool{value=true}", and with both
        // fields null the empty buffer becomes "Bool{}".
        return sb.replace(0, 2, "Bool{").append('}').toString();
    }

    /**
     * Builder for {@link BoolValue}.
     */
    public static final class Builder extends Message.Builder<BoolValue, Builder>
    {
        public Boolean value;
        public Boolean ro;

        public Builder()
        {
        }

        @Override
        public BoolValue build()
        {
            return new BoolValue(value, ro, this.buildUnknownFields());
        }

        public Builder setRo(Boolean ro)
        {
            this.ro = ro;

            return this;
        }

        public Builder setValue(Boolean value)
        {
            this.value = value;

            return this;
        }
    }

    private static final class BoolAdapter extends ProtoAdapter<BoolValue>
    {
        public BoolAdapter()
        {
            super(FieldEncoding.LENGTH_DELIMITED, BoolValue.class);
        }

        @Override
        public int encodedSize(BoolValue value)
        {
            // Must match encode byte for byte, because an enclosing message writes this number as
            // the length prefix; a non-null boolean at tag 1 or 2 costs 2 bytes (tag byte plus
            // value byte), so value=true, ro=false sizes to 4.
            return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.value) + ProtoAdapter.BOOL.encodedSizeWithTag(2,
                    value.ro) + value.unknownFields().size();
        }

        @Override
        public BoolValue decode(ProtoReader reader) throws IOException
        {
            Builder builder = new Builder();

            long token = reader.beginMessage();
            int tag;

            // nextTag returns -1 once this message's bytes are used up; a tag that appears twice
            // overwrites the earlier value, so the last one wins.
            while((tag = reader.nextTag()) != -1)
            {
                switch(tag)
                {
                    case 1:
                        builder.setValue(ProtoAdapter.BOOL.decode(reader));
                        continue;
                    case 2:
                        builder.setRo(ProtoAdapter.BOOL.decode(reader));
                        continue;
                    default:
                        // An unknown tag is read with the raw adapter for its wire type and stored
                        // on the builder, so it is written back on re-encoding rather than
                        // dropped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter()
                                .decode(reader));
                }
            }

            // The token from beginMessage must be passed back here so the reader returns to the
            // enclosing message's position.
            reader.endMessage(token);

            return builder.build();
        }

        @Override
        public void encode(ProtoWriter writer, BoolValue value) throws IOException
        {
            ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.value);
            ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.ro);
            writer.writeBytes(value.unknownFields());
        }
    }
}
