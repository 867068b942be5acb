/*
 * Pairs a DeviceIdentity (tag 1) with a Status2 value (tag 2) in one immutable Wire protobuf
 * message. Either part may be null. The adapter encodes each one through its own ADAPTER, nested
 * as a tagged field, then appends unknown-field bytes kept from decoding. decode fills a
 * DeviceIdentityStatusBuilder and builds it, and newBuilder() reverses that for edits.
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

public final class DeviceIdentityStatus extends Message<DeviceIdentityStatus, DeviceIdentityStatus.DeviceIdentityStatusBuilder> {
    public static final ProtoAdapter<DeviceIdentityStatus> ADAPTER = new DeviceIdentityStatusAdapter();
    /**
     * Null when tag 1 was absent; otherwise a complete DeviceIdentity decoded from the nested
     * bytes.
     */
    public final DeviceIdentity deviceIdentity;
    public final Status2 deviceStatus;

    public DeviceIdentityStatus(DeviceIdentity deviceIdentity, Status2 deviceStatus, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.deviceIdentity = deviceIdentity;
        this.deviceStatus = deviceStatus;
    }

    @Override
    public DeviceIdentityStatusBuilder newBuilder() {
        DeviceIdentityStatusBuilder builder = new DeviceIdentityStatusBuilder();
        builder.deviceIdentity = deviceIdentity;
        builder.deviceStatus = deviceStatus;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DeviceIdentityStatus)) {
            return false;
        }
        DeviceIdentityStatus o = (DeviceIdentityStatus) other;
        // Unknown bytes are checked first, then both parts with null-safe comparison, so two
        // messages that both lack a status can still be equal.
        return unknownFields().equals(o.unknownFields()) && Internal.equals(this.deviceIdentity, o.deviceIdentity) && Internal.equals(this.deviceStatus, o.deviceStatus);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        if (result != 0) {
            return result;
        }
        // Folds as (U*37 + identityHash)*37 + statusHash, with null parts counting as 0; for
        // example U=1, identity 2 and status 3 give (37+2)*37+3 = 1446.
        result = (((unknownFields().hashCode() * 37) + (this.deviceIdentity != null ? this.deviceIdentity.hashCode() : 0)) * 37) + (this.deviceStatus != null ? this.deviceStatus.hashCode() : 0);
        super.hashCode = result;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.deviceIdentity != null) {
            builder.append(", device_identity=").append(this.deviceIdentity);
        }
        if (this.deviceStatus != null) {
            builder.append(", device_status=").append(this.deviceStatus);
        }
        // Replaces the first ", " with the header, so with nothing set the result is
        // "DeviceIdentityStatus{}".
        return builder.replace(0, 2, "DeviceIdentityStatus{").append('}').toString();
    }

    private static final class DeviceIdentityStatusAdapter extends ProtoAdapter<DeviceIdentityStatus> {
        public DeviceIdentityStatusAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, DeviceIdentityStatus.class);
        }

        @Override
        public int encodedSize(DeviceIdentityStatus value) {
            // The nested size includes DeviceIdentity's own encodedSize, so that method and its
            // encode must agree or the framing here breaks.
            return DeviceIdentity.ADAPTER.encodedSizeWithTag(1, value.deviceIdentity) + Status2.ADAPTER.encodedSizeWithTag(2, value.deviceStatus) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DeviceIdentityStatus value) throws IOException {
            DeviceIdentity.ADAPTER.encodeWithTag(writer, 1, value.deviceIdentity);
            Status2.ADAPTER.encodeWithTag(writer, 2, value.deviceStatus);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DeviceIdentityStatus decode(ProtoReader reader) throws IOException {
            DeviceIdentityStatusBuilder builder = new DeviceIdentityStatusBuilder();
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag != -1) {
                    switch (nextTag) {
                        case 1:
                            // A second tag-1 entry replaces the first identity instead of merging
                            // with it.
                            builder.setDeviceIdentity(DeviceIdentity.ADAPTER.decode(reader));
                            break;
                        case 2:
                            builder.setDeviceStatus(Status2.ADAPTER.decode(reader));
                            break;
                        default:
                            // Any other tag is kept as an unknown field, with the encoding its
                            // wire type announces, and is written back on encode.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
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

    public static final class DeviceIdentityStatusBuilder extends Message.Builder<DeviceIdentityStatus, DeviceIdentityStatusBuilder> {
        public DeviceIdentity deviceIdentity;
        public Status2 deviceStatus;

        public DeviceIdentityStatusBuilder setDeviceIdentity(DeviceIdentity deviceIdentity) {
            this.deviceIdentity = deviceIdentity;
            return this;
        }

        public DeviceIdentityStatusBuilder setDeviceStatus(Status2 deviceStatus) {
            this.deviceStatus = deviceStatus;
            return this;
        }

        @Override
        public DeviceIdentityStatus build() {
            // Captures any unknown fields gathered during decode into the new message.
            return new DeviceIdentityStatus(this.deviceIdentity, this.deviceStatus, super.buildUnknownFields());
        }
    }
}
