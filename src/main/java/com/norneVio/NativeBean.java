/*
 * Plain holder for one loaded native ad: each field is set and read on its own, with no checks, so
 * any of them stays null until its setter is called.
 */
package com.norneVio;

import android.graphics.Bitmap;

/** A loaded self-rendered native ad: its texts, pictures and the network's own data. */
public class NativeBean {
    private String tittle;
    private String desc;
    private Bitmap icon;
    private Bitmap img;
    /**
     * Typed as Object so any network's ad object fits; a reader must cast it back to the type that
     * was stored.
     */
    private Object data;

    public String getTittle() { return tittle; }
    public void setTittle(String tittle) { this.tittle = tittle; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public Bitmap getIcon() { return icon; }
    public void setIcon(Bitmap icon) { this.icon = icon; }
    public Bitmap getImg() { return img; }
    public void setImg(Bitmap img) { this.img = img; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
