/*
 * Holds the body of a feed reply: a repeated list of content items, one ad block, a repeated list
 * of integers and a platform string. Values go into the Builder, and build() hands the builder to
 * the constructor. The constructor turns each empty or absent list into null, so readers must
 * check for null rather than for isEmpty(). newBuilder() copies the fields back into a fresh
 * Builder by reflection.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.util.List;

/**
 * Content items, the ads and the indexes the ads go before. Field tags are the numbers in the annotations.
 */
public final class AdContentResponseData extends Message<AdContentResponseData, AdContentResponseData.Builder> {
    public static final ProtoAdapter<AdContentResponseData> ADAPTER = ProtoAdapter.newMessageAdapter(AdContentResponseData.class);

    @WireField(tag = 1, adapter = "com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent#ADAPTER", label = WireField.Label.REPEATED)
    public final List<AdContentResponseDataContent> contentData;
    @WireField(tag = 2, adapter = "com.ixtavio.mobad.contentad.proto.AdContentResponseDataAd#ADAPTER")
    public final AdContentResponseDataAd adData;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REPEATED)
    public final List<Integer> renderingStrategy;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String contentPlatform;

    AdContentResponseData(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        // listOrNull returns null for a null or empty list, and otherwise an unmodifiable copy, so
        // later edits to the builder's list do not reach this message.
        contentData = Messages.listOrNull(b.contentData);
        adData = b.adData;
        renderingStrategy = Messages.listOrNull(b.renderingStrategy);
        contentPlatform = b.contentPlatform;
    }

    @Override
    public Builder newBuilder() {
        // Messages.copy matches fields by name, so every public field here needs a builder field
        // of the same name, or newBuilder throws AssertionError.
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<AdContentResponseData, Builder> {
        /**
         * The builder's list starts empty and mutable, so elements can be added before build(). If
         * none are added, the built message has contentData null.
         */
        public List<AdContentResponseDataContent> contentData = Internal.newMutableList();
        public AdContentResponseDataAd adData;
        public List<Integer> renderingStrategy = Internal.newMutableList();
        public String contentPlatform;

        public Builder contentData(List<AdContentResponseDataContent> v) { contentData = v; return this; }
        public Builder adData(AdContentResponseDataAd v) { adData = v; return this; }
        public Builder renderingStrategy(List<Integer> v) { renderingStrategy = v; return this; }
        public Builder contentPlatform(String v) { contentPlatform = v; return this; }

        @Override
        public AdContentResponseData build() {
            return new AdContentResponseData(this);
        }
    }
}
