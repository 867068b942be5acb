/*
 * Immutable protobuf messages for a numeric setting, stored as an integer value with an integer
 * scaling factor, a read-only flag and an optional nested FloatAttributes message carrying min,
 * max and step. Each message type has a Builder, which decoding fills and build() freezes, and a
 * private adapter in ADAPTER that sizes, encodes and decodes it. FloatSetting's adapter hands tag
 * 4 to FloatAttributes.ADAPTER in both directions, so the nested message travels as a
 * length-prefixed block inside the outer bytes. Unknown tags read during decoding are kept and
 * written back after the known fields.
 */
package app.model2;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class FloatSetting extends Message<FloatSetting, FloatSetting.Builder>
{
    /**
     * This single adapter is passed to every instance's super constructor and is the entry point
     * for serialising and parsing FloatSetting.
     */
    public static final ProtoAdapter<FloatSetting> ADAPTER = new
            FloatAdapter();

    /**
     * Integer representation of the value
     */
    public final Integer value;

    /**
     * Scaling factor
     */
    public final Integer scaling;

    /**
     * Read only property
     */
    public final Boolean ro;

    /**
     * Attributes (min, max, step) of the value.
     */
    public final FloatAttributes attributes;

    public FloatSetting(Integer value, Integer scaling, Boolean ro,
                        FloatAttributes attributes, ByteString
                                unknownFields)
    {
        // The unknown bytes are held alongside the declared fields so they take part in equals,
        // hashCode and re-encoding.
        super(ADAPTER, unknownFields);
        this.value = value;
        this.scaling = scaling;
        this.ro = ro;
        this.attributes = attributes;
    }

    @Override
    public Builder newBuilder()
    {
        Builder builder = new Builder();
        builder.value = value;
        builder.scaling = scaling;
        builder.ro = ro;
        builder.attributes = attributes;
        // The attributes reference is shared with the builder, which is harmless because
        // FloatAttributes has only final fields.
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

        if(!(other instanceof FloatSetting))
        {
            return false;
        }

        FloatSetting that = (FloatSetting) other;

        // Yields true only when the unknown bytes and all four fields match, with null equal to
        // null; attributes are compared with FloatAttributes.equals, so two settings holding
        // distinct but equal attribute objects are equal.
        return !this.unknownFields().equals(that.unknownFields()) || !com.squareup.wire.internal.Internal.equals(this
                .value, that.value) || !com.squareup.wire.internal.Internal.equals(this.scaling,
                that.scaling) || !com.squareup.wire.internal.Internal.equals(this.ro, that.ro) ||
                !com.squareup.wire.internal.Internal.equals(this.attributes, that.attributes) ?
                false : true;
    }

    @Override
    public int hashCode()
    {
        // A cached value of 0 means not yet computed, so a hash that really is 0 is recomputed on
        // each call.
        int result = this.hashCode;

        if(result == 0)
        {
            // The result is (((u*37 + v)*37 + s)*37 + r)*37 + a over the unknown fields, value,
            // scaling, ro and attributes; fieldHash stays 0 until the attributes check, so it
            // stands in as the null contribution for scaling and ro.
            result = this.unknownFields().hashCode() * 37;
            Integer value = this.value;

            result = (result + (value != null ? value.hashCode() : 0)) * 37;
            Integer scaling = this.scaling;
            int fieldHash = 0;

            result = (result + (scaling != null ? scaling.hashCode() : fieldHash)) * 37;
            Boolean ro = this.ro;

            result = (result + (ro != null ? ro.hashCode() : fieldHash)) * 37;
            FloatAttributes attributes = this.attributes;

            if(attributes != null)
            {
                // The nested hash is computed and cached by FloatAttributes itself.
                fieldHash = attributes.hashCode();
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
        if(scaling != null)
        {
            stringBuilder.append(", scaling=");
            stringBuilder.append(scaling);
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
        // Removes the leading ", " of the first present field and wraps the rest: value=5,
        // scaling=2 gives "FloatS{value=5, scaling=2}"; attributes print through their own
        // toString, and all-null fields give "FloatS{}".
        return stringBuilder.replace(0, 2, "FloatS{").append('}').toString();
    }

    /**
     * Builder for {@link FloatSetting}.
     */
    public static final class Builder extends Message.Builder<FloatSetting, Builder>
    {
        /**
         * Builder fields are public and may be set directly or through the chaining setters; none
         * of them is required.
         */
        public Integer value;
        public Integer scaling;
        public Boolean ro;
        public FloatAttributes attributes;

        public Builder setAttributes(FloatAttributes attributes)
        {
            this.attributes = attributes;
            return this;
        }

        @Override
        public FloatSetting build()
        {
            // No field is checked, so any combination, including every field null, produces a
            // message.
            return new FloatSetting(value, scaling, ro, attributes, super
                    .buildUnknownFields());
        }

        public Builder setValue(Integer value)
        {
            this.value = value;
            return this;
        }

        public FloatSetting.Builder setRo(Boolean ro)
        {
            this.ro = ro;
            return this;
        }

        public FloatSetting.Builder setScaling(Integer scaling)
        {
            this.scaling = scaling;
            return this;
        }
    }

    private static final class FloatAdapter extends ProtoAdapter<FloatSetting>
    {
        public FloatAdapter()
        {
            super(FieldEncoding.LENGTH_DELIMITED, FloatSetting.class);
        }

        @Override
        public int encodedSize(FloatSetting setting)
        {
            // Must equal the byte count encode writes, because an enclosing message uses it as the
            // length prefix; INT32 writes negative numbers as 10-byte varints, so value=-1 costs
            // 11 bytes with its tag, while value=100 costs 2. The attributes term covers the tag,
            // the length prefix and the nested body, and is 0 when attributes is null.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, setting.value) + ProtoAdapter
                    .INT32.encodedSizeWithTag(2, setting.scaling) + ProtoAdapter.BOOL.encodedSizeWithTag(3,
                    setting.ro) + FloatAttributes.ADAPTER.encodedSizeWithTag(4,
                    setting.attributes) + setting.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, FloatSetting setting) throws IOException
        {
            // Fields go out in tag order and unknown bytes last; a null field is skipped by
            // encodeWithTag and adds nothing.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, setting.value);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, setting.scaling);
            ProtoAdapter.BOOL.encodeWithTag(writer, 3, setting.ro);
            // The nested message is written as tag byte (4<<3)|2 = 34, then its size from
            // FloatAttributes.ADAPTER.encodedSize as a varint, then its body.
            FloatAttributes.ADAPTER.encodeWithTag(writer, 4, setting.attributes);
            writer.writeBytes(setting.unknownFields());
        }

        @Override
        public FloatSetting decode(ProtoReader reader) throws IOException
        {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Each break below leaves only the switch, so the loop keeps reading tags until
            // nextTag returns -1 at the end of this message.
            while(true)
            {
                int tag = reader.nextTag();
                if(tag == -1)
                {
                    break;
                }
                switch(tag)
                {
                    case 1:
                        builder.setValue(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.setScaling(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.setRo(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 4:
                        // A repeated tag 4 replaces the earlier attributes instead of merging
                        // them.
                        builder.setAttributes(FloatAttributes.ADAPTER.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding
                                = reader.peekFieldEncoding();
                        // Unknown tags are read with the raw adapter for their wire type and kept
                        // on the builder for re-encoding.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            // Must receive the token from beginMessage so the reader returns to the enclosing
            // message's position.
            reader.endMessage(token);
            return builder.build();
        }
    }

    /**
     * Nested message carrying the range limits and step for a FloatSetting, all as signed 32-bit
     * integers; it is encoded on its own by FloatAttributesAdapter and embedded at tag 4 of
     * FloatSetting.
     */
    public static final class FloatAttributes extends Message<FloatAttributes, FloatAttributes.Builder>
    {
        /**
         * Also used by FloatAdapter to size, write and read tag 4 of the outer message.
         */
        public static final ProtoAdapter<FloatAttributes> ADAPTER = new
                FloatAttributesAdapter();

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

        public FloatAttributes(Integer min, Integer max, Integer step,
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

            if(!(other instanceof FloatAttributes))
            {
                return false;
            }

            FloatAttributes that = (FloatAttributes) other;

            // Yields true only when the unknown bytes, min, max and step all match, with two nulls
            // counting as equal.
            return !this.unknownFields().equals(that.unknownFields()) || !com.squareup.wire.internal.Internal.equals(
                    this.min, that.min) || !com.squareup.wire.internal.Internal.equals(this.max,
                    that.max) || !com.squareup.wire.internal.Internal.equals(this.step, that.step) ? false : true;
        }

        @Override
        public int hashCode()
        {
            int result = this.hashCode;

            if(result == 0)
            {
                // Computes ((u*37 + min)*37 + max)*37 + step, with null fields contributing 0, and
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
            // min=0, max=100, step=5 gives "FloatSAtr{min=0, max=100, step=5}"; with nothing set
            // the result is "FloatSAtr{}".
            return stringBuilder.replace(0, 2, "FloatSAtr{").append('}').toString();
        }

        /**
         * FloatSetting.FloatAttributes builder.
         */
        public final static class Builder extends Message.Builder<FloatAttributes, Builder>
        {
            public Integer min;
            public Integer max;
            public Integer step;

            public Builder()
            {
            }

            @Override
            public FloatAttributes build()
            {
                // Does not check that min, max and step are consistent with each other; any
                // values, including nulls, are accepted.
                return new FloatAttributes(min, max, step, super.buildUnknownFields());
            }

            public Builder setMax(Integer max)
            {
                this.max = max;

                return this;
            }

            public Builder setMin(Integer min)
            {
                this.min = min;

                return this;
            }

            public Builder setStep(Integer step)
            {
                this.step = step;

                return this;
            }
        }

        private static final class FloatAttributesAdapter extends ProtoAdapter<FloatAttributes>
        {
            public FloatAttributesAdapter()
            {
                super(FieldEncoding.LENGTH_DELIMITED, FloatAttributes.class);
            }

            @Override
            public int encodedSize(FloatAttributes attributes)
            {
                // Uses signed INT32 like encode, so min=-1 costs 1 tag byte plus 10 varint bytes,
                // and max=100 costs 2 bytes because 100 fits in one varint byte.
                return ProtoAdapter.INT32.encodedSizeWithTag(1, attributes.min) + ProtoAdapter.INT32.encodedSizeWithTag(2, attributes.max) + ProtoAdapter.INT32.encodedSizeWithTag(3, attributes.step) + attributes.unknownFields().size();
            }

            @Override
            public FloatAttributes decode(ProtoReader reader) throws IOException
            {
                Builder builder = new Builder();

                long token = reader.beginMessage();
                int tag;

                // A tag that appears twice overwrites the earlier value; unknown tags are kept for
                // re-encoding.
                while((tag = reader.nextTag()) != -1)
                {
                    switch(tag)
                    {
                        case 1:
                            builder.setMin(ProtoAdapter.INT32.decode(reader));
                            continue;
                        case 2:
                            builder.setMax(ProtoAdapter.INT32.decode(reader));
                            continue;
                        case 3:
                            builder.setStep(ProtoAdapter.INT32.decode(reader));
                            continue;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }

                reader.endMessage(token);

                return builder.build();
            }

            @Override
            public void encode(ProtoWriter writer, FloatAttributes attributes) throws IOException
            {
                // Tags are written in ascending order; null values are skipped and take no bytes.
                ProtoAdapter.INT32.encodeWithTag(writer, 1, attributes.min);
                ProtoAdapter.INT32.encodeWithTag(writer, 2, attributes.max);
                ProtoAdapter.INT32.encodeWithTag(writer, 3, attributes.step);
                writer.writeBytes(attributes.unknownFields());
            }
        }
    }
}
