/*
 * Holds one device's identity as an immutable protobuf message built on the Wire library. Its
 * fields are activation and readiness flags, product family and type enums, repeated controller
 * and battery entries, a serial number, several URL strings, a pn string and a LinuxLayout value.
 * Instances come from DeviceIdentityBuilder.build() or from DeviceIdentityAdapter.decode, which
 * fills a builder tag by tag and then builds it. newBuilder() turns an instance back into an
 * editable builder. The adapter writes tags 1 to 19 in order, then any unknown-field bytes kept
 * from decoding, so fields it does not know survive a decode and re-encode.
 */
package device.connection;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import app.device.Battery2;
import app.device.Controller;
import app.device.LinuxLayout;
import app.device.ProductFamily;
import app.device.ProductType;
import okio.ByteString;

import java.io.IOException;
import java.util.List;

/**
 * Every field is final and the two lists are stored as immutable copies, so an instance can be
 * shared and used as a map key once built; changes go through newBuilder() and a fresh build().
 */
public final class DeviceIdentity extends Message<DeviceIdentity, DeviceIdentity.DeviceIdentityBuilder> {
    /**
     * One adapter serves every instance: the constructor hands it to Message, which uses it when
     * the message is encoded.
     */
    public static final ProtoAdapter<DeviceIdentity> ADAPTER = new DeviceIdentityAdapter();
    /**
     * Both list fields are set only from Internal.immutableCopyOf in the constructor, which is why
     * equals, hashCode and toString call methods on them without null checks.
     */
    public final List<Battery2> batteries;
    public final List<Controller> controllers;
    /**
     * The Boolean, enum and String fields use null for "not present", which is distinct from false
     * or an empty string: null fields are skipped by toString, add nothing to hashCode and are
     * left out of the encoding.
     */
    public final Boolean isActivated;
    public final Boolean isReady;
    public final LinuxLayout linuxLayout;
    public final String monitoringOnlyBaseUrl;
    public final String myseBaseUrl;
    public final String myseCommunicationSubUrl;
    public final String myseEvsaSetupSubUrl;
    public final String myseMonitoringSubUrl;
    public final String myseStatusSubUrl;
    public final String pn;
    public final String preCommissioningBaseUrl;
    public final ProductFamily productFamily;
    public final ProductType productType;
    public final String serialNumber;
    public final String statusUrl;
    public final String viewOnlyUrl;
    public final String homeUrl;

    /**
     * Parameters follow tag order 1 to 19, with the unknown-field bytes last; build() passes its
     * values by position, so swapping two String parameters here would compile but silently
     * exchange those fields.
     */
    public DeviceIdentity(Boolean isActivated, ProductFamily productFamily, ProductType productType, List<Controller> controllers, List<Battery2> batteries, String serialNumber, String homeUrl, String statusUrl, String viewOnlyUrl, String myseBaseUrl, String myseStatusSubUrl, String myseCommunicationSubUrl, String myseEvsaSetupSubUrl, String monitoringOnlyBaseUrl, Boolean isReady, String myseMonitoringSubUrl, String preCommissioningBaseUrl, String pn, LinuxLayout linuxLayout, ByteString unknownFields) {
        // Message keeps the adapter and the unknown bytes; equals, hashCode, newBuilder and the
        // encoder all read them back through unknownFields().
        super(ADAPTER, unknownFields);
        this.isActivated = isActivated;
        this.productFamily = productFamily;
        this.productType = productType;
        // Copying here means later edits to the builder's mutable lists cannot reach a message
        // that has already been built from them.
        this.controllers = Internal.immutableCopyOf("controllers", controllers);
        this.batteries = Internal.immutableCopyOf("batteries", batteries);
        this.serialNumber = serialNumber;
        this.homeUrl = homeUrl;
        this.statusUrl = statusUrl;
        this.viewOnlyUrl = viewOnlyUrl;
        this.myseBaseUrl = myseBaseUrl;
        this.myseStatusSubUrl = myseStatusSubUrl;
        this.myseCommunicationSubUrl = myseCommunicationSubUrl;
        this.myseEvsaSetupSubUrl = myseEvsaSetupSubUrl;
        this.monitoringOnlyBaseUrl = monitoringOnlyBaseUrl;
        this.isReady = isReady;
        this.myseMonitoringSubUrl = myseMonitoringSubUrl;
        this.preCommissioningBaseUrl = preCommissioningBaseUrl;
        this.pn = pn;
        this.linuxLayout = linuxLayout;
    }

    @Override
    public DeviceIdentityBuilder newBuilder() {
        DeviceIdentityBuilder builder = new DeviceIdentityBuilder();
        builder.isActivated = isActivated;
        builder.productFamily = productFamily;
        builder.productType = productType;
        // Mutable copies are needed because decode and callers add to builder.controllers and
        // builder.batteries directly; adding to the message's own immutable lists would fail.
        builder.controllers = Internal.copyOf("controllers", controllers);
        builder.batteries = Internal.copyOf("batteries", batteries);
        builder.serialNumber = serialNumber;
        builder.homeUrl = homeUrl;
        builder.statusUrl = statusUrl;
        builder.viewOnlyUrl = viewOnlyUrl;
        builder.myseBaseUrl = myseBaseUrl;
        builder.myseStatusSubUrl = myseStatusSubUrl;
        builder.myseCommunicationSubUrl = myseCommunicationSubUrl;
        builder.myseEvsaSetupSubUrl = myseEvsaSetupSubUrl;
        builder.monitoringOnlyBaseUrl = monitoringOnlyBaseUrl;
        builder.isReady = isReady;
        builder.myseMonitoringSubUrl = myseMonitoringSubUrl;
        builder.preCommissioningBaseUrl = preCommissioningBaseUrl;
        builder.pn = pn;
        builder.linuxLayout = linuxLayout;
        // Without this line, fields that this class does not know would be dropped when a decoded
        // message is edited and then re-encoded.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DeviceIdentity)) {
            return false;
        }
        DeviceIdentity o = (DeviceIdentity) other;
        // Unknown bytes are compared first, so two messages that differ only in fields this class
        // cannot read are still unequal.
        if (!unknownFields().equals(o.unknownFields())) {
            return false;
        }
        // The lists are compared with plain equals because the constructor guarantees they are
        // non-null; Internal.equals treats two nulls as equal and a null and a non-null value as
        // unequal.
        if (!Internal.equals(this.isActivated, o.isActivated) || !Internal.equals(this.productFamily, o.productFamily) || !Internal.equals(this.productType, o.productType) || !this.controllers.equals(o.controllers) || !this.batteries.equals(o.batteries) || !Internal.equals(this.serialNumber, o.serialNumber) || !Internal.equals(this.homeUrl, o.homeUrl) || !Internal.equals(this.statusUrl, o.statusUrl) || !Internal.equals(this.viewOnlyUrl, o.viewOnlyUrl) || !Internal.equals(this.myseBaseUrl, o.myseBaseUrl) || !Internal.equals(this.myseStatusSubUrl, o.myseStatusSubUrl) || !Internal.equals(this.myseCommunicationSubUrl, o.myseCommunicationSubUrl) || !Internal.equals(this.myseEvsaSetupSubUrl, o.myseEvsaSetupSubUrl) || !Internal.equals(this.monitoringOnlyBaseUrl, o.monitoringOnlyBaseUrl) || !Internal.equals(this.isReady, o.isReady) || !Internal.equals(this.myseMonitoringSubUrl, o.myseMonitoringSubUrl) || !Internal.equals(this.preCommissioningBaseUrl, o.preCommissioningBaseUrl) || !Internal.equals(this.pn, o.pn) || !Internal.equals(this.linuxLayout, o.linuxLayout)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        if (result != 0) {
            return result;
        }
        // Starting from the unknown bytes' hash, each field in tag order is folded in as acc = acc
        // * 37 + fieldHash, with null counting as 0; for example, acc 2 followed by field hashes 5
        // and 0 gives (2*37+5)*37+0 = 2923.
        result = unknownFields().hashCode();
        // Folds tags 1 and 2 into the accumulator and multiplies by 37 in advance, so the next
        // line only has to add productType's hash.
        int hashCode = ((((this.isActivated != null ? this.isActivated.hashCode() : 0) + (result * 37)) * 37) + (this.productFamily != null ? this.productFamily.hashCode() : 0)) * 37;
        // Folds tags 3 to 7; the lists contribute List.hashCode, which is 1 for an empty list
        // rather than 0.
        result = (((((((((this.productType != null ? this.productType.hashCode() : 0) + hashCode) * 37) + this.controllers.hashCode()) * 37) + this.batteries.hashCode()) * 37) + (this.serialNumber != null ? this.serialNumber.hashCode() : 0)) * 37) + (this.homeUrl != null ? this.homeUrl.hashCode() : 0);
        // Folds tags 8 to 18 and multiplies by 37 once more in advance, leaving only linuxLayout
        // to add.
        hashCode = ((((((((((((((((((((((result * 37)
                + (this.statusUrl != null ? this.statusUrl.hashCode() : 0)) * 37)
                + (this.viewOnlyUrl != null ? this.viewOnlyUrl.hashCode() : 0)) * 37)
                + (this.myseBaseUrl != null ? this.myseBaseUrl.hashCode() : 0)) * 37)
                + (this.myseStatusSubUrl != null ? this.myseStatusSubUrl.hashCode() : 0)) * 37)
                + (this.myseCommunicationSubUrl != null ? this.myseCommunicationSubUrl.hashCode() : 0)) * 37)
                + (this.myseEvsaSetupSubUrl != null ? this.myseEvsaSetupSubUrl.hashCode() : 0)) * 37)
                + (this.monitoringOnlyBaseUrl != null ? this.monitoringOnlyBaseUrl.hashCode() : 0)) * 37)
                + (this.isReady != null ? this.isReady.hashCode() : 0)) * 37)
                + (this.myseMonitoringSubUrl != null ? this.myseMonitoringSubUrl.hashCode() : 0)) * 37)
                + (this.preCommissioningBaseUrl != null ? this.preCommissioningBaseUrl.hashCode() : 0)) * 37)
                + (this.pn != null ? this.pn.hashCode() : 0)) * 37;
        int i = 0;
        if (this.linuxLayout != null) {
            i = this.linuxLayout.hashCode();
        }
        result = hashCode + i;
        // Stores the value so that later calls return at the first check; the message is
        // immutable, so the cached value does not go stale.
        super.hashCode = result;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.isActivated != null) {
            builder.append(", is_activated=").append(this.isActivated);
        }
        if (this.productFamily != null) {
            builder.append(", product_family=").append(this.productFamily);
        }
        if (this.productType != null) {
            builder.append(", product_type=").append(this.productType);
        }
        // Empty lists are treated as absent and left out of the text, the same way null fields
        // are.
        if (!this.controllers.isEmpty()) {
            builder.append(", controllers=").append(this.controllers);
        }
        if (!this.batteries.isEmpty()) {
            builder.append(", batteries=").append(this.batteries);
        }
        if (this.serialNumber != null) {
            builder.append(", serial_number=").append(this.serialNumber);
        }
        if (this.homeUrl != null) {
            builder.append(", home_url=").append(this.homeUrl);
        }
        if (this.statusUrl != null) {
            builder.append(", status_url=").append(this.statusUrl);
        }
        if (this.viewOnlyUrl != null) {
            builder.append(", view_only_url=").append(this.viewOnlyUrl);
        }
        if (this.myseBaseUrl != null) {
            builder.append(", myse_base_url=").append(this.myseBaseUrl);
        }
        if (this.myseStatusSubUrl != null) {
            builder.append(", myse_status_sub_url=").append(this.myseStatusSubUrl);
        }
        if (this.myseCommunicationSubUrl != null) {
            builder.append(", myse_communication_sub_url=").append(this.myseCommunicationSubUrl);
        }
        if (this.myseEvsaSetupSubUrl != null) {
            builder.append(", myse_evsa_setup_sub_url=").append(this.myseEvsaSetupSubUrl);
        }
        if (this.monitoringOnlyBaseUrl != null) {
            builder.append(", monitoring_only_base_url=").append(this.monitoringOnlyBaseUrl);
        }
        if (this.isReady != null) {
            builder.append(", is_ready=").append(this.isReady);
        }
        if (this.myseMonitoringSubUrl != null) {
            builder.append(", myse_monitoring_sub_url=").append(this.myseMonitoringSubUrl);
        }
        if (this.preCommissioningBaseUrl != null) {
            builder.append(", pre_commissioning_base_url=").append(this.preCommissioningBaseUrl);
        }
        if (this.pn != null) {
            builder.append(", pn=").append(this.pn);
        }
        if (this.linuxLayout != null) {
            builder.append(", linux_layout=").append(this.linuxLayout);
        }
        // Overwrites the leading ", " of the first entry with the header: with only serialNumber
        // "X" set, ", serial_number=X" becomes "DeviceIdentity{serial_number=X}". With nothing
        // set, StringBuilder.replace clamps the end to the empty length and the result is
        // "DeviceIdentity{}".
        return builder.replace(0, 2, "DeviceIdentity{").append('}').toString();
    }

    private static final class DeviceIdentityAdapter extends ProtoAdapter<DeviceIdentity> {
        public DeviceIdentityAdapter() {
            // LENGTH_DELIMITED is how the message itself is framed when it is embedded as a field
            // of another message, as DeviceIdentityStatus does with tag 1.
            super(FieldEncoding.LENGTH_DELIMITED, DeviceIdentity.class);
        }

        @Override
        public int encodedSize(DeviceIdentity value) {
            return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.isActivated)
                    + ProductFamily.ADAPTER.encodedSizeWithTag(2, value.productFamily)
                    + ProductType.ADAPTER.encodedSizeWithTag(3, value.productType)
                    + Controller.ADAPTER.asRepeated().encodedSizeWithTag(4, value.controllers)
                    + Battery2.ADAPTER.asRepeated().encodedSizeWithTag(5, value.batteries)
                    + ProtoAdapter.STRING.encodedSizeWithTag(6, value.serialNumber)
                    + ProtoAdapter.STRING.encodedSizeWithTag(7, value.homeUrl)
                    + ProtoAdapter.STRING.encodedSizeWithTag(8, value.statusUrl)
                    + ProtoAdapter.STRING.encodedSizeWithTag(9, value.viewOnlyUrl)
                    + ProtoAdapter.STRING.encodedSizeWithTag(10, value.myseBaseUrl)
                    + ProtoAdapter.STRING.encodedSizeWithTag(11, value.myseStatusSubUrl)
                    + ProtoAdapter.STRING.encodedSizeWithTag(12, value.myseCommunicationSubUrl)
                    + ProtoAdapter.STRING.encodedSizeWithTag(13, value.myseEvsaSetupSubUrl)
                    + ProtoAdapter.STRING.encodedSizeWithTag(14, value.monitoringOnlyBaseUrl)
                    + ProtoAdapter.BOOL.encodedSizeWithTag(15, value.isReady)
                    + ProtoAdapter.STRING.encodedSizeWithTag(16, value.myseMonitoringSubUrl)
                    + ProtoAdapter.STRING.encodedSizeWithTag(17, value.preCommissioningBaseUrl)
                    + ProtoAdapter.STRING.encodedSizeWithTag(18, value.pn)
                    + LinuxLayout.ADAPTER.encodedSizeWithTag(19, value.linuxLayout)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DeviceIdentity value) throws IOException {
            ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.isActivated);
            ProductFamily.ADAPTER.encodeWithTag(writer, 2, value.productFamily);
            ProductType.ADAPTER.encodeWithTag(writer, 3, value.productType);
            Controller.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.controllers);
            Battery2.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.batteries);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, value.serialNumber);
            ProtoAdapter.STRING.encodeWithTag(writer, 7, value.homeUrl);
            ProtoAdapter.STRING.encodeWithTag(writer, 8, value.statusUrl);
            ProtoAdapter.STRING.encodeWithTag(writer, 9, value.viewOnlyUrl);
            ProtoAdapter.STRING.encodeWithTag(writer, 10, value.myseBaseUrl);
            ProtoAdapter.STRING.encodeWithTag(writer, 11, value.myseStatusSubUrl);
            ProtoAdapter.STRING.encodeWithTag(writer, 12, value.myseCommunicationSubUrl);
            ProtoAdapter.STRING.encodeWithTag(writer, 13, value.myseEvsaSetupSubUrl);
            ProtoAdapter.STRING.encodeWithTag(writer, 14, value.monitoringOnlyBaseUrl);
            ProtoAdapter.BOOL.encodeWithTag(writer, 15, value.isReady);
            ProtoAdapter.STRING.encodeWithTag(writer, 16, value.myseMonitoringSubUrl);
            ProtoAdapter.STRING.encodeWithTag(writer, 17, value.preCommissioningBaseUrl);
            ProtoAdapter.STRING.encodeWithTag(writer, 18, value.pn);
            LinuxLayout.ADAPTER.encodeWithTag(writer, 19, value.linuxLayout);
            // Unknown bytes are written as they were captured, tags included, so they need no
            // re-encoding here.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DeviceIdentity decode(ProtoReader reader) throws IOException {
            DeviceIdentityBuilder builder = new DeviceIdentityBuilder();
            // The token from beginMessage must be handed back to endMessage, which closes this
            // message's bounds before the builder is built.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                // nextTag returns -1 once this message's bytes are used up, and that is the only
                // way out of the loop.
                if (nextTag != -1) {
                    switch (nextTag) {
                        case 1:
                            builder.setIsActivated(ProtoAdapter.BOOL.decode(reader));
                            break;
                        case 2:
                            // An enum number that ProductFamily does not list raises
                            // EnumConstantNotFoundException; the catch keeps the raw number as
                            // unknown field 2 instead of failing the whole decode.
                            try {
                                builder.setProductFamily(ProductFamily.ADAPTER.decode(reader));
                                break;
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                // Stored as a VARINT under the same tag, so encode writes the
                                // original number back out even though the typed productFamily
                                // field stays null.
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf(e.value));
                                break;
                            }
                        case 3:
                            try {
                                builder.setProductType(ProductType.ADAPTER.decode(reader));
                                break;
                            } catch (ProtoAdapter.EnumConstantNotFoundException e2) {
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf(e2.value));
                                break;
                            }
                        case 4:
                            // Each tag-4 entry adds one decoded Controller to the builder's
                            // mutable list, keeping the order in which they arrived.
                            builder.controllers.add(Controller.ADAPTER.decode(reader));
                            break;
                        case 5:
                            builder.batteries.add(Battery2.ADAPTER.decode(reader));
                            break;
                        case 6:
                            builder.setSerialNumber(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 7:
                            builder.setHomeUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 8:
                            builder.setStatusUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 9:
                            builder.setViewOnlyUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 10:
                            builder.setMyseBaseUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 11:
                            builder.setMyseStatusSubUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 12:
                            builder.setMyseCommunicationSubUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 13:
                            builder.setMyseEvsaSetupSubUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 14:
                            builder.setMonitoringOnlyBaseUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 15:
                            builder.setIsReady(ProtoAdapter.BOOL.decode(reader));
                            break;
                        case 16:
                            builder.setMyseMonitoringSubUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 17:
                            builder.setPreCommissioningBaseUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 18:
                            builder.setPn(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 19:
                            try {
                                builder.setLinuxLayout(LinuxLayout.ADAPTER.decode(reader));
                                break;
                            } catch (ProtoAdapter.EnumConstantNotFoundException e3) {
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf(e3.value));
                                break;
                            }
                        default:
                            // Any tag above 19 or otherwise not handled is read with the encoding
                            // its wire type announces and kept as an unknown field, so it is not
                            // lost on re-encode.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    // build() copies the builder's lists and captures its unknown fields into the
                    // new immutable message.
                    return builder.build();
                }
            }
        }
    }

    /**
     * A mutable, chainable holder whose public fields match the message; decode, newBuilder and
     * callers fill it, and build() is the only step that turns it into a DeviceIdentity.
     */
    public static final class DeviceIdentityBuilder extends Message.Builder<DeviceIdentity, DeviceIdentityBuilder> {
        /**
         * Both lists start empty rather than null, so elements can be added without setup, and
         * build() passes them straight to the constructor, which copies them.
         */
        public List<Battery2> batteries = Internal.newMutableList();
        public List<Controller> controllers = Internal.newMutableList();
        public Boolean isActivated;
        public Boolean isReady;
        public LinuxLayout linuxLayout;
        public String monitoringOnlyBaseUrl;
        public String myseBaseUrl;
        public String myseCommunicationSubUrl;
        public String myseEvsaSetupSubUrl;
        public String myseMonitoringSubUrl;
        public String myseStatusSubUrl;
        public String pn;
        public String preCommissioningBaseUrl;
        public ProductFamily productFamily;
        public ProductType productType;
        public String serialNumber;
        public String statusUrl;
        public String viewOnlyUrl;
        public String homeUrl;

        /**
         * Each setter only assigns its field and returns the builder for chaining; passing null
         * clears the field back to "absent".
         */
        public DeviceIdentityBuilder setIsActivated(Boolean isActivated) {
            this.isActivated = isActivated;
            return this;
        }

        public DeviceIdentityBuilder setProductFamily(ProductFamily productFamily) {
            this.productFamily = productFamily;
            return this;
        }

        public DeviceIdentityBuilder setProductType(ProductType productType) {
            this.productType = productType;
            return this;
        }

        public DeviceIdentityBuilder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public DeviceIdentityBuilder setHomeUrl(String homeUrl) {
            this.homeUrl = homeUrl;
            return this;
        }

        public DeviceIdentityBuilder setStatusUrl(String statusUrl) {
            this.statusUrl = statusUrl;
            return this;
        }

        public DeviceIdentityBuilder setViewOnlyUrl(String viewOnlyUrl) {
            this.viewOnlyUrl = viewOnlyUrl;
            return this;
        }

        public DeviceIdentityBuilder setMyseBaseUrl(String myseBaseUrl) {
            this.myseBaseUrl = myseBaseUrl;
            return this;
        }

        public DeviceIdentityBuilder setMyseStatusSubUrl(String myseStatusSubUrl) {
            this.myseStatusSubUrl = myseStatusSubUrl;
            return this;
        }

        public DeviceIdentityBuilder setMyseCommunicationSubUrl(String myseCommunicationSubUrl) {
            this.myseCommunicationSubUrl = myseCommunicationSubUrl;
            return this;
        }

        public DeviceIdentityBuilder setMyseEvsaSetupSubUrl(String myseEvsaSetupSubUrl) {
            this.myseEvsaSetupSubUrl = myseEvsaSetupSubUrl;
            return this;
        }

        public DeviceIdentityBuilder setMonitoringOnlyBaseUrl(String monitoringOnlyBaseUrl) {
            this.monitoringOnlyBaseUrl = monitoringOnlyBaseUrl;
            return this;
        }

        public DeviceIdentityBuilder setIsReady(Boolean isReady) {
            this.isReady = isReady;
            return this;
        }

        public DeviceIdentityBuilder setMyseMonitoringSubUrl(String myseMonitoringSubUrl) {
            this.myseMonitoringSubUrl = myseMonitoringSubUrl;
            return this;
        }

        public DeviceIdentityBuilder setPreCommissioningBaseUrl(String preCommissioningBaseUrl) {
            this.preCommissioningBaseUrl = preCommissioningBaseUrl;
            return this;
        }

        public DeviceIdentityBuilder setPn(String pn) {
            this.pn = pn;
            return this;
        }

        public DeviceIdentityBuilder setLinuxLayout(LinuxLayout linuxLayout) {
            this.linuxLayout = linuxLayout;
            return this;
        }

        @Override
        public DeviceIdentity build() {
            return new DeviceIdentity(this.isActivated, this.productFamily, this.productType, this.controllers, this.batteries, this.serialNumber, this.homeUrl, this.statusUrl, this.viewOnlyUrl, this.myseBaseUrl, this.myseStatusSubUrl, this.myseCommunicationSubUrl, this.myseEvsaSetupSubUrl, this.monitoringOnlyBaseUrl, this.isReady, this.myseMonitoringSubUrl, this.preCommissioningBaseUrl, this.pn, this.linuxLayout, super.buildUnknownFields());
        }
    }
}
