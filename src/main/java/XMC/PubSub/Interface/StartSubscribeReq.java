/*
 * Immutable protobuf message, built on the Wire runtime, that carries a required
 * StartSubscribeModel under tag 1 and a required unsigned 64-bit ts under tag 2. An instance comes
 * either from the Builder, whose build rejects a missing field, or from
 * ProtoAdapter_StartSubscribeReq.decode, which reads tags from a ProtoReader into a Builder and
 * then calls build. The same adapter, held in ADAPTER and handed to the Message superclass, writes
 * the fields back in tag order and then appends any unknown fields kept from decoding, so
 * unrecognised tags survive a decode-encode round trip. equals and hashCode cover both fields plus
 * those unknown-field bytes.
 */
package XMC.PubSub.Interface;

import XMC.PubSub.Model.StartSubscribeModel;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class StartSubscribeReq extends Message<StartSubscribeReq, StartSubscribeReq.Builder> {
    /**
     * One shared adapter per class, passed to every instance through the superclass constructor;
     * WireField annotations name adapters in this Class#ADAPTER form, as the ones below do.
     */
    public static final ProtoAdapter<StartSubscribeReq> ADAPTER = new ProtoAdapter_StartSubscribeReq();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_TS = 0L;

    @WireField(
            adapter = "XMC.PubSub.Model.StartSubscribeModel#ADAPTER",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final StartSubscribeModel subscribe;

    /**
     * The signed Long is written as an unsigned 64-bit varint: ts=300 costs a one-byte key (16)
     * plus two varint bytes, three bytes in all, while any negative value takes ten varint bytes.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final Long ts;

    /**
     * No null check happens here; only Builder.build checks, and equals and hashCode dereference
     * both fields, so a null passed directly fails with NullPointerException later.
     */
    public StartSubscribeReq(StartSubscribeModel subscribe, Long ts) {
        this(subscribe, ts, ByteString.EMPTY);
    }

    public StartSubscribeReq(StartSubscribeModel subscribe, Long ts, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.subscribe = subscribe;
        this.ts = ts;
    }

    /**
     * Unknown-field bytes are copied along with the fields so a modified copy keeps unrecognised
     * data; redact depends on this copy.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.subscribe = subscribe;
        builder.ts = ts;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof StartSubscribeReq)) return false;
        StartSubscribeReq o = (StartSubscribeReq) other;
        return unknownFields().equals(o.unknownFields())
                && subscribe.equals(o.subscribe)
                && ts.equals(o.ts);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, where 0 means not yet computed, so
        // a hash that happens to equal 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + subscribe.hashCode();
            result = result * 37 + ts.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", subscribe=").append(subscribe);
        builder.append(", ts=").append(ts);
        // Each append starts with ", ", and replace swaps the first two characters for the prefix,
        // so subscribe=S and ts=5 give "StartSubscribeReq{subscribe=S, ts=5}".
        return builder.replace(0, 2, "StartSubscribeReq{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<StartSubscribeReq, Builder> {
        public StartSubscribeModel subscribe;

        public Long ts;

        /**
         * Sets {@link StartSubscribeReq#subscribe}.
         */
        public Builder subscribe(StartSubscribeModel subscribe) {
            this.subscribe = subscribe;
            return this;
        }

        /**
         * Sets {@link StartSubscribeReq#ts}.
         */
        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        @Override
        public StartSubscribeReq build() {
            // decode also ends here, so input that lacks tag 1 or tag 2 fails with an exception
            // naming each missing field.
            if (subscribe == null || ts == null) {
                throw Internal.missingRequiredFields(subscribe, "subscribe", ts, "ts");
            }
            return new StartSubscribeReq(subscribe, ts, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_StartSubscribeReq extends ProtoAdapter<StartSubscribeReq> {
        public ProtoAdapter_StartSubscribeReq() {
            super(FieldEncoding.LENGTH_DELIMITED, StartSubscribeReq.class);
        }

        @Override
        public int encodedSize(StartSubscribeReq value) {
            // This sum must match what encode writes byte for byte, because it becomes the length
            // prefix when this message is nested in another.
            return StartSubscribeModel.ADAPTER.encodedSizeWithTag(1, value.subscribe)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.ts)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, StartSubscribeReq value) throws IOException {
            StartSubscribeModel.ADAPTER.encodeWithTag(writer, 1, value.subscribe);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.ts);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public StartSubscribeReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token scopes the reader to this message's bytes; endMessage must receive the
            // same token once the loop ends.
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message; a tag that appears twice keeps its
            // last value because each setter overwrites.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.subscribe((StartSubscribeModel) StartSubscribeModel.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.ts(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default: {
                        // The wire encoding of an unrecognised tag picks the raw adapter that
                        // consumes its bytes, which are stored for encode to write back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public StartSubscribeReq redact(StartSubscribeReq value) {
            // ts passes through unchanged, the nested model goes through its own adapter's redact,
            // and unknown fields are dropped so the copy never re-emits unrecognised tags.
            Builder builder = value.newBuilder();
            builder.subscribe = (StartSubscribeModel) StartSubscribeModel.ADAPTER.redact(builder.subscribe);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
