/*
 * Holds the ad block of a feed reply: one AdPosData and a validity period in seconds, set through
 * the Builder and copied back by newBuilder().
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * The ads of a reply and how long they stay valid. Field tags are the numbers in the annotations.
 */
public final class AdContentResponseDataAd extends Message<AdContentResponseDataAd, AdContentResponseDataAd.Builder> {
    public static final ProtoAdapter<AdContentResponseDataAd> ADAPTER = ProtoAdapter.newMessageAdapter(AdContentResponseDataAd.class);

    @WireField(tag = 1, adapter = "com.ixtavio.mobad.contentad.proto.AdPosData#ADAPTER")
    public final AdPosData adPosData;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64")
    public final long expireSeconds;

    AdContentResponseDataAd(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        adPosData = b.adPosData;
        expireSeconds = b.expireSeconds;
    }

    @Override
    public Builder newBuilder() {
        // The long field boxes to a non-null value, so it is always copied; adPosData is copied
        // only when it is non-null.
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<AdContentResponseDataAd, Builder> {
        public AdPosData adPosData;
        public long expireSeconds;

        public Builder adPosData(AdPosData v) { adPosData = v; return this; }
        public Builder expireSeconds(long v) { expireSeconds = v; return this; }

        @Override
        public AdContentResponseDataAd build() {
            return new AdContentResponseDataAd(this);
        }
    }
}
