package com.ixtavio.cmn.module.ui.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.assets.AssetUtils;

/**
 * A text button whose background is an asset image, with a second asset while pressed.
 */
public class ImageTextButton extends TextView {
    public ImageTextButton(Context context, String normalAsset, String pressedAsset) {
        super(context);
        StateListDrawable bg = new StateListDrawable();
        // The pressed state must come first, because the empty state set matches every state and
        // the first match wins.
        bg.addState(new int[]{android.R.attr.state_pressed}, AssetUtils.loadDrawable(context, pressedAsset));
        bg.addState(new int[0], AssetUtils.loadDrawable(context, normalAsset));
        setBackground(bg);
        setClickable(true);
    }
}
