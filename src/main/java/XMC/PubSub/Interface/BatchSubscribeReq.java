/*
 * Carries a batch of subscription models plus one unsigned 64-bit ts as an immutable protobuf
 * message built on the Wire runtime. To change a message, call newBuilder(), which copies it into
 * a mutable Builder, and build(), which checks again that ts is set. ADAPTER converts between
 * message and bytes. Its decode fills a Builder tag by tag and then calls build(), so input
 * without tag 2 fails to decode. Each list element is handled by StartSubscribeModel.ADAPTER, and
 * tags this class does not recognize are carried along as unknown fields.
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
import java.util.List;

import okio.ByteString;

/**
 * Subscribes several models in one request; every model shares ts.
 */
public final class BatchSubscribeReq extends Message<BatchSubscribeReq, BatchSubscribeReq.Builder> {
    /**
     * Single adapter instance, handed to the Message superclass by every constructor; size,
     * encode, decode and redact for this type all run through it.
     */
    public static final ProtoAdapter<BatchSubscribeReq> ADAPTER = new ProtoAdapter_BatchSubscribeReq();

    private static final long serialVersionUID = 0L;

    @WireField(
            adapter = "XMC.PubSub.Model.StartSubscribeModel#ADAPTER",
            label = WireField.Label.REPEATED,
            tag = 1
    )
    public final List<StartSubscribeModel> subscribes;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final Long ts;

    public BatchSubscribeReq(List<StartSubscribeModel> subscribes, Long ts) {
        this(subscribes, ts, ByteString.EMPTY);
    }

    public BatchSubscribeReq(List<StartSubscribeModel> subscribes, Long ts, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Keeps a read-only copy, so later edits to the caller's list or a Builder's list never
        // reach this message.
        this.subscribes = Internal.immutableCopyOf("subscribes", subscribes);
        this.ts = ts;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // A fresh mutable list lets the builder be edited while this message's own list stays
        // unmodifiable.
        builder.subscribes = Internal.newMutableList();
        builder.subscribes.addAll(subscribes);
        builder.ts = ts;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof BatchSubscribeReq)) return false;
        BatchSubscribeReq o = (BatchSubscribeReq) other;
        return unknownFields().equals(o.unknownFields())
                && subscribes.equals(o.subscribes)
                && ts.equals(o.ts);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, and 0 means not yet computed, so a real
        // hash of 0 is simply recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + subscribes.hashCode();
            result = result * 37 + ts.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!subscribes.isEmpty()) builder.append(", subscribes=").append(subscribes);
        builder.append(", ts=").append(ts);
        // Every part starts with ", ", and the first two characters are swapped for the class
        // name; e.g. an empty list and ts=5 give ", ts=5", then BatchSubscribeReq{ts=5}.
        return builder.replace(0, 2, "BatchSubscribeReq{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<BatchSubscribeReq, Builder> {
        /**
         * Starts non-null so decode can append elements directly.
         */
        public List<StartSubscribeModel> subscribes = Internal.newMutableList();

        public Long ts;

        /**
         * Sets {@link BatchSubscribeReq#subscribes}.
         */
        public Builder subscribes(List<StartSubscribeModel> subscribes) {
            // Throws on null elements; the list is kept by reference and only copied when build()
            // runs.
            Internal.checkElementsNotNull(subscribes);
            this.subscribes = subscribes;
            return this;
        }

        /**
         * Sets {@link BatchSubscribeReq#ts}.
         */
        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        @Override
        public BatchSubscribeReq build() {
            // ts is the one required field, and Internal.missingRequiredFields names it in the
            // thrown exception.
            if (ts == null) {
                throw Internal.missingRequiredFields(ts, "ts");
            }
            return new BatchSubscribeReq(subscribes, ts, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_BatchSubscribeReq extends ProtoAdapter<BatchSubscribeReq> {
        public ProtoAdapter_BatchSubscribeReq() {
            super(FieldEncoding.LENGTH_DELIMITED, BatchSubscribeReq.class);
        }

        @Override
        public int encodedSize(BatchSubscribeReq value) {
            // Must match encode byte for byte, because this total becomes the length prefix when
            // the message is nested. Example: one model of 6 encoded bytes costs 1 tag + 1 length
            // + 6 = 8, and ts=5 costs 1 tag + 1 value = 2, so 10 bytes plus unknown fields.
            return StartSubscribeModel.ADAPTER.asRepeated().encodedSizeWithTag(1, value.subscribes)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.ts)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, BatchSubscribeReq value) throws IOException {
            StartSubscribeModel.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.subscribes);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.ts);
            // Unknown bytes saved at decode are written back last, so unrecognized tags survive a
            // decode and re-encode.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public BatchSubscribeReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // Each tag-1 record appends one element, so list order follows wire order
                        // and a batch with no records decodes to an empty list.
                        builder.subscribes.add((StartSubscribeModel) StartSubscribeModel.ADAPTER.decode(reader));
                        break;
                    case 2:
                        // If tag 2 repeats, the later value overwrites the earlier one.
                        builder.ts(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            // Must receive the token returned by beginMessage to close this message's scope in the
            // reader.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public BatchSubscribeReq redact(BatchSubscribeReq value) {
            Builder builder = value.newBuilder();
            // Redacts every nested model with its own adapter and drops unknown fields; ts is
            // kept.
            Internal.redactElements(builder.subscribes, StartSubscribeModel.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
