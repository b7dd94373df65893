package com.ixtavio.mobad.service.cache;

/** A click count of a key waiting to be reported. */
final class ClickBatch {
    /**
     * Fields are set after construction. count is 0 until it is assigned.
     */
    String key;
    int count;
}
