/*
 * Holds eleven optional login fields as an immutable Wire protobuf message and converts it to and
 * from bytes through the nested adapter. Callers fill a Builder, call build(), and pass the
 * message to ADAPTER, whose encodedSize and encode walk the same fields in tag order and skip any
 * that are null. Decoding reverses this: tags are read into a fresh Builder and a new message is
 * built, with tags the code does not know kept as unknown fields so that re-encoding passes them
 * through. newBuilder copies a message back into a Builder for edits, and equals, hashCode and
 * toString cover the same fields plus the unknown bytes.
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
 * Login (join) request sent as the first message on a new connection; every field is optional.
 */
public final class UserLoginReq extends Message<UserLoginReq, UserLoginReq.Builder> {
    /**
     * Shared, stateless codec for this type; the constructor passes it to Message so that the
     * library's encode and decode helpers route through it.
     */
    public static final ProtoAdapter<UserLoginReq> ADAPTER = new ProtoAdapter_UserLoginReq();

    private static final long serialVersionUID = 0L;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 1
    )
    public final String sdk_version;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 2
    )
    public final String app_version;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 3
    )
    public final Integer app_id;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 4
    )
    public final Integer client_type;

    /**
     * Encoded as a signed varint, so a negative id costs ten bytes on the wire, while small
     * positive ids take one or two.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            tag = 5
    )
    public final Long user_id;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 6
    )
    public final String nickname;

    /**
     * toString prints this value in clear text whenever it is set, and redact keeps it.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 7
    )
    public final String token;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 8
    )
    public final String device_id;

    /**
     * Carried as a plain 64-bit number; the code attaches no unit to it.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            tag = 9
    )
    public final Long client_time;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 10
    )
    public final Integer hb_interval;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 11
    )
    public final String extend;

    /**
     * Convenience form for code that has no unknown fields to carry; it delegates with an empty
     * ByteString.
     */
    public UserLoginReq(String sdk_version, String app_version, Integer app_id, Integer client_type, Long user_id, String nickname, String token, String device_id, Long client_time, Integer hb_interval, String extend) {
        this(sdk_version, app_version, app_id, client_type, user_id, nickname, token, device_id, client_time, hb_interval, extend, ByteString.EMPTY);
    }

    /**
     * Stores each argument as given, null included; null means absent and is what encode skips, so
     * nothing here fills in defaults.
     */
    public UserLoginReq(String sdk_version, String app_version, Integer app_id, Integer client_type, Long user_id, String nickname, String token, String device_id, Long client_time, Integer hb_interval, String extend, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.sdk_version = sdk_version;
        this.app_version = app_version;
        this.app_id = app_id;
        this.client_type = client_type;
        this.user_id = user_id;
        this.nickname = nickname;
        this.token = token;
        this.device_id = device_id;
        this.client_time = client_time;
        this.hb_interval = hb_interval;
        this.extend = extend;
    }

    /**
     * Copies every field and the unknown bytes into a new Builder, so changing the builder and
     * building again yields a new message and leaves this one as it was.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.sdk_version = sdk_version;
        builder.app_version = app_version;
        builder.app_id = app_id;
        builder.client_type = client_type;
        builder.user_id = user_id;
        builder.nickname = nickname;
        builder.token = token;
        builder.device_id = device_id;
        builder.client_time = client_time;
        builder.hb_interval = hb_interval;
        builder.extend = extend;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Null-safe comparison of all eleven fields plus the raw unknown bytes, so two messages that
     * differ only in an unrecognised tag are not equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserLoginReq)) return false;
        UserLoginReq o = (UserLoginReq) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(sdk_version, o.sdk_version)
                && Internal.equals(app_version, o.app_version)
                && Internal.equals(app_id, o.app_id)
                && Internal.equals(client_type, o.client_type)
                && Internal.equals(user_id, o.user_id)
                && Internal.equals(nickname, o.nickname)
                && Internal.equals(token, o.token)
                && Internal.equals(device_id, o.device_id)
                && Internal.equals(client_time, o.client_time)
                && Internal.equals(hb_interval, o.hb_interval)
                && Internal.equals(extend, o.extend);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field with 0 meaning not yet computed; a
        // message whose hash really comes out as 0 is simply recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step folds the next field in as result*37 plus its hash, or plus 0 when null,
            // so field order changes the result.
            result = result * 37 + (sdk_version != null ? sdk_version.hashCode() : 0);
            result = result * 37 + (app_version != null ? app_version.hashCode() : 0);
            result = result * 37 + (app_id != null ? app_id.hashCode() : 0);
            result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
            result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
            result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
            result = result * 37 + (token != null ? token.hashCode() : 0);
            result = result * 37 + (device_id != null ? device_id.hashCode() : 0);
            result = result * 37 + (client_time != null ? client_time.hashCode() : 0);
            result = result * 37 + (hb_interval != null ? hb_interval.hashCode() : 0);
            result = result * 37 + (extend != null ? extend.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Each set field is appended with a leading ", " and null fields are left out entirely.
        StringBuilder builder = new StringBuilder();
        if (sdk_version != null) builder.append(", sdk_version=").append(sdk_version);
        if (app_version != null) builder.append(", app_version=").append(app_version);
        if (app_id != null) builder.append(", app_id=").append(app_id);
        if (client_type != null) builder.append(", client_type=").append(client_type);
        if (user_id != null) builder.append(", user_id=").append(user_id);
        if (nickname != null) builder.append(", nickname=").append(nickname);
        if (token != null) builder.append(", token=").append(token);
        if (device_id != null) builder.append(", device_id=").append(device_id);
        if (client_time != null) builder.append(", client_time=").append(client_time);
        if (hb_interval != null) builder.append(", hb_interval=").append(hb_interval);
        if (extend != null) builder.append(", extend=").append(extend);
        // Replaces the first ", " with the type name; with no fields set the builder is empty, the
        // end index is clamped to the length, and the result is "UserLoginReq{}".
        return builder.replace(0, 2, "UserLoginReq{").append('}').toString();
    }

    /**
     * Mutable collector whose public fields start null; every setter returns this for chaining,
     * and nothing is checked until build.
     */
    public static final class Builder extends Message.Builder<UserLoginReq, Builder> {
        public String sdk_version;

        public String app_version;

        public Integer app_id;

        public Integer client_type;

        public Long user_id;

        public String nickname;

        public String token;

        public String device_id;

        public Long client_time;

        public Integer hb_interval;

        public String extend;

        /**
         * Sets {@link UserLoginReq#sdk_version}.
         */
        public Builder sdk_version(String sdk_version) {
            this.sdk_version = sdk_version;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#app_version}.
         */
        public Builder app_version(String app_version) {
            this.app_version = app_version;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#app_id}.
         */
        public Builder app_id(Integer app_id) {
            this.app_id = app_id;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#client_type}.
         */
        public Builder client_type(Integer client_type) {
            this.client_type = client_type;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#user_id}.
         */
        public Builder user_id(Long user_id) {
            this.user_id = user_id;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#nickname}.
         */
        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#token}.
         */
        public Builder token(String token) {
            this.token = token;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#device_id}.
         */
        public Builder device_id(String device_id) {
            this.device_id = device_id;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#client_time}.
         */
        public Builder client_time(Long client_time) {
            this.client_time = client_time;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#hb_interval}.
         */
        public Builder hb_interval(Integer hb_interval) {
            this.hb_interval = hb_interval;
            return this;
        }

        /**
         * Sets {@link UserLoginReq#extend}.
         */
        public Builder extend(String extend) {
            this.extend = extend;
            return this;
        }

        /**
         * Never throws, since no field is required; unknown fields gathered through
         * addUnknownField during decoding are attached here.
         */
        @Override
        public UserLoginReq build() {
            return new UserLoginReq(sdk_version, app_version, app_id, client_type, user_id, nickname, token, device_id, client_time, hb_interval, extend, super.buildUnknownFields());
        }
    }

    /**
     * Declared LENGTH_DELIMITED because a nested message of this type is written as tag, byte
     * length and then the field bytes.
     */
    public static final class ProtoAdapter_UserLoginReq extends ProtoAdapter<UserLoginReq> {
        public ProtoAdapter_UserLoginReq() {
            super(FieldEncoding.LENGTH_DELIMITED, UserLoginReq.class);
        }

        /**
         * Must give exactly the byte count encode writes, so it adds the same null checks; for
         * example app_id 4 under tag 3 adds 2 bytes (1 tag byte, 1 value byte) and a
         * three-character ASCII nickname under tag 6 adds 5 (tag, length, 3 bytes).
         */
        @Override
        public int encodedSize(UserLoginReq value) {
            return (value.sdk_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.sdk_version) : 0)
                    + (value.app_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.app_version) : 0)
                    + (value.app_id != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.app_id) : 0)
                    + (value.client_type != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.client_type) : 0)
                    + (value.user_id != null ? ProtoAdapter.INT64.encodedSizeWithTag(5, value.user_id) : 0)
                    + (value.nickname != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.nickname) : 0)
                    + (value.token != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.token) : 0)
                    + (value.device_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.device_id) : 0)
                    + (value.client_time != null ? ProtoAdapter.INT64.encodedSizeWithTag(9, value.client_time) : 0)
                    + (value.hb_interval != null ? ProtoAdapter.INT32.encodedSizeWithTag(10, value.hb_interval) : 0)
                    + (value.extend != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.extend) : 0)
                    + value.unknownFields().size();
        }

        /**
         * Writes known fields in ascending tag order, each only when non-null, so an absent field
         * produces no bytes.
         */
        @Override
        public void encode(ProtoWriter writer, UserLoginReq value) throws IOException {
            if (value.sdk_version != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sdk_version);
            if (value.app_version != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.app_version);
            if (value.app_id != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.app_id);
            if (value.client_type != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.client_type);
            if (value.user_id != null) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.user_id);
            if (value.nickname != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.nickname);
            if (value.token != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.token);
            if (value.device_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.device_id);
            if (value.client_time != null) ProtoAdapter.INT64.encodeWithTag(writer, 9, value.client_time);
            if (value.hb_interval != null) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.hb_interval);
            if (value.extend != null) ProtoAdapter.STRING.encodeWithTag(writer, 11, value.extend);
            // Unknown fields go last, unchanged, so a message decoded from a newer peer re-encodes
            // with its extra tags intact.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public UserLoginReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and endMessage bracket this message's bytes; the token from the first
            // must be passed to the second or the reader loses its position in nested data.
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message; a tag that repeats overwrites the
            // earlier value through the setter, so the last one wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.sdk_version(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.app_version(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.app_id(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.client_type(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 5:
                        builder.user_id(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 6:
                        builder.nickname(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 7:
                        builder.token(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 8:
                        builder.device_id(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 9:
                        builder.client_time(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 10:
                        builder.hb_interval(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 11:
                        builder.extend(ProtoAdapter.STRING.decode(reader));
                        break;
                    // Any other tag is read with the raw adapter for its wire type and saved, not
                    // dropped, so encode can echo it.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Works on empty input too: no tags are read and every field of the result is null.
            return builder.build();
        }

        /**
         * Drops only the unknown fields; every declared field, token included, is copied through
         * unchanged.
         */
        @Override
        public UserLoginReq redact(UserLoginReq value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
