/*
 * Holds the reply to a batch unsubscribe, a required integer code and an optional message text, as
 * an immutable Wire protobuf message. The Builder collects both, build throws if code is missing,
 * and ADAPTER encodes code under tag 1 every time and the message under tag 2 only when set.
 * Decoding reads tags into a Builder, keeps unrecognised ones as unknown fields, and fails if tag
 * 1 never appeared. Because of that check, equals, hashCode, toString and encode use code without
 * null checks.
 */
package XMC.PubSub.Interface;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Reply to BatchStopSubscribeReq; code 0 means every model was dropped.
 */
public final class BatchStopSubscribeRsp extends Message<BatchStopSubscribeRsp, BatchStopSubscribeRsp.Builder> {
    /**
     * Shared, stateless codec for this type, also passed to Message by the constructor.
     */
    public static final ProtoAdapter<BatchStopSubscribeRsp> ADAPTER = new ProtoAdapter_BatchStopSubscribeRsp();

    private static final long serialVersionUID = 0L;

    /**
     * REQUIRED: build refuses a null code, so every decoded reply carries one.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Integer code;

    /**
     * Optional text; null means absent, and neither encode nor toString writes it then.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 2
    )
    public final String message;

    public BatchStopSubscribeRsp(Integer code, String message) {
        this(code, message, ByteString.EMPTY);
    }

    /**
     * Stores the values as given; the required check lives in Builder.build, not here.
     */
    public BatchStopSubscribeRsp(Integer code, String message, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.code = code;
        this.message = message;
    }

    @Override
    public Builder newBuilder() {
        // Copies both fields and the unknown bytes, so edits through the builder leave this
        // message unchanged.
        Builder builder = new Builder();
        builder.code = code;
        builder.message = message;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof BatchStopSubscribeRsp)) return false;
        BatchStopSubscribeRsp o = (BatchStopSubscribeRsp) other;
        // code is compared directly since a built message always has one; message is compared
        // null-safely.
        return unknownFields().equals(o.unknownFields())
                && code.equals(o.code)
                && Internal.equals(message, o.message);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field with 0 meaning not computed yet, so a real hash
        // of 0 is recomputed each time.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + code.hashCode();
            result = result * 37 + (message != null ? message.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // code is printed every time and message only when set, so the shortest output is
        // "BatchStopSubscribeRsp{code=...}".
        builder.append(", code=").append(code);
        if (message != null) builder.append(", message=").append(message);
        return builder.replace(0, 2, "BatchStopSubscribeRsp{").append('}').toString();
    }

    /**
     * Fields start null; setters accept null, and only build checks code.
     */
    public static final class Builder extends Message.Builder<BatchStopSubscribeRsp, Builder> {
        public Integer code;

        public String message;

        /**
         * Sets {@link BatchStopSubscribeRsp#code}.
         */
        public Builder code(Integer code) {
            this.code = code;
            return this;
        }

        /**
         * Sets {@link BatchStopSubscribeRsp#message}.
         */
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        @Override
        public BatchStopSubscribeRsp build() {
            // Missing code makes both building and decoding fail here, so a reply that lacks tag 1
            // never reaches the caller.
            if (code == null) {
                throw Internal.missingRequiredFields(code, "code");
            }
            return new BatchStopSubscribeRsp(code, message, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_BatchStopSubscribeRsp extends ProtoAdapter<BatchStopSubscribeRsp> {
        public ProtoAdapter_BatchStopSubscribeRsp() {
            super(FieldEncoding.LENGTH_DELIMITED, BatchStopSubscribeRsp.class);
        }

        @Override
        public int encodedSize(BatchStopSubscribeRsp value) {
            // code always counts, for example 2 bytes for code 0 under tag 1, and a negative code
            // counts 11 because INT32 sign-extends; the message counts only when non-null.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.code)
                    + (value.message != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.message) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, BatchStopSubscribeRsp value) throws IOException {
            // No null check, relying on build having ensured code is set.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
            if (value.message != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message);
            // Unknown bytes follow the known fields, unchanged.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public BatchStopSubscribeRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads until nextTag returns -1; a repeated tag overwrites, so the last value wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.code(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.message(ProtoAdapter.STRING.decode(reader));
                        break;
                    // Unrecognised tags are decoded by wire type and stored, then written back by
                    // encode.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws when tag 1 was absent, since build rejects a null code.
            return builder.build();
        }

        @Override
        public BatchStopSubscribeRsp redact(BatchStopSubscribeRsp value) {
            // Keeps code and message and removes only the unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
