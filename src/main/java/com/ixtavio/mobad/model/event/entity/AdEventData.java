package com.ixtavio.mobad.model.event.entity;

import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * A loaded ad handed to a renderer or presenter: the response and the item to show.
 */
public class AdEventData {
    public AdData adData;
    public AdItemData adItemData;
    /** Extra fields reported with the exposure of the rendered ad; may be null. */
    public java.util.Map<String, String> extraInfo;

    public AdEventData(AdData adData, AdItemData adItemData) {
        this.adData = adData;
        this.adItemData = adItemData;
    }
}
