package com.norneVio;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One ad position's request: the values it was built from (id, type, openType, code, positionName,
 * and free keys such as "appid", "x", "y", "width"), and its status. Status, open result and click
 * go to ADManager's AdParamCallback. It travels in Intents, so it is Serializable (only).
 */
public class ADParam implements Serializable {
    /**
     * Status values; onStatusChanged gets one of the four non-zero ones, because STATUS_NONE is
     * only the start value.
     */
    public static final int STATUS_NONE = 0, STATUS_LOAD_SUCCESS = 1, STATUS_LOAD_FAIL = 2,
            STATUS_OPENED = 3, STATUS_CLOSED = 4;
    public static final int OPEN_SUCCESS = 0, OPEN_FAIL = 1;
    /**
     * Ids for params whose map has no whole-number "id"; the first such param gets 1, the next 2.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final HashMap<String, String> values;
    private final int id;
    private int status = STATUS_NONE;
    /** Set by the first open result; cleared where an open starts (ADManager.openAD, an agent's own open). */
    public boolean openResultSent;

    public ADParam(HashMap<String, String> map) {
        // Copies the map, so later changes to the caller's map do not reach this param; a null map
        // gives no values.
        values = map != null ? new HashMap<>(map) : new HashMap<String, String>();
        String i = values.get("id");
        // "id" counts only as an optional minus and digits: "-12" gives -12, while "12a" or no
        // "id" takes the next counter value.
        id = i != null && i.matches("-?\\d+") ? Integer.parseInt(i) : NEXT_ID.getAndIncrement();
    }

    public int getId() { return id; }
    public String getType() { return getValue("type"); }
    public String getOpenType() { return getValue("openType"); }
    public String getCode() { return getValue("code"); }
    public String getPositionName() { return getValue("positionName"); }
    public int getStatus() { return status; }

    /** The value under key, or "" when absent. */
    public String getValue(String key) {
        String v = values.get(key);
        return v != null ? v : "";
    }

    public void setStatusLoadSuccess() { setStatus(STATUS_LOAD_SUCCESS); }
    public void setStatusLoadFail() { setStatus(STATUS_LOAD_FAIL); }
    public void setStatusOpened() { setStatus(STATUS_OPENED); }
    public void setStatusClosed() { setStatus(STATUS_CLOSED); }

    private void setStatus(int s) {
        status = s;
        // Notifies the manager on every call, even when the status has not changed.
        ADManager.getInstance().onStatusChanged(this, s);
    }

    public void openSuccess() { openResult(OPEN_SUCCESS); }
    public void openFail() { openResult(OPEN_FAIL); }

    /** One open gives one result: later results of the same open are dropped. */
    private void openResult(int result) {
        // openResultSent stays true until the next open clears it.
        if (openResultSent) return;
        openResultSent = true;
        // Sets the field directly, so onStatusChanged does not run for this change; a fail keeps
        // the current status.
        if (result == OPEN_SUCCESS) status = STATUS_OPENED;
        ADManager.getInstance().onOpenResult(this, result);
    }

    public void onClicked() { ADManager.getInstance().onClicked(this); }

    @Override
    public String toString() {
        return "ADParam{id=" + id + ", status=" + status + ", " + values + "}";
    }
}
