package com.ixtavio.mobad.biz.ui.template.nativetemplet;

import android.content.Context;
import com.ixtavio.mobad.biz.ui.model.Size;
import com.ixtavio.mobad.biz.ui.widget.nativetemplet.NativeTempletWidget;

import com.ixtavio.mobad.biz.ui.template.TemplateBase;

/**
 * Native template of creative type 6: a landscape video at the given size.
 */
public final class NativeVideoTemplate extends TemplateBase {
    public NativeVideoTemplate(Context context, Size size, NativeTempletWidget widget) {
        // With both sides of size above 0, the video fills the height the text leaves; otherwise
        // it is 180 dp high.
        super(context, widget, 6, size);
    }
}
