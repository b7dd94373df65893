package com.ixtavio.mobad.provider.statistic;

import android.content.Context;

import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.NetTool;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts statistics events (JSON) to the statistics server; the module and the event's category go
 * in headers. The server's address can be redirected with {@link NetTool#setAddress}.
 */
public class StatisticReporter {
    public static final String URL = "https://stat.ads.contentad.example/upload";

    private final Context context;
    private final StatisticModelIdentify identify;

    public StatisticReporter(Context context, StatisticModelIdentify identify) {
        this.context = context;
        this.identify = identify;
    }

    /** Sends one event; throws when the server does not take it. */
    public void report(String category, String json) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Module", identify.identifier);
        headers.put("X-Category", category);
        NetResponse response = NetTool.getInstance().execute(context, new NetRequest.Builder().setUrl(URL)
                .setHttpMethod("POST").setHeaderMap(headers).setData(json.getBytes(StandardCharsets.UTF_8)).build());
        // A null response means the request did not complete. It surfaces as an IOException, like
        // a refusal.
        if (response == null) {
            throw new IOException("statistics not sent");
        }
        // Only the status code is used, so the response is closed before it is checked.
        response.close();
        // Any status but 200, including other 2xx codes, counts as refused.
        if (response.code != 200) {
            throw new IOException("statistics refused: " + response.code);
        }
    }
}
