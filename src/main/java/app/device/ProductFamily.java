/*
 * Names product families by the numbers 0 to 7 that Wire writes as a varint. Encoding reads the
 * number through getValue, and decoding maps it back through fromValue in the nested Adapter.
 */
package app.device;

import com.squareup.wire.ProtoAdapter;

public enum ProductFamily implements com.squareup.wire.WireEnum {
    PRODUCT_FAMILY_NONE(0),

    SINGLE_PHASE_INVERTER(1),

    THREE_PHASE_INVERTER(2),

    SAFETY_AND_MONITORING_INTERFACE(3),

    GATEWAY(4),

    STRING_COMBINER(5),

    HOME_GATEWAY_2(6),

    ACCESSORIES(7);

    public static final ProtoAdapter<ProductFamily> ADAPTER = new Adapter();

    /**
     * Wire number set by the constructor. getValue returns it, so the number reaches the wire
     * instead of the ordinal.
     */
    private final int value;

    private ProductFamily(int value) {
        this.value = value;
    }

    /**
     * Any number other than 0 to 7 gives null. An unrecognized number therefore reaches callers as
     * null, not as PRODUCT_FAMILY_NONE, which is returned only for 0.
     */
    public static ProductFamily fromValue(int value) {
        switch (value) {
            case 0:
                return PRODUCT_FAMILY_NONE;

            case 1:
                return SINGLE_PHASE_INVERTER;

            case 2:
                return THREE_PHASE_INVERTER;

            case 3:
                return SAFETY_AND_MONITORING_INTERFACE;

            case 4:
                return GATEWAY;

            case 5:
                return STRING_COMBINER;

            case 6:
                return HOME_GATEWAY_2;

            case 7:
                return ACCESSORIES;

            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

    private static final class Adapter extends com.squareup.wire.EnumAdapter<ProductFamily> {
        Adapter() {
            super(ProductFamily.class);
        }

        @Override
        protected ProductFamily fromValue(int value) {
            return ProductFamily.fromValue(value);
        }
    }
}
