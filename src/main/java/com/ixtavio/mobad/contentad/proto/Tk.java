/*
 * Holds two token strings, tkCon and tkRef, exactly as set in the Builder. Either is null when
 * unset.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * Market download tokens. Field tags are the numbers in the annotations.
 */
public final class Tk extends Message<Tk, Tk.Builder> {
    public static final ProtoAdapter<Tk> ADAPTER = ProtoAdapter.newMessageAdapter(Tk.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String tkCon;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String tkRef;

    /**
     * Neither token is checked for presence or content.
     */
    Tk(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        tkCon = b.tkCon;
        tkRef = b.tkRef;
    }

    @Override
    public Builder newBuilder() {
        // Copies both tokens into a new Builder, skipping null ones.
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<Tk, Builder> {
        public String tkCon;
        public String tkRef;

        public Builder tkCon(String v) { tkCon = v; return this; }
        public Builder tkRef(String v) { tkRef = v; return this; }

        @Override
        public Tk build() {
            return new Tk(this);
        }
    }
}
