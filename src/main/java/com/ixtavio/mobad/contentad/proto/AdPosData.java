/*
 * Wraps the repeated Ad messages of one ad slot. An empty or absent list is stored as null, and
 * newBuilder() copies the list back into a mutable builder list.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.util.List;

/**
 * The ads of one slot. Field tags are the numbers in the annotations.
 */
public final class AdPosData extends Message<AdPosData, AdPosData.Builder> {
    public static final ProtoAdapter<AdPosData> ADAPTER = ProtoAdapter.newMessageAdapter(AdPosData.class);

    @WireField(tag = 1, adapter = "com.ixtavio.mobad.contentad.proto.Ad#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Ad> ads;

    AdPosData(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        // For example, a builder holding [a, b] yields an unmodifiable two-element list, and a
        // builder with no ads yields null.
        ads = Messages.listOrNull(b.ads);
    }

    @Override
    public Builder newBuilder() {
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<AdPosData, Builder> {
        /**
         * Starts empty and mutable. Replacing it through ads(null) also ends in null after
         * build().
         */
        public List<Ad> ads = Internal.newMutableList();

        public Builder ads(List<Ad> v) { ads = v; return this; }

        @Override
        public AdPosData build() {
            return new AdPosData(this);
        }
    }
}
