/*
 * Wraps a single serial number (tag 1) as an immutable Wire protobuf message. The adapter writes
 * the serial number, when present, followed by any unknown-field bytes. decode reads into a
 * KeepAliveBuilder and builds it, keeping tags it does not know. equals and hashCode cover the
 * serial number and those unknown bytes.
 */
package device.connection;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

import java.io.IOException;

public final class KeepAlive extends Message<KeepAlive, KeepAlive.KeepAliveBuilder> {
    public static final ProtoAdapter<KeepAlive> ADAPTER = new KeepAliveAdapter();
    /**
     * Null when tag 1 was absent, which is distinct from an empty string.
     */
    public final String serialNumber;

    public KeepAlive(String serialNumber, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.serialNumber = serialNumber;
    }

    @Override
    public KeepAliveBuilder newBuilder() {
        KeepAliveBuilder builder = new KeepAliveBuilder();
        builder.serialNumber = serialNumber;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof KeepAlive)) {
            return false;
        }
        KeepAlive o = (KeepAlive) other;
        // Two messages with the same serial number are unequal if their unknown bytes differ.
        return unknownFields().equals(o.unknownFields()) && Internal.equals(this.serialNumber, o.serialNumber);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        if (result != 0) {
            return result;
        }
        // Computed once as U*37 + serialHash, with null counting as 0, and then cached; for
        // example U=1 and serial hash 2 give 39.
        result = (unknownFields().hashCode() * 37) + (this.serialNumber != null ? this.serialNumber.hashCode() : 0);
        super.hashCode = result;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.serialNumber != null) {
            builder.append(", serial_number=").append(this.serialNumber);
        }
        // With serialNumber "A" this yields "KeepAlive{serial_number=A}", and with no serial
        // number it yields "KeepAlive{}".
        return builder.replace(0, 2, "KeepAlive{").append('}').toString();
    }

    private static final class KeepAliveAdapter extends ProtoAdapter<KeepAlive> {
        public KeepAliveAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, KeepAlive.class);
        }

        @Override
        public int encodedSize(KeepAlive value) {
            // A null serial number adds nothing, so a message with no serial number and no unknown
            // bytes has size 0.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.serialNumber) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, KeepAlive value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.serialNumber);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public KeepAlive decode(ProtoReader reader) throws IOException {
            KeepAliveBuilder builder = new KeepAliveBuilder();
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag != -1) {
                    switch (nextTag) {
                        case 1:
                            // If tag 1 repeats, the last value read wins.
                            builder.setSerialNumber(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            // Unrecognized tags are stored raw so that re-encoding keeps them.
                            builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    return builder.build();
                }
            }
        }
    }

    public static final class KeepAliveBuilder extends Message.Builder<KeepAlive, KeepAliveBuilder> {
        public String serialNumber;

        public KeepAliveBuilder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        @Override
        public KeepAlive build() {
            // Captures any unknown fields collected so far into the new message.
            return new KeepAlive(this.serialNumber, super.buildUnknownFields());
        }
    }
}
