/*
 * Immutable Wire protobuf message carrying a required StopSubscribeModel named unsubscribe under
 * tag 1 and a required unsigned 64-bit ts under tag 2. Builder.build rejects either field left
 * null, and ProtoAdapter_StopSubscribeReq.decode collects tags from a ProtoReader into a Builder
 * and calls build, so decoding input that lacks either tag throws. The adapter in ADAPTER, shared
 * with the Message superclass, writes tag 1, tag 2 and then the raw bytes of any unknown fields
 * captured during decode. equals and hashCode combine both fields with the unknown-field bytes,
 * and hashCode caches its result.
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

public final class StopSubscribeReq extends Message<StopSubscribeReq, StopSubscribeReq.Builder>{
    /**
     * Single adapter instance per class, given to the superclass so each message can encode
     * itself; annotations locate adapters by this Class#ADAPTER name.
     */
    public static final ProtoAdapter<StopSubscribeReq> ADAPTER = new ProtoAdapter_StopSubscribeReq();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_TS = 0L;

    @WireField(
            adapter = "XMC.PubSub.Model.StopSubscribeModel#ADAPTER",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final StopSubscribeModel unsubscribe;

    /**
     * ts travels as an unsigned varint: ts=1 needs key byte 16 plus one value byte, two bytes in
     * all, and a negative Long is read as a large unsigned value taking ten bytes.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final Long ts;

    /**
     * Neither field is checked for null here; equals and hashCode call methods on both, so direct
     * callers must supply non-null values.
     */
    public StopSubscribeReq(StopSubscribeModel unsubscribe, Long ts) {
        this(unsubscribe, ts, ByteString.EMPTY);
    }

    public StopSubscribeReq(StopSubscribeModel unsubscribe, Long ts, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.unsubscribe = unsubscribe;
        this.ts = ts;
    }

    @Override
    public Builder newBuilder() {
        // The copy includes unknown-field bytes, so building from it preserves unrecognised tags;
        // redact starts from this copy.
        Builder builder = new Builder();
        builder.unsubscribe = unsubscribe;
        builder.ts = ts;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof StopSubscribeReq)) return false;
        StopSubscribeReq o = (StopSubscribeReq) other;
        return unknownFields().equals(o.unknownFields())
                && unsubscribe.equals(o.unsubscribe)
                && ts.equals(o.ts);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited field; the value 0 marks the cache empty, so a computed hash of
        // 0 is never stored effectively and is rebuilt on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + unsubscribe.hashCode();
            result = result * 37 + ts.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", unsubscribe=").append(unsubscribe);
        builder.append(", ts=").append(ts);
        // The leading ", " of the first entry is replaced by the prefix, so unsubscribe=U and ts=7
        // print as "StopSubscribeReq{unsubscribe=U, ts=7}".
        return builder.replace(0, 2, "StopSubscribeReq{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<StopSubscribeReq, Builder> {
        public StopSubscribeModel unsubscribe;

        public Long ts;

        /**
         * Sets {@link StopSubscribeReq#unsubscribe}.
         */
        public Builder unsubscribe(StopSubscribeModel unsubscribe) {
            this.unsubscribe = unsubscribe;
            return this;
        }

        /**
         * Sets {@link StopSubscribeReq#ts}.
         */
        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        @Override
        public StopSubscribeReq build() {
            // decode also calls build, so a missing tag 1 or tag 2 in the input surfaces here as
            // an exception that lists the null fields.
            if (unsubscribe == null || ts == null) {
                throw Internal.missingRequiredFields(unsubscribe, "unsubscribe", ts, "ts");
            }
            return new StopSubscribeReq(unsubscribe, ts, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_StopSubscribeReq extends ProtoAdapter<StopSubscribeReq> {
        public ProtoAdapter_StopSubscribeReq() {
            super(FieldEncoding.LENGTH_DELIMITED, StopSubscribeReq.class);
        }

        @Override
        public int encodedSize(StopSubscribeReq value) {
            // Must match encode exactly, since a parent message uses this value as the length
            // prefix of the nested bytes.
            return StopSubscribeModel.ADAPTER.encodedSizeWithTag(1, value.unsubscribe)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.ts)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, StopSubscribeReq value) throws IOException {
            StopSubscribeModel.ADAPTER.encodeWithTag(writer, 1, value.unsubscribe);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.ts);
            // Unknown fields go last as the raw bytes saved during decode.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public StopSubscribeReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage limits reading to this message's bytes; the token must be handed back
            // to endMessage when the loop finishes.
            long token = reader.beginMessage();
            // -1 from nextTag marks the end of this message; if a tag repeats, the setter
            // overwrites so the last occurrence wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.unsubscribe((StopSubscribeModel) StopSubscribeModel.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.ts(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default: {
                        // The peeked wire encoding chooses which raw adapter consumes the
                        // unrecognised value, keeping the reader aligned and the bytes available
                        // for re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public StopSubscribeReq redact(StopSubscribeReq value) {
            // ts is kept, unsubscribe is redacted by its own adapter, and unknown fields are
            // cleared so the redacted copy carries only known tags.
            Builder builder = value.newBuilder();
            builder.unsubscribe = (StopSubscribeModel) StopSubscribeModel.ADAPTER.redact(builder.unsubscribe);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
