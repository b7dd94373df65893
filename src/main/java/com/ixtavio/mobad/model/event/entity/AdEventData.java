package com.ixtavio.mobad.model.event.entity;

import com.ixtavio.mobad.model.data.AdItemData;

/**
 * A loaded ad handed to a renderer or presenter: the item to show.
 */
public class AdEventData {
    public AdItemData adItemData;
    /** Extra fields reported with the exposure of the rendered ad; may be null. */
    public java.util.Map<String, String> extraInfo;

    /**
     * extraInfo starts null. Set it afterwards when the exposure should carry extra fields.
     */
    public AdEventData(AdItemData adItemData) {
        this.adItemData = adItemData;
    }
}
