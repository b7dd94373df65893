package com.heytap.baselib.database;

/** Work run inside one transaction; returning true commits it. */
public interface IDbTransactionCallback {
    /**
     * Returning false or throwing rolls back every write made in the callback.
     */
    boolean onTransaction(ITapDatabase db);
}
