/*
 * Holds the ad slot of a feed request, its position id and size, as two string fields in an
 * immutable Wire message assembled with its Builder.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * The ad slot of a feed request. Field tags are the numbers in the annotations.
 */
public final class AdContentRequestDataAd extends Message<AdContentRequestDataAd, AdContentRequestDataAd.Builder> {
    public static final ProtoAdapter<AdContentRequestDataAd> ADAPTER = ProtoAdapter.newMessageAdapter(AdContentRequestDataAd.class);

    /**
     * Both fields are strings on the wire, so posSize travels as text and stays null when unset.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String posId;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String posSize;

    AdContentRequestDataAd(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        posId = b.posId;
        posSize = b.posSize;
    }

    @Override
    public Builder newBuilder() {
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<AdContentRequestDataAd, Builder> {
        public String posId;
        public String posSize;

        public Builder posId(String v) { posId = v; return this; }
        public Builder posSize(String v) { posSize = v; return this; }

        /**
         * Builds without checks; unset fields remain null in the message.
         */
        @Override
        public AdContentRequestDataAd build() {
            return new AdContentRequestDataAd(this);
        }
    }
}
