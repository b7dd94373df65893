/*
 * Describes one file of a plugin package as a Wire protobuf message. The reflective ADAPTER
 * encodes and decodes instances from the annotated fields, and the nested Builder is the mutable
 * form that newBuilder fills and build turns back into an immutable message.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import okio.ByteString;

/**
 * One file of a plugin package and its lowercase hex md5.
 * Field tags: 1 pluginName, 2 md5.
 */
public final class PluginInfo extends Message<PluginInfo, PluginInfo.Builder> {
    public static final ProtoAdapter<PluginInfo> ADAPTER = ProtoAdapter.newMessageAdapter(PluginInfo.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String pluginName;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String md5;

    public PluginInfo(String pluginName, String md5, ByteString unknownFields) {
        super(ADAPTER, unknownFields == null ? ByteString.EMPTY : unknownFields);
        this.pluginName = pluginName;
        this.md5 = md5;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.pluginName = pluginName;
        b.md5 = md5;
        // Carries unrecognised tags over, so re-encoding a rebuilt message keeps them.
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<PluginInfo, Builder> {
        public String pluginName;
        public String md5;

        public Builder pluginName(String pluginName) {
            this.pluginName = pluginName;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        @Override
        public PluginInfo build() {
            return new PluginInfo(pluginName, md5, buildUnknownFields());
        }
    }
}
