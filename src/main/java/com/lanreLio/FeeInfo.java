/*
 * Parses a pay agent's fee XML asset with a pull parser into a map of named params and a list of
 * priced items. Agents then read params with getValue and pick items with getFeeItem by an id and
 * price pair. A parsed FeeInfo is never changed after load returns it.
 */
package com.lanreLio;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pay agent's fee file (an asset):
 * <pre>
 * &lt;feedata&gt;
 *   &lt;param name="AppSecret" value="..."/&gt;
 *   &lt;item id="1" price="600" code="..." desc="..."/&gt;   (price in fen)
 * &lt;/feedata&gt;
 * </pre>
 */
public class FeeInfo {
    private final Map<String, String> mParams = new HashMap<>();
    private final List<FeeItem> mItems = new ArrayList<>();

    public static class FeeItem {
        int id;
        int price;
        String code;
        String desc;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    /** Returns null when the asset is missing or not readable. */
    static FeeInfo load(Context context, String fileName) {
        FeeInfo info = new FeeInfo();
        // Any exception inside the block makes load return null rather than a partial FeeInfo, for
        // example an item whose id or price is absent or not a number, which fails in
        // Integer.parseInt.
        try (InputStream in = context.getAssets().open(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            // Only start tags named param or item are used, at any depth; other tags and text are
            // skipped.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                if ("param".equals(parser.getName())) {
                    // A repeated param name keeps the last value read.
                    info.mParams.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                } else if ("item".equals(parser.getName())) {
                    FeeItem item = new FeeItem();
                    item.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    item.price = Integer.parseInt(parser.getAttributeValue(null, "price"));
                    item.code = parser.getAttributeValue(null, "code");
                    item.desc = parser.getAttributeValue(null, "desc");
                    info.mItems.add(item);
                }
            }
            return info;
        } catch (Exception e) {
            Log.e("FeeInfo", "cannot read " + fileName + ": " + e);
            return null;
        }
    }

    public String getValue(String key) {
        // Null when the key was not in the file.
        return mParams.get(key);
    }

    /** The item with this id and price, or null. */
    public FeeItem getFeeItem(int payId, int price) {
        // Linear scan that returns the first item matching both values, so a request for id 1 at
        // price 800 gets null when the file lists id 1 at 600.
        for (FeeItem item : mItems) {
            if (item.id == payId && item.price == price) return item;
        }
        return null;
    }
}
