/*
 * Immutable Wire protobuf message with three required numbers (a signed 64-bit seqNo, and int32
 * bizId and type) and an optional msg string. Builder gathers the fields, and build() throws
 * unless seqNo, bizId and type are all set; newBuilder() copies a message back for editing.
 * ADAPTER writes tags 1 to 4 in order, followed by retained unknown bytes. Decode routes each tag
 * to its setter before calling build(), so input missing any required tag fails to decode.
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
 * Signal pushed to a business (bizId); msg is the business payload, usually JSON.
 */
public final class SignalMessage extends Message<SignalMessage, SignalMessage.Builder> {
    /**
     * Adapter instance every constructor passes to Message; sizing, encoding, decoding and
     * redaction of this type use it.
     */
    public static final ProtoAdapter<SignalMessage> ADAPTER = new ProtoAdapter_SignalMessage();

    private static final long serialVersionUID = 0L;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Long seqNo;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final Integer bizId;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED,
            tag = 3
    )
    public final Integer type;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 4
    )
    public final String msg;

    public SignalMessage(Long seqNo, Integer bizId, Integer type, String msg) {
        this(seqNo, bizId, type, msg, ByteString.EMPTY);
    }

    public SignalMessage(Long seqNo, Integer bizId, Integer type, String msg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.seqNo = seqNo;
        this.bizId = bizId;
        this.type = type;
        this.msg = msg;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.seqNo = seqNo;
        builder.bizId = bizId;
        builder.type = type;
        builder.msg = msg;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SignalMessage)) return false;
        SignalMessage o = (SignalMessage) other;
        // The three required fields are compared with equals directly, and msg goes through
        // Internal.equals so that two nulls match.
        return unknownFields().equals(o.unknownFields())
                && seqNo.equals(o.seqNo)
                && bizId.equals(o.bizId)
                && type.equals(o.type)
                && Internal.equals(msg, o.msg);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result; 0 means not computed, so a true hash of
        // 0 is recomputed each time, and a null msg adds 0.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + seqNo.hashCode();
            result = result * 37 + bizId.hashCode();
            result = result * 37 + type.hashCode();
            result = result * 37 + (msg != null ? msg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", seqNo=").append(seqNo);
        builder.append(", bizId=").append(bizId);
        builder.append(", type=").append(type);
        if (msg != null) builder.append(", msg=").append(msg);
        // The first ", " becomes the class name; e.g. seqNo=1, bizId=2, type=3 and no msg give
        // SignalMessage{seqNo=1, bizId=2, type=3}.
        return builder.replace(0, 2, "SignalMessage{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<SignalMessage, Builder> {
        public Long seqNo;

        public Integer bizId;

        public Integer type;

        public String msg;

        /**
         * Sets {@link SignalMessage#seqNo}.
         */
        public Builder seqNo(Long seqNo) {
            this.seqNo = seqNo;
            return this;
        }

        /**
         * Sets {@link SignalMessage#bizId}.
         */
        public Builder bizId(Integer bizId) {
            this.bizId = bizId;
            return this;
        }

        /**
         * Sets {@link SignalMessage#type}.
         */
        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        /**
         * Sets {@link SignalMessage#msg}.
         */
        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        @Override
        public SignalMessage build() {
            // The required fields are checked together, and each name is passed with its value, so
            // one exception can report every field still null.
            if (seqNo == null || bizId == null || type == null) {
                throw Internal.missingRequiredFields(seqNo, "seqNo", bizId, "bizId", type, "type");
            }
            return new SignalMessage(seqNo, bizId, type, msg, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_SignalMessage extends ProtoAdapter<SignalMessage> {
        public ProtoAdapter_SignalMessage() {
            super(FieldEncoding.LENGTH_DELIMITED, SignalMessage.class);
        }

        @Override
        public int encodedSize(SignalMessage value) {
            // Must equal encode's output, since a nesting writer uses it as the length prefix.
            // Example: seqNo=1, bizId=2 and type=3 cost 2 bytes each (tag + value), and msg "{}"
            // costs 1 tag + 1 length + 2 = 4, so 10 bytes plus unknown fields.
            return ProtoAdapter.INT64.encodedSizeWithTag(1, value.seqNo)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, value.bizId)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, value.type)
                    + (value.msg != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.msg) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, SignalMessage value) throws IOException {
            ProtoAdapter.INT64.encodeWithTag(writer, 1, value.seqNo);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.bizId);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.type);
            // A null msg is omitted, so the decoder leaves it null.
            if (value.msg != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.msg);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public SignalMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // A repeated tag overwrites the earlier value; the last one wins.
                        builder.seqNo(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 2:
                        builder.bizId(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.type(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.msg(ProtoAdapter.STRING.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unknown tags are decoded raw and stored so encode writes them back
                        // unchanged.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws if seqNo, bizId or type never arrived.
            return builder.build();
        }

        @Override
        public SignalMessage redact(SignalMessage value) {
            Builder builder = value.newBuilder();
            // No field is redacted; only unknown fields are cleared, and msg is kept.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
