/*
 * Holds a required int32 code and an optional message string as an immutable Wire protobuf
 * message. Builder collects the fields, and build() refuses to finish without code; newBuilder()
 * copies a message back into a Builder. ADAPTER writes the fields in tag order. When decoding, it
 * passes each recognized tag to a Builder setter and keeps unrecognized tags as unknown fields,
 * then calls build(), so input lacking tag 1 fails to decode.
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
 * Reply to BatchSubscribeReq; code 0 means every model was subscribed.
 */
public final class BatchSubscribeRsp extends Message<BatchSubscribeRsp, BatchSubscribeRsp.Builder> {
    /**
     * Shared adapter passed to Message in the constructor; all serialization of this type goes
     * through it.
     */
    public static final ProtoAdapter<BatchSubscribeRsp> ADAPTER = new ProtoAdapter_BatchSubscribeRsp();

    private static final long serialVersionUID = 0L;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Integer code;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 2
    )
    public final String message;

    public BatchSubscribeRsp(Integer code, String message) {
        this(code, message, ByteString.EMPTY);
    }

    public BatchSubscribeRsp(Integer code, String message, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.code = code;
        this.message = message;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.code = code;
        builder.message = message;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof BatchSubscribeRsp)) return false;
        BatchSubscribeRsp o = (BatchSubscribeRsp) other;
        // message may be null, so Internal.equals compares it and treats two nulls as equal; code
        // is a required field and is compared directly.
        return unknownFields().equals(o.unknownFields())
                && code.equals(o.code)
                && Internal.equals(message, o.message);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field, with 0 meaning not computed; a null message
        // contributes 0.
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
        builder.append(", code=").append(code);
        if (message != null) builder.append(", message=").append(message);
        // The leading ", " is replaced by the class name; e.g. code=0 with no message gives
        // BatchSubscribeRsp{code=0}.
        return builder.replace(0, 2, "BatchSubscribeRsp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<BatchSubscribeRsp, Builder> {
        public Integer code;

        public String message;

        /**
         * Sets {@link BatchSubscribeRsp#code}.
         */
        public Builder code(Integer code) {
            this.code = code;
            return this;
        }

        /**
         * Sets {@link BatchSubscribeRsp#message}.
         */
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        @Override
        public BatchSubscribeRsp build() {
            // Only code is checked, so message may stay null.
            if (code == null) {
                throw Internal.missingRequiredFields(code, "code");
            }
            return new BatchSubscribeRsp(code, message, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_BatchSubscribeRsp extends ProtoAdapter<BatchSubscribeRsp> {
        public ProtoAdapter_BatchSubscribeRsp() {
            super(FieldEncoding.LENGTH_DELIMITED, BatchSubscribeRsp.class);
        }

        @Override
        public int encodedSize(BatchSubscribeRsp value) {
            // Mirrors encode, so a null message adds nothing. Example: code=0 costs 1 tag + 1
            // value = 2 bytes and message "ok" costs 1 tag + 1 length + 2 = 4, giving 6 bytes plus
            // unknown fields. A negative code takes a 10-byte varint under protobuf int32
            // encoding.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.code)
                    + (value.message != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.message) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, BatchSubscribeRsp value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
            // A null message is left off the wire, so the decoding Builder keeps it null.
            if (value.message != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public BatchSubscribeRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // A repeated tag overwrites the earlier value, so the last one wins.
                        builder.code(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.message(ProtoAdapter.STRING.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognized tags are read raw and stored so encode can write them back.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws if tag 1 never appeared.
            return builder.build();
        }

        @Override
        public BatchSubscribeRsp redact(BatchSubscribeRsp value) {
            Builder builder = value.newBuilder();
            // Neither field is redacted; only unknown fields are removed.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
