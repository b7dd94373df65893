package com.ixtavio.mobad.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which slots and keys were reported in this process, so each is reported once.
 */
public final class ReportFilter {
    private static final ReportFilter INSTANCE = new ReportFilter();
    /**
     * Synchronized sets, so with concurrent callers add() returns true for exactly one of them.
     * Slots and keys are separate: the same string is tracked in each independently.
     */
    private final Set<String> slots = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> keys = Collections.synchronizedSet(new HashSet<String>());

    public static ReportFilter getInstance() {
        return INSTANCE;
    }

    /** @return true when the code id was seen before and must be skipped. */
    public boolean isSlotFiltered(String codeId) {
        // The first call records the id and returns false; every later call returns true. Entries
        // are kept for the life of the process.
        return !slots.add(codeId);
    }

    /** @return true when the key was seen before and must be skipped. */
    public boolean isKeyFiltered(String key) {
        return !keys.add(key);
    }
}
