/*
 * Holds one feed item: its strings (title, URLs, digest, type, template, id, source), how its
 * target page opens, two repeated string lists, a publish time and a duration. The Builder
 * collects the values and build() passes them to the constructor. There, the two lists become null
 * when empty, while the numeric fields default to 0 when unset. newBuilder() reverses this by
 * copying each non-null field into a new Builder with the same field names.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.util.List;

/**
 * One article or video of the feed. Field tags are the numbers in the annotations.
 */
public final class AdContentResponseDataContent extends Message<AdContentResponseDataContent, AdContentResponseDataContent.Builder> {
    public static final ProtoAdapter<AdContentResponseDataContent> ADAPTER = ProtoAdapter.newMessageAdapter(AdContentResponseDataContent.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String title;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String vedioUrl;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String targetUrl;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String digest;
    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String contentype;
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String template;
    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String contentId;
    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String source;
    /**
     * Null when unset. The enum knows 1 as IN_APP and 2 as SYSTEM_BROWSER, and
     * SurfingType.fromValue returns null for any other number.
     */
    @WireField(tag = 9, adapter = "com.ixtavio.mobad.contentad.proto.SurfingType#ADAPTER")
    public final SurfingType surfingType;
    @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED)
    public final List<String> tag;
    @WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED)
    public final List<String> imageUrls;
    /**
     * publishTime and duration are primitives, so an unset value reads 0 rather than null.
     */
    @WireField(tag = 12, adapter = "com.squareup.wire.ProtoAdapter#INT64")
    public final long publishTime;
    @WireField(tag = 13, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int duration;

    /**
     * Messages.copy looks up each builder field by this class's field name, so renaming a field
     * here without renaming it in Builder makes newBuilder throw AssertionError.
     */
    AdContentResponseDataContent(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        title = b.title;
        vedioUrl = b.vedioUrl;
        targetUrl = b.targetUrl;
        digest = b.digest;
        contentype = b.contentype;
        template = b.template;
        contentId = b.contentId;
        source = b.source;
        surfingType = b.surfingType;
        // An item with no tags or no images gets null here, not an empty list. For example,
        // imageUrls.size() on an item without images throws NullPointerException unless it is
        // checked first.
        tag = Messages.listOrNull(b.tag);
        imageUrls = Messages.listOrNull(b.imageUrls);
        publishTime = b.publishTime;
        duration = b.duration;
    }

    @Override
    public Builder newBuilder() {
        // Null fields are skipped, so a null list leaves the builder's default empty list in
        // place. Non-null lists are copied into new ArrayLists, so editing the builder does not
        // touch this message's unmodifiable lists.
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<AdContentResponseDataContent, Builder> {
        public String title;
        public String vedioUrl;
        public String targetUrl;
        public String digest;
        public String contentype;
        public String template;
        public String contentId;
        public String source;
        public SurfingType surfingType;
        /**
         * These lists start empty and mutable so elements can be appended. Building without any
         * gives null in the message.
         */
        public List<String> tag = Internal.newMutableList();
        public List<String> imageUrls = Internal.newMutableList();
        public long publishTime;
        public int duration;

        public Builder title(String v) { title = v; return this; }
        public Builder vedioUrl(String v) { vedioUrl = v; return this; }
        public Builder targetUrl(String v) { targetUrl = v; return this; }
        public Builder digest(String v) { digest = v; return this; }
        public Builder contentype(String v) { contentype = v; return this; }
        public Builder template(String v) { template = v; return this; }
        public Builder contentId(String v) { contentId = v; return this; }
        public Builder source(String v) { source = v; return this; }
        public Builder surfingType(SurfingType v) { surfingType = v; return this; }
        /**
         * The setter replaces the whole list. Passing null is accepted, and build() then stores
         * null.
         */
        public Builder tag(List<String> v) { tag = v; return this; }
        public Builder imageUrls(List<String> v) { imageUrls = v; return this; }
        public Builder publishTime(long v) { publishTime = v; return this; }
        public Builder duration(int v) { duration = v; return this; }

        @Override
        public AdContentResponseDataContent build() {
            return new AdContentResponseDataContent(this);
        }
    }
}
