/*
 * Holds two strings, an origin and a secret, set through the Builder and copied back by
 * newBuilder(). Neither value is checked, and an unset one stays null.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * The origin and secret an instant app is opened with. Field tags are the numbers in the annotations.
 */
public final class InstantId extends Message<InstantId, InstantId.Builder> {
    public static final ProtoAdapter<InstantId> ADAPTER = ProtoAdapter.newMessageAdapter(InstantId.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String origin;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String secret;

    /**
     * Both strings are taken as given: no trimming, no format check and no default.
     */
    InstantId(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        origin = b.origin;
        secret = b.secret;
    }

    @Override
    public Builder newBuilder() {
        // Each field is copied only when it is non-null, so an unset field also stays null in the
        // new builder.
        return Messages.copy(this, new Builder());
    }

    /**
     * Field names must match the message's fields, because Messages.copy finds them by name.
     */
    public static final class Builder extends Message.Builder<InstantId, Builder> {
        public String origin;
        public String secret;

        public Builder origin(String v) { origin = v; return this; }
        public Builder secret(String v) { secret = v; return this; }

        @Override
        public InstantId build() {
            return new InstantId(this);
        }
    }
}
