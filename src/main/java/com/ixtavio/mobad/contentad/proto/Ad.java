/*
 * Holds one feed ad as an immutable Wire message. A Builder collects the values, build hands it to
 * the constructor, which copies each value once into a final field, and newBuilder goes the other
 * way for edits. ADAPTER encodes and decodes the message by reading the WireField annotations, so
 * a field's tag, not its position or name, identifies it on the wire. Most fields are strings;
 * autoPlay is a boolean, mats and tracks are repeated, and tags 19 to 23 hold single values
 * through other adapters.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.util.List;

/**
 * One ad of the feed. Field tags are the numbers in the annotations.
 */
public final class Ad extends Message<Ad, Ad.Builder> {
    /**
     * newMessageAdapter reads the annotated fields and the Builder fields of the same names by
     * reflection, so each field and its builder field must keep matching names.
     */
    public static final ProtoAdapter<Ad> ADAPTER = ProtoAdapter.newMessageAdapter(Ad.class);

    /**
     * Tags 1 to 15 fit in a one-byte field key; for tag 15, a string, the key is (15 << 3) | 2 =
     * 122.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String id;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String meterialId;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String styleCode;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String typeCode;
    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String title;
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String subTitle;
    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String btnText;
    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String pkg;
    @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String videoUrl;
    @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String dplUrl;
    @WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String downloadStyle;
    @WireField(tag = 12, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String downloadUrl;
    @WireField(tag = 13, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String traceId;
    @WireField(tag = 14, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String channel;
    @WireField(tag = 15, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String targetUrl;
    /**
     * From tag 16 the key needs two bytes: tag 16, a string, gives (16 << 3) | 2 = 130, above the
     * one-byte limit of 127.
     */
    @WireField(tag = 16, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String instantUrl;
    /**
     * A Boolean rather than boolean, so an unset value stays null and callers must check it before
     * unboxing.
     */
    @WireField(tag = 17, adapter = "com.squareup.wire.ProtoAdapter#BOOL")
    public final Boolean autoPlay;
    /**
     * REPEATED means each element is written as its own entry under tag 18, in list order.
     */
    @WireField(tag = 18, adapter = "com.ixtavio.mobad.contentad.proto.Mat#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Mat> mats;
    @WireField(tag = 19, adapter = "com.ixtavio.mobad.contentad.proto.Mat#ADAPTER")
    public final Mat iconFile;
    @WireField(tag = 20, adapter = "com.ixtavio.mobad.contentad.proto.Mat#ADAPTER")
    public final Mat logoFile;
    @WireField(tag = 21, adapter = "com.ixtavio.mobad.contentad.proto.Tk#ADAPTER")
    public final Tk tk;
    @WireField(tag = 22, adapter = "com.ixtavio.mobad.contentad.proto.InstantId#ADAPTER")
    public final InstantId instantId;
    @WireField(tag = 23, adapter = "com.ixtavio.mobad.contentad.proto.SurfingType#ADAPTER")
    public final SurfingType surfingType;
    @WireField(tag = 24, adapter = "com.ixtavio.mobad.contentad.proto.Track#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Track> tracks;

    /**
     * Takes every value from the builder as it stands; unknown tags kept by the builder travel
     * with the message through buildUnknownFields.
     */
    Ad(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        id = b.id;
        meterialId = b.meterialId;
        styleCode = b.styleCode;
        typeCode = b.typeCode;
        title = b.title;
        subTitle = b.subTitle;
        btnText = b.btnText;
        pkg = b.pkg;
        videoUrl = b.videoUrl;
        dplUrl = b.dplUrl;
        downloadStyle = b.downloadStyle;
        downloadUrl = b.downloadUrl;
        traceId = b.traceId;
        channel = b.channel;
        targetUrl = b.targetUrl;
        instantUrl = b.instantUrl;
        autoPlay = b.autoPlay;
        // Unlike every other field, the two lists go through Messages.listOrNull instead of being
        // assigned directly.
        mats = Messages.listOrNull(b.mats);
        iconFile = b.iconFile;
        logoFile = b.logoFile;
        tk = b.tk;
        instantId = b.instantId;
        surfingType = b.surfingType;
        tracks = Messages.listOrNull(b.tracks);
    }

    /**
     * The message itself cannot change, since every field is final; edits go to this copy and then
     * to a new build.
     */
    @Override
    public Builder newBuilder() {
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<Ad, Builder> {
        public String id;
        public String meterialId;
        public String styleCode;
        public String typeCode;
        public String title;
        public String subTitle;
        public String btnText;
        public String pkg;
        public String videoUrl;
        public String dplUrl;
        public String downloadStyle;
        public String downloadUrl;
        public String traceId;
        public String channel;
        public String targetUrl;
        public String instantUrl;
        public Boolean autoPlay;
        /**
         * Lists start as empty mutable lists, so callers can add to them without setting them
         * first; mats(...) and tracks(...) replace the list reference itself.
         */
        public List<Mat> mats = Internal.newMutableList();
        public Mat iconFile;
        public Mat logoFile;
        public Tk tk;
        public InstantId instantId;
        public SurfingType surfingType;
        public List<Track> tracks = Internal.newMutableList();

        /**
         * Each setter returns the builder so calls chain, as in new
         * Ad.Builder().id(...).title(...).build().
         */
        public Builder id(String v) { id = v; return this; }
        public Builder meterialId(String v) { meterialId = v; return this; }
        public Builder styleCode(String v) { styleCode = v; return this; }
        public Builder typeCode(String v) { typeCode = v; return this; }
        public Builder title(String v) { title = v; return this; }
        public Builder subTitle(String v) { subTitle = v; return this; }
        public Builder btnText(String v) { btnText = v; return this; }
        public Builder pkg(String v) { pkg = v; return this; }
        public Builder videoUrl(String v) { videoUrl = v; return this; }
        public Builder dplUrl(String v) { dplUrl = v; return this; }
        public Builder downloadStyle(String v) { downloadStyle = v; return this; }
        public Builder downloadUrl(String v) { downloadUrl = v; return this; }
        public Builder traceId(String v) { traceId = v; return this; }
        public Builder channel(String v) { channel = v; return this; }
        public Builder targetUrl(String v) { targetUrl = v; return this; }
        public Builder instantUrl(String v) { instantUrl = v; return this; }
        public Builder autoPlay(Boolean v) { autoPlay = v; return this; }
        public Builder mats(List<Mat> v) { mats = v; return this; }
        public Builder iconFile(Mat v) { iconFile = v; return this; }
        public Builder logoFile(Mat v) { logoFile = v; return this; }
        public Builder tk(Tk v) { tk = v; return this; }
        public Builder instantId(InstantId v) { instantId = v; return this; }
        public Builder surfingType(SurfingType v) { surfingType = v; return this; }
        public Builder tracks(List<Track> v) { tracks = v; return this; }

        /**
         * No field is checked here; every unset field other than the two lists stays null in the
         * built Ad.
         */
        @Override
        public Ad build() {
            return new Ad(this);
        }
    }
}
