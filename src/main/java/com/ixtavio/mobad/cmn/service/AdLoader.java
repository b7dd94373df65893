/*
 * Parses a JSON ad response in one synchronous pass and reports the result through the callback on
 * the caller's thread. load reads code, msg and price and hands each entry of ads to parseItem,
 * which builds the image and video path lists with files. Any exception along that path becomes
 * one parse failure.
 */
package com.ixtavio.mobad.cmn.service;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.event.entity.AdEventData;
import com.ixtavio.mobad.model.params.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a prefetched ad response into a loaded ad. The response is JSON:
 * {"code":0,"msg":"","price":120,"ads":[{"rewardScene":1,"materials":[{"creativeType":6,
 * "title":"","desc":"","imgs":["/path"],"videos":["/path"],"interactions":[1,1,1,1,1]}]}]}.
 * The callback is called before load returns: onSuccess(price, first ad), or onFail with
 * {@link #ERROR_PARSE} (no ad data), the response's own non-zero code, or {@link #ERROR_NO_AD}.
 */
public final class AdLoader {
    public static final int ERROR_PARSE = 1001;
    public static final int ERROR_NO_AD = 1002;
    private static final AdLoader INSTANCE = new AdLoader();

    /**
     * onSuccess passes the price in its code parameter; onFail gets a null AdData only on a parse
     * failure.
     */
    public interface Callback {
        void onSuccess(int code, AdEventData data);

        void onFail(int code, String msg, AdData adData);
    }

    public static AdLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String posId, int adType, String response, int templateId, RequestParams params, Callback callback) {
        LogTool.debug("AdLoader", "load posId=" + posId + ",adType=" + adType + ",templateId=" + templateId);
        AdData adData;
        int code;
        String msg;
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 for a missing key, so a response without "code" counts as success and
            // one without "price" has price 0.
            code = json.optInt("code");
            msg = json.optString("msg");
            List<AdItemData> items = new ArrayList<>();
            JSONArray ads = json.optJSONArray("ads");
            for (int i = 0; ads != null && i < ads.length(); i++) {
                // One malformed ad throws out of the loop, so the whole response fails with
                // ERROR_PARSE instead of skipping that ad.
                items.add(parseItem(ads.getJSONObject(i)));
            }
            adData = new AdData(items, json.optInt("price"));
        } catch (Exception e) {
            callback.onFail(ERROR_PARSE, "bad response: " + e.getMessage(), null);
            return;
        }
        // The code is checked before emptiness: {"code":5,"msg":"busy"} gives onFail(5, "busy",
        // adData), while {"code":0,"ads":[]} gives onFail(1002, "no ad", adData).
        if (code != 0) {
            callback.onFail(code, msg, adData);
        } else if (adData.getAdItemList().isEmpty()) {
            callback.onFail(ERROR_NO_AD, "no ad", adData);
        } else {
            callback.onSuccess(adData.getPrice(), new AdEventData(adData.getAdItemList().get(0)));
        }
    }

    /**
     * getJSONArray and getInt throw when "materials" or a material's "creativeType" is missing;
     * title, desc and the path lists fall back to empty.
     */
    private static AdItemData parseItem(JSONObject ad) throws Exception {
        List<MaterialData> materials = new ArrayList<>();
        JSONArray array = ad.getJSONArray("materials");
        for (int i = 0; i < array.length(); i++) {
            JSONObject m = array.getJSONObject(i);
            MaterialData material = new MaterialData(m.getInt("creativeType"), m.optString("title"), m.optString("desc"),
                    files(m.optJSONArray("imgs")), files(m.optJSONArray("videos")));
            JSONArray in = m.optJSONArray("interactions");
            // optInt gives 0 past the end of the array, so "interactions":[1,1] sets the five
            // values to 1, 1, 0, 0, 0.
            if (in != null) material.setInteractions(in.optInt(0), in.optInt(1), in.optInt(2), in.optInt(3), in.optInt(4));
            materials.add(material);
        }
        // load reports an empty materials array as the parse failure "bad response: ad without
        // material".
        if (materials.isEmpty()) throw new IllegalArgumentException("ad without material");
        AdItemData item = new AdItemData(materials);
        item.setRewardScene(ad.optInt("rewardScene"));
        return item;
    }

    private static List<MaterialFileData> files(JSONArray paths) {
        List<MaterialFileData> files = new ArrayList<>();
        for (int i = 0; paths != null && i < paths.length(); i++) {
            files.add(new MaterialFileData(paths.optString(i)));
        }
        return files;
    }
}
