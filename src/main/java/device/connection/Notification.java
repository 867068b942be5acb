/*
 * Carries a single PreCommissioning message under tag 1 as an immutable Wire protobuf message.
 * Encoding nests the PreCommissioning bytes through that type's ADAPTER and then appends any
 * unknown-field bytes. Decoding fills a NotificationBuilder and builds it. newBuilder() copies the
 * payload and the unknown bytes back into a builder for edits.
 */
package device.connection;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;
import precommissioning.PreCommissioning;

import java.io.IOException;

public final class Notification extends Message<Notification, Notification.NotificationBuilder> {
    public static final ProtoAdapter<Notification> ADAPTER = new NotificationAdapter();
    /**
     * Null when the notification arrived without tag 1; code using this field must check for that.
     */
    public final PreCommissioning preCommissioning;

    public Notification(PreCommissioning preCommissioning, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.preCommissioning = preCommissioning;
    }

    @Override
    public NotificationBuilder newBuilder() {
        NotificationBuilder builder = new NotificationBuilder();
        builder.preCommissioning = preCommissioning;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Notification)) {
            return false;
        }
        Notification o = (Notification) other;
        // Equal only when the unknown bytes match and the payloads are equal by
        // PreCommissioning.equals, or are both null.
        return unknownFields().equals(o.unknownFields()) && Internal.equals(this.preCommissioning, o.preCommissioning);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        if (result != 0) {
            return result;
        }
        // Computed as U*37 + payloadHash, with null counting as 0, and cached in Message's
        // hashCode field after the first call.
        result = (unknownFields().hashCode() * 37) + (this.preCommissioning != null ? this.preCommissioning.hashCode() : 0);
        super.hashCode = result;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.preCommissioning != null) {
            builder.append(", pre_commissioning=").append(this.preCommissioning);
        }
        // The leading ", " is swapped for the header, giving
        // "Notification{pre_commissioning=...}", or "Notification{}" when there is no payload.
        return builder.replace(0, 2, "Notification{").append('}').toString();
    }

    private static final class NotificationAdapter extends ProtoAdapter<Notification> {
        public NotificationAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Notification.class);
        }

        @Override
        public int encodedSize(Notification value) {
            // Counts the nested payload's tagged size plus the raw unknown bytes, in step with
            // encode below.
            return PreCommissioning.ADAPTER.encodedSizeWithTag(1, value.preCommissioning) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Notification value) throws IOException {
            PreCommissioning.ADAPTER.encodeWithTag(writer, 1, value.preCommissioning);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Notification decode(ProtoReader reader) throws IOException {
            NotificationBuilder builder = new NotificationBuilder();
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag != -1) {
                    switch (nextTag) {
                        case 1:
                            // A repeated tag 1 replaces the earlier payload rather than merging
                            // the two.
                            builder.setPreCommissioning(PreCommissioning.ADAPTER.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            // Other tags are stored raw as unknown fields and written back out on
                            // encode.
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

    public static final class NotificationBuilder extends Message.Builder<Notification, NotificationBuilder> {
        public PreCommissioning preCommissioning;

        public NotificationBuilder setPreCommissioning(PreCommissioning preCommissioning) {
            this.preCommissioning = preCommissioning;
            return this;
        }

        @Override
        public Notification build() {
            // Captures any unknown fields gathered during decode into the new message.
            return new Notification(this.preCommissioning, super.buildUnknownFields());
        }
    }
}
