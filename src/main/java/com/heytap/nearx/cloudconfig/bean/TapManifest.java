/*
 * Wraps the list of plugin files of a plugin package as a Wire protobuf message. Its repeated tag
 * 1 holds PluginInfo entries encoded with PluginInfo.ADAPTER; the Builder collects a list and
 * build hands it to the constructor.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import java.util.List;
import okio.ByteString;

/**
 * The manifest file "TapManifest" of a plugin package.
 * Field tags: 1 pluginList.
 */
public final class TapManifest extends Message<TapManifest, TapManifest.Builder> {
    public static final ProtoAdapter<TapManifest> ADAPTER = ProtoAdapter.newMessageAdapter(TapManifest.class);

    @WireField(tag = 1, adapter = "com.heytap.nearx.cloudconfig.bean.PluginInfo#ADAPTER", label = WireField.Label.REPEATED)
    public final List<PluginInfo> pluginList;

    /** An empty manifest: no plugins. */
    public TapManifest() {
        this(null, null);
    }

    public TapManifest(List<PluginInfo> pluginList, ByteString unknownFields) {
        super(ADAPTER, unknownFields == null ? ByteString.EMPTY : unknownFields);
        // Null is replaced by an empty list before Internal.immutableCopyOf, so pluginList is
        // never null and the no-argument constructor yields a manifest with zero plugins.
        this.pluginList = Internal.immutableCopyOf("pluginList", pluginList == null ? java.util.Collections.emptyList() : pluginList);
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.pluginList = pluginList;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<TapManifest, Builder> {
        /**
         * Starts as an empty mutable list so entries can be added without calling the setter
         * first; the setter replaces the list.
         */
        public List<PluginInfo> pluginList = Internal.newMutableList();

        public Builder pluginList(List<PluginInfo> pluginList) {
            this.pluginList = pluginList;
            return this;
        }

        @Override
        public TapManifest build() {
            return new TapManifest(pluginList, buildUnknownFields());
        }
    }
}
