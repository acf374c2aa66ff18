/*
 * Holds one subscription entry with required topic and channel strings and an optional auth_sign
 * string, as an immutable Wire protobuf message. BatchSubscribeReq stores a list of these, and its
 * adapter encodes, decodes and redacts each element through ADAPTER here. Builder.build() throws
 * unless topic and channel are set, and newBuilder() copies a message back for editing. Decode
 * sends each recognized tag to its setter, keeps the rest as unknown fields, and ends with
 * build().
 */
package XMC.PubSub.Model;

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
 * One subscription: topic and channel, signed with auth_sign.
 */
public final class StartSubscribeModel extends Message<StartSubscribeModel, StartSubscribeModel.Builder> {
    /**
     * Adapter instance the constructors hand to Message; BatchSubscribeReq's adapter also refers
     * to it for every list element.
     */
    public static final ProtoAdapter<StartSubscribeModel> ADAPTER = new ProtoAdapter_StartSubscribeModel();

    private static final long serialVersionUID = 0L;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final String topic;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final String channel;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 3
    )
    public final String auth_sign;

    public StartSubscribeModel(String topic, String channel, String auth_sign) {
        this(topic, channel, auth_sign, ByteString.EMPTY);
    }

    public StartSubscribeModel(String topic, String channel, String auth_sign, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.topic = topic;
        this.channel = channel;
        this.auth_sign = auth_sign;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.topic = topic;
        builder.channel = channel;
        builder.auth_sign = auth_sign;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof StartSubscribeModel)) return false;
        StartSubscribeModel o = (StartSubscribeModel) other;
        // topic and channel are compared directly; auth_sign may be null, so Internal.equals
        // compares it and treats two nulls as equal.
        return unknownFields().equals(o.unknownFields())
                && topic.equals(o.topic)
                && channel.equals(o.channel)
                && Internal.equals(auth_sign, o.auth_sign);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Stored in the inherited hashCode field with 0 meaning uncomputed; a null auth_sign
            // adds 0.
            result = unknownFields().hashCode();
            result = result * 37 + topic.hashCode();
            result = result * 37 + channel.hashCode();
            result = result * 37 + (auth_sign != null ? auth_sign.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", topic=").append(topic);
        builder.append(", channel=").append(channel);
        if (auth_sign != null) builder.append(", auth_sign=").append(auth_sign);
        // The first ", " is replaced by the class name; e.g. topic "a", channel "b" and no
        // auth_sign give StartSubscribeModel{topic=a, channel=b}. auth_sign is printed as-is when
        // present.
        return builder.replace(0, 2, "StartSubscribeModel{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<StartSubscribeModel, Builder> {
        public String topic;

        public String channel;

        public String auth_sign;

        /**
         * Sets {@link StartSubscribeModel#topic}.
         */
        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        /**
         * Sets {@link StartSubscribeModel#channel}.
         */
        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Sets {@link StartSubscribeModel#auth_sign}.
         */
        public Builder auth_sign(String auth_sign) {
            this.auth_sign = auth_sign;
            return this;
        }

        @Override
        public StartSubscribeModel build() {
            // Both required strings are checked together, so the exception can name each one still
            // null; auth_sign may stay null.
            if (topic == null || channel == null) {
                throw Internal.missingRequiredFields(topic, "topic", channel, "channel");
            }
            return new StartSubscribeModel(topic, channel, auth_sign, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_StartSubscribeModel extends ProtoAdapter<StartSubscribeModel> {
        public ProtoAdapter_StartSubscribeModel() {
            super(FieldEncoding.LENGTH_DELIMITED, StartSubscribeModel.class);
        }

        @Override
        public int encodedSize(StartSubscribeModel value) {
            // Has to equal what encode writes, because BatchSubscribeReq uses it for each
            // element's length prefix. Example: topic "a" and channel "b" cost 1 tag + 1 length +
            // 1 = 3 bytes each, and auth_sign "xy" adds 1 + 1 + 2 = 4, for 10 bytes plus unknown
            // fields.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.topic)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.channel)
                    + (value.auth_sign != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.auth_sign) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, StartSubscribeModel value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.topic);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.channel);
            // A null auth_sign is left off the wire, so decoding leaves it null.
            if (value.auth_sign != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.auth_sign);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public StartSubscribeModel decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // A repeated tag overwrites the earlier value, so the last one wins.
                        builder.topic(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.channel(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.auth_sign(ProtoAdapter.STRING.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unknown tags are read raw and kept so they survive re-encoding.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws if topic or channel was absent from the input.
            return builder.build();
        }

        @Override
        public StartSubscribeModel redact(StartSubscribeModel value) {
            Builder builder = value.newBuilder();
            // Only unknown fields are cleared; topic, channel and auth_sign are returned
            // unchanged.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
