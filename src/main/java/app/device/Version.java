/*
 * Carries a four-part version number between Java and its protobuf encoding using Wire. Values go
 * into the Builder, either by hand or through the adapter's decode loop, and build() freezes them
 * into the immutable message. newBuilder() copies a message back into a builder for changes.
 * encode writes tags 1 to 4 in order, and encodedSize must report exactly the same byte count.
 * Equality and hashing include the retained unknown bytes as well as the four fields.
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
 * A message with four optional Integer fields on tags 1 to 4, all coded through ProtoAdapter.UINT32. A
 * null field is left out of the encoding and of toString. Tags this class does not know are kept
 * in unknownFields and written back on encode.
 */
public final class Version extends Message<Version, Version.Builder> {
    public static final ProtoAdapter<Version> ADAPTER = new VersionAdapter();

    /**
     * ProtoAdapter.UINT32 maps the 32 wire bits onto a signed Integer, so an encoded value above
     * 2147483647 reads back as a negative number.
     */
    public final Integer major;

    public final Integer minor;

    public final Integer build;

    public final Integer ciBuild;

    public Version(Integer major, Integer minor, Integer build,
                   Integer ciBuild, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.ciBuild = ciBuild;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.major = major;
        builder.minor = minor;
        builder.build = build;
        builder.ciBuild = ciBuild;
        // Copying unknownFields keeps unrecognized tags when a message is edited and rebuilt.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Version)) {
            return false;
        }
        Version o = (Version) other;
        // Unknown fields are compared first. Internal.equals treats two nulls as equal, so a major
        // that is absent on both sides matches.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(major, o.major)
                && Internal.equals(minor, o.minor)
                && Internal.equals(build, o.build)
                && Internal.equals(ciBuild, o.ciBuild);
    }

    @Override
    public int hashCode() {
        // Zero in super.hashCode marks the cache as empty, and the result is stored there once
        // computed. A hash that lands on 0 is simply recomputed each time.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (major != null ? major.hashCode() : 0);
            result = result * 37 + (minor != null ? minor.hashCode() : 0);
            result = result * 37 + (build != null ? build.hashCode() : 0);
            result = result * 37 + (ciBuild != null ? ciBuild.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (major != null) builder.append(", major=").append(major);
        if (minor != null) builder.append(", minor=").append(minor);
        if (build != null) builder.append(", build=").append(build);
        // The label is ci_build, unlike the Java field name ciBuild.
        if (ciBuild != null) builder.append(", ci_build=").append(ciBuild);
        // Replacing the first two characters removes the leading ", " of the first present field.
        // For example, major=1 and build=7 give Version{major=1, build=7}, and all fields null
        // give Version{}.
        return builder.replace(0, 2, "Version{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Version, Builder> {
        public Integer major;

        public Integer minor;

        public Integer build;

        public Integer ciBuild;

        /**
         * Setters accept null to clear a field and return this for chaining. decode calls them
         * once per tag, so a repeated tag keeps the last value.
         */
        public Builder setBuild(Integer build) {
            this.build = build;
            return this;
        }

        public Builder setCiBuild(Integer ciBuild) {
            this.ciBuild = ciBuild;
            return this;
        }

        public Builder setMajor(Integer major) {
            this.major = major;
            return this;
        }

        public Builder setMinor(Integer minor) {
            this.minor = minor;
            return this;
        }

        @Override
        public Version build() {
            return new Version(major, minor, build, ciBuild, super.buildUnknownFields());
        }
    }

    private static final class VersionAdapter extends ProtoAdapter<Version> {
        public VersionAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Version.class);
        }

        @Override
        public int encodedSize(Version value) {
            // A null field adds 0 bytes, and unknown fields add their raw length. This total
            // becomes the length prefix when a Version is nested, so it must match what encode
            // writes.
            return ProtoAdapter.UINT32.encodedSizeWithTag(1, value.major) + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.minor) + ProtoAdapter.UINT32.encodedSizeWithTag(3, value.build) + ProtoAdapter.UINT32.encodedSizeWithTag(4, value.ciBuild) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Version value) throws IOException {
            ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.major);
            ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.minor);
            ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.build);
            ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.ciBuild);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Version decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message's bytes, as bounded by beginMessage.
            // endMessage then uses the token to check that the reader finished the message.
            for (int nextTag; (nextTag = reader.nextTag()) != -1; ) {
                switch (nextTag) {
                    case 1:
                        builder.setMajor(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 2:
                        builder.setMinor(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 3:
                        builder.setBuild(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 4:
                        builder.setCiBuild(ProtoAdapter.UINT32.decode(reader));
                        break;
                    default:
                        // peekFieldEncoding reports the wire type of the pending value, so
                        // rawProtoAdapter consumes exactly its bytes before the value is stored
                        // under its tag.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
    }
}
