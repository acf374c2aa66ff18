/*
 * Immutable Wire protobuf message carrying a required int32 code (tag 1), an optional string
 * message (tag 2) and a required StopSubscribeModel named unsubscribed (tag 3). Values are
 * assembled in the Builder, whose build throws when code or unsubscribed is null, and
 * ProtoAdapter_StopSubscribeRsp.decode feeds decoded tags into a Builder before calling build.
 * message alone may be null, and each consumer handles that case: the size and encode methods skip
 * tag 2, equals uses Internal.equals, hashCode adds 0 and toString omits the entry. Unknown fields
 * captured while decoding stay in the instance and are appended after tag 3 when encoding.
 */
package XMC.PubSub.Interface;

import XMC.PubSub.Model.StopSubscribeModel;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class StopSubscribeRsp extends Message<StopSubscribeRsp, StopSubscribeRsp.Builder> {
    /**
     * Shared adapter passed to every instance through the superclass constructor so the Message
     * base can encode and compare by it.
     */
    public static final ProtoAdapter<StopSubscribeRsp> ADAPTER = new ProtoAdapter_StopSubscribeRsp();

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_CODE = 0;

    public static final String DEFAULT_MESSAGE = "";

    /**
     * Encoded as an int32 varint: code=5 takes key byte 8 plus one byte, while a negative code is
     * sign-extended to ten value bytes.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Integer code;

    /**
     * Optional tag: null means absent on the wire, and decoding input without tag 2 leaves it
     * null.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 2
    )
    public final String message;

    @WireField(
            adapter = "XMC.PubSub.Model.StopSubscribeModel#ADAPTER",
            label = WireField.Label.REQUIRED,
            tag = 3
    )
    public final StopSubscribeModel unsubscribed;

    /**
     * The constructor accepts nulls without checking, but equals and hashCode dereference code and
     * unsubscribed, so those two must be non-null.
     */
    public StopSubscribeRsp(Integer code, String message, StopSubscribeModel unsubscribed) {
        this(code, message, unsubscribed, ByteString.EMPTY);
    }

    public StopSubscribeRsp(Integer code, String message, StopSubscribeModel unsubscribed, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.code = code;
        this.message = message;
        this.unsubscribed = unsubscribed;
    }

    @Override
    public Builder newBuilder() {
        // All fields and unknown-field bytes are copied, so an unmodified rebuild equals the
        // original.
        Builder builder = new Builder();
        builder.code = code;
        builder.message = message;
        builder.unsubscribed = unsubscribed;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof StopSubscribeRsp)) return false;
        StopSubscribeRsp o = (StopSubscribeRsp) other;
        // Required fields are compared with equals directly, relying on build having rejected
        // nulls; message goes through the null-tolerant Internal.equals.
        return unknownFields().equals(o.unknownFields())
                && code.equals(o.code)
                && Internal.equals(message, o.message)
                && unsubscribed.equals(o.unsubscribed);
    }

    @Override
    public int hashCode() {
        // Uses the inherited cache field, in which 0 means no hash yet, so a genuine hash of 0 is
        // recalculated on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + code.hashCode();
            result = result * 37 + (message != null ? message.hashCode() : 0);
            result = result * 37 + unsubscribed.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", code=").append(code);
        // A null message is left out, so code=2 and unsubscribed=U print as
        // "StopSubscribeRsp{code=2, unsubscribed=U}".
        if (message != null) builder.append(", message=").append(message);
        builder.append(", unsubscribed=").append(unsubscribed);
        return builder.replace(0, 2, "StopSubscribeRsp{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<StopSubscribeRsp, Builder> {
        public Integer code;

        public String message;

        public StopSubscribeModel unsubscribed;

        /**
         * Sets {@link StopSubscribeRsp#code}.
         */
        public Builder code(Integer code) {
            this.code = code;
            return this;
        }

        /**
         * Sets {@link StopSubscribeRsp#message}.
         */
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets {@link StopSubscribeRsp#unsubscribed}.
         */
        public Builder unsubscribed(StopSubscribeModel unsubscribed) {
            this.unsubscribed = unsubscribed;
            return this;
        }

        @Override
        public StopSubscribeRsp build() {
            // Only code and unsubscribed are required; message may stay null, and the thrown
            // exception names each required field still missing.
            if (code == null || unsubscribed == null) {
                throw Internal.missingRequiredFields(code, "code", unsubscribed, "unsubscribed");
            }
            return new StopSubscribeRsp(code, message, unsubscribed, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_StopSubscribeRsp extends ProtoAdapter<StopSubscribeRsp> {
        public ProtoAdapter_StopSubscribeRsp() {
            super(FieldEncoding.LENGTH_DELIMITED, StopSubscribeRsp.class);
        }

        @Override
        public int encodedSize(StopSubscribeRsp value) {
            // For code=0, message="ok" and an unsubscribed model of n bytes (n below 128), the
            // total is 2 + 4 + (2 + n) plus the unknown bytes, which must equal encode's output.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.code)
                    + (value.message != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.message) : 0)
                    + StopSubscribeModel.ADAPTER.encodedSizeWithTag(3, value.unsubscribed)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, StopSubscribeRsp value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
            // Tags go out in order 1, 2, 3, and tag 2 is not written at all when message is null.
            if (value.message != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message);
            StopSubscribeModel.ADAPTER.encodeWithTag(writer, 3, value.unsubscribed);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public StopSubscribeRsp decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads until nextTag reports -1; a duplicated tag leaves the last decoded value
            // because the setter replaces the earlier one.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.code(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.message(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.unsubscribed((StopSubscribeModel) StopSubscribeModel.ADAPTER.decode(reader));
                        break;
                    default: {
                        // Unrecognised tags are consumed by the raw adapter matching their wire
                        // encoding and kept as unknown fields for later re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public StopSubscribeRsp redact(StopSubscribeRsp value) {
            // code and message survive unchanged, unsubscribed is passed through its model
            // adapter's redact, and unknown fields are dropped from the result.
            Builder builder = value.newBuilder();
            builder.unsubscribed = (StopSubscribeModel) StopSubscribeModel.ADAPTER.redact(builder.unsubscribed);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
