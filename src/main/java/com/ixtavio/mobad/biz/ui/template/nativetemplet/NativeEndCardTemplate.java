package com.ixtavio.mobad.biz.ui.template.nativetemplet;

import android.content.Context;
import com.ixtavio.mobad.biz.ui.model.Size;
import com.ixtavio.mobad.biz.ui.widget.nativetemplet.NativeTempletWidget;

import com.ixtavio.mobad.biz.ui.template.TemplateBase;

/**
 * Native template of creative type 8: the end card at the given size.
 */
public final class NativeEndCardTemplate extends TemplateBase {
    public NativeEndCardTemplate(Context context, Size size, NativeTempletWidget widget) {
        // A non-null size means no close button; the end card keeps its 64 dp media height even
        // when sized.
        super(context, widget, 8, size);
    }
}
