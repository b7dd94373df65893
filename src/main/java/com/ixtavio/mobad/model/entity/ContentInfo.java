package com.ixtavio.mobad.model.entity;

/**
 * A file to keep on the device: its URL (key), md5 (name, may be empty) and local path. Two infos
 * with the same key are the same file.
 */
public class ContentInfo {
    private String key;
    private String name;
    private String path;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        // Only the key decides equality, so a set holds one info per URL whatever its md5 or path.
        // Two null keys are equal.
        return o instanceof ContentInfo && (key == null ? ((ContentInfo) o).key == null : key.equals(((ContentInfo) o).key));
    }

    @Override
    public int hashCode() {
        // Hashes the key alone to stay consistent with equals. A null key hashes to 0.
        return key == null ? 0 : key.hashCode();
    }
}
