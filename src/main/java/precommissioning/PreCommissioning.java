/*
 * Wire message for the pre-commissioning state, with two optional BoolValue wrappers where null
 * means the field was absent. Instances are immutable. newBuilder copies both values and the
 * unknown bytes into a Builder, and build makes a new message from them. The static ADAPTER
 * encodes tag 1, then tag 2, then the kept unknown bytes. It decodes by passing each known tag to
 * BoolValue.ADAPTER and keeping any other tag raw.
 */
package precommissioning;

import app.model2.BoolValue;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Pre-commissioning state reported inside the device status notification: whether a power bank
 * (pre-commissioning mode) is detected (tag 1) and whether the user should disconnect it (tag 2).
 * Either field may be null when the device does not send it.
 */
public final class PreCommissioning extends Message<PreCommissioning, PreCommissioning.Builder> {
    /**
     * Shared by every instance and passed to Message in the constructor, so encode and decode go
     * through this one adapter.
     */
    public static final ProtoAdapter<PreCommissioning> ADAPTER = new PreCommissioningAdapter();

    public final BoolValue detected;

    public final BoolValue disconnect;

    public PreCommissioning(BoolValue detected, BoolValue disconnect, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.detected = detected;
        this.disconnect = disconnect;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.detected = detected;
        builder.disconnect = disconnect;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PreCommissioning)) {
            return false;
        }
        PreCommissioning o = (PreCommissioning) other;
        // Both BoolValue fields are compared null-safely and the unknown bytes must match. A
        // message decoded from input with an extra tag is therefore not equal to one built with
        // the same two values.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(detected, o.detected)
                && Internal.equals(disconnect, o.disconnect);
    }

    @Override
    public int hashCode() {
        // Cached in super.hashCode, where 0 means not computed yet.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each field folds in as result * 37 plus its hash (0 for null); order matters, so
            // swapping the detected and disconnect values generally gives a different hash.
            result = result * 37 + (detected != null ? detected.hashCode() : 0);
            result = result * 37 + (disconnect != null ? disconnect.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // With only disconnect set the text reads PreCommissioning{disconnect=...}: the leading ",
        // " of whichever field came first is replaced by the name, and with neither set it is
        // PreCommissioning{}.
        if (detected != null) builder.append(", detected=").append(detected);
        if (disconnect != null) builder.append(", disconnect=").append(disconnect);
        return builder.replace(0, 2, "PreCommissioning{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<PreCommissioning, Builder> {
        public BoolValue detected;

        public BoolValue disconnect;

        public Builder setDetected(BoolValue detected) {
            this.detected = detected;
            return this;
        }

        public Builder setDisconnect(BoolValue disconnect) {
            this.disconnect = disconnect;
            return this;
        }

        @Override
        public PreCommissioning build() {
            // Unknown fields collected on this builder become the new message's unknown bytes.
            return new PreCommissioning(detected, disconnect, super.buildUnknownFields());
        }
    }

    private static final class PreCommissioningAdapter extends ProtoAdapter<PreCommissioning> {
        public PreCommissioningAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, PreCommissioning.class);
        }

        @Override
        public int encodedSize(PreCommissioning value) {
            // The sum must equal what encode writes; a null BoolValue adds 0 here and
            // encodeWithTag writes nothing for it.
            return BoolValue.ADAPTER.encodedSizeWithTag(1, value.detected)
                    + BoolValue.ADAPTER.encodedSizeWithTag(2, value.disconnect)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PreCommissioning value) throws IOException {
            // Tag 1 is always written before tag 2, whatever order they arrived in, and the
            // unknown bytes come last.
            BoolValue.ADAPTER.encodeWithTag(writer, 1, value.detected);
            BoolValue.ADAPTER.encodeWithTag(writer, 2, value.disconnect);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PreCommissioning decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // BoolValue.ADAPTER.decode reads the nested message within its own length;
                        // a repeated tag replaces the earlier value.
                        builder.setDetected(BoolValue.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.setDisconnect(BoolValue.ADAPTER.decode(reader));
                        break;
                    default:
                        // Unknown tags are kept raw so a re-encode writes them back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }
}
