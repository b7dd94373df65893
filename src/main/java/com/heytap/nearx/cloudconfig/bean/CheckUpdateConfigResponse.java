/*
 * Wire protobuf message of the check-update reply, carrying an error code and message, the update
 * items and the product's max version. The scalar fields stay null when the reply omits them.
 * item_list is never null, because the constructor replaces null with an empty list before its
 * immutable copy. newBuilder and the Builder round-trip every field plus the unknown fields.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import java.util.List;
import okio.ByteString;

/**
 * The check-update reply: a status code, the items to act on and the product max version.
 * Field tags: 1 error_code, 2 item_list, 3 product_max_version, 4 error_msg.
 */
public final class CheckUpdateConfigResponse extends Message<CheckUpdateConfigResponse, CheckUpdateConfigResponse.Builder> {
    public static final ProtoAdapter<CheckUpdateConfigResponse> ADAPTER = ProtoAdapter.newMessageAdapter(CheckUpdateConfigResponse.class);

    /**
     * Integer, not int, so an absent code stays null and getError_code can return null.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer error_code;
    /**
     * Repeated items, each decoded by UpdateConfigItem's adapter, kept in wire order.
     */
    @WireField(tag = 2, adapter = "com.heytap.nearx.cloudconfig.bean.UpdateConfigItem#ADAPTER", label = WireField.Label.REPEATED)
    public final List<UpdateConfigItem> item_list;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer product_max_version;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String error_msg;

    public CheckUpdateConfigResponse(Integer error_code, List<UpdateConfigItem> item_list, Integer product_max_version, String error_msg, ByteString unknownFields) {
        super(ADAPTER, unknownFields == null ? ByteString.EMPTY : unknownFields);
        this.error_code = error_code;
        // A reply with no items gives an empty list, so callers can iterate it without a null
        // check.
        this.item_list = Internal.immutableCopyOf("item_list", item_list == null ? java.util.Collections.emptyList() : item_list);
        this.product_max_version = product_max_version;
        this.error_msg = error_msg;
    }

    public Integer getError_code() {
        return error_code;
    }

    public List<UpdateConfigItem> getItem_list() {
        return item_list;
    }

    public Integer getProduct_max_version() {
        return product_max_version;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.error_code = error_code;
        b.item_list = item_list;
        b.product_max_version = product_max_version;
        b.error_msg = error_msg;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CheckUpdateConfigResponse, Builder> {
        public Integer error_code;
        /**
         * Starts empty, so a reply built without items has an empty item list.
         */
        public List<UpdateConfigItem> item_list = Internal.newMutableList();
        public Integer product_max_version;
        public String error_msg;

        public Builder error_code(Integer error_code) {
            this.error_code = error_code;
            return this;
        }

        public Builder item_list(List<UpdateConfigItem> item_list) {
            this.item_list = item_list;
            return this;
        }

        public Builder product_max_version(Integer product_max_version) {
            this.product_max_version = product_max_version;
            return this;
        }

        public Builder error_msg(String error_msg) {
            this.error_msg = error_msg;
            return this;
        }

        @Override
        public CheckUpdateConfigResponse build() {
            return new CheckUpdateConfigResponse(error_code, item_list, product_max_version, error_msg, buildUnknownFields());
        }
    }
}
