/*
 * Immutable protobuf messages for an unsigned 32-bit setting: a value, a read-only flag and an
 * optional nested Uint32Attributes message with min, max and step. All numbers travel as protobuf
 * uint32 but are held in Java Integer, so wire values above 2147483647 appear as negative numbers.
 * Each type has a Builder filled during decoding and frozen by build(), and a private adapter in
 * ADAPTER. Uint32Adapter hands tag 3 to Uint32Attributes.ADAPTER in both directions, and both
 * adapters write back unknown tags after the known ones.
 */
package app.model2;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class Uint32Value extends Message<Uint32Value, Uint32Value.Builder>
{
    /**
     * Shared by every instance through the super constructor; it is the serializer used for this
     * message.
     */
    public static final ProtoAdapter<Uint32Value> ADAPTER = new Uint32Adapter();

    /**
     * Unsigned int value of property
     */
    public final Integer value;

    /**
     * Read only property
     */
    public final Boolean ro;

    /**
     * Attributes (min, max, step) of the value.
     */
    public final Uint32Attributes attributes;

    public Uint32Value(Integer value, Boolean ro, Uint32Attributes attributes, ByteString unknownFields)
    {
        // Keeping the unknown bytes lets a decode followed by an encode reproduce fields this
        // class does not declare.
        super(ADAPTER, unknownFields);
        this.value = value;
        this.ro = ro;
        this.attributes = attributes;
    }

    @Override
    public Builder newBuilder()
    {
        Builder builder = new Builder();
        builder.value = value;
        builder.ro = ro;
        builder.attributes = attributes;
        builder.addUnknownFields(unknownFields());
        // Attributes are shared by reference with the builder; Uint32Attributes has only final
        // fields.
        return builder;
    }

    @Override
    public boolean equals(Object other)
    {
        if(other == this)
        {
            return true;
        }

        if(!(other instanceof Uint32Value))
        {
            return false;
        }

        Uint32Value that = (Uint32Value) other;

        // Yields true only when the unknown bytes, value, ro and attributes all match; attributes
        // are compared by value through Uint32Attributes.equals.
        return !this.unknownFields().equals(that.unknownFields()) || !com.squareup.wire.internal.Internal.equals(this
                .value, that.value) || !com.squareup.wire.internal.Internal.equals(this.ro,
                that.ro) || !com.squareup.wire.internal.Internal.equals(this.attributes,
                that.attributes) ? false : true;
    }

    @Override
    public int hashCode()
    {
        int result = this.hashCode;

        if(result == 0)
        {
            // Computes ((u*37 + v)*37 + r)*37 + a, where fieldHash doubles as the 0 used for a
            // null ro before it takes the attributes' hash; the result is cached unless it is 0.
            result = this.unknownFields().hashCode() * 37;
            Integer value = this.value;

            result = (result + (value != null ? value.hashCode() : 0)) * 37;
            Boolean ro = this.ro;
            int fieldHash = 0;

            result = (result + (ro != null ? ro.hashCode() : fieldHash)) * 37;
            Uint32Attributes attr = this.attributes;

            if(attr != null)
            {
                fieldHash = attr.hashCode();
            }

            this.hashCode = result = result + fieldHash;
        }

        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        if(value != null)
        {
            stringBuilder.append(", value=");
            stringBuilder.append(value);
        }
        if(ro != null)
        {
            stringBuilder.append(", ro=");
            stringBuilder.append(ro);
        }
        if(attributes != null)
        {
            stringBuilder.append(", attributes=");
            stringBuilder.append(attributes);
        }
        // value=7, ro=true gives "Uint32{value=7, ro=true}"; a negative value such as -1, which
        // came from 4294967295 on the wire, prints as -1.
        return stringBuilder.replace(0, 2, "Uint32{").append('}').toString();
    }

    /**
     * Builder for {@link Uint32Value}.
     */
    public static final class Builder extends Message.Builder<Uint32Value, Uint32Value
            .Builder>
    {
        public Integer value;
        public Boolean ro;
        public Uint32Attributes attributes;

        public Builder ()
        {
        }

        @Override
        public Uint32Value build()
        {
            // No check is made on the value against attributes; any combination, including all
            // nulls, builds.
            return new Uint32Value(value, ro, attributes, super.buildUnknownFields());
        }

        public Builder setValue(Integer value)
        {
            this.value = value;
            return this;
        }

        public Builder setRo(Boolean ro)
        {
            this.ro = ro;
            return this;
        }

        public Builder setAttributes(Uint32Attributes attributes)
        {
            this.attributes = attributes;
            return this;
        }
    }

    /**
     * Nested message with the allowed range and step of a Uint32Value, all encoded as uint32; it
     * is embedded at tag 3 of the outer message.
     */
    public static final class Uint32Attributes extends Message<Uint32Attributes, Uint32Attributes.Builder>
    {
        /**
         * Also used by Uint32Adapter to size, write and read tag 3 of Uint32Value.
         */
        public static final ProtoAdapter<Uint32Attributes> ADAPTER = new Uint32AttributesAdapter();

        /**
         * Min. possible value
         */
        public final Integer min;

        /**
         * Max. possible value
         */
        public final Integer max;

        /**
         * Step
         */
        public final Integer step;

        public Uint32Attributes(Integer min, Integer max, Integer step,
                                ByteString unknownFields)
        {
            super(ADAPTER, unknownFields);
            this.min = min;
            this.max = max;
            this.step = step;
        }

        @Override
        public Builder newBuilder()
        {
            Builder builder = new Builder();
            builder.min = min;
            builder.max = max;
            builder.step = step;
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

            if(!(other instanceof Uint32Attributes))
            {
                return false;
            }

            Uint32Attributes that = (Uint32Attributes) other;

            // Yields true only when the unknown bytes, min, max and step all match, with two nulls
            // counting as equal.
            return !this.unknownFields().equals(that.unknownFields()) || !com.squareup.wire.internal.Internal.equals
                    (this.min, that.min) || !com.squareup.wire.internal.Internal.equals(this.max,
                    that.max) || !com.squareup.wire.internal.Internal.equals(this.step, that.step) ? false : true;
        }

        @Override
        public int hashCode()
        {
            int result = this.hashCode;

            if(result == 0)
            {
                // Computes ((u*37 + min)*37 + max)*37 + step, with nulls contributing 0, and
                // caches the result unless it is 0.
                result = this.unknownFields().hashCode() * 37;
                Integer min = this.min;

                result = (result + (min != null ? min.hashCode() : 0)) * 37;
                Integer max = this.max;

                result = (result + (max != null ? max.hashCode() : 0)) * 37;
                Integer step = this.step;
                int fieldHash = 0;

                if(step != null)
                {
                    fieldHash = step.hashCode();
                }

                this.hashCode = result = result + fieldHash;
            }

            return result;
        }

        @Override
        public String toString()
        {
            StringBuilder stringBuilder = new StringBuilder();
            if(min != null)
            {
                stringBuilder.append(", min=");
                stringBuilder.append(min);
            }
            if(max != null)
            {
                stringBuilder.append(", max=");
                stringBuilder.append(max);
            }
            if(step != null)
            {
                stringBuilder.append(", step=");
                stringBuilder.append(step);
            }
            // min=0, max=255, step=1 gives "Uint32Atr{min=0, max=255, step=1}"; with nothing set
            // the result is "Uint32Atr{}".
            return stringBuilder.replace(0, 2, "Uint32Atr{").append('}')
                    .toString();
        }

        /**
         * Uint32Value.Uint32Attributes builder.
         */
        public final static class Builder extends Message.Builder<Uint32Attributes, Builder>
        {
            public Integer min;
            public Integer max;
            public Integer step;

            public Builder()
            {
            }

            @Override
            public Uint32Attributes build()
            {
                // min, max and step are not checked against each other.
                return new Uint32Attributes(min, max, step, super.buildUnknownFields());
            }

            public Builder setMin(Integer min)
            {
                this.min = min;
                return this;
            }

            public Builder setMax(Integer max)
            {
                this.max = max;
                return this;
            }

            public Builder setStep(Integer step)
            {
                this.step = step;
                return this;
            }
        }

        private static final class Uint32AttributesAdapter extends ProtoAdapter<Uint32Attributes>
        {
            public Uint32AttributesAdapter()
            {
                super(FieldEncoding.LENGTH_DELIMITED, Uint32Attributes.class);
            }

            @Override
            public int encodedSize(Uint32Attributes attributes)
            {
                // UINT32 treats the int as unsigned, so -1 is written as 4294967295 in 5 varint
                // bytes and min=-1 costs 6 bytes with its tag, while max=255 costs 3 because 255
                // needs two varint bytes.
                return ProtoAdapter.UINT32.encodedSizeWithTag(1, attributes.min) + ProtoAdapter.UINT32.encodedSizeWithTag(2, attributes.max) + ProtoAdapter.UINT32.encodedSizeWithTag(3, attributes.step) + attributes.unknownFields().size();
            }

            @Override
            public Uint32Attributes decode(ProtoReader reader) throws IOException
            {
                Builder builder = new Builder();

                long token = reader.beginMessage();
                int tag;

                // nextTag returns -1 at the end of this message; a repeated tag overwrites the
                // earlier value, and unknown tags are kept.
                while((tag = reader.nextTag()) != -1)
                {
                    switch(tag)
                    {
                        case 1:
                            // A wire value above 2147483647 decodes to a negative Integer, such as
                            // 4294967295 to -1, so ordinary signed comparisons put such limits
                            // below zero.
                            builder.setMin(ProtoAdapter.UINT32.decode(reader));
                            continue;
                        case 2:
                            builder.setMax(ProtoAdapter.UINT32.decode(reader));
                            continue;
                        case 3:
                            builder.setStep(ProtoAdapter.UINT32.decode(reader));
                            continue;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }

                // Must receive the token from beginMessage so the reader resumes in the enclosing
                // message.
                reader.endMessage(token);

                return builder.build();
            }

            @Override
            public void encode(ProtoWriter writer, Uint32Attributes attributes) throws IOException
            {
                // Tags are written in ascending order; null fields produce no bytes.
                ProtoAdapter.UINT32.encodeWithTag(writer, 1, attributes.min);
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, attributes.max);
                ProtoAdapter.UINT32.encodeWithTag(writer, 3, attributes.step);
                writer.writeBytes(attributes.unknownFields());
            }
        }
    }

    private static final class Uint32Adapter extends ProtoAdapter<Uint32Value>
    {
        public Uint32Adapter()
        {
            super(FieldEncoding.LENGTH_DELIMITED, Uint32Value.class);
        }

        @Override
        public int encodedSize(Uint32Value value)
        {
            // Must match encode exactly because it becomes the length prefix when this message is
            // nested; the attributes term includes its tag, length prefix and body, and is 0 when
            // attributes is null.
            return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.value) + ProtoAdapter.BOOL.encodedSizeWithTag
                    (2, value.ro) + Uint32Attributes.ADAPTER.encodedSizeWithTag(3,
                    value.attributes) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Uint32Value value) throws IOException
        {
            ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.value);
            ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.ro);
            // The nested message is written as tag byte (3<<3)|2 = 26, its varint length, then its
            // body; null attributes write nothing.
            Uint32Attributes.ADAPTER.encodeWithTag(writer, 3, value.attributes);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Uint32Value decode(ProtoReader reader) throws IOException
        {
            Builder builder = new Builder();

            long token = reader.beginMessage();
            int tag;

            // Reads tags until nextTag returns -1; each known tag is decoded with the same adapter
            // encode used for it.
            while((tag = reader.nextTag()) != -1)
            {
                switch(tag)
                {
                    case 1:
                        builder.setValue(ProtoAdapter.UINT32.decode(reader));
                        continue;
                    case 2:
                        builder.setRo(ProtoAdapter.BOOL.decode(reader));
                        continue;
                    case 3:
                        // A repeated tag 3 replaces the earlier attributes rather than merging
                        // them.
                        builder.setAttributes(Uint32Attributes.ADAPTER.decode(reader));
                        continue;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unknown tags are read by wire type and kept on the builder for
                        // re-encoding.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }

            reader.endMessage(token);

            return builder.build();
        }
    }
}
