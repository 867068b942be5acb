/*
 * Holds two Wire protobuf messages: CentralCommissioningConfig, whose one field (tag 1) is an
 * embedded Endpoint, and Endpoint, whose one field (tag 1) is a url string. Each message is
 * immutable, keeps the raw bytes of fields it does not recognise, and is copied or changed through
 * its Builder. Each message's static ADAPTER does the byte work. The config's adapter hands tag 1
 * to Endpoint.ADAPTER, so decoding the outer message decodes the nested one in the same pass.
 * Unrecognised tags are kept and written back after the known field.
 */
package com.evnelio.setapp_lib;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import okio.ByteString;

import java.io.IOException;

/**
 * Wire messages the device web page hands to the app through the JS bridge.
 */
public final class SetappProtocol {

    /**
     * Private, so the class is never instantiated and only groups the nested message types.
     */
    private SetappProtocol() {
    }

    /**
     * Central commissioning settings sent by SETAPP_startCentralCommScanning: the endpoint
     * (tag 1) the app should use.
     */
    public static final class CentralCommissioningConfig extends Message<CentralCommissioningConfig, CentralCommissioningConfig.Builder> {
        public static final ProtoAdapter<CentralCommissioningConfig> ADAPTER = new CentralCommissioningConfigAdapter();
        /**
         * Null when tag 1 was absent from the decoded bytes or never set on the builder; encoding
         * then leaves the field out.
         */
        public final Endpoint endpoint;

        public CentralCommissioningConfig(Endpoint endpoint, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.endpoint = endpoint;
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.endpoint = endpoint;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof CentralCommissioningConfig)) {
                return false;
            }
            CentralCommissioningConfig o = (CentralCommissioningConfig) other;
            // Unknown fields count too, so two configs with the same endpoint but different
            // unrecognised bytes are not equal; Internal.equals treats two null endpoints as
            // equal.
            return unknownFields().equals(o.unknownFields()) && Internal.equals(this.endpoint, o.endpoint);
        }

        @Override
        public int hashCode() {
            // super.hashCode caches the result with 0 meaning not yet computed, so a hash that
            // really works out to 0 is computed again on each call.
            int result = super.hashCode;
            if (result != 0) {
                return result;
            }
            result = (unknownFields().hashCode() * 37) + (this.endpoint != null ? this.endpoint.hashCode() : 0);
            super.hashCode = result;
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (this.endpoint != null) {
                builder.append(", endpoint=").append(this.endpoint);
            }
            // Every field appended starts with ", ", and replace(0, 2, ...) swaps the first one
            // for the class name. With a url of x the text is
            // CentralCommissioningConfig{endpoint=Endpoint{url=x}}. With no endpoint the builder
            // is empty, the replace end is clamped to length 0, and the result is
            // CentralCommissioningConfig{}.
            return builder.replace(0, 2, "CentralCommissioningConfig{").append('}').toString();
        }

        public static final class Builder extends Message.Builder<CentralCommissioningConfig, Builder> {
            public Endpoint endpoint;

            public Builder setEndpoint(Endpoint endpoint) {
                this.endpoint = endpoint;
                return this;
            }

            @Override
            public CentralCommissioningConfig build() {
                // buildUnknownFields gathers what addUnknownField or addUnknownFields collected,
                // so a config copied with newBuilder and rebuilt equals its source.
                return new CentralCommissioningConfig(this.endpoint, super.buildUnknownFields());
            }
        }

        private static final class CentralCommissioningConfigAdapter extends ProtoAdapter<CentralCommissioningConfig> {
            CentralCommissioningConfigAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, CentralCommissioningConfig.class);
            }

            @Override
            public int encodedSize(CentralCommissioningConfig value) {
                // Must count exactly the bytes encode writes; a null endpoint adds 0, matching
                // encode writing nothing for it. A new field needs a term here as well as a line
                // in encode.
                return Endpoint.ADAPTER.encodedSizeWithTag(1, value.endpoint) + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, CentralCommissioningConfig value) throws IOException {
                // The known field goes first, then the stored unknown bytes as they came, so a
                // round trip keeps unrecognised fields but may move them after tag 1.
                Endpoint.ADAPTER.encodeWithTag(writer, 1, value.endpoint);
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public CentralCommissioningConfig decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                // beginMessage marks the end of this length-delimited message, and nextTag returns
                // -1 on reaching it. endMessage with the same token closes the message so the
                // reader continues in the enclosing one.
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            // A second tag 1 in the input replaces the first endpoint, since the
                            // builder field is simply overwritten.
                            builder.setEndpoint(Endpoint.ADAPTER.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            // The encoding is peeked first so the raw adapter for that wire type
                            // consumes exactly this field's value and keeps its bytes for
                            // re-encoding.
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }
        }
    }

    /**
     * Server endpoint: its url (tag 1).
     */
    public static final class Endpoint extends Message<Endpoint, Endpoint.Builder> {
        public static final ProtoAdapter<Endpoint> ADAPTER = new EndpointAdapter();
        public final String url;

        public Endpoint(String url, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.url = url;
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.url = url;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof Endpoint)) {
                return false;
            }
            Endpoint o = (Endpoint) other;
            // Urls are compared null-safely, and unknown bytes must match as well.
            return unknownFields().equals(o.unknownFields()) && Internal.equals(this.url, o.url);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode;
            if (result != 0) {
                return result;
            }
            result = (unknownFields().hashCode() * 37) + (this.url != null ? this.url.hashCode() : 0);
            super.hashCode = result;
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (this.url != null) {
                builder.append(", url=").append(this.url);
            }
            // Same leading-comma replacement: a url of x gives Endpoint{url=x}, and no url gives
            // Endpoint{}.
            return builder.replace(0, 2, "Endpoint{").append('}').toString();
        }

        public static final class Builder extends Message.Builder<Endpoint, Builder> {
            public String url;

            public Builder setUrl(String url) {
                this.url = url;
                return this;
            }

            @Override
            public Endpoint build() {
                return new Endpoint(this.url, super.buildUnknownFields());
            }
        }

        private static final class EndpointAdapter extends ProtoAdapter<Endpoint> {
            EndpointAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, Endpoint.class);
            }

            @Override
            public int encodedSize(Endpoint value) {
                // Counts the tag, the length prefix and the UTF-8 bytes of the url, or 0 when the
                // url is null.
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.url) + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, Endpoint value) throws IOException {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url);
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public Endpoint decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            // When tag 1 repeats, the last url read wins.
                            builder.setUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }
        }
    }
}
