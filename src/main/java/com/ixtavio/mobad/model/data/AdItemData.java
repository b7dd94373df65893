package com.ixtavio.mobad.model.data;

import java.util.List;

/**
 * One ad of a response: its materials (the first one is shown) and its reward scene.
 */
public class AdItemData {
    private final List<MaterialData> materialDataList;
    /**
     * Stays 0 until setRewardScene is called.
     */
    private int rewardScene;

    public AdItemData(List<MaterialData> materialDataList) {
        // Stored as given, not copied; it may be null or empty, so the first material may be
        // absent.
        this.materialDataList = materialDataList;
    }

    public List<MaterialData> getMaterialDataList() {
        return materialDataList;
    }

    public int getRewardScene() {
        return rewardScene;
    }

    public void setRewardScene(int rewardScene) {
        this.rewardScene = rewardScene;
    }

    @Override
    public String toString() {
        return "AdItemData{rewardScene=" + rewardScene + ", materials=" + materialDataList + "}";
    }
}
