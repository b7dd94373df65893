package com.ixtavio.mobad.service.cache;

/** An exposure count of a key waiting to be reported. */
final class ExposureBatch {
    /**
     * Fields are set after construction. count is 0 until it is assigned.
     */
    String key;
    int count;
}
