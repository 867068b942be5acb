/*
 * Defines an immutable protobuf message on the Wire runtime that reports a device's connection
 * state: a status flag, internet reachability, the time of the last connection, a reconnect
 * timeout, the kind of link in use, and one nested sub-message each for wired, Wi-Fi and cellular
 * details. Each message type pairs a builder, which collects values while decoding or editing,
 * with a single ProtoAdapter that sizes, writes and reads the bytes by tag number. Decoding runs
 * through CommunicationAdapter, which hands tags 3 and 6 to 8 to the nested adapters; each nested
 * adapter fills its own builder and builds when its message ends. Tags the reader does not know,
 * and enum numbers with no constant, are kept as unknown fields, so encoding the object again
 * writes them back out.
 */
package device.connection;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.internal.Internal;

import app.device.DateTime;
import java.io.IOException;
import okio.ByteString;

/**
 * Every field is a nullable wrapper or reference. Null means the tag was absent, and such a field
 * is neither written nor counted by the adapter.
 */
public final class Communication extends Message<Communication, Communication.CommunicationBuilder> {
	/**
	 * One shared adapter is passed to the Message superclass by every constructor, and encoding,
	 * decoding and sizing of this type all go through it.
	 */
	public static final ProtoAdapter<Communication> ADAPTER = new CommunicationAdapter();

    /**
     * Tag 1, a protobuf bool; null when the tag was not present on the wire.
     */
    public final Boolean sOk;

    public final Boolean internetConnection;

    /**
     * Tag 3, read and written by DateTime.ADAPTER as a nested message.
     */
    public final DateTime lastConnection;

    /**
     * Tag 4, written as a uint32 varint; for example, 300 takes one tag byte plus two value bytes.
     */
    public final Integer reconnectTimeout;

    /**
     * Tag 5. This is null both when the tag is absent and when its number had no constant; in the
     * second case the raw number is kept in unknownFields instead.
     */
    public final ConnectionType connectionType;

    /**
     * Tags 6, 7 and 8 are read independently, and nothing here limits how many are set or checks
     * them against connectionType.
     */
    public final Lan lan;

    public final Wifi wifi;

    public final Cellular cellular;

    /**
     * The constructor stores each reference as given. Passing unknownFields to the superclass lets
     * encode write those bytes again and lets equals and hashCode include them.
     */
    public Communication(Boolean sOk, Boolean internetConnection, DateTime lastConnection, Integer reconnectTimeout, ConnectionType connectionType, Lan lan, Wifi wifi, Cellular cellular, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.sOk = sOk;
        this.internetConnection = internetConnection;
        this.lastConnection = lastConnection;
        this.reconnectTimeout = reconnectTimeout;
        this.connectionType = connectionType;
        this.lan = lan;
        this.wifi = wifi;
        this.cellular = cellular;
    }

    @Override
    public CommunicationBuilder newBuilder() {
        // Copies every field and the unknown bytes, so building from an unchanged builder yields
        // an object equal to this one. Nested messages are shared by reference, and their fields
        // are final as well.
        CommunicationBuilder builder = new CommunicationBuilder();
        builder.sOk = sOk;
        builder.internetConnection = internetConnection;
        builder.lastConnection = lastConnection;
        builder.reconnectTimeout = reconnectTimeout;
        builder.connectionType = connectionType;
        builder.lan = lan;
        builder.wifi = wifi;
        builder.cellular = cellular;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Communication)) {
            return false;
        }
        Communication referenceWithSameType = (Communication) o;
        // Returns false as soon as the unknown bytes or any of the eight fields differ.
        // Internal.equals counts two nulls as equal, so two empty messages compare equal.
        return ((!unknownFields().equals(referenceWithSameType.unknownFields())) || (!Internal.equals(this.sOk, referenceWithSameType.sOk)) || (!Internal.equals(this.internetConnection, referenceWithSameType.internetConnection)) || (!Internal.equals(this.lastConnection, referenceWithSameType.lastConnection)) || (!Internal.equals(this.reconnectTimeout, referenceWithSameType.reconnectTimeout)) || (!Internal.equals(this.connectionType, referenceWithSameType.connectionType)) || (!Internal.equals(this.lan, referenceWithSameType.lan)) || (!Internal.equals(this.wifi, referenceWithSameType.wifi)) || (!Internal.equals(this.cellular, referenceWithSameType.cellular))) ? false : true;
    }

    @Override
    public int hashCode() {
        // Message keeps the hash in a field where 0 means not yet computed. A hash that really is
        // 0 is therefore recomputed on every call, which is harmless because all inputs are final.
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        // Folds with multiplier 37: it starts from the unknown-bytes hash and, for each field in
        // declaration order, adds that field's hash (0 for null) and then multiplies by 37.
        // Cellular is added last without a final multiply. With every field null and unknown-bytes
        // hash h, the result is h times 37 to the eighth power, wrapping on int overflow.
        int afterSOk = ((unknownFields().hashCode() * 37) + (this.sOk != null ? this.sOk.hashCode() : 0)) * 37;
        Boolean bool = this.internetConnection;
        int afterInternetConnection = (afterSOk + (bool != null ? bool.hashCode() : 0)) * 37;
        DateTime date = this.lastConnection;
        int afterLastConnection = (afterInternetConnection + (date != null ? date.hashCode() : 0)) * 37;
        Integer num = this.reconnectTimeout;
        int afterReconnectTimeout = (afterLastConnection + (num != null ? num.hashCode() : 0)) * 37;
        ConnectionType connectionType = this.connectionType;
        int afterConnectionType = (afterReconnectTimeout + (connectionType != null ? connectionType.hashCode() : 0)) * 37;
        Lan lan = this.lan;
        int afterLan = (afterConnectionType + (lan != null ? lan.hashCode() : 0)) * 37;
        Wifi wifi = this.wifi;
        int afterWifi = (afterLan + (wifi != null ? wifi.hashCode() : 0)) * 37;
        Cellular cellular = this.cellular;
        int cellularHash = cellular != null ? cellular.hashCode() : 0;
        this.hashCode = afterWifi + cellularHash;
        return this.hashCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each non-null field appends a ", name=value" pair using the protobuf field name, and
        // null fields are left out entirely.
        if (this.sOk != null) {
            sb.append(", s_ok=");
            sb.append(this.sOk);
        }
        if (this.internetConnection != null) {
            sb.append(", internet_connection=");
            sb.append(this.internetConnection);
        }
        if (this.lastConnection != null) {
            sb.append(", last_connection=");
            sb.append(this.lastConnection);
        }
        if (this.reconnectTimeout != null) {
            sb.append(", reconnect_timeout=");
            sb.append(this.reconnectTimeout);
        }
        if (this.connectionType != null) {
            sb.append(", connection_type=");
            sb.append(this.connectionType);
        }
        if (this.lan != null) {
            sb.append(", lan=");
            sb.append(this.lan);
        }
        if (this.wifi != null) {
            sb.append(", wifi=");
            sb.append(this.wifi);
        }
        if (this.cellular != null) {
            sb.append(", cellular=");
            sb.append(this.cellular);
        }
        // Overwrites the leading ", " with the type prefix. If sOk=true is the only field set, ",
        // s_ok=true" becomes "Communication{s_ok=true}". If no field is set, the buffer is empty,
        // replace clamps its end to length 0, and the result is "Communication{}".
        StringBuilder replace = sb.replace(0, 2, "Communication{");
        replace.append('}');
        return replace.toString();
    }

    /**
     * Declared LENGTH_DELIMITED, so when a Communication sits inside another message it is written
     * as a tag, a length and then its bytes.
     */
    private static final class CommunicationAdapter extends ProtoAdapter<Communication> {
        public CommunicationAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Communication.class);
        }

        @Override
        public int encodedSize(Communication value) {
            // Adds the tag-plus-value size of each field, where a null field adds 0, and then the
            // raw unknown bytes. For example, with only sOk=true and reconnectTimeout=300 set, the
            // size is 2 + 3 = 5 bytes. This must match what encode writes, because an enclosing
            // message uses it as the length prefix.
            return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.sOk) + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.internetConnection) + DateTime.ADAPTER.encodedSizeWithTag(3, value.lastConnection) + ProtoAdapter.UINT32.encodedSizeWithTag(4, value.reconnectTimeout) + ConnectionType.ADAPTER.encodedSizeWithTag(5, value.connectionType) + Lan.ADAPTER.encodedSizeWithTag(6, value.lan) + Wifi.ADAPTER.encodedSizeWithTag(7, value.wifi) + Cellular.ADAPTER.encodedSizeWithTag(8, value.cellular) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Communication object) throws IOException {
            // Writes the known tags in ascending order from 1 to 8, and encodeWithTag skips null
            // values. Unknown bytes are appended after all known fields, so their original place
            // in the stream is not kept.
            ProtoAdapter.BOOL.encodeWithTag(writer, 1, object.sOk);
            ProtoAdapter.BOOL.encodeWithTag(writer, 2, object.internetConnection);
            DateTime.ADAPTER.encodeWithTag(writer, 3, object.lastConnection);
            ProtoAdapter.UINT32.encodeWithTag(writer, 4, object.reconnectTimeout);
            ConnectionType.ADAPTER.encodeWithTag(writer, 5, object.connectionType);
            Lan.ADAPTER.encodeWithTag(writer, 6, object.lan);
            Wifi.ADAPTER.encodeWithTag(writer, 7, object.wifi);
            Cellular.ADAPTER.encodeWithTag(writer, 8, object.cellular);
            writer.writeBytes(object.unknownFields());
        }

        @Override
        public Communication decode(ProtoReader reader) throws IOException {
            CommunicationBuilder builder = new CommunicationBuilder();
            // The token from beginMessage marks where this message's bytes end, and it must be
            // handed back to endMessage after the loop.
            long token = reader.beginMessage();
            while (true) {
                // nextTag returns -1 once this message's bytes are used up, which ends the loop.
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                // If a tag appears more than once, the setter replaces the earlier value, so the
                // last occurrence wins, nested messages included.
                switch (nextTag) {
                    case 1:
                        builder.setSOk(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 2:
                        builder.setInternetConnection(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 3:
                        builder.setLastConnection(DateTime.ADAPTER.decode(reader));
                        break;
                    case 4:
                        builder.setReconnectTimeout(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 5:
                        // EnumAdapter throws EnumConstantNotFoundException after reading a number
                        // that fromValue maps to null. For example, a wire value of 9 leaves
                        // connectionType null and is stored as an unknown varint under tag 5, so
                        // it survives re-encoding.
                        try {
                            builder.setConnectionType(ConnectionType.ADAPTER.decode(reader));
                            break;
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                            break;
                        }
                    case 6:
                        builder.setLan(Lan.ADAPTER.decode(reader));
                        break;
                    case 7:
                        builder.setWifi(Wifi.ADAPTER.decode(reader));
                        break;
                    case 8:
                        builder.setCellular(Cellular.ADAPTER.decode(reader));
                        break;
                    default:
                        // Any other tag is read raw according to its wire type. This moves the
                        // reader past the field, so the loop stays aligned, and keeps the bytes as
                        // an unknown field.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // build hands the collected unknown bytes to the constructor together with the decoded
            // fields.
            return builder.build();
        }
    }

    /**
     * Each constant's number, returned by getValue, is what goes on the wire, and fromValue maps a
     * number back to a constant.
     */
    public static enum ConnectionType implements WireEnum {
        LAN(0),
        WIFI(1),
        WIFI_GATEWAY(2),
        CELLULAR(3),
        RS485_1_SLAVE(4),
        RS485_2_SLAVE(5),
        ZIGBEE_SLAVE(6);
        
        /**
         * The adapter writes getValue as a varint and, when reading, calls fromValue below.
         */
        public static final ProtoAdapter<Communication.ConnectionType> ADAPTER = new Communication.ConnectionType.ConnectionTypeAdapter();
        private final int value;

        private ConnectionType(int value) {
            this.value = value;
        }

        /**
         * Any number outside 0 to 6, negatives included, returns null, which the adapter turns
         * into EnumConstantNotFoundException.
         */
        public static Communication.ConnectionType fromValue(int value) {
            switch (value) {
                case 0:
                    return LAN;
                case 1:
                    return WIFI;
                case 2:
                    return WIFI_GATEWAY;
                case 3:
                    return CELLULAR;
                case 4:
                    return RS485_1_SLAVE;
                case 5:
                    return RS485_2_SLAVE;
                case 6:
                    return ZIGBEE_SLAVE;
                default:
                    return null;
            }
        }

        private static final class ConnectionTypeAdapter extends EnumAdapter<Communication.ConnectionType> {
            ConnectionTypeAdapter() {
                super(Communication.ConnectionType.class);
            }

            /**
             * EnumAdapter calls this hook for each decoded number.
             */
            @Override // com.squareup.wire.EnumAdapter
            protected Communication.ConnectionType fromValue(int value) {
                return Communication.ConnectionType.fromValue(value);
            }
        }

        @Override
        public int getValue() {
            return this.value;
        }
    }

    /**
     * A nested message with a single bool field, dhcp, at tag 1.
     */
    public static final class Lan extends Message<Lan, Lan.LanBuilder> {
        public static final ProtoAdapter<Lan> ADAPTER = new LanAdapter();
        public final Boolean dhcp;

        public Lan(Boolean dhcp, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.dhcp = dhcp;
        }

        @Override
        public LanBuilder newBuilder() {
            LanBuilder builder = new LanBuilder();
            builder.dhcp = dhcp;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Lan)) {
                return false;
            }
            Lan referenceWithSameType = (Lan) o;
            // Equal when both the unknown bytes and dhcp match; a null dhcp equals only another
            // null dhcp.
            return (unknownFields().equals(referenceWithSameType.unknownFields())) && (Internal.equals(this.dhcp, referenceWithSameType.dhcp));
        }

        @Override
        public int hashCode() {
            int cached = this.hashCode;
            if (cached != 0) {
                return cached;
            }
            // The unknown-bytes hash times 37, plus the dhcp hash. Boolean.TRUE hashes to 1231, so
            // dhcp=true with unknown hash h gives h*37+1231.
            int hashCode = (unknownFields().hashCode() * 37) + (this.dhcp != null ? this.dhcp.hashCode() : 0);
            this.hashCode = hashCode;
            return hashCode;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (this.dhcp != null) {
                sb.append(", dhcp=");
                sb.append(this.dhcp);
            }
            StringBuilder replace = sb.replace(0, 2, "Lan{");
            replace.append('}');
            return replace.toString();
        }

        public static final class LanBuilder extends Message.Builder<Lan, LanBuilder> {
            public Boolean dhcp;

            public LanBuilder setDhcp(Boolean dhcp) {
                this.dhcp = dhcp;
                return this;
            }

            public Lan build() {
                return new Lan(this.dhcp, super.buildUnknownFields());
            }
        }

        private static final class LanAdapter extends ProtoAdapter<Lan> {
            public LanAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, Lan.class);
            }

            @Override
            public int encodedSize(Lan value) {
                // dhcp=true costs 2 bytes and a null dhcp costs 0. Even an empty Lan still costs
                // the parent 2 bytes under tag 6: one tag byte and a zero length.
                return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.dhcp) + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, Lan object) throws IOException {
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, object.dhcp);
                writer.writeBytes(object.unknownFields());
            }

            @Override
            public Lan decode(ProtoReader reader) throws IOException {
                LanBuilder builder = new LanBuilder();
                long token = reader.beginMessage();
                while (true) {
                    // Tag 1 fills dhcp and every other tag is kept as unknown bytes. endMessage is
                    // called before returning so the reader leaves this nested scope.
                    int nextTag = reader.nextTag();
                    if (nextTag == -1) {
                        reader.endMessage(token);
                        return builder.build();
                    } else if (nextTag != 1) {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    } else {
                        builder.setDhcp(ProtoAdapter.BOOL.decode(reader));
                    }
                }
            }
        }
    }

    /**
     * A nested message holding the network name at tag 1 (a string) and a signal level at tag 2
     * (an enum).
     */
    public static final class Wifi extends Message<Wifi, Wifi.WifiBuilder> {
        public static final ProtoAdapter<Wifi> ADAPTER = new WifiAdapter();
        public final String ssid;
        public final Wifi.WifiSignalLevel signalStrength;

        public Wifi(String ssid, Wifi.WifiSignalLevel signalStrength, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.ssid = ssid;
            this.signalStrength = signalStrength;
        }

        @Override
        public WifiBuilder newBuilder() {
            WifiBuilder builder = new WifiBuilder();
            builder.ssid = ssid;
            builder.signalStrength = signalStrength;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Wifi)) {
                return false;
            }
            Wifi referenceWithSameType = (Wifi) o;
            return (unknownFields().equals(referenceWithSameType.unknownFields())) && (Internal.equals(this.ssid, referenceWithSameType.ssid)) && (Internal.equals(this.signalStrength, referenceWithSameType.signalStrength));
        }

        @Override
        public int hashCode() {
            int cached = this.hashCode;
            if (cached != 0) {
                return cached;
            }
            // Same fold as the other messages: unknown hash, then ssid, then signal level, with a
            // multiply by 37 between each step.
            int hashCode = ((((unknownFields().hashCode() * 37) + (this.ssid != null ? this.ssid.hashCode() : 0)) * 37) + (this.signalStrength != null ? this.signalStrength.hashCode() : 0));
            this.hashCode = hashCode;
            return hashCode;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (this.ssid != null) {
                sb.append(", ssid=");
                sb.append(this.ssid);
            }
            if (this.signalStrength != null) {
                sb.append(", signal_strength=");
                sb.append(this.signalStrength);
            }
            StringBuilder replace = sb.replace(0, 2, "Wifi{");
            replace.append('}');
            return replace.toString();
        }

        /**
         * Five levels numbered 0 to 4; these numbers are what go on the wire.
         */
        public enum WifiSignalLevel implements WireEnum {
            NONE(0),
            LOW(1),
            MID(2),
            HIGH(3),
            EXCELLENT(4);
            
            public static final ProtoAdapter<Wifi.WifiSignalLevel> ADAPTER = new WifiSignalLevelAdapter();
            private final int value;

            private WifiSignalLevel(int value) {
                this.value = value;
            }

            /**
             * Any value other than 0 to 4 returns null, and decoding then keeps that number as an
             * unknown field.
             */
            public static Wifi.WifiSignalLevel fromValue(int value) {
                if (value == 0) {
                    return NONE;
                }
                if (value == 1) {
                    return LOW;
                }
                if (value == 2) {
                    return MID;
                }
                if (value == 3) {
                    return HIGH;
                }
                if (value != 4) {
                    return null;
                }
                return EXCELLENT;
            }

            private static final class WifiSignalLevelAdapter extends EnumAdapter<Wifi.WifiSignalLevel> {
                WifiSignalLevelAdapter() {
                    super(Wifi.WifiSignalLevel.class);
                }

                @Override // com.squareup.wire.EnumAdapter
                protected Wifi.WifiSignalLevel fromValue(int value) {
                    return Wifi.WifiSignalLevel.fromValue(value);
                }
            }

            @Override
            public int getValue() {
                return this.value;
            }
        }

        public static final class WifiBuilder extends Message.Builder<Wifi, WifiBuilder> {
            public String ssid;
            public Wifi.WifiSignalLevel signalStrength;

            public WifiBuilder setSsid(String ssid) {
                this.ssid = ssid;
                return this;
            }

            public WifiBuilder setSignalStrength(Wifi.WifiSignalLevel signalStrength) {
                this.signalStrength = signalStrength;
                return this;
            }

            public Wifi build() {
                return new Wifi(this.ssid, this.signalStrength, super.buildUnknownFields());
            }
        }

        private static final class WifiAdapter extends ProtoAdapter<Wifi> {
            public WifiAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, Wifi.class);
            }

            @Override
            public int encodedSize(Wifi value) {
                // For example, ssid "home" (4 UTF-8 bytes) costs 1 tag byte + 1 length byte + 4 =
                // 6, and HIGH costs 2, for 8 in total before unknown bytes.
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.ssid) + Wifi.WifiSignalLevel.ADAPTER.encodedSizeWithTag(2, value.signalStrength) + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, Wifi object) throws IOException {
                // The string is written as UTF-8 with a length prefix; null ssid or signal level
                // writes nothing.
                ProtoAdapter.STRING.encodeWithTag(writer, 1, object.ssid);
                Wifi.WifiSignalLevel.ADAPTER.encodeWithTag(writer, 2, object.signalStrength);
                writer.writeBytes(object.unknownFields());
            }

            @Override
            public Wifi decode(ProtoReader reader) throws IOException {
                WifiBuilder builder = new WifiBuilder();
                long token = reader.beginMessage();
                while (true) {
                    // Tag 1 sets ssid, tag 2 sets the level, and any other tag is kept raw.
                    int nextTag = reader.nextTag();
                    if (nextTag == -1) {
                        reader.endMessage(token);
                        return builder.build();
                    } else if (nextTag != 1) {
                        if (nextTag != 2) {
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        } else {
                            try {
                                // A level number with no constant, such as 7, is stored as an
                                // unknown varint under tag 2, and signalStrength stays null.
                                builder.setSignalStrength(Wifi.WifiSignalLevel.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                            }
                        }
                    } else {
                        builder.setSsid(ProtoAdapter.STRING.decode(reader));
                    }
                }
            }
        }
    }

    /**
     * Same shape as Wifi: the operator name at tag 1 and a signal strength at tag 2, using a
     * seven-value scale.
     */
    public static final class Cellular extends Message<Cellular, Cellular.CellularBuilder> {
        public static final ProtoAdapter<Cellular> ADAPTER = new CellularAdapter();
        public final String operator;
        public final Cellular.SignalStrength signalStrength;

        public Cellular(String operator, Cellular.SignalStrength signalStrength, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.operator = operator;
            this.signalStrength = signalStrength;
        }

        @Override
        public CellularBuilder newBuilder() {
            CellularBuilder builder = new CellularBuilder();
            builder.operator = operator;
            builder.signalStrength = signalStrength;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Cellular)) {
                return false;
            }
            Cellular referenceWithSameType = (Cellular) o;
            return (unknownFields().equals(referenceWithSameType.unknownFields())) && (Internal.equals(this.operator, referenceWithSameType.operator)) && (Internal.equals(this.signalStrength, referenceWithSameType.signalStrength));
        }

        @Override
        public int hashCode() {
            int cached = this.hashCode;
            if (cached != 0) {
                return cached;
            }
            // The unknown hash, then operator, then signalStrength, folded with multiplier 37, and
            // cached like the other messages.
            int hashCode = ((((unknownFields().hashCode() * 37) + (this.operator != null ? this.operator.hashCode() : 0)) * 37) + (this.signalStrength != null ? this.signalStrength.hashCode() : 0));
            this.hashCode = hashCode;
            return hashCode;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (this.operator != null) {
                sb.append(", operator=");
                sb.append(this.operator);
            }
            if (this.signalStrength != null) {
                sb.append(", signal_strength=");
                sb.append(this.signalStrength);
            }
            StringBuilder replace = sb.replace(0, 2, "Cellular{");
            replace.append('}');
            return replace.toString();
        }

        /**
         * UNKNOWN here is an ordinary constant numbered 6 and is distinct from a number with no
         * constant, which decodes to null.
         */
        public static enum SignalStrength implements WireEnum {
            NONE(0),
            LOWEST(1),
            LOW(2),
            MEDIUM(3),
            HIGH(4),
            HIGHEST(5),
            UNKNOWN(6);
            
            public static final ProtoAdapter<Cellular.SignalStrength> ADAPTER = new SignalStrengthAdapter();
            private final int value;

            private SignalStrength(int value) {
                this.value = value;
            }

            /**
             * Maps 0 to 6 onto the constants and returns null for anything else, including
             * negative values.
             */
            public static Cellular.SignalStrength fromValue(int value) {
                if (value == 0) {
                    return NONE;
                }
                if (value == 1) {
                    return LOWEST;
                }
                if (value == 2) {
                    return LOW;
                }
                if (value == 3) {
                    return MEDIUM;
                }
                if (value == 4) {
                    return HIGH;
                }
                if (value == 5) {
                    return HIGHEST;
                }
                if (value != 6) {
                    return null;
                }
                return UNKNOWN;
            }

            private static final class SignalStrengthAdapter extends EnumAdapter<Cellular.SignalStrength> {
                SignalStrengthAdapter() {
                    super(Cellular.SignalStrength.class);
                }

                @Override // com.squareup.wire.EnumAdapter
                protected Cellular.SignalStrength fromValue(int value) {
                    return Cellular.SignalStrength.fromValue(value);
                }
            }

            @Override
            public int getValue() {
                return this.value;
            }
        }

        public static final class CellularBuilder extends Message.Builder<Cellular, CellularBuilder> {
            public String operator;
            public Cellular.SignalStrength signalStrength;

            public CellularBuilder setOperator(String operator) {
                this.operator = operator;
                return this;
            }

            public CellularBuilder setSignalStrength(Cellular.SignalStrength signalStrength) {
                this.signalStrength = signalStrength;
                return this;
            }

            public Cellular build() {
                return new Cellular(this.operator, this.signalStrength, super.buildUnknownFields());
            }
        }

        private static final class CellularAdapter extends ProtoAdapter<Cellular> {
            public CellularAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, Cellular.class);
            }

            @Override
            public int encodedSize(Cellular value) {
                // The operator string is sized as UTF-8 bytes plus tag and length; a null
                // signalStrength adds 0.
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.operator) + Cellular.SignalStrength.ADAPTER.encodedSizeWithTag(2, value.signalStrength) + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, Cellular object) throws IOException {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, object.operator);
                Cellular.SignalStrength.ADAPTER.encodeWithTag(writer, 2, object.signalStrength);
                writer.writeBytes(object.unknownFields());
            }

            @Override
            public Cellular decode(ProtoReader reader) throws IOException {
                CellularBuilder builder = new CellularBuilder();
                long token = reader.beginMessage();
                while (true) {
                    // Tag 1 sets operator, tag 2 sets signalStrength, and all other tags are kept
                    // as unknown bytes; the loop ends when the nested message's bytes run out.
                    int nextTag = reader.nextTag();
                    if (nextTag == -1) {
                        reader.endMessage(token);
                        return builder.build();
                    } else if (nextTag != 1) {
                        if (nextTag != 2) {
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        } else {
                            try {
                                // A strength number outside 0 to 6 is kept as an unknown varint
                                // under tag 2 instead of failing the decode.
                                builder.setSignalStrength(Cellular.SignalStrength.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                            }
                        }
                    } else {
                        builder.setOperator(ProtoAdapter.STRING.decode(reader));
                    }
                }
            }
        }
    }

    /**
     * The builder holds mutable public fields with fluent setters that return this for chaining.
     * The decoder fills it field by field, and newBuilder pre-fills it from an existing message.
     */
    public static final class CommunicationBuilder extends Message.Builder<Communication, CommunicationBuilder> {
        public Boolean internetConnection;
        public Boolean sOk;
        public DateTime lastConnection;
        public Integer reconnectTimeout;
        public ConnectionType connectionType;
        public Lan lan;
        public Wifi wifi;
        public Cellular cellular;

        public CommunicationBuilder setSOk(Boolean sOk) {
            this.sOk = sOk;
            return this;
        }

        public CommunicationBuilder setInternetConnection(Boolean internetConnection) {
            this.internetConnection = internetConnection;
            return this;
        }

        public CommunicationBuilder setLastConnection(DateTime lastConnection) {
            this.lastConnection = lastConnection;
            return this;
        }

        public CommunicationBuilder setReconnectTimeout(Integer reconnectTimeout) {
            this.reconnectTimeout = reconnectTimeout;
            return this;
        }

        public CommunicationBuilder setConnectionType(ConnectionType connectionType) {
            this.connectionType = connectionType;
            return this;
        }

        public CommunicationBuilder setLan(Lan lan) {
            this.lan = lan;
            return this;
        }

        public CommunicationBuilder setWifi(Wifi wifi) {
            this.wifi = wifi;
            return this;
        }

        public CommunicationBuilder setCellular(Cellular cellular) {
            this.cellular = cellular;
            return this;
        }

        public Communication build() {
            // Each call creates a new Communication from the current values, so a builder can be
            // reused after changes; all eight fields are passed by name, in the constructor's
            // order.
            return new Communication(this.sOk, this.internetConnection, this.lastConnection, this.reconnectTimeout, this.connectionType, this.lan, this.wifi, this.cellular, super.buildUnknownFields());
        }
    }
}
