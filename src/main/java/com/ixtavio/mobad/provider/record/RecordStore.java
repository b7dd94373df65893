/*
 * Stores the exposure and click counters, each as two ints in one private preferences file. read
 * and write build the key names, and clear drops both counters at once.
 */
package com.ixtavio.mobad.provider.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the unreported exposure and click counts in SharedPreferences; missing counts read as 0.
 */
public class RecordStore {
    private final SharedPreferences prefs;

    public RecordStore(Context context) {
        // Both counters share the "mobad_record" file, so clear wipes exposures and clicks
        // together.
        this.prefs = context.getSharedPreferences("mobad_record", Context.MODE_PRIVATE);
    }

    public CacheEntity readExposure() {
        return read("exposure");
    }

    public CacheEntity readClick() {
        return read("click");
    }

    public void writeExposure(CacheEntity entity) {
        write("exposure", entity);
    }

    public void writeClick(CacheEntity entity) {
        write("click", entity);
    }

    public void clear() {
        // commit writes synchronously before returning.
        prefs.edit().clear().commit();
    }

    private CacheEntity read(String name) {
        // The keys are the name plus a suffix, for example "exposure_success" and
        // "exposure_total".
        return new CacheEntity(prefs.getInt(name + "_success", 0), prefs.getInt(name + "_total", 0));
    }

    private void write(String name, CacheEntity entity) {
        // Both counts go in one edit, so a reader never sees one count updated without the other.
        prefs.edit().putInt(name + "_success", entity.successCount).putInt(name + "_total", entity.totalCount).commit();
    }
}
