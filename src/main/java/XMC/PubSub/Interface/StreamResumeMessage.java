/*
 * Wraps one required unsigned 64-bit ts as an immutable Wire protobuf message. Builder.build()
 * throws while ts is null, and newBuilder() copies an existing message back into a Builder.
 * ADAPTER writes ts under tag 1 followed by any retained unknown bytes, and decodes by setting ts
 * and keeping other tags before calling build(), so input without tag 1 fails.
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
 * Asks the server to resend a streamed reply; the request id of the carrying record names the stream.
 */
public final class StreamResumeMessage extends Message<StreamResumeMessage, StreamResumeMessage.Builder> {
    /**
     * Adapter instance passed to Message by each constructor; all serialization of this type uses
     * it.
     */
    public static final ProtoAdapter<StreamResumeMessage> ADAPTER = new ProtoAdapter_StreamResumeMessage();

    private static final long serialVersionUID = 0L;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Long ts;

    public StreamResumeMessage(Long ts) {
        this(ts, ByteString.EMPTY);
    }

    public StreamResumeMessage(Long ts, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.ts = ts;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.ts = ts;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof StreamResumeMessage)) return false;
        StreamResumeMessage o = (StreamResumeMessage) other;
        // ts is compared directly, alongside the retained unknown bytes.
        return unknownFields().equals(o.unknownFields())
                && ts.equals(o.ts);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field; 0 means not computed yet.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + ts.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", ts=").append(ts);
        // Replaces the leading ", " with the class name; e.g. ts=7 gives
        // StreamResumeMessage{ts=7}.
        return builder.replace(0, 2, "StreamResumeMessage{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<StreamResumeMessage, Builder> {
        public Long ts;

        /**
         * Sets {@link StreamResumeMessage#ts}.
         */
        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        @Override
        public StreamResumeMessage build() {
            // The message's only field is required, so it alone is checked.
            if (ts == null) {
                throw Internal.missingRequiredFields(ts, "ts");
            }
            return new StreamResumeMessage(ts, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_StreamResumeMessage extends ProtoAdapter<StreamResumeMessage> {
        public ProtoAdapter_StreamResumeMessage() {
            super(FieldEncoding.LENGTH_DELIMITED, StreamResumeMessage.class);
        }

        @Override
        public int encodedSize(StreamResumeMessage value) {
            // Must match encode exactly. Example: ts=300 needs a 2-byte varint, plus 1 tag byte,
            // so 3 bytes plus unknown fields. Because ts is uint64 held in a Java Long, wire
            // values above Long.MAX_VALUE show up as negative numbers.
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.ts)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, StreamResumeMessage value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.ts);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public StreamResumeMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // If tag 1 appears twice, the later value wins.
                        builder.ts(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unknown tags are kept so encode can replay them.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws when no tag 1 was read.
            return builder.build();
        }

        @Override
        public StreamResumeMessage redact(StreamResumeMessage value) {
            Builder builder = value.newBuilder();
            // Only unknown fields are dropped; ts is kept.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
