/*
 * Wire protobuf message for one controller, built like the battery message: an immutable value
 * made through Builder, and ControllerAdapter, which reads and writes it as tagged fields, keeping
 * unknown tags as raw bytes and writing them back on encode. version is a nested message read and
 * written through Version.ADAPTER, and controllerType is an enum read through DeviceType.ADAPTER.
 * An enum number this code does not know is not lost: it goes into the unknown fields and comes
 * out again on encode. Builder holds only controllerType, and the constructor derives the other
 * two names from it.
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
 * One board or controller of the device (PORTIA is the main board), as listed in the device
 * identity (repeated controllers). Tags: 1 controller_type, 2 version, 3 enabled, 4 connected,
 * 5 url. Every field may be null when the device does not send it.
 * <p>
 * The controller type is a single field on the wire. Callers read it under three names, so
 * {@link #type} and {@link #deviceType} hold the same value as {@link #controllerType}; only
 * controllerType takes part in encoding, equality and toString.
 */
public final class Controller extends Message<Controller, Controller.Builder> {
    /**
     * Passed to Message by every constructor call, so Message's own encoding uses this adapter
     * too.
     */
    public static final ProtoAdapter<Controller> ADAPTER = new ControllerAdapter();

    public final DeviceType controllerType;

    /**
     * Same value as controllerType.
     */
    public final DeviceType type;

    /**
     * Same value as controllerType.
     */
    public final DeviceType deviceType;

    public final Version version;

    public final Boolean enabled;

    public final Boolean connected;

    /**
     * String the device reports for this controller; the EV charger setup reads it as the
     * controller's serial (ConnectionLookup.findUrl).
     */
    public final String url;

    /**
     * The constructor is the only place the alias fields are set. A new alias must be assigned
     * here, because Builder and newBuilder carry controllerType alone.
     */
    public Controller(DeviceType controllerType, Version version, Boolean enabled, Boolean connected,
                      String url, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.controllerType = controllerType;
        this.type = controllerType;
        this.deviceType = controllerType;
        this.version = version;
        this.enabled = enabled;
        this.connected = connected;
        this.url = url;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // type and deviceType are not copied. build passes controllerType to the constructor,
        // which sets them again from it.
        builder.controllerType = controllerType;
        builder.version = version;
        builder.enabled = enabled;
        builder.connected = connected;
        builder.url = url;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Controller)) {
            return false;
        }
        Controller o = (Controller) other;
        // The alias fields are left out because they always equal controllerType. Unknown fields
        // are compared first, so a controller holding an unrecognised type number in them differs
        // from one with the same known fields and no extras.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(controllerType, o.controllerType)
                && Internal.equals(version, o.version)
                && Internal.equals(enabled, o.enabled)
                && Internal.equals(connected, o.connected)
                && Internal.equals(url, o.url);
    }

    @Override
    public int hashCode() {
        // Cached in super.hashCode, where 0 means not computed yet.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies the running result by 37 and adds one field's hash, with 0 for
            // null. The alias fields add nothing, in line with equals.
            result = result * 37 + (controllerType != null ? controllerType.hashCode() : 0);
            result = result * 37 + (version != null ? version.hashCode() : 0);
            result = result * 37 + (enabled != null ? enabled.hashCode() : 0);
            result = result * 37 + (connected != null ? connected.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (controllerType != null) builder.append(", controller_type=").append(controllerType);
        if (version != null) builder.append(", version=").append(version);
        if (enabled != null) builder.append(", enabled=").append(enabled);
        if (connected != null) builder.append(", connected=").append(connected);
        if (url != null) builder.append(", url=").append(url);
        // Each present field adds a leading ", ", and replace turns the first two characters into
        // the prefix. Example: enabled true and url "x" give "Controller{enabled=true, url=x}".
        // With all fields null the result is "Controller{}".
        return builder.replace(0, 2, "Controller{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Controller, Builder> {
        public DeviceType controllerType;

        public Version version;

        public Boolean enabled;

        public Boolean connected;

        public String url;

        public Builder setControllerType(DeviceType controllerType) {
            this.controllerType = controllerType;
            return this;
        }

        public Builder setVersion(Version version) {
            this.version = version;
            return this;
        }

        public Builder setEnabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setConnected(Boolean connected) {
            this.connected = connected;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        @Override
        public Controller build() {
            return new Controller(controllerType, version, enabled, connected, url,
                    super.buildUnknownFields());
        }
    }

    private static final class ControllerAdapter extends ProtoAdapter<Controller> {
        public ControllerAdapter() {
            // LENGTH_DELIMITED means a controller nested in another message is written as a
            // length-prefixed block.
            super(FieldEncoding.LENGTH_DELIMITED, Controller.class);
        }

        @Override
        public int encodedSize(Controller value) {
            // Must equal the bytes encode writes. For version, encodedSizeWithTag counts the tag,
            // the length prefix and the nested message's own encoded size. Null fields add 0.
            return DeviceType.ADAPTER.encodedSizeWithTag(1, value.controllerType)
                    + Version.ADAPTER.encodedSizeWithTag(2, value.version)
                    + ProtoAdapter.BOOL.encodedSizeWithTag(3, value.enabled)
                    + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.connected)
                    + ProtoAdapter.STRING.encodedSizeWithTag(5, value.url)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Controller value) throws IOException {
            DeviceType.ADAPTER.encodeWithTag(writer, 1, value.controllerType);
            Version.ADAPTER.encodeWithTag(writer, 2, value.version);
            ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.enabled);
            ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.connected);
            ProtoAdapter.STRING.encodeWithTag(writer, 5, value.url);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Controller decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // An unknown controller type number is kept as an unknown varint field
                        // and controllerType stays null.
                        try {
                            builder.setControllerType(DeviceType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // e.value is the number read from the wire. Stored under tag 1 as a
                            // VARINT, it makes encode write the same number back, even though
                            // controllerType is null.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf(e.value));
                        }
                        break;
                    case 2:
                        // The nested Version adapter reads only its own length-delimited block,
                        // then the loop goes on with this message's next tag.
                        builder.setVersion(Version.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.setEnabled(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 4:
                        builder.setConnected(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 5:
                        builder.setUrl(ProtoAdapter.STRING.decode(reader));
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
