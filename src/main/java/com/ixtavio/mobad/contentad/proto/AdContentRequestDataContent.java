/*
 * Holds the content channel, platform and page count of a feed request as an immutable Wire
 * message; values go in through the Builder and are copied once into final fields on build.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * The content channel and page of a feed request. Field tags are the numbers in the annotations.
 */
public final class AdContentRequestDataContent extends Message<AdContentRequestDataContent, AdContentRequestDataContent.Builder> {
    public static final ProtoAdapter<AdContentRequestDataContent> ADAPTER = ProtoAdapter.newMessageAdapter(AdContentRequestDataContent.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String channelID;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String contentPlatform;
    /**
     * pages is a plain int, so an unset value and a real 0 both read as 0; a negative INT32 value
     * takes ten bytes on the wire.
     */
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int pages;

    AdContentRequestDataContent(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        channelID = b.channelID;
        contentPlatform = b.contentPlatform;
        pages = b.pages;
    }

    @Override
    public Builder newBuilder() {
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<AdContentRequestDataContent, Builder> {
        public String channelID;
        public String contentPlatform;
        public int pages;

        /**
         * Setters store the value unchecked and return the builder for chaining.
         */
        public Builder channelID(String v) { channelID = v; return this; }
        public Builder contentPlatform(String v) { contentPlatform = v; return this; }
        public Builder pages(int v) { pages = v; return this; }

        @Override
        public AdContentRequestDataContent build() {
            return new AdContentRequestDataContent(this);
        }
    }
}
