/*
 * Wire protobuf message for one battery: an immutable value made through Builder, and
 * Battery2Adapter, which writes and reads it as tagged fields. Decoding fills a Builder tag by tag
 * and then calls build. Encoding writes each non-null field under its tag, then any unknown fields
 * kept from decoding, so a message read and written back keeps tags this class does not know.
 * newBuilder copies every field and the unknown fields back into a Builder, so a changed copy can
 * be made without touching the original. equals and hashCode cover the same six fields plus the
 * unknown fields.
 */
package app.device;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * A battery attached to the device, as reported in the device identity (repeated batteries) and in
 * a status file state. Tags: 1 version, 2 hardware_id, 3 manufacturer, 4 model, 5 serial_number,
 * 6 connected. Every field may be null when the device does not send it.
 */
public final class Battery2 extends Message<Battery2, Battery2.Builder> {
    /**
     * Every constructor call passes this adapter to Message, so Message's own encoding uses it as
     * well as the explicit ADAPTER calls.
     */
    public static final ProtoAdapter<Battery2> ADAPTER = new Battery2Adapter();

    /**
     * Firmware version as a dotted string, e.g. "1.2.3".
     */
    public final String version;

    public final String hardwareId;

    public final String manufacturer;

    public final String model;

    public final String serialNumber;

    public final Boolean connected;

    /**
     * Takes every value as given, with no checks. unknownFields holds the raw bytes of tags the
     * adapter did not recognise, and Message returns it from unknownFields().
     */
    public Battery2(String version, String hardwareId, String manufacturer, String model,
                    String serialNumber, Boolean connected, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.hardwareId = hardwareId;
        this.manufacturer = manufacturer;
        this.model = model;
        this.serialNumber = serialNumber;
        this.connected = connected;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.version = version;
        builder.hardwareId = hardwareId;
        builder.manufacturer = manufacturer;
        builder.model = model;
        builder.serialNumber = serialNumber;
        builder.connected = connected;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Battery2)) {
            return false;
        }
        Battery2 o = (Battery2) other;
        // Unknown fields are compared first, so two batteries with equal known fields but
        // different extra tags are not equal. Internal.equals counts two nulls as equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(version, o.version)
                && Internal.equals(hardwareId, o.hardwareId)
                && Internal.equals(manufacturer, o.manufacturer)
                && Internal.equals(model, o.model)
                && Internal.equals(serialNumber, o.serialNumber)
                && Internal.equals(connected, o.connected);
    }

    @Override
    public int hashCode() {
        // Cached in super.hashCode, where 0 means not computed yet.
        int result = super.hashCode;
        // Each step multiplies the running result by 37 and adds one field's hash, with 0 for
        // null, so position matters: the same string in model instead of manufacturer gives a
        // different hash.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (version != null ? version.hashCode() : 0);
            result = result * 37 + (hardwareId != null ? hardwareId.hashCode() : 0);
            result = result * 37 + (manufacturer != null ? manufacturer.hashCode() : 0);
            result = result * 37 + (model != null ? model.hashCode() : 0);
            result = result * 37 + (serialNumber != null ? serialNumber.hashCode() : 0);
            result = result * 37 + (connected != null ? connected.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (version != null) builder.append(", version=").append(version);
        if (hardwareId != null) builder.append(", hardware_id=").append(hardwareId);
        if (manufacturer != null) builder.append(", manufacturer=").append(manufacturer);
        if (model != null) builder.append(", model=").append(model);
        if (serialNumber != null) builder.append(", serial_number=").append(serialNumber);
        if (connected != null) builder.append(", connected=").append(connected);
        // Each present field adds a leading ", ", and replace turns the first two characters into
        // the prefix. Example: version "1.2.3" and connected true give "Battery{version=1.2.3,
        // connected=true}". With every field null the buffer is empty, end 2 is clamped to length
        // 0, and the result is "Battery{}".
        return builder.replace(0, 2, "Battery{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Battery2, Builder> {
        public String version;

        public String hardwareId;

        public String manufacturer;

        public String model;

        public String serialNumber;

        public Boolean connected;

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setHardwareId(String hardwareId) {
            this.hardwareId = hardwareId;
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public Builder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder setConnected(Boolean connected) {
            this.connected = connected;
            return this;
        }

        @Override
        public Battery2 build() {
            // buildUnknownFields turns whatever addUnknownField(s) collected into the bytes the
            // new message keeps.
            return new Battery2(version, hardwareId, manufacturer, model, serialNumber, connected,
                    super.buildUnknownFields());
        }
    }

    private static final class Battery2Adapter extends ProtoAdapter<Battery2> {
        public Battery2Adapter() {
            // LENGTH_DELIMITED means that, nested in another message, a battery is written as a
            // length-prefixed block.
            super(FieldEncoding.LENGTH_DELIMITED, Battery2.class);
        }

        @Override
        public int encodedSize(Battery2 value) {
            // Must give exactly the byte count encode writes, so a new tag has to be added to both
            // methods. A null field adds 0, matching encode, which writes nothing for it.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.version)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.hardwareId)
                    + ProtoAdapter.STRING.encodedSizeWithTag(3, value.manufacturer)
                    + ProtoAdapter.STRING.encodedSizeWithTag(4, value.model)
                    + ProtoAdapter.STRING.encodedSizeWithTag(5, value.serialNumber)
                    + ProtoAdapter.BOOL.encodedSizeWithTag(6, value.connected)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Battery2 value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.hardwareId);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.manufacturer);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.model);
            ProtoAdapter.STRING.encodeWithTag(writer, 5, value.serialNumber);
            ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.connected);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Battery2 decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message's bytes. A tag that appears twice
            // overwrites the earlier value, because each setter replaces the field.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.setVersion(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.setHardwareId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.setManufacturer(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.setModel(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.setSerialNumber(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 6:
                        builder.setConnected(ProtoAdapter.BOOL.decode(reader));
                        break;
                    default:
                        // Unknown tags are kept raw so a re-encode writes them back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            // Closes the block opened by beginMessage and needs that call's token, so both calls
            // must stay paired around the loop.
            reader.endMessage(token);
            return builder.build();
        }
    }
}
