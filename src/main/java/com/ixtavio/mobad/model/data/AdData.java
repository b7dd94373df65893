package com.ixtavio.mobad.model.data;

import java.util.List;

/**
 * One ad response: its items and the price it was bid at.
 */
public class AdData {
    private final List<AdItemData> adItemList;
    private final int price;

    public AdData(List<AdItemData> adItemList, int price) {
        // The list is stored as given, not copied; it may be null.
        this.adItemList = adItemList;
        this.price = price;
    }

    public List<AdItemData> getAdItemList() {
        return adItemList;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "AdData{price=" + price + ", adItemList=" + adItemList + "}";
    }
}
