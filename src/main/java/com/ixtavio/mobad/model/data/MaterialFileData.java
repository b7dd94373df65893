package com.ixtavio.mobad.model.data;

/**
 * A material file (image, icon or video) already stored on this device.
 */
public class MaterialFileData {
    private final String path;

    public MaterialFileData(String path) {
        // Stored as given; nothing checks that it is non-null or that the file exists.
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
