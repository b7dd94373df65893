/*
 * Carries one entry of a check-update reply as a Wire protobuf message: config code, type, version
 * and download url under tags 1 to 4. The reflective ADAPTER decodes replies into these fields,
 * and the getters expose three of them. newBuilder and Builder.build copy a message field by
 * field, together with its unknown fields.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import okio.ByteString;

/**
 * One config in a check-update reply: code, type (1 database, 2 file, 3 plugin), version and download url.
 * Field tags: 1 config_code, 2 type, 3 version, 4 url.
 */
public final class UpdateConfigItem extends Message<UpdateConfigItem, UpdateConfigItem.Builder> {
    public static final ProtoAdapter<UpdateConfigItem> ADAPTER = ProtoAdapter.newMessageAdapter(UpdateConfigItem.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String config_code;
    /**
     * Boxed Integer that is null when the reply omits the tag, so callers unboxing type or version
     * must allow for null.
     */
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer type;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer version;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String url;

    public UpdateConfigItem(String config_code, Integer type, Integer version, String url, ByteString unknownFields) {
        // Unknown tags from the server are kept, with null turned into the empty ByteString, so a
        // message rebuilt through newBuilder re-encodes them.
        super(ADAPTER, unknownFields == null ? ByteString.EMPTY : unknownFields);
        this.config_code = config_code;
        this.type = type;
        this.version = version;
        this.url = url;
    }

    /**
     * Getter form, so Kotlin callers can read config_code as a property; url has no getter and is
     * read from the public field.
     */
    public String getConfig_code() {
        return config_code;
    }

    public Integer getType() {
        return type;
    }

    public Integer getVersion() {
        return version;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.config_code = config_code;
        b.type = type;
        b.version = version;
        b.url = url;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<UpdateConfigItem, Builder> {
        public String config_code;
        public Integer type;
        public Integer version;
        public String url;

        public Builder config_code(String config_code) {
            this.config_code = config_code;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder version(Integer version) {
            this.version = version;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        @Override
        public UpdateConfigItem build() {
            return new UpdateConfigItem(config_code, type, version, url, buildUnknownFields());
        }
    }
}
