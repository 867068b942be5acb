/*
 * Wire message carrying one string, the public key, under tag 1, along with any unknown bytes. The
 * one-argument constructor starts with no unknown fields. The Builder and the decoder pass along
 * whatever unrecognised fields were read, so a decoded and re-encoded request keeps them. The
 * ADAPTER writes tag 1 then the unknown bytes, sizes exactly those, and reads back tag by tag
 * until the message ends.
 */
package protocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Body of the POST to the device's commissioning cert endpoint: the app's public key as a string
 * under tag 1. A null key is left out of the encoding.
 */
public final class TokenRequest extends Message<TokenRequest, TokenRequest.Builder> {
    public static final ProtoAdapter<TokenRequest> ADAPTER = new TokenRequestAdapter();

    public final String publicKey;

    public TokenRequest(String publicKey) {
        // ByteString.EMPTY means nothing extra is written after tag 1 when encoding.
        this(publicKey, ByteString.EMPTY);
    }

    public TokenRequest(String publicKey, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.publicKey = publicKey;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.publicKey = publicKey;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TokenRequest)) {
            return false;
        }
        TokenRequest o = (TokenRequest) other;
        // Two null keys compare equal; the unknown bytes must also match.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(publicKey, o.publicKey);
    }

    @Override
    public int hashCode() {
        // Cached in super.hashCode, where 0 means not computed yet.
        int result = super.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // A null key contributes 0, so only the unknown fields' hash, times 37, remains.
            result = result * 37 + (publicKey != null ? publicKey.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The key is printed in full under its proto name public_key; a null key gives
        // TokenRequest{}.
        if (publicKey != null) builder.append(", public_key=").append(publicKey);
        return builder.replace(0, 2, "TokenRequest{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<TokenRequest, Builder> {
        public String publicKey;

        public Builder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        @Override
        public TokenRequest build() {
            return new TokenRequest(publicKey, super.buildUnknownFields());
        }
    }

    private static final class TokenRequestAdapter extends ProtoAdapter<TokenRequest> {
        public TokenRequestAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, TokenRequest.class);
        }

        @Override
        public int encodedSize(TokenRequest value) {
            // The string size covers the tag, the varint length and the UTF-8 bytes; with a null
            // key only the unknown bytes' size is returned.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.publicKey) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, TokenRequest value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.publicKey);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public TokenRequest decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // The loop ends when nextTag returns -1 at the end of this message, and endMessage
            // below closes it with the token from beginMessage.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // A repeated tag 1 leaves the last key read.
                        builder.setPublicKey(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Unknown tags are kept raw so a re-encode writes them back.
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
