/*
 * Holds one tracking event number and its list of URLs, built through the Builder. An empty list
 * is stored as null.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.util.List;

/**
 * Tracking URLs of one event (1 exposure, 2 click, 101-105 play quarters). Field tags are the numbers in the annotations.
 */
public final class Track extends Message<Track, Track.Builder> {
    public static final ProtoAdapter<Track> ADAPTER = ProtoAdapter.newMessageAdapter(Track.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int event;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED)
    public final List<String> urls;

    Track(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        event = b.event;
        // An event with no URLs ends up with urls null, so a loop over them needs a null check
        // first.
        urls = Messages.listOrNull(b.urls);
    }

    @Override
    public Builder newBuilder() {
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<Track, Builder> {
        public int event;
        /**
         * Starts empty and mutable so URLs can be added before build().
         */
        public List<String> urls = Internal.newMutableList();

        public Builder event(int v) { event = v; return this; }
        public Builder urls(List<String> v) { urls = v; return this; }

        @Override
        public Track build() {
            return new Track(this);
        }
    }
}
