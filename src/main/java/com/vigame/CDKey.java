package com.vigame;

import com.libVigame.VigameReport;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.CDKeyUseThread;

/**
 * CD-key ("兑换码") redemption. The key is POSTed as form field "key" to
 * VigameReport.url("/cdkey/use"); the reply is JSON whose "message" is shown to the player.
 */
public class CDKey {
    private static final String FAIL_MESSAGE = "兑换失败，请检查网络后重试";
    /**
     * One shared client, so every redemption reuses its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface DhmCallback {
        void onFinish(DhmData data);
    }

    public static class DhmData {
        public String message;
    }

    /** Blocks until the server answers: call it off the UI thread. */
    public static DhmData use(String key) {
        DhmData data = new DhmData();
        // The failure text stays unless a successful reply parses. A reply without "message" also
        // gives it.
        data.message = FAIL_MESSAGE;
        try {
            Request request = new Request.Builder().url(VigameReport.url("/cdkey/use"))
                    .post(new FormBody.Builder().add("key", key).build()).build();
            // try-with-resources closes the response, so its connection is released even when the
            // JSON fails to parse.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    data.message = new JSONObject(response.body().string()).optString("message", FAIL_MESSAGE);
                }
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return data;
    }

    /** Redeems on a worker thread; the callback runs on that thread. */
    public static void use(String key, DhmCallback callback) {
        // Each call starts its own thread; there is no queue or limit.
        new CDKeyUseThread(key, callback).start();
    }
}
