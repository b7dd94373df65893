package com.ixtavio.mobad.contentad.proto;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Where a target page opens: in the app's own page, or in the system browser.
 */
public enum SurfingType implements WireEnum {
    /**
     * The numbers are the wire values; renumbering breaks decoding.
     */
    IN_APP(1),
    SYSTEM_BROWSER(2);

    public static final ProtoAdapter<SurfingType> ADAPTER = ProtoAdapter.newEnumAdapter(SurfingType.class);

    private final int value;

    SurfingType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static SurfingType fromValue(int value) {
        for (SurfingType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        // Any other number, including 0, gives null.
        return null;
    }
}
