/*
 * Maps the wire numbers 0 to 6 to named subsystems for protobuf encoding through Wire's
 * EnumAdapter. fromValue turns a number into a constant and returns null when the number is not
 * listed.
 */
package device.connection;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum Subsystem implements WireEnum {
    PORTIA(0),
    DSP1(1),
    DSP2(2),
    ACTIVATION(3),
    CONFIGURATION(4),
    FW_UPGRADE(5),
    UNKNOWN(6);

    public static final ProtoAdapter<Subsystem> ADAPTER = new ProtoAdapter_Subsystem();
    private final int value;

    Subsystem(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Only 0 to 6 resolve: 6 gives UNKNOWN, while 7 or -1 give null, so UNKNOWN is an ordinary
     * listed value and not a fallback.
     */
    public static Subsystem fromValue(int value) {
        switch (value) {
            case 0:
                return PORTIA;
            case 1:
                return DSP1;
            case 2:
                return DSP2;
            case 3:
                return ACTIVATION;
            case 4:
                return CONFIGURATION;
            case 5:
                return FW_UPGRADE;
            case 6:
                return UNKNOWN;
            default:
                return null;
        }
    }

    /**
     * EnumAdapter reads the varint number and looks it up through fromValue, so no listed value
     * can be decoded without a case there.
     */
    private static final class ProtoAdapter_Subsystem extends EnumAdapter<Subsystem> {
        ProtoAdapter_Subsystem() {
            super(Subsystem.class);
        }

        @Override
        protected Subsystem fromValue(int value) {
            return Subsystem.fromValue(value);
        }
    }
}
