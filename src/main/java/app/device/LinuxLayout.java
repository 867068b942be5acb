/*
 * Maps layout identifiers to the numbers 0 to 4 used in protobuf encoding. getValue supplies the
 * number on encode, and the Adapter turns a decoded number back into a constant through fromValue.
 */
package app.device;

import com.squareup.wire.ProtoAdapter;

public enum LinuxLayout implements com.squareup.wire.WireEnum {
    LINUX_LAYOUT_NONE(0),

    LINUX_LAYOUT_D1186B(1),

    LINUX_LAYOUT_D1186BA(2),

    LINUX_LAYOUT_D1326AB(3),

    LINUX_LAYOUT_D1489A(4);

    public static final ProtoAdapter<LinuxLayout> ADAPTER = new Adapter();

    private final int value;

    private LinuxLayout(int value) {
        this.value = value;
    }

    /**
     * Numbers outside 0 to 4 return null. Only 0 yields LINUX_LAYOUT_NONE.
     */
    public static LinuxLayout fromValue(int value) {
        switch (value) {
            case 0:
                return LINUX_LAYOUT_NONE;

            case 1:
                return LINUX_LAYOUT_D1186B;

            case 2:
                return LINUX_LAYOUT_D1186BA;

            case 3:
                return LINUX_LAYOUT_D1326AB;

            case 4:
                return LINUX_LAYOUT_D1489A;

            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Lets Wire read and write this enum as a varint, handing the number-to-constant lookup to
     * fromValue.
     */
    private static final class Adapter extends com.squareup.wire.EnumAdapter<LinuxLayout> {
        Adapter() {
            super(LinuxLayout.class);
        }

        @Override
        protected LinuxLayout fromValue(int value) {
            return LinuxLayout.fromValue(value);
        }
    }
}
