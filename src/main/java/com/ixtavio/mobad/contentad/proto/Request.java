/*
 * Top-level request message: a protocol version string, a header and a data message, each stored
 * as given and null when unset. It is built through the Builder and encoded or decoded with
 * ADAPTER. newBuilder() copies the three fields back by name.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * The content feed request. Field tags are the numbers in the annotations.
 */
public final class Request extends Message<Request, Request.Builder> {
    /**
     * ADAPTER turns a built Request into bytes with encode(request) and back with decode(bytes),
     * using the tags 1 to 3 below.
     */
    public static final ProtoAdapter<Request> ADAPTER = ProtoAdapter.newMessageAdapter(Request.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String protocolVersion;
    @WireField(tag = 2, adapter = "com.ixtavio.mobad.contentad.proto.AdContentRequestHeader#ADAPTER")
    public final AdContentRequestHeader header;
    @WireField(tag = 3, adapter = "com.ixtavio.mobad.contentad.proto.AdContentRequestData#ADAPTER")
    public final AdContentRequestData data;

    /**
     * No field is required: build() succeeds even with nothing set.
     */
    Request(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        protocolVersion = b.protocolVersion;
        header = b.header;
        data = b.data;
    }

    @Override
    public Builder newBuilder() {
        // The nested header and data messages are copied by reference, not cloned.
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<Request, Builder> {
        public String protocolVersion;
        public AdContentRequestHeader header;
        public AdContentRequestData data;

        public Builder protocolVersion(String v) { protocolVersion = v; return this; }
        public Builder header(AdContentRequestHeader v) { header = v; return this; }
        public Builder data(AdContentRequestData v) { data = v; return this; }

        @Override
        public Request build() {
            return new Request(this);
        }
    }
}
