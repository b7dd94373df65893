/*
 * Holds a feed reply: a result code, a description string and the reply body. It is built through
 * the Builder, decoded with ADAPTER and copied back into a builder by newBuilder().
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * The feed reply: code 0 content with ads, 1 content only, anything else an error. Field tags are the numbers in the annotations.
 */
public final class Response extends Message<Response, Response.Builder> {
    public static final ProtoAdapter<Response> ADAPTER = ProtoAdapter.newMessageAdapter(Response.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer code;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String desc;
    @WireField(tag = 3, adapter = "com.ixtavio.mobad.contentad.proto.AdContentResponseData#ADAPTER")
    public final AdContentResponseData data;

    Response(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        code = b.code;
        desc = b.desc;
        data = b.data;
    }

    @Override
    public Builder newBuilder() {
        // code, desc and data are copied only when non-null. data is shared by reference.
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<Response, Builder> {
        public Integer code;
        public String desc;
        public AdContentResponseData data;

        public Builder code(Integer v) { code = v; return this; }
        public Builder desc(String v) { desc = v; return this; }
        public Builder data(AdContentResponseData v) { data = v; return this; }

        @Override
        public Response build() {
            return new Response(this);
        }
    }
}
