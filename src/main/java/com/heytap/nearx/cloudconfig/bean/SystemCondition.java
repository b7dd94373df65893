/*
 * Holds the device and app conditions sent to the server as a Wire protobuf message with eleven
 * optional fields under tags 1 to 11. The reflective ADAPTER maps the @WireField fields to and
 * from bytes. Builder is the mutable twin: its public fields and chaining setters gather values
 * before build creates the immutable message. newBuilder goes the other way, copying all eleven
 * fields and the unknown fields so that a rebuilt message encodes the same.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import okio.ByteString;

/**
 * The device and app conditions the server matches configs against.
 * Field tags: 1 region_code, 2 version_code, 3 build_number, 4 channel_id, 5 model, 6 rom_version, 7 android_version_code, 8 os_version, 9 package_name, 10 network_type, 11 sdk_version.
 */
public final class SystemCondition extends Message<SystemCondition, SystemCondition.Builder> {
    /**
     * Built by reflection over the annotated fields and the nested Builder, whose field names must
     * match the message's for building to work.
     */
    public static final ProtoAdapter<SystemCondition> ADAPTER = ProtoAdapter.newMessageAdapter(SystemCondition.class);

    /**
     * Each adapter string names a static ProtoAdapter field, here the built-in STRING; the tag is
     * the number on the wire and must stay fixed for the server to read the field.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String region_code;
    /**
     * Integer fields are boxed so null can mean not set; a null field is left out of the encoding
     * rather than sent as 0.
     */
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer version_code;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String build_number;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String channel_id;
    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String model;
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String rom_version;
    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer android_version_code;
    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String os_version;
    @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String package_name;
    @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String network_type;
    @WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer sdk_version;

    /**
     * Arguments follow tag order 1 to 11, then unknown fields; none of them is checked for null.
     */
    public SystemCondition(String region_code, Integer version_code, String build_number, String channel_id, String model, String rom_version, Integer android_version_code, String os_version, String package_name, String network_type, Integer sdk_version, ByteString unknownFields) {
        // A null unknownFields is replaced by the empty ByteString; otherwise tags this class does
        // not declare, read from the wire, are kept.
        super(ADAPTER, unknownFields == null ? ByteString.EMPTY : unknownFields);
        this.region_code = region_code;
        this.version_code = version_code;
        this.build_number = build_number;
        this.channel_id = channel_id;
        this.model = model;
        this.rom_version = rom_version;
        this.android_version_code = android_version_code;
        this.os_version = os_version;
        this.package_name = package_name;
        this.network_type = network_type;
        this.sdk_version = sdk_version;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.region_code = region_code;
        b.version_code = version_code;
        b.build_number = build_number;
        b.channel_id = channel_id;
        b.model = model;
        b.rom_version = rom_version;
        b.android_version_code = android_version_code;
        b.os_version = os_version;
        b.package_name = package_name;
        b.network_type = network_type;
        b.sdk_version = sdk_version;
        // Keeps unknown tags through a newBuilder then build round trip.
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<SystemCondition, Builder> {
        public String region_code;
        public Integer version_code;
        public String build_number;
        public String channel_id;
        public String model;
        public String rom_version;
        public Integer android_version_code;
        public String os_version;
        public String package_name;
        public String network_type;
        public Integer sdk_version;

        /**
         * Each setter stores its argument, null included, and returns this, so calls chain as new
         * Builder().model(m).sdk_version(1).build().
         */
        public Builder region_code(String region_code) {
            this.region_code = region_code;
            return this;
        }

        public Builder version_code(Integer version_code) {
            this.version_code = version_code;
            return this;
        }

        public Builder build_number(String build_number) {
            this.build_number = build_number;
            return this;
        }

        public Builder channel_id(String channel_id) {
            this.channel_id = channel_id;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder rom_version(String rom_version) {
            this.rom_version = rom_version;
            return this;
        }

        public Builder android_version_code(Integer android_version_code) {
            this.android_version_code = android_version_code;
            return this;
        }

        public Builder os_version(String os_version) {
            this.os_version = os_version;
            return this;
        }

        public Builder package_name(String package_name) {
            this.package_name = package_name;
            return this;
        }

        public Builder network_type(String network_type) {
            this.network_type = network_type;
            return this;
        }

        public Builder sdk_version(Integer sdk_version) {
            this.sdk_version = sdk_version;
            return this;
        }

        @Override
        public SystemCondition build() {
            // Fields never set stay null and are left out of the encoded message;
            // buildUnknownFields supplies the unknown tags collected by the Builder.
            return new SystemCondition(region_code, version_code, build_number, channel_id, model, rom_version, android_version_code, os_version, package_name, network_type, sdk_version, buildUnknownFields());
        }
    }
}
