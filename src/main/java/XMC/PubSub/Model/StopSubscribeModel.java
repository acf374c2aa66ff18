/*
 * Defines an immutable protobuf message with two required strings, topic at tag 1 and channel at
 * tag 2, built on the Wire runtime. Builder gathers the fields, and build() refuses a message that
 * lacks either one. The nested adapter writes and reads the wire bytes, and it decodes through the
 * same Builder, so a decoded message obeys the same rule. Unknown tags met while decoding stay
 * with the message and are written back on encode. Redact drops only those unknown tags.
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
 * One subscription to drop: topic and channel, no signature.
 */
public final class StopSubscribeModel extends Message<StopSubscribeModel, StopSubscribeModel.Builder> {
    /**
     * Every constructor passes this adapter to the base class, so encoding any instance goes
     * through ProtoAdapter_StopSubscribeModel.
     */
    public static final ProtoAdapter<StopSubscribeModel> ADAPTER = new ProtoAdapter_StopSubscribeModel();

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

    /**
     * Neither constructor checks for null; the required fields are enforced only in Builder.build.
     */
    public StopSubscribeModel(String topic, String channel) {
        this(topic, channel, ByteString.EMPTY);
    }

    public StopSubscribeModel(String topic, String channel, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.topic = topic;
        this.channel = channel;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.topic = topic;
        builder.channel = channel;
        // Unknown fields are copied along, so a message rebuilt from this builder encodes them
        // again.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof StopSubscribeModel)) return false;
        StopSubscribeModel o = (StopSubscribeModel) other;
        // Unknown fields count toward equality, so two messages with the same topic and channel
        // but different unknown bytes are not equal.
        return unknownFields().equals(o.unknownFields())
                && topic.equals(o.topic)
                && channel.equals(o.channel);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed; the
        // value is ((unknown * 37) + topic) * 37 + channel.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + topic.hashCode();
            result = result * 37 + channel.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", topic=").append(topic);
        builder.append(", channel=").append(channel);
        // The first append starts with ", "; replacing those two characters gives
        // StopSubscribeModel{topic=a, channel=b} for topic a and channel b.
        return builder.replace(0, 2, "StopSubscribeModel{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<StopSubscribeModel, Builder> {
        public String topic;

        public String channel;

        /**
         * Sets {@link StopSubscribeModel#topic}.
         */
        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        /**
         * Sets {@link StopSubscribeModel#channel}.
         */
        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        @Override
        public StopSubscribeModel build() {
            // This is also reached from decode when the bytes lack tag 1 or tag 2; the exception
            // names each field that is null.
            if (topic == null || channel == null) {
                throw Internal.missingRequiredFields(topic, "topic", channel, "channel");
            }
            return new StopSubscribeModel(topic, channel, super.buildUnknownFields());
        }
    }

    public static final class ProtoAdapter_StopSubscribeModel extends ProtoAdapter<StopSubscribeModel> {
        public ProtoAdapter_StopSubscribeModel() {
            // LENGTH_DELIMITED because a nested message travels as a length-prefixed field.
            super(FieldEncoding.LENGTH_DELIMITED, StopSubscribeModel.class);
        }

        @Override
        public int encodedSize(StopSubscribeModel value) {
            // This must equal the bytes encode writes: each string with its tag and length prefix,
            // plus the raw unknown-field bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.topic)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.channel)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, StopSubscribeModel value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.topic);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.channel);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public StopSubscribeModel decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message; a repeated tag 1 or 2 overwrites the
            // builder value, so the last occurrence wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.topic(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.channel(ProtoAdapter.STRING.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unknown tags are kept with their wire encoding so that encode can write
                        // them back unchanged.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public StopSubscribeModel redact(StopSubscribeModel value) {
            Builder builder = value.newBuilder();
            // Neither field is marked redacted, so only the unknown fields are removed and topic
            // and channel stay.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
