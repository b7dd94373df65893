package com.libExtention;

import android.content.Context;

import com.libVigame.VigameLog;
import com.libVigame.VigameReport;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import unnamed.DeleteOnSuccessCallback;
import unnamed.ReportResultCallback;

/**
 * Reports of the user's personalised-ad choice. A report is POSTed as JSON to
 * VigameReport.url("/persona/report"); the server answers {"errCode":0,...} when it took it.
 * A report the server did not take is saved in files/persona_ad_report and sent again by
 * resendSaved(), which deletes each saved file the server takes.
 */
public class PersonaADReport {
    private static final String TAG = "PersonaADReport";
    private static final OkHttpClient client = new OkHttpClient();
    private final File mDir;
    /**
     * Holds the json of the latest report() call, which reportResult saves.
     */
    private String mReport;

    public interface ReportCallback {
        void onResult(String reply);
    }

    public PersonaADReport(Context context) {
        mDir = new File(context.getFilesDir(), "persona_ad_report");
    }

    public void report(String json) {
        mReport = json;
        send(json, new ReportResultCallback(this));
    }

    public void reportResult(String reply) {
        VigameLog.i(TAG, "reportResult " + reply);
        // This is a substring test on the raw reply, so "errCode":0 must have no spaces. An empty
        // reply (network error) or any other code gets saved.
        if (reply.contains("\"errCode\":0")) return;
        mDir.mkdirs();
        // Named by the current millisecond, for example 1700000000000.json.
        try (BufferedSink sink = Okio.buffer(Okio.sink(new File(mDir, System.currentTimeMillis() + ".json")))) {
            sink.writeUtf8(mReport);
        } catch (IOException e) {
            VigameLog.e(TAG, "cannot save report: " + e);
        }
    }

    public void resendSaved() {
        File[] files = mDir.listFiles();
        // listFiles gives null while the directory does not exist, meaning nothing was ever saved.
        if (files == null) return;
        for (File file : files) {
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                // Each file is read on this thread and sent on its own worker. A file stays until
                // the server takes it, so calling again before replies arrive may send it twice.
                send(source.readUtf8(), new DeleteOnSuccessCallback(this, file.getName()));
            } catch (IOException e) {
                VigameLog.e(TAG, "cannot read " + file + ": " + e);
            }
        }
    }

    public void deleteFile(String fileName) {
        VigameLog.i(TAG, "deleteFile " + fileName);
        new File(mDir, fileName).delete();
    }

    /** POSTs on a worker thread; the callback gets the reply text, "" when none came. */
    private void send(final String json, final ReportCallback callback) {
        new Thread(() -> {
            String reply = "";
            try {
                Request request = new Request.Builder().url(VigameReport.url("/persona/report"))
                        .post(RequestBody.create(MediaType.get("application/json"), json)).build();
                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx reply leaves reply empty and so counts as not taken.
                    if (response.isSuccessful()) reply = response.body().string();
                }
            } catch (IOException | IllegalArgumentException e) {
                VigameLog.e(TAG, "report failed: " + e);
            }
            // Always called on the worker thread, never on the main thread.
            callback.onResult(reply);
        }).start();
    }
}
