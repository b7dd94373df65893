package com.ixtavio.mobad.biz.ui.template.nativetemplet;

import android.content.Context;
import com.ixtavio.mobad.biz.ui.model.Size;
import com.ixtavio.mobad.biz.ui.widget.nativetemplet.NativeTempletWidget;

import com.ixtavio.mobad.biz.ui.template.TemplateBase;

/**
 * Native template of creative type 7: a portrait video at the given size.
 */
public final class NativeVerticalVideoTemplate extends TemplateBase {
    public NativeVerticalVideoTemplate(Context context, Size size, NativeTempletWidget widget) {
        // With both sides of size above 0, the video fills the height the text leaves; otherwise
        // it is 320 dp high.
        super(context, widget, 7, size);
    }
}
