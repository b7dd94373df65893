/*
 * Callback interface with eight methods: six take two ints and two Strings,
 * onStatusChangedWithExtra adds a third String, and onTaskEvent takes one int and two Strings.
 */
package com.ixtavio.mobad.cmn.service.download;

public interface DownloadListener {
    void onComplete(int i, int i2, String str, String str2);
    void onFail(int i, int i2, String str, String str2);
    void onPause(int i, int i2, String str, String str2);
    void onProgress(int i, int i2, String str, String str2);
    void onResume(int i, int i2, String str, String str2);
    void onStatusChanged(int i, int i2, String str, String str2);
    void onStatusChangedWithExtra(int i, int i2, String str, String str2, String str3);
    void onTaskEvent(int i, String str, String str2);
}
