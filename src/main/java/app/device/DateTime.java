/*
 * Holds six optional Uint32Value fields and converts them to and from the protobuf wire format
 * through Wire. The adapter writes the fields under tags 1 to 6 in order. It then appends the
 * bytes kept for unrecognized tags, so unknown data survives a decode and re-encode. Decoding
 * fills a Builder as tags arrive, and build() freezes the result. newBuilder() copies a message
 * back into a builder for edits. Equality, hashing and toString treat a null field as absent.
 */
package app.device;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import app.model2.Uint32Value;
import okio.ByteString;

public final class DateTime extends Message<DateTime, DateTime.Builder> {
    public static final ProtoAdapter<DateTime> ADAPTER = new DateTimeAdapter();

    /**
     * Tag 1. Null means the field was absent when decoded or was never set, and a null field is
     * skipped when encoding.
     */
    public final Uint32Value year;

    public final Uint32Value month;

    public final Uint32Value day;

    public final Uint32Value hour;

    public final Uint32Value minute;

    public final Uint32Value second;

    public DateTime(Uint32Value year, Uint32Value month,
                    Uint32Value day, Uint32Value hour, Uint32Value minute,
                    Uint32Value second, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.year = year;
        builder.month = month;
        builder.day = day;
        builder.hour = hour;
        builder.minute = minute;
        builder.second = second;
        // Carries over the retained unknown-tag bytes so a message rebuilt from this builder still
        // re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DateTime)) {
            return false;
        }
        DateTime o = (DateTime) other;
        // Unknown fields take part in equality, so two messages with the same six values but
        // different retained bytes compare unequal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(year, o.year)
                && Internal.equals(month, o.month)
                && Internal.equals(day, o.day)
                && Internal.equals(hour, o.hour)
                && Internal.equals(minute, o.minute)
                && Internal.equals(second, o.second);
    }

    @Override
    public int hashCode() {
        // super.hashCode caches the result, with 0 meaning not yet computed. A hash that works out
        // to 0 is therefore recomputed on each call.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies the running value by 37 before adding the next field. A null
            // field still shifts the fields after it, and the same value in a different field
            // gives a different hash.
            result = result * 37 + (year != null ? year.hashCode() : 0);
            result = result * 37 + (month != null ? month.hashCode() : 0);
            result = result * 37 + (day != null ? day.hashCode() : 0);
            result = result * 37 + (hour != null ? hour.hashCode() : 0);
            result = result * 37 + (minute != null ? minute.hashCode() : 0);
            result = result * 37 + (second != null ? second.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (year != null) builder.append(", year=").append(year);
        if (month != null) builder.append(", month=").append(month);
        if (day != null) builder.append(", day=").append(day);
        if (hour != null) builder.append(", hour=").append(hour);
        if (minute != null) builder.append(", minute=").append(minute);
        if (second != null) builder.append(", second=").append(second);
        // Each present field was appended with a leading ", ", and replacing the first two
        // characters swaps that separator for the prefix, so year alone gives DateTime{year=...}.
        // With every field null the builder is empty, replace clamps its end to length 0, and the
        // result is DateTime{}.
        return builder.replace(0, 2, "DateTime{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<DateTime, Builder> {
        public Uint32Value year;

        public Uint32Value month;

        public Uint32Value day;

        public Uint32Value hour;

        public Uint32Value minute;

        public Uint32Value second;

        /**
         * Setters return this for chaining. The decoder calls them once per matching tag, so a tag
         * seen twice keeps its last value.
         */
        public Builder setDay(Uint32Value day) {
            this.day = day;
            return this;
        }

        public Builder setHour(Uint32Value hour) {
            this.hour = hour;
            return this;
        }

        public Builder setMinute(Uint32Value minute) {
            this.minute = minute;
            return this;
        }

        public Builder setMonth(Uint32Value month) {
            this.month = month;
            return this;
        }

        public Builder setSecond(Uint32Value second) {
            this.second = second;
            return this;
        }

        public Builder setYear(Uint32Value year) {
            this.year = year;
            return this;
        }

        @Override
        public DateTime build() {
            // Passes the fields as they stand, nulls included. buildUnknownFields gathers the
            // bytes added through addUnknownField or addUnknownFields.
            return new DateTime(year, month, day, hour, minute, second, super.buildUnknownFields());
        }
    }

    private static final class DateTimeAdapter extends ProtoAdapter<DateTime> {
        public DateTimeAdapter() {
            // LENGTH_DELIMITED tells Wire that this message, when nested in another, is written as
            // a length prefix followed by the bytes from encode.
            super(FieldEncoding.LENGTH_DELIMITED, DateTime.class);
        }

        @Override
        public int encodedSize(DateTime value) {
            // Must equal the byte count that encode writes, because Wire uses it for the length
            // prefix when this message is nested. A null field adds 0, and unknown fields add
            // their raw size.
            return Uint32Value.ADAPTER.encodedSizeWithTag(1, value.year) + Uint32Value.ADAPTER.encodedSizeWithTag(2, value.month) + Uint32Value.ADAPTER.encodedSizeWithTag(3, value.day) + Uint32Value.ADAPTER.encodedSizeWithTag(4, value.hour) + Uint32Value.ADAPTER.encodedSizeWithTag(5, value.minute) + Uint32Value.ADAPTER.encodedSizeWithTag(6, value.second) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DateTime value) throws IOException {
            Uint32Value.ADAPTER.encodeWithTag(writer, 1, value.year);
            Uint32Value.ADAPTER.encodeWithTag(writer, 2, value.month);
            Uint32Value.ADAPTER.encodeWithTag(writer, 3, value.day);
            Uint32Value.ADAPTER.encodeWithTag(writer, 4, value.hour);
            Uint32Value.ADAPTER.encodeWithTag(writer, 5, value.minute);
            Uint32Value.ADAPTER.encodeWithTag(writer, 6, value.second);
            // Unknown bytes are written last and already hold their own tags, so they follow the
            // known fields untouched.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DateTime decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage returns a token that endMessage needs to check that the reader stopped
            // at this message's end. nextTag returns -1 once that end is reached.
            long token = reader.beginMessage();
            for (int nextTag; (nextTag = reader.nextTag()) != -1; ) {
                switch (nextTag) {
                    case 1:
                        builder.setYear(Uint32Value.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.setMonth(Uint32Value.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.setDay(Uint32Value.ADAPTER.decode(reader));
                        break;
                    case 4:
                        builder.setHour(Uint32Value.ADAPTER.decode(reader));
                        break;
                    case 5:
                        builder.setMinute(Uint32Value.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.setSecond(Uint32Value.ADAPTER.decode(reader));
                        break;
                    default:
                        // An unrecognized tag is read with the raw adapter for its wire type and
                        // kept on the builder, so encode re-emits it.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }
}
