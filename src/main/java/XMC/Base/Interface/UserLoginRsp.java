/*
 * Holds the login reply, a numeric result code and an optional message text, as an immutable Wire
 * protobuf message. Built through Builder or decoded by ADAPTER; the adapter's encodedSize, encode
 * and decode agree on tag 1 for code and tag 2 for msg, and tags it does not know are kept as
 * unknown fields and written back on encode. Both fields may be null, and every method here treats
 * null as absent.
 */
package XMC.Base.Interface;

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
 * Reply to UserLoginReq; code equal to UserJoinErrorCode.SUCCESS means the join succeeded.
 */
public final class UserLoginRsp extends Message<UserLoginRsp, UserLoginRsp.Builder> {
    /**
     * Shared, stateless codec for this type, handed to Message through the constructor.
     */
    public static final ProtoAdapter<UserLoginRsp> ADAPTER = new ProtoAdapter_UserLoginRsp();

    private static final long serialVersionUID = 0L;

    /**
     * Optional at the wire level, so a reply that omits it decodes with code null rather than 0;
     * callers comparing to a result code must handle null.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 1
    )
    public final Integer code;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 2
    )
    public final String msg;

    public UserLoginRsp(Integer code, String msg) {
        this(code, msg, ByteString.EMPTY);
    }

    /**
     * Stores both values as given; null stays null, since defaults are not applied.
     */
    public UserLoginRsp(Integer code, String msg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.code = code;
        this.msg = msg;
    }

    @Override
    public Builder newBuilder() {
        // Copies both fields and the unknown bytes so a builder edit never alters this message.
        Builder builder = new Builder();
        builder.code = code;
        builder.msg = msg;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserLoginRsp)) return false;
        UserLoginRsp o = (UserLoginRsp) other;
        // Unknown bytes take part, so replies differing only in unrecognised tags are not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(code, o.code)
                && Internal.equals(msg, o.msg);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field; 0 marks not yet computed, so a true hash of 0 is
        // recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (code != null ? code.hashCode() : 0);
            result = result * 37 + (msg != null ? msg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (code != null) builder.append(", code=").append(code);
        if (msg != null) builder.append(", msg=").append(msg);
        // Strips the leading ", " written before the first field; with both fields null the result
        // is "UserLoginRsp{}".
        return builder.replace(0, 2, "UserLoginRsp{").append('}').toString();
    }

    /**
     * Fields start null and build never rejects anything, since neither field is required.
     */
    public static final class Builder extends Message.Builder<UserLoginRsp, Builder> {
        public Integer code;

        public String msg;

        /**
         * Sets {@link UserLoginRsp#code}.
         */
        public Builder code(Integer code) {
            this.code = code;
            return this;
        }

        /**
         * Sets {@link UserLoginRsp#msg}.
         */
        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        @Override
        public UserLoginRsp build() {
            return new UserLoginRsp(code, msg, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_UserLoginRsp extends ProtoAdapter<UserLoginRsp> {
        public ProtoAdapter_UserLoginRsp() {
            super(FieldEncoding.LENGTH_DELIMITED, UserLoginRsp.class);
        }

        @Override
        public int encodedSize(UserLoginRsp value) {
            // Mirrors encode's null checks so the size matches the bytes written; code 0 under tag
            // 1 counts 2 bytes, while a negative code counts 11 because INT32 sign-extends to a
            // ten-byte varint.
            return (value.code != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.code) : 0)
                    + (value.msg != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.msg) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, UserLoginRsp value) throws IOException {
            if (value.code != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
            if (value.msg != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.msg);
            // Unknown bytes are appended after the known fields, unchanged.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public UserLoginRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Loops until nextTag returns -1; a repeated tag overwrites the earlier value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.code(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.msg(ProtoAdapter.STRING.decode(reader));
                        break;
                    // Unrecognised tags are decoded by wire type and stored for later re-encoding.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public UserLoginRsp redact(UserLoginRsp value) {
            // Keeps code and msg and drops only the unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
