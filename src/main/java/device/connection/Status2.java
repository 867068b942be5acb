/*
 * Defines Wire protocol-buffer messages for a device status report: Status2 carries a string-keyed
 * map of FileState entries, a serial number, an upgrade status, two uint32 counters, a device mode
 * and a nested Notification, plus any bytes it does not recognise. Decoding runs through
 * StatusAdapter, which reads tags 1 to 7 into a StatusBuilder and then builds an immutable
 * Status2; encoding writes the same tags in order and appends the kept unknown bytes. FileState
 * repeats that adapter-builder-message pattern one level down. Four enums map wire numbers to
 * constants, and the decoders keep unrecognised enum numbers as unknown fields rather than
 * failing.
 */
package device.connection;

import app.device.Battery2;
import app.device.DeviceType;
import okio.ByteString;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;
import java.util.Map;

public final class Status2 extends com.squareup.wire.Message<Status2, Status2.StatusBuilder> {
    /**
     * One shared codec for every Status2; the constructor hands it to the Message superclass, and
     * the nested-map adapter inside it reaches FileState.ADAPTER, so both codecs must describe the
     * same tag numbers as this file's encode and decode methods.
     */
    public static final ProtoAdapter<Status2> ADAPTER = new StatusAdapter();

    /**
     * Keyed by string; toString and equals call methods on this map without null checks, so it is
     * expected to be non-null, and an absent field is represented by an empty map rather than
     * null.
     */
    public final Map<String, FileState> fileStates;
    /**
     * Null means the field was not present; toString skips null fields and hashCode counts them as
     * 0.
     */
    public final String serialNumber;
    public final UpgradeStatus upgradeStatus;
    /**
     * Carried on the wire as UINT32, so a decoded value at or above 2^31 arrives here as a
     * negative Integer; the same holds for totalProgress.
     */
    public final Integer totalTime;
    public final Integer totalProgress;
    public final DeviceMode deviceMode;
    public final Notification notification;

    /**
     * The unknown bytes go to the superclass so they are re-emitted on encode and take part in
     * equals and hashCode; the other fields are stored as given, except the map, which is copied.
     */
    public Status2(Map<String, FileState> fileStates, String serialNumber, UpgradeStatus upgradeStatus, Integer totalTime, Integer totalProgress, DeviceMode deviceMode, Notification notification, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Taking an immutable copy detaches the message from the builder's mutable map, so later
        // puts into that builder (for example a second decode pass through putAll) cannot change a
        // message already built.
        this.fileStates = com.squareup.wire.internal.Internal.immutableCopyOf("file_state", fileStates);
        this.serialNumber = serialNumber;
        this.upgradeStatus = upgradeStatus;
        this.totalTime = totalTime;
        this.totalProgress = totalProgress;
        this.deviceMode = deviceMode;
        this.notification = notification;
    }

    @Override
    public StatusBuilder newBuilder() {
        StatusBuilder builder = new StatusBuilder();
        // The builder gets its own mutable copy of the map, because the message's map is immutable
        // and the builder's map is written to directly.
        builder.fileStates = com.squareup.wire.internal.Internal.copyOf("file_state", fileStates);
        builder.serialNumber = serialNumber;
        builder.upgradeStatus = upgradeStatus;
        builder.totalTime = totalTime;
        builder.totalProgress = totalProgress;
        builder.deviceMode = deviceMode;
        builder.notification = notification;
        // Carrying the unknown bytes over means a message rebuilt from this builder still
        // re-encodes fields this code does not know.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Two messages are equal only if their unknown bytes and all seven fields match;
     * Internal.equals treats two nulls as equal, while fileStates is compared directly because it
     * is never null here.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Status2)) {
            return false;
        } else {
            Status2 o = (Status2)other;
            return this.unknownFields().equals(o.unknownFields()) && this.fileStates.equals(o.fileStates) && com.squareup.wire.internal.Internal.equals(this.serialNumber, o.serialNumber) && com.squareup.wire.internal.Internal.equals(this.upgradeStatus, o.upgradeStatus) && com.squareup.wire.internal.Internal.equals(this.totalTime, o.totalTime) && com.squareup.wire.internal.Internal.equals(this.totalProgress, o.totalProgress) && com.squareup.wire.internal.Internal.equals(this.deviceMode, o.deviceMode) && com.squareup.wire.internal.Internal.equals(this.notification, o.notification);
        }
    }

    /**
     * Folds the unknown bytes and the same seven fields used by equals into one value with
     * multiplier 37, so messages that are equal also hash equal; for example, with everything else
     * fixed, setting totalTime from null to 5 adds 5 times 37 to the fourth power to the sum
     * before overflow wraps it.
     */
    public int hashCode() {
        // The computed hash is stored in hashCode and reused. A result that happens to be 0 looks the
        // same as "not yet computed", so it is recomputed on every call.
        int hashCode = this.hashCode;
        if (hashCode == 0) {
            int result = this.unknownFields().hashCode();
            result = result * 37 + this.fileStates.hashCode();
            result = result * 37 + (this.serialNumber != null ? this.serialNumber.hashCode() : 0);
            result = result * 37 + (this.upgradeStatus != null ? this.upgradeStatus.hashCode() : 0);
            result = result * 37 + (this.totalTime != null ? this.totalTime.hashCode() : 0);
            result = result * 37 + (this.totalProgress != null ? this.totalProgress.hashCode() : 0);
            result = result * 37 + (this.deviceMode != null ? this.deviceMode.hashCode() : 0);
            result = result * 37 + (this.notification != null ? this.notification.hashCode() : 0);
            hashCode = result;
            this.hashCode = hashCode;
        }

        return hashCode;
    }

    /**
     * Each present field is appended with a leading ", " and the replace call then swaps the first
     * two characters for the opening text; with only serialNumber "A1" and totalTime 5 set, ",
     * serial_number=A1, total_time=5" becomes "Status{serial_number=A1, total_time=5}".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!this.fileStates.isEmpty()) {
            builder.append(", file_state=").append(this.fileStates);
        }

        if (this.serialNumber != null) {
            builder.append(", serial_number=").append(this.serialNumber);
        }

        if (this.upgradeStatus != null) {
            builder.append(", upgrade_status=").append(this.upgradeStatus);
        }

        if (this.totalTime != null) {
            builder.append(", total_time=").append(this.totalTime);
        }

        if (this.totalProgress != null) {
            builder.append(", total_progress=").append(this.totalProgress);
        }

        if (this.deviceMode != null) {
            builder.append(", device_mode=").append(this.deviceMode);
        }

        if (this.notification != null) {
            builder.append(", notification=").append(this.notification);
        }

        // When no field is set the builder is empty, and StringBuilder.replace clamps the end
        // index to the length, so the result is "Status{}" rather than an exception; unknown
        // fields are never printed.
        return builder.replace(0, 2, "Status{").append('}').toString();
    }

    /**
     * Declared LENGTH_DELIMITED because an encoded Status2 is a byte block that can sit inside an
     * outer message with its length in front.
     */
    private static final class StatusAdapter extends ProtoAdapter<Status2> {
        /**
         * Each map entry is written as its own tag-1 field holding a key/value pair, which is why
         * decode adds entries one tag at a time.
         */
        private final ProtoAdapter<Map<String, FileState>> fileStatesAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, FileState.ADAPTER);

        public StatusAdapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, Status2.class);
        }

        @Override
        public int encodedSize(Status2 value) {
            // Must add up exactly the bytes encode writes, tag for tag and with the same adapters;
            // a field added to one method and not the other makes the length prefix disagree with
            // the bytes that follow it.
            return this.fileStatesAdapter.encodedSizeWithTag(1, value.fileStates) + ProtoAdapter.STRING.encodedSizeWithTag(2, value.serialNumber) + UpgradeStatus.ADAPTER.encodedSizeWithTag(3, value.upgradeStatus) + ProtoAdapter.UINT32.encodedSizeWithTag(4, value.totalTime) + ProtoAdapter.UINT32.encodedSizeWithTag(5, value.totalProgress) + DeviceMode.ADAPTER.encodedSizeWithTag(6, value.deviceMode) + Notification.ADAPTER.encodedSizeWithTag(7, value.notification) + value.unknownFields().size();
        }

        @Override
        public void encode(com.squareup.wire.ProtoWriter writer, Status2 value) throws IOException {
            // Null fields and an empty map write nothing, so an all-empty Status2 encodes to just
            // its unknown bytes.
            this.fileStatesAdapter.encodeWithTag(writer, 1, value.fileStates);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.serialNumber);
            UpgradeStatus.ADAPTER.encodeWithTag(writer, 3, value.upgradeStatus);
            ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.totalTime);
            ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.totalProgress);
            DeviceMode.ADAPTER.encodeWithTag(writer, 6, value.deviceMode);
            Notification.ADAPTER.encodeWithTag(writer, 7, value.notification);
            // Unknown bytes are written last, in the form they were read, so re-encoding a decoded
            // message keeps fields this version of the schema does not define.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Status2 decode(com.squareup.wire.ProtoReader reader) throws IOException {
            StatusBuilder builder = new StatusBuilder();
            // The token from beginMessage must be passed back to endMessage after the loop;
            // nextTag returns -1 once this message's bytes are used up.
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if (tag == -1) break;

                switch(tag) {
                    case 1: {
                        // Each tag-1 occurrence holds one entry, so putAll accumulates entries
                        // across the stream; if a key appears twice, the later entry replaces the
                        // earlier one.
                        builder.fileStates.putAll(this.fileStatesAdapter.decode(reader));
                        break;
                    }
                    case 2: {
                        // For single-valued fields a repeated tag simply calls the setter again,
                        // so the last value in the stream wins.
                        builder.setSerialNumber(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 3: {
                        // The enum adapter throws when fromValue returns null; for example a wire
                        // value of 7 leaves upgradeStatus unchanged (null if tag 3 was not seen
                        // before) and stores 7 as an unknown VARINT field under tag 3, so it is
                        // written back out on encode.
                        try {
                            builder.setUpgradeStatus(UpgradeStatus.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf((long)e.value));
                        }
                        break;
                    }
                    case 4: {
                        // totalTime and totalProgress are plain UINT32 reads with no range check.
                        builder.setTotalTime(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 5: {
                        builder.setTotalProgress(ProtoAdapter.UINT32.decode(reader));
                        break;
                    }
                    case 6: {
                        // Same handling as tag 3: an unrecognised device mode number is kept under
                        // tag 6 instead of failing the whole decode.
                        try {
                            builder.setDeviceMode(DeviceMode.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf((long)e.value));
                        }
                        break;
                    }
                    case 7: {
                        // Notification arrives as a nested message; a second tag 7 replaces the
                        // first value instead of merging the two.
                        builder.setNotification(Notification.ADAPTER.decode(reader));
                        break;
                    }
                    default:
                        // For any other tag the wire encoding (varint, fixed32, fixed64 or
                        // length-delimited) decides which raw adapter consumes the value, so the
                        // reader stays aligned and the bytes are kept for re-encoding.
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }

            reader.endMessage(token);
            // build turns the builder's map into the immutable copy held by the message.
            return builder.build();
        }
    }

    /**
     * Wire numbers 0 to 4 for FileState.fileStatus; the constant names appear as they are in
     * toString output, for example "file_status=processing".
     */
    public enum FileStatus implements com.squareup.wire.WireEnum {
        none(0),
        uploaded(1),
        processing(2),
        error(3),
        done(4);

        public static final ProtoAdapter<FileStatus> ADAPTER = new FileStatusAdapter();
        private final int value;

        FileStatus(int value) {
            this.value = value;
        }

        /**
         * Any number outside 0 to 4 returns null, which is how the enum adapter tells that a
         * number has no constant.
         */
        public static FileStatus fromValue(int value) {
            switch(value) {
                case 0:
                    return none;
                case 1:
                    return uploaded;
                case 2:
                    return processing;
                case 3:
                    return error;
                case 4:
                    return done;
                default:
                    return null;
            }
        }

        /**
         * The number written on the wire for this constant; it must stay in step with the cases in
         * fromValue.
         */
        public int getValue() {
            return this.value;
        }

        /**
         * Bridges Wire's generic enum adapter to fromValue above; encoding writes getValue as a
         * varint.
         */
        private static final class FileStatusAdapter extends com.squareup.wire.EnumAdapter<FileStatus> {
            FileStatusAdapter() {
                super(FileStatus.class);
            }

            @Override
            protected FileStatus fromValue(int value) {
                return FileStatus.fromValue(value);
            }
        }
    }

    /**
     * Wire numbers 0 to 8 for FileState.errorType, with NONE as 0.
     */
    public enum ErrorType implements com.squareup.wire.WireEnum {
        NONE(0),
        ERR_HASH_VERIFICATION(1),
        ERR_FILE_SIGNATURE(2),
        ERR_HASH_MISSING(3),
        ERR_HASH_WRONG_SN(4),
        ERR_INSUFFICIENT_STORAGE(5),
        ERR_OTHER(6),
        ERR_TARGET_TYPE(7),
        ERR_WRONG_PN(8);

        public static final ProtoAdapter<ErrorType> ADAPTER = new ErrorTypeAdapter();
        private final int value;

        ErrorType(int value) {
            this.value = value;
        }

        /**
         * Numbers above 8 or below 0 return null, so the FileState decoder keeps them as unknown
         * fields under tag 5.
         */
        public static ErrorType fromValue(int value) {
            switch(value) {
                case 0:
                    return NONE;
                case 1:
                    return ERR_HASH_VERIFICATION;
                case 2:
                    return ERR_FILE_SIGNATURE;
                case 3:
                    return ERR_HASH_MISSING;
                case 4:
                    return ERR_HASH_WRONG_SN;
                case 5:
                    return ERR_INSUFFICIENT_STORAGE;
                case 6:
                    return ERR_OTHER;
                case 7:
                    return ERR_TARGET_TYPE;
                case 8:
                    return ERR_WRONG_PN;
                default:
                    return null;
            }
        }

        public int getValue() {
            return this.value;
        }

        private static final class ErrorTypeAdapter extends com.squareup.wire.EnumAdapter<ErrorType> {
            ErrorTypeAdapter() {
                super(ErrorType.class);
            }

            @Override
            protected ErrorType fromValue(int value) {
                return ErrorType.fromValue(value);
            }
        }
    }

    /**
     * Wire numbers 0 to 2 for Status2.deviceMode, decoded under tag 6.
     */
    public enum DeviceMode implements com.squareup.wire.WireEnum {
        COMMISSIONING(0),
        PRE_COMMISSIONING_NOT_ACTIVATED(1),
        PRE_COMMISSIONING_ACTIVATED(2);

        public static final ProtoAdapter<DeviceMode> ADAPTER = new DeviceModeAdapter();
        private final int value;

        DeviceMode(int value) {
            this.value = value;
        }

        /**
         * Returns null for any other number, which sends the Status2 decoder into its catch branch
         * for tag 6.
         */
        public static DeviceMode fromValue(int value) {
            switch(value) {
                case 0:
                    return COMMISSIONING;
                case 1:
                    return PRE_COMMISSIONING_NOT_ACTIVATED;
                case 2:
                    return PRE_COMMISSIONING_ACTIVATED;
                default:
                    return null;
            }
        }

        public int getValue() {
            return this.value;
        }

        private static final class DeviceModeAdapter extends com.squareup.wire.EnumAdapter<DeviceMode> {
            DeviceModeAdapter() {
                super(DeviceMode.class);
            }

            @Override
            protected DeviceMode fromValue(int value) {
                return DeviceMode.fromValue(value);
            }
        }
    }

    /**
     * Wire numbers 0 to 2 for Status2.upgradeStatus; toString prints names such as
     * "upgrade_status=upgrade_error".
     */
    public enum UpgradeStatus implements com.squareup.wire.WireEnum {
        idle(0),
        upgrading(1),
        upgrade_error(2);

        public static final ProtoAdapter<UpgradeStatus> ADAPTER = new UpgradeStatusAdapter();
        private final int value;

        UpgradeStatus(int value) {
            this.value = value;
        }

        /**
         * Unmatched numbers return null, and the Status2 decoder then stores them as unknown tag-3
         * values.
         */
        public static UpgradeStatus fromValue(int value) {
            switch(value) {
                case 0:
                    return idle;
                case 1:
                    return upgrading;
                case 2:
                    return upgrade_error;
                default:
                    return null;
            }
        }

        public int getValue() {
            return this.value;
        }

        private static final class UpgradeStatusAdapter extends com.squareup.wire.EnumAdapter<UpgradeStatus> {
            UpgradeStatusAdapter() {
                super(UpgradeStatus.class);
            }

            @Override
            protected UpgradeStatus fromValue(int value) {
                return UpgradeStatus.fromValue(value);
            }
        }
    }

    /**
     * Per-entry state inside Status2.fileStates, with its own adapter and builder; it has no
     * collection fields, so every field is nullable and null means absent.
     */
    public static final class FileState extends com.squareup.wire.Message<FileState, FileState.FileStateBuilder> {
        public static final ProtoAdapter<FileState> ADAPTER = new FileStateAdapter();

        /**
         * fileType and controllerType are enum-typed, and the decoder treats their unrecognised
         * numbers as unknown fields; batteries is a nested Battery2 message.
         */
        public final Subsystem fileType;
        /**
         * retry and executionProgress are written as UINT32, with the same wrap into negative
         * Integers as Status2's counters.
         */
        public final Integer retry;
        public final FileStatus fileStatus;
        public final Integer executionProgress;
        public final ErrorType errorType;
        public final DeviceType controllerType;
        public final Battery2 batteries;

        /**
         * Stores values as given; with no map or list field there is nothing to copy, and the
         * unknown bytes go to the superclass.
         */
        public FileState(Subsystem fileType, Integer retry, FileStatus fileStatus, Integer executionProgress, ErrorType errorType, DeviceType controllerType, Battery2 batteries, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.fileType = fileType;
            this.retry = retry;
            this.fileStatus = fileStatus;
            this.executionProgress = executionProgress;
            this.errorType = errorType;
            this.controllerType = controllerType;
            this.batteries = batteries;
        }

        @Override
        public FileStateBuilder newBuilder() {
            FileStateBuilder builder = new FileStateBuilder();
            builder.fileType = fileType;
            builder.retry = retry;
            builder.fileStatus = fileStatus;
            builder.executionProgress = executionProgress;
            builder.errorType = errorType;
            builder.controllerType = controllerType;
            builder.batteries = batteries;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Same rule as Status2.equals: unknown bytes first, then each of the seven fields with
         * null-tolerant comparison.
         */
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (!(other instanceof FileState)) {
                return false;
            } else {
                FileState o = (FileState)other;
                return this.unknownFields().equals(o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.fileType, o.fileType) && com.squareup.wire.internal.Internal.equals(this.retry, o.retry) && com.squareup.wire.internal.Internal.equals(this.fileStatus, o.fileStatus) && com.squareup.wire.internal.Internal.equals(this.executionProgress, o.executionProgress) && com.squareup.wire.internal.Internal.equals(this.errorType, o.errorType) && com.squareup.wire.internal.Internal.equals(this.controllerType, o.controllerType) && com.squareup.wire.internal.Internal.equals(this.batteries, o.batteries);
            }
        }

        /**
         * Uses the same caching and multiplier-37 scheme as Status2.hashCode over the fields
         * checked by equals.
         */
        public int hashCode() {
            int hashCode = this.hashCode;
            if (hashCode == 0) {
                int result = this.unknownFields().hashCode();
                result = result * 37 + (this.fileType != null ? this.fileType.hashCode() : 0);
                result = result * 37 + (this.retry != null ? this.retry.hashCode() : 0);
                result = result * 37 + (this.fileStatus != null ? this.fileStatus.hashCode() : 0);
                result = result * 37 + (this.executionProgress != null ? this.executionProgress.hashCode() : 0);
                result = result * 37 + (this.errorType != null ? this.errorType.hashCode() : 0);
                result = result * 37 + (this.controllerType != null ? this.controllerType.hashCode() : 0);
                result = result * 37 + (this.batteries != null ? this.batteries.hashCode() : 0);
                hashCode = result;
                this.hashCode = hashCode;
            }

            return hashCode;
        }

        /**
         * Built the same way as Status2.toString, yielding "FileState{}" when no field is set.
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (this.fileType != null) {
                builder.append(", file_type=").append(this.fileType);
            }

            if (this.retry != null) {
                builder.append(", retry=").append(this.retry);
            }

            if (this.fileStatus != null) {
                builder.append(", file_status=").append(this.fileStatus);
            }

            if (this.executionProgress != null) {
                builder.append(", execution_progress=").append(this.executionProgress);
            }

            if (this.errorType != null) {
                builder.append(", error_type=").append(this.errorType);
            }

            if (this.controllerType != null) {
                builder.append(", controller_type=").append(this.controllerType);
            }

            if (this.batteries != null) {
                builder.append(", batteries=").append(this.batteries);
            }

            return builder.replace(0, 2, "FileState{").append('}').toString();
        }

        private static final class FileStateAdapter extends ProtoAdapter<FileState> {
            public FileStateAdapter() {
                super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, FileState.class);
            }

            @Override
            public int encodedSize(FileState value) {
                // Must stay matched to encode tag for tag, since a FileState is written inside
                // Status2 entries whose length prefixes rely on this size.
                return Subsystem.ADAPTER.encodedSizeWithTag(1, value.fileType) + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.retry) + FileStatus.ADAPTER.encodedSizeWithTag(3, value.fileStatus) + ProtoAdapter.UINT32.encodedSizeWithTag(4, value.executionProgress) + ErrorType.ADAPTER.encodedSizeWithTag(5, value.errorType) + DeviceType.ADAPTER.encodedSizeWithTag(6, value.controllerType) + Battery2.ADAPTER.encodedSizeWithTag(7, value.batteries) + value.unknownFields().size();
            }

            @Override
            public void encode(com.squareup.wire.ProtoWriter writer, FileState value) throws IOException {
                // Fields go out in tag order 1 to 7 and the unknown bytes last, so a decoded
                // FileState re-encodes without losing anything.
                Subsystem.ADAPTER.encodeWithTag(writer, 1, value.fileType);
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.retry);
                FileStatus.ADAPTER.encodeWithTag(writer, 3, value.fileStatus);
                ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.executionProgress);
                ErrorType.ADAPTER.encodeWithTag(writer, 5, value.errorType);
                DeviceType.ADAPTER.encodeWithTag(writer, 6, value.controllerType);
                Battery2.ADAPTER.encodeWithTag(writer, 7, value.batteries);
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public FileState decode(com.squareup.wire.ProtoReader reader) throws IOException {
                FileStateBuilder builder = new FileStateBuilder();
                // Begins a nested read bounded by this FileState's length; endMessage below must
                // receive the same token.
                long token = reader.beginMessage();

                while(true) {
                    int tag = reader.nextTag();
                    if (tag == -1) break;

                    switch(tag) {
                        case 1: {
                            try {
                                builder.setFileType(Subsystem.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                // An unknown Subsystem number leaves fileType unchanged
                                // instead of aborting the decode. The raw number is passed to the
                                // builder under tag 1 as VARINT. Tags 3, 5 and 6 below follow the
                                // same pattern.
                                builder.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf((long)e.value));
                            }
                            break;
                        }
                        case 2: {
                            // retry and executionProgress are read as UINT32 with no bounds check;
                            // a repeated tag overwrites the earlier value.
                            builder.setRetry(ProtoAdapter.UINT32.decode(reader));
                            break;
                        }
                        case 3: {
                            try {
                                builder.setFileStatus(FileStatus.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf((long)e.value));
                            }
                            break;
                        }
                        case 4: {
                            builder.setExecutionProgress(ProtoAdapter.UINT32.decode(reader));
                            break;
                        }
                        case 5: {
                            try {
                                builder.setErrorType(ErrorType.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf((long)e.value));
                            }
                            break;
                        }
                        case 6: {
                            try {
                                builder.setControllerType(DeviceType.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, Long.valueOf((long)e.value));
                            }
                            break;
                        }
                        case 7: {
                            // A nested Battery2 message; a second tag 7 replaces the first value.
                            builder.setBatteries(Battery2.ADAPTER.decode(reader));
                            break;
                        }
                        default: {
                            // Unrecognised tags are consumed by the raw adapter for their wire
                            // encoding and kept as unknown fields.
                            com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                        }
                    }
                }

                reader.endMessage(token);
                // build gathers the fields plus every unknown field added during the loop.
                return builder.build();
            }
        }

        /**
         * Mutable, fluent collector for FileState; every field starts null, and the decoder fills
         * it through the setters before calling build.
         */
        public static final class FileStateBuilder extends com.squareup.wire.Message.Builder<FileState, FileStateBuilder> {
            public Subsystem fileType;
            public Integer retry;
            public FileStatus fileStatus;
            public Integer executionProgress;
            public ErrorType errorType;
            public DeviceType controllerType;
            public Battery2 batteries;

            public FileStateBuilder() {
            }

            public FileStateBuilder setFileType(Subsystem fileType) {
                this.fileType = fileType;
                return this;
            }

            public FileStateBuilder setRetry(Integer retry) {
                this.retry = retry;
                return this;
            }

            public FileStateBuilder setFileStatus(FileStatus fileStatus) {
                this.fileStatus = fileStatus;
                return this;
            }

            public FileStateBuilder setExecutionProgress(Integer executionProgress) {
                this.executionProgress = executionProgress;
                return this;
            }

            public FileStateBuilder setErrorType(ErrorType errorType) {
                this.errorType = errorType;
                return this;
            }

            public FileStateBuilder setControllerType(DeviceType controllerType) {
                this.controllerType = controllerType;
                return this;
            }

            public FileStateBuilder setBatteries(Battery2 batteries) {
                this.batteries = batteries;
                return this;
            }

            /**
             * Each call creates a new FileState from the builder's current values, so the builder
             * can be changed and built again.
             */
            public FileState build() {
                return new FileState(this.fileType, this.retry, this.fileStatus, this.executionProgress, this.errorType, this.controllerType, this.batteries, super.buildUnknownFields());
            }
        }
    }

    /**
     * Fluent collector for Status2; there is no setter for fileStates, so callers and the decoder
     * put entries into the public map directly.
     */
    public static final class StatusBuilder extends com.squareup.wire.Message.Builder<Status2, StatusBuilder> {
        public Map<String, FileState> fileStates;
        public String serialNumber;
        public UpgradeStatus upgradeStatus;
        public Integer totalTime;
        public Integer totalProgress;
        public DeviceMode deviceMode;
        public Notification notification;

        public StatusBuilder() {
            // Starts with an empty mutable map so decode can putAll into it at once; this field
            // should stay non-null, since the built message relies on a non-null map.
            this.fileStates = com.squareup.wire.internal.Internal.newMutableMap();
        }

        public StatusBuilder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public StatusBuilder setUpgradeStatus(UpgradeStatus upgradeStatus) {
            this.upgradeStatus = upgradeStatus;
            return this;
        }

        public StatusBuilder setTotalTime(Integer totalTime) {
            this.totalTime = totalTime;
            return this;
        }

        public StatusBuilder setTotalProgress(Integer totalProgress) {
            this.totalProgress = totalProgress;
            return this;
        }

        public StatusBuilder setDeviceMode(DeviceMode deviceMode) {
            this.deviceMode = deviceMode;
            return this;
        }

        public StatusBuilder setNotification(Notification notification) {
            this.notification = notification;
            return this;
        }

        /**
         * The constructor copies the map, so entries put into this builder after build are not
         * seen by the returned message.
         */
        public Status2 build() {
            return new Status2(this.fileStates, this.serialNumber, this.upgradeStatus, this.totalTime, this.totalProgress, this.deviceMode, this.notification, super.buildUnknownFields());
        }
    }
}
