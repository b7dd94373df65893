/*
 * Static view helpers: bitmap decoding that turns failures into null, a background setter chosen
 * by API level, a recursive search of a view tree, and a check of whether a click region is
 * enabled by an ad's first material.
 */
package com.ixtavio.mobad.biz.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;

public final class ViewUtils {

    /**
     * 解析bitmap
     */
    public static Bitmap decodeBitmap(String bitPath, int width, int height) {
        Bitmap bitmap = null;
        // A null or empty path returns null without decoding; a decode that throws is logged as a
        // warning and also yields null.
        if (!com.ixtavio.cmn.an.str.StringTool.isNullOrEmpty(bitPath)) {
            try {
                bitmap = com.ixtavio.cmn.an.io.image.BitmapTool.decodeBitmap(bitPath, width, height);
            } catch (Throwable e) {
                LogTool.warn("Utils", "", e);
            }
            return bitmap;
        }
        return null;
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null && drawable != null) {
            // setBackground exists from API 16; older versions use setBackgroundDrawable. A null
            // view or drawable makes the call a no-op.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }

    }

    /**
     * 判断child是否在parent的视图树中
     */
    public static boolean hasChildView(View parent, View child) {
        if (parent == null || child == null) {
            return false;
        }
        ViewGroup group = null;
        // A parent that is not a ViewGroup has no children, so the result is false; a parent equal
        // to child also yields false.
        if (parent instanceof ViewGroup) {
            group = (ViewGroup) parent;
        }
        if (null != group) {
            if (group.indexOfChild(child) >= 0) {
                return true;
            }

            // Direct children were checked above; this loop descends into child groups. For
            // example, parent P holding group G holding C: P.indexOfChild(C) is -1, the recursion
            // into G finds C and returns true. Scanning stops at the first null child.
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = group.getChildAt(i);
                if (view == null) {
                    break;
                }
                if (view instanceof ViewGroup) {
                    if (hasChildView(group.getChildAt(i), child)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isValidClickWithInteraction(AdItemData data, ClickRegion region) {
        boolean result = false;
        if (data != null) {
            // Only the first material is consulted; the list must hold at least one entry, and
            // region must be non-null, or the call throws.
            MaterialData materialData = data.getMaterialDataList().get(0);
            if (materialData != null) {
                // A region counts as valid when the matching interaction value is non-zero;
                // unlisted regions give false.
                switch (region) {
                    case Video:
                        if (materialData.getVideoInteraction() != 0) {
                            result = true;
                        }
                        break;
                    case ClickBt:
                        if (materialData.getClickBtInteraction() != 0) {
                            result = true;
                        }
                        break;
                    case NonClickBt:
                        if (materialData.getNonClickBtInteraction() != 0) {
                            result = true;
                        }
                        break;
                    case FloatLayerClickBt:
                        if (materialData.getFloatLayerClickBtInteraction() != 0) {
                            result = true;
                        }
                        break;
                    case FloatLayerNonClickBt:
                        if (materialData.getFloatLayerNonClickBtInteraction() != 0) {
                            result = true;
                        }
                        break;
                    default:
                        result = false;
                }
            }
        }
        LogTool.debug("Utils", "isValidClickWithInteraction result =" + result);
        return result;
    }
}
