package com.ixtavio.mobad.service.cache;

/** A key's request count waiting to be reported. */
final class KeyedCount {
    final String key;
    final int count;

    /**
     * Immutable: the key and count are fixed when the object is built.
     */
    KeyedCount(String key, int count) {
        this.key = key;
        this.count = count;
    }
}
