/*
 * Carries the app, paging and ad-slot part of a feed request as an immutable Wire message built
 * through its Builder; ADAPTER turns it into bytes by the annotated field tags. Two fields hold
 * nested messages for the slot and the content section, each encoded with that class's own
 * adapter.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * The app, paging and slot data of a feed request. Field tags are the numbers in the annotations.
 */
public final class AdContentRequestData extends Message<AdContentRequestData, AdContentRequestData.Builder> {
    public static final ProtoAdapter<AdContentRequestData> ADAPTER = ProtoAdapter.newMessageAdapter(AdContentRequestData.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String appID;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String pkgName;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String versionCode;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String versionName;
    /**
     * Plain long and int fields cannot be null: an unset wheelBrush or downPullTimes reads as 0,
     * the same as a real zero.
     */
    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT64")
    public final long wheelBrush;
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int downPullTimes;
    /**
     * A nested message is written length-delimited; its key for tag 7 is (7 << 3) | 2 = 58.
     */
    @WireField(tag = 7, adapter = "com.ixtavio.mobad.contentad.proto.AdContentRequestDataAd#ADAPTER")
    public final AdContentRequestDataAd adData;
    @WireField(tag = 8, adapter = "com.ixtavio.mobad.contentad.proto.AdContentRequestDataContent#ADAPTER")
    public final AdContentRequestDataContent conData;

    /**
     * Copies each builder value as is; nested messages are shared by reference, not copied.
     */
    AdContentRequestData(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        appID = b.appID;
        pkgName = b.pkgName;
        versionCode = b.versionCode;
        versionName = b.versionName;
        wheelBrush = b.wheelBrush;
        downPullTimes = b.downPullTimes;
        adData = b.adData;
        conData = b.conData;
    }

    @Override
    public Builder newBuilder() {
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<AdContentRequestData, Builder> {
        public String appID;
        public String pkgName;
        public String versionCode;
        public String versionName;
        /**
         * Builder primitives start at 0 and object fields at null until their setters run.
         */
        public long wheelBrush;
        public int downPullTimes;
        public AdContentRequestDataAd adData;
        public AdContentRequestDataContent conData;

        /**
         * Setters return the builder so a whole request can be assembled in one chain.
         */
        public Builder appID(String v) { appID = v; return this; }
        public Builder pkgName(String v) { pkgName = v; return this; }
        public Builder versionCode(String v) { versionCode = v; return this; }
        public Builder versionName(String v) { versionName = v; return this; }
        public Builder wheelBrush(long v) { wheelBrush = v; return this; }
        public Builder downPullTimes(int v) { downPullTimes = v; return this; }
        public Builder adData(AdContentRequestDataAd v) { adData = v; return this; }
        public Builder conData(AdContentRequestDataContent v) { conData = v; return this; }

        @Override
        public AdContentRequestData build() {
            return new AdContentRequestData(this);
        }
    }
}
