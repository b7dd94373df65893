/*
 * Wire protobuf message of the check-update request, holding the repeated config items, the
 * product id, the system condition and a string map of custom parameters. The Builder starts with
 * an empty mutable list and map, so building without setting them gives empty collections. The
 * constructor stores immutable copies, so later changes to a Builder's collections do not reach a
 * built request. newBuilder hands all fields and the unknown fields back for rebuilding.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import java.util.List;
import java.util.Map;
import okio.ByteString;

/**
 * The check-update request: the codes asked about, the product and the device conditions.
 * Field tags: 1 item_list, 2 product_id, 3 system_condition, 4 custom_params.
 */
public final class CheckUpdateConfigRequest extends Message<CheckUpdateConfigRequest, CheckUpdateConfigRequest.Builder> {
    public static final ProtoAdapter<CheckUpdateConfigRequest> ADAPTER = ProtoAdapter.newMessageAdapter(CheckUpdateConfigRequest.class);

    /**
     * Repeated: each CheckUpdateConfigItem is written as its own tag-1 entry, in list order.
     */
    @WireField(tag = 1, adapter = "com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem#ADAPTER", label = WireField.Label.REPEATED)
    public final List<CheckUpdateConfigItem> item_list;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String product_id;
    @WireField(tag = 3, adapter = "com.heytap.nearx.cloudconfig.bean.SystemCondition#ADAPTER")
    public final SystemCondition system_condition;
    /**
     * A string-to-string map field, written entry by entry under tag 4.
     */
    @WireField(tag = 4, keyAdapter = "com.squareup.wire.ProtoAdapter#STRING", adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final Map<String, String> custom_params;

    public CheckUpdateConfigRequest(List<CheckUpdateConfigItem> item_list, String product_id, SystemCondition system_condition, Map<String, String> custom_params, ByteString unknownFields) {
        super(ADAPTER, unknownFields == null ? ByteString.EMPTY : unknownFields);
        // A null list or map is replaced by an empty one before copying, so these fields are never
        // null.
        this.item_list = Internal.immutableCopyOf("item_list", item_list == null ? java.util.Collections.emptyList() : item_list);
        this.product_id = product_id;
        this.system_condition = system_condition;
        this.custom_params = Internal.immutableCopyOf("custom_params", custom_params == null ? java.util.Collections.emptyMap() : custom_params);
    }

    public String getProduct_id() {
        return product_id;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        // The Builder receives the request's immutable list and map; build copies whatever the
        // Builder holds at that time.
        b.item_list = item_list;
        b.product_id = product_id;
        b.system_condition = system_condition;
        b.custom_params = custom_params;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CheckUpdateConfigRequest, Builder> {
        public List<CheckUpdateConfigItem> item_list = Internal.newMutableList();
        public String product_id;
        public SystemCondition system_condition;
        /**
         * Starts empty and mutable, so entries can be put straight into the Builder's map.
         */
        public Map<String, String> custom_params = Internal.newMutableMap();

        public Builder item_list(List<CheckUpdateConfigItem> item_list) {
            this.item_list = item_list;
            return this;
        }

        public Builder product_id(String product_id) {
            this.product_id = product_id;
            return this;
        }

        public Builder system_condition(SystemCondition system_condition) {
            this.system_condition = system_condition;
            return this;
        }

        public Builder custom_params(Map<String, String> custom_params) {
            this.custom_params = custom_params;
            return this;
        }

        @Override
        public CheckUpdateConfigRequest build() {
            return new CheckUpdateConfigRequest(item_list, product_id, system_condition, custom_params, buildUnknownFields());
        }
    }
}
