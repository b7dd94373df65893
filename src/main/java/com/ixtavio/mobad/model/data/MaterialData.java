/*
 * Holds the creative of one ad item. The type, title, description, image list and video list are
 * fixed at construction, while the icon list and five interaction flags can be set later. None of
 * the three list getters returns null, because the constructor and setIconFileList replace null
 * with an empty list. No value is checked against the creative types the class comment lists.
 */
package com.ixtavio.mobad.model.data;

import java.util.Collections;
import java.util.List;

/**
 * The creative of an ad item. Creative types: 2 image, 3 group image, 6 video, 7 vertical video,
 * 8 end card. An interaction value of 0 disables clicks on that region.
 */
public class MaterialData {
    private final int creativeType;
    private final String title;
    private final String desc;
    private final List<MaterialFileData> imgFileList;
    private final List<MaterialFileData> videoFileList;
    /**
     * Starts as an empty list, so getIconFileList is non-null even when setIconFileList is never
     * called.
     */
    private List<MaterialFileData> iconFileList = Collections.emptyList();
    /**
     * Each region defaults to 1, so all five accept clicks until setInteractions changes them.
     */
    private int videoInteraction = 1;
    private int clickBtInteraction = 1;
    private int nonClickBtInteraction = 1;
    private int floatLayerClickBtInteraction = 1;
    private int floatLayerNonClickBtInteraction = 1;

    public MaterialData(int creativeType, String title, String desc, List<MaterialFileData> imgFileList, List<MaterialFileData> videoFileList) {
        this.creativeType = creativeType;
        this.title = title;
        this.desc = desc;
        // A null list becomes the shared immutable empty list, so adding to what the getter
        // returns throws UnsupportedOperationException. A non-null list is kept as given, not
        // copied, so later changes by the caller show through.
        this.imgFileList = imgFileList == null ? Collections.<MaterialFileData>emptyList() : imgFileList;
        this.videoFileList = videoFileList == null ? Collections.<MaterialFileData>emptyList() : videoFileList;
    }

    /** Sets the interaction values of the video, click button, non-click button and float layer regions. */
    public void setInteractions(int video, int clickBt, int nonClickBt, int floatLayerClickBt, int floatLayerNonClickBt) {
        // All five values are replaced together, in argument order, with no range check. For
        // example, setInteractions(0, 1, 1, 1, 1) disables clicks only on the video region.
        this.videoInteraction = video;
        this.clickBtInteraction = clickBt;
        this.nonClickBtInteraction = nonClickBt;
        this.floatLayerClickBtInteraction = floatLayerClickBt;
        this.floatLayerNonClickBtInteraction = floatLayerNonClickBt;
    }

    public int getCreativeType() { return creativeType; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public List<MaterialFileData> getImgFileList() { return imgFileList; }
    public List<MaterialFileData> getVideoFileList() { return videoFileList; }
    public int getVideoInteraction() { return videoInteraction; }
    public int getClickBtInteraction() { return clickBtInteraction; }
    public int getNonClickBtInteraction() { return nonClickBtInteraction; }
    public int getFloatLayerClickBtInteraction() { return floatLayerClickBtInteraction; }
    public int getFloatLayerNonClickBtInteraction() { return floatLayerNonClickBtInteraction; }

    @Override
    public String toString() {
        // Only the type and title are printed. The file lists and interaction values are left out.
        return "MaterialData{creativeType=" + creativeType + ", title=" + title + "}";
    }

    public List<MaterialFileData> getIconFileList() { return iconFileList; }

    public void setIconFileList(List<MaterialFileData> iconFileList) {
        // Null is swapped for an empty list, the same as the constructor does for images and
        // video.
        this.iconFileList = iconFileList == null ? Collections.<MaterialFileData>emptyList() : iconFileList;
    }
}
