/*
 * Lists product types with the numbers Wire uses for them, 0 through 22 in declaration order.
 * getValue gives the number for encoding, and the nested Adapter maps a decoded number back
 * through fromValue.
 */
package app.device;

import com.squareup.wire.ProtoAdapter;

public enum ProductType implements com.squareup.wire.WireEnum {
    VENUS(0),

    JUPITER(1),

    VEGA(2),

    CCG(3),

    GEMINI(4),

    SATURN(5),

    MARS(6),

    VOYAGER(7),

    VENUS3(8),

    JUMBO_JUPITER(9),

    VENUS_LITE(10),

    CCG_UNUSED(11),

    FFG(12),

    ZIGBEE_GATEWAY(13),

    EVSE_SA(14),

    WIFI_REPEATER(15),

    WIFI_GATEWAY(16),

    PRODUCT_TYPE_WATER_HEATER(17),

    PRODUCT_TYPE_CCG_GPU(18),

    PRODUCT_TYPE_METER(19),

    PRODUCT_TYPE_JJ_4BOX(20),

    PRODUCT_TYPE_BUI(21),

    /**
     * PRODUCT_TYPE_NONE is 22 rather than 0, so a zero on the wire decodes to VENUS, not to this
     * constant.
     */
    PRODUCT_TYPE_NONE(22);

    public static final ProtoAdapter<ProductType> ADAPTER = new Adapter();

    /**
     * Set once by the constructor and returned by getValue, so this number, not the ordinal, is
     * what reaches the wire.
     */
    private final int value;

    private ProductType(int value) {
        this.value = value;
    }

    /**
     * Returns null for any number outside 0 to 22, for example 23. That null is distinct from
     * PRODUCT_TYPE_NONE, so callers that need a fallback must map null themselves.
     */
    public static ProductType fromValue(int value) {
        switch (value) {
            case 0:
                return VENUS;

            case 1:
                return JUPITER;

            case 2:
                return VEGA;

            case 3:
                return CCG;

            case 4:
                return GEMINI;

            case 5:
                return SATURN;

            case 6:
                return MARS;

            case 7:
                return VOYAGER;

            case 8:
                return VENUS3;

            case 9:
                return JUMBO_JUPITER;

            case 10:
                return VENUS_LITE;

            case 11:
                return CCG_UNUSED;

            case 12:
                return FFG;

            case 13:
                return ZIGBEE_GATEWAY;

            case 14:
                return EVSE_SA;

            case 15:
                return WIFI_REPEATER;

            case 16:
                return WIFI_GATEWAY;

            case 17:
                return PRODUCT_TYPE_WATER_HEATER;

            case 18:
                return PRODUCT_TYPE_CCG_GPU;

            case 19:
                return PRODUCT_TYPE_METER;

            case 20:
                return PRODUCT_TYPE_JJ_4BOX;

            case 21:
                return PRODUCT_TYPE_BUI;

            case 22:
                return PRODUCT_TYPE_NONE;

            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

    private static final class Adapter extends com.squareup.wire.EnumAdapter<ProductType> {
        Adapter() {
            super(ProductType.class);
        }

        /**
         * Hands the lookup to fromValue, so a new constant can be decoded only once it also has a
         * case there.
         */
        @Override
        protected ProductType fromValue(int value) {
            return ProductType.fromValue(value);
        }
    }
}
