/*
 * Collects device, network, locale, screen and client version facts for a feed request into one
 * immutable Wire message of thirty fields. Values are set on the Builder, in as many steps as
 * needed, and build copies them all at once into final fields; ADAPTER then encodes them by tag.
 * Adding a field means touching four places that must agree: the annotated final field, the
 * Builder field of the same name, its setter and the constructor line.
 */
package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;

/**
 * Device and client facts sent with every feed request. Field tags are the numbers in the annotations.
 */
public final class AdContentRequestHeader extends Message<AdContentRequestHeader, AdContentRequestHeader.Builder> {
    /**
     * The adapter is built by reflection from the annotations, so the tag numbers here decide
     * which field a reader fills; changing one moves that value to a different field on the
     * reading side.
     */
    public static final ProtoAdapter<AdContentRequestHeader> ADAPTER = ProtoAdapter.newMessageAdapter(AdContentRequestHeader.class);

    /**
     * Tags 1 to 15 get a one-byte key, for example (1 << 3) | 2 = 10 for requestId.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String requestId;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String imei;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String ouId;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String duId;
    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String guId;
    /**
     * A plain int: without a setter call it is 0, which cannot be told apart from a status
     * actually set to 0.
     */
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int ouidStatus;
    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String anId;
    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String mac;
    @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String androidVersion;
    @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String osVersion;
    @WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String romVersion;
    @WireField(tag = 12, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String manu;
    @WireField(tag = 13, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String model;
    @WireField(tag = 14, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String net;
    @WireField(tag = 15, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String carrier;
    /**
     * The INT32 fields are varints: small positive values take one byte, while a negative value
     * such as -1 takes ten.
     */
    @WireField(tag = 16, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int appStoreVc;
    @WireField(tag = 17, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String appStoreVn;
    @WireField(tag = 18, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int instantAppVc;
    @WireField(tag = 19, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int instantGameVc;
    /**
     * lon and lat are strings, so coordinates travel as text in whatever form the caller writes
     * them, and stay null when never set.
     */
    @WireField(tag = 20, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String lon;
    @WireField(tag = 21, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String lat;
    @WireField(tag = 22, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String language;
    /**
     * Height is tag 23 and width tag 24; both are plain ints, so passing them in the wrong order
     * goes unnoticed here.
     */
    @WireField(tag = 23, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int screenH;
    @WireField(tag = 24, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int screenW;
    @WireField(tag = 25, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int screenOri;
    @WireField(tag = 26, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String ua;
    @WireField(tag = 27, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String region;
    /**
     * timeStamp is INT64; its key is (28 << 3) | 0 = 224, which needs two bytes because it exceeds
     * 127.
     */
    @WireField(tag = 28, adapter = "com.squareup.wire.ProtoAdapter#INT64")
    public final long timeStamp;
    @WireField(tag = 29, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final int sdkVc;
    /**
     * The last tag, 30, is a string with key (30 << 3) | 2 = 242.
     */
    @WireField(tag = 30, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String sdkVn;

    /**
     * Copies every builder value in declaration order; nothing is validated or defaulted here, so
     * nulls and zeros pass straight into the message.
     */
    AdContentRequestHeader(Builder b) {
        super(ADAPTER, b.buildUnknownFields());
        requestId = b.requestId;
        imei = b.imei;
        ouId = b.ouId;
        duId = b.duId;
        guId = b.guId;
        ouidStatus = b.ouidStatus;
        anId = b.anId;
        mac = b.mac;
        androidVersion = b.androidVersion;
        osVersion = b.osVersion;
        romVersion = b.romVersion;
        manu = b.manu;
        model = b.model;
        net = b.net;
        carrier = b.carrier;
        appStoreVc = b.appStoreVc;
        appStoreVn = b.appStoreVn;
        instantAppVc = b.instantAppVc;
        instantGameVc = b.instantGameVc;
        lon = b.lon;
        lat = b.lat;
        language = b.language;
        screenH = b.screenH;
        screenW = b.screenW;
        screenOri = b.screenOri;
        ua = b.ua;
        region = b.region;
        timeStamp = b.timeStamp;
        sdkVc = b.sdkVc;
        sdkVn = b.sdkVn;
    }

    /**
     * Returns a Builder filled from this header, so one header can serve as the base for another
     * with only the changed fields set.
     */
    @Override
    public Builder newBuilder() {
        return Messages.copy(this, new Builder());
    }

    public static final class Builder extends Message.Builder<AdContentRequestHeader, Builder> {
        public String requestId;
        public String imei;
        public String ouId;
        public String duId;
        public String guId;
        /**
         * Builder primitives start at 0 and strings at null until their setters run.
         */
        public int ouidStatus;
        public String anId;
        public String mac;
        public String androidVersion;
        public String osVersion;
        public String romVersion;
        public String manu;
        public String model;
        public String net;
        public String carrier;
        public int appStoreVc;
        public String appStoreVn;
        public int instantAppVc;
        public int instantGameVc;
        public String lon;
        public String lat;
        public String language;
        public int screenH;
        public int screenW;
        public int screenOri;
        public String ua;
        public String region;
        public long timeStamp;
        public int sdkVc;
        public String sdkVn;

        /**
         * Each setter stores its value and returns the builder for chaining; none checks its
         * argument.
         */
        public Builder requestId(String v) { requestId = v; return this; }
        public Builder imei(String v) { imei = v; return this; }
        public Builder ouId(String v) { ouId = v; return this; }
        public Builder duId(String v) { duId = v; return this; }
        public Builder guId(String v) { guId = v; return this; }
        public Builder ouidStatus(int v) { ouidStatus = v; return this; }
        public Builder anId(String v) { anId = v; return this; }
        public Builder mac(String v) { mac = v; return this; }
        public Builder androidVersion(String v) { androidVersion = v; return this; }
        public Builder osVersion(String v) { osVersion = v; return this; }
        public Builder romVersion(String v) { romVersion = v; return this; }
        public Builder manu(String v) { manu = v; return this; }
        public Builder model(String v) { model = v; return this; }
        public Builder net(String v) { net = v; return this; }
        public Builder carrier(String v) { carrier = v; return this; }
        public Builder appStoreVc(int v) { appStoreVc = v; return this; }
        public Builder appStoreVn(String v) { appStoreVn = v; return this; }
        public Builder instantAppVc(int v) { instantAppVc = v; return this; }
        public Builder instantGameVc(int v) { instantGameVc = v; return this; }
        public Builder lon(String v) { lon = v; return this; }
        public Builder lat(String v) { lat = v; return this; }
        public Builder language(String v) { language = v; return this; }
        public Builder screenH(int v) { screenH = v; return this; }
        public Builder screenW(int v) { screenW = v; return this; }
        public Builder screenOri(int v) { screenOri = v; return this; }
        public Builder ua(String v) { ua = v; return this; }
        public Builder region(String v) { region = v; return this; }
        public Builder timeStamp(long v) { timeStamp = v; return this; }
        public Builder sdkVc(int v) { sdkVc = v; return this; }
        public Builder sdkVn(String v) { sdkVn = v; return this; }

        /**
         * Each call makes a new message from the builder's current values, so the same builder can
         * be built more than once.
         */
        @Override
        public AdContentRequestHeader build() {
            return new AdContentRequestHeader(this);
        }
    }
}
