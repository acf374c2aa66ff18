/*
 * Holds a list of StopSubscribeModel entries and a required unsigned timestamp as an immutable
 * Wire protobuf message. The Builder gathers the list and ts, build rejects a missing ts, and the
 * constructor freezes the list; ADAPTER writes each list entry as its own tag-1 record and ts
 * under tag 2. Decoding appends one entry per tag-1 record and keeps tags the code does not know
 * as unknown fields. Since build guarantees ts is set, equals, hashCode, toString and encode use
 * it without null checks.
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
import java.util.List;

import okio.ByteString;

/**
 * Drops several subscriptions in one request.
 */
public final class BatchStopSubscribeReq extends Message<BatchStopSubscribeReq, BatchStopSubscribeReq.Builder> {
    public static final ProtoAdapter<BatchStopSubscribeReq> ADAPTER = new ProtoAdapter_BatchStopSubscribeReq();

    private static final long serialVersionUID = 0L;

    /**
     * Repeated: an empty list is valid and encodes to no bytes, and order is kept on the wire.
     */
    @WireField(
            adapter = "XMC.PubSub.Model.StopSubscribeModel#ADAPTER",
            label = WireField.Label.REPEATED,
            tag = 1
    )
    public final List<StopSubscribeModel> unsubscribes;

    /**
     * UINT64 held in a signed Long, so a value above Long.MAX_VALUE arrives negative; compare such
     * values with Long.compareUnsigned.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final Long ts;

    public BatchStopSubscribeReq(List<StopSubscribeModel> unsubscribes, Long ts) {
        this(unsubscribes, ts, ByteString.EMPTY);
    }

    public BatchStopSubscribeReq(List<StopSubscribeModel> unsubscribes, Long ts, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Stores an immutable copy, so later changes to the caller's list or a builder's list do
        // not reach this message.
        this.unsubscribes = Internal.immutableCopyOf("unsubscribes", unsubscribes);
        this.ts = ts;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // A fresh mutable list is needed because the message's own list is immutable and the
        // builder's add calls would fail on it.
        builder.unsubscribes = Internal.newMutableList();
        builder.unsubscribes.addAll(unsubscribes);
        builder.ts = ts;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof BatchStopSubscribeReq)) return false;
        BatchStopSubscribeReq o = (BatchStopSubscribeReq) other;
        // Lists compare element by element in order, so the same entries in a different order are
        // not equal.
        return unknownFields().equals(o.unknownFields())
                && unsubscribes.equals(o.unsubscribes)
                && ts.equals(o.ts);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + unsubscribes.hashCode();
            // Called without a null check, which relies on build having rejected a missing ts.
            result = result * 37 + ts.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!unsubscribes.isEmpty()) builder.append(", unsubscribes=").append(unsubscribes);
        // ts is printed every time, while the list is printed only when non-empty, so the shortest
        // output is "BatchStopSubscribeReq{ts=...}".
        builder.append(", ts=").append(ts);
        return builder.replace(0, 2, "BatchStopSubscribeReq{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<BatchStopSubscribeReq, Builder> {
        public List<StopSubscribeModel> unsubscribes = Internal.newMutableList();

        public Long ts;

        /**
         * Sets {@link BatchStopSubscribeReq#unsubscribes}.
         */
        public Builder unsubscribes(List<StopSubscribeModel> unsubscribes) {
            // Rejects a list holding null entries up front; the list itself is stored by reference
            // and is only copied at build, so edits made before build still count.
            Internal.checkElementsNotNull(unsubscribes);
            this.unsubscribes = unsubscribes;
            return this;
        }

        /**
         * Sets {@link BatchStopSubscribeReq#ts}.
         */
        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        @Override
        public BatchStopSubscribeReq build() {
            // The one required field; throwing here keeps a message without ts from being built or
            // decoded.
            if (ts == null) {
                throw Internal.missingRequiredFields(ts, "ts");
            }
            return new BatchStopSubscribeReq(unsubscribes, ts, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_BatchStopSubscribeReq extends ProtoAdapter<BatchStopSubscribeReq> {
        public ProtoAdapter_BatchStopSubscribeReq() {
            super(FieldEncoding.LENGTH_DELIMITED, BatchStopSubscribeReq.class);
        }

        @Override
        public int encodedSize(BatchStopSubscribeReq value) {
            // Must equal the bytes encode writes: each list entry adds its own tag, length and
            // body, and ts always adds its tag plus varint, for example 2 bytes for ts 1.
            return StopSubscribeModel.ADAPTER.asRepeated().encodedSizeWithTag(1, value.unsubscribes)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.ts)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, BatchStopSubscribeReq value) throws IOException {
            StopSubscribeModel.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.unsubscribes);
            // Written without a null check since ts is always set on a built message.
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.ts);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public BatchStopSubscribeReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // Each tag-1 record is one list entry, appended in arrival order; entries
                        // may be split across several runs of the tag and all of them are kept.
                        builder.unsubscribes.add((StopSubscribeModel) StopSubscribeModel.ADAPTER.decode(reader));
                        break;
                    case 2:
                        // A repeated tag 2 overwrites the earlier ts, so the last value wins.
                        builder.ts(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws if no tag-2 record arrived, since build rejects a missing ts.
            return builder.build();
        }

        @Override
        public BatchStopSubscribeReq redact(BatchStopSubscribeReq value) {
            Builder builder = value.newBuilder();
            // Each list entry is replaced by what StopSubscribeModel.ADAPTER's redact returns for
            // it, and then unknown fields are dropped; ts is kept.
            Internal.redactElements(builder.unsubscribes, StopSubscribeModel.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
