/*
 * Holds a material file's URL and md5 string as given, with no check that either is present or
 * well formed.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * A material file. Field tags are the numbers in the annotations.
 */
public final class Mat extends Message<Mat, Mat.Builder> {
    public static final ProtoAdapter<Mat> ADAPTER = ProtoAdapter.newMessageAdapter(Mat.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String url;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String md5;

    /**
     * A field left unset in the builder is null here.
     */
    Mat(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        url = b.url;
        md5 = b.md5;
    }

    @Override
    public Builder newBuilder() {
        // Copies url and md5 into a new Builder by reflection, skipping null ones.
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<Mat, Builder> {
        public String url;
        public String md5;

        public Builder url(String v) { url = v; return this; }
        public Builder md5(String v) { md5 = v; return this; }

        @Override
        public Mat build() {
            return new Mat(this);
        }
    }
}
