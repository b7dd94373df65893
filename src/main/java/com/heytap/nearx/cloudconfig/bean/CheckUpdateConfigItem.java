/*
 * Wire protobuf message for one entry of a check-update request: a config code with its local
 * version. ADAPTER encodes and decodes it, and the Builder assembles it field by field. newBuilder
 * copies every field and the unknown fields back into a Builder, so a decoded item can be changed
 * and rebuilt without losing the fields it did not know.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import okio.ByteString;

/**
 * One config code and the local version of it, asked about in a check-update request.
 * Field tags: 1 config_code, 2 version.
 */
public final class CheckUpdateConfigItem extends Message<CheckUpdateConfigItem, CheckUpdateConfigItem.Builder> {
    public static final ProtoAdapter<CheckUpdateConfigItem> ADAPTER = ProtoAdapter.newMessageAdapter(CheckUpdateConfigItem.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String config_code;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer version;

    public CheckUpdateConfigItem(String config_code, Integer version, ByteString unknownFields) {
        // Null unknown fields become an empty ByteString, so the message never carries null there.
        super(ADAPTER, unknownFields == null ? ByteString.EMPTY : unknownFields);
        this.config_code = config_code;
        this.version = version;
    }

    public String getConfig_code() {
        return config_code;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.config_code = config_code;
        b.version = version;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CheckUpdateConfigItem, Builder> {
        public String config_code;
        public Integer version;

        public Builder config_code(String config_code) {
            this.config_code = config_code;
            return this;
        }

        public Builder version(Integer version) {
            this.version = version;
            return this;
        }

        @Override
        public CheckUpdateConfigItem build() {
            return new CheckUpdateConfigItem(config_code, version, buildUnknownFields());
        }
    }
}
