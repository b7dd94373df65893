package com.ixtavio.mobad.biz.ui.widget;

/**
 * @Description：控件基类
 */
public abstract class WidgetBase {
}
