/*
 * Reports content-feed and ad events in two ways: a JSON record sent through StatisticReporter
 * and, for ad events, hits on the track URLs the ad carries. Each record starts from buildBaseJson
 * with the app id and host version name, gets a dataType made of "adcontent-" plus an event
 * suffix, and adds the position fields. sendJson then posts the record from a pool thread. Track
 * URLs are picked by event code through findTrackUrls: 1 for exposure, 2 for clicks and the
 * monitor event, and 101 to 105 for play progress. Content events send only the JSON record.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.cmn.sdk.SdkInfo;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent;
import com.ixtavio.mobad.contentad.proto.Track;
import com.ixtavio.mobad.provider.statistic.StatisticModelIdentify;
import com.ixtavio.mobad.provider.statistic.StatisticReporter;
import com.ixtavio.mobad.service.track.TrackReporter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息流广告数据上报接口
 */
public final class ContentStatisticsReporter {
    private Context context;
    StatisticReporter reporter;
    private String appId;
    private static final String SUPPLY = "adcontent-";

    public ContentStatisticsReporter(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        // The reporter is tagged with the SDK identifier, and context is kept for version lookups
        // and track reports.
        reporter = new StatisticReporter(context, new StatisticModelIdentify(SdkInfo.getIdentifier()));
    }

    public final void reportMonitorEvent(Ad ad, int reportSdkPlatform, MonitorEvent.ActionType actionType
            , int code, int width, int height, int posX, int posY) {
        // Sends only to the click track URLs, with the action type, click area and the code
        // carried as the event's extra text. No JSON record is sent, and nothing happens when the
        // ad has no click tracks.
        MonitorEvent monitorEvent = new MonitorEvent.Builder()
                .setSdkPlatform(reportSdkPlatform)
                .setActionType(actionType)
                .setArea(width, height, posX, posY)
                .setExtra(String.valueOf(code))
                .build();
        List<String> clkList = findTrackUrls(ad.tracks, 2);
        if (clkList != null && clkList.size() > 0) {
            TrackReporter.report(context, clkList, monitorEvent);
        }
    }


    /**
     * 从监播URL中抽出相应事件的URL
     *
     * @param tracks 监播URL列表
     * @param event  监播事件
     * @return 某事件监播URL列表
     */
    private static List<String> findTrackUrls(List<Track> tracks, int event) {
        // Returns the URL list of the first track whose event matches, so a later track with the
        // same event is ignored; returns null when none match or when the list is null or empty.
        if (tracks != null && tracks.size() > 0) {
            for (Track track : tracks) {
                if (track.event == event) {
                    return track.urls;
                }
            }
        }
        return null;
    }

    /**
     * 请求数据上报
     *
     * @param posId    广告位
     * @param requestId 请求ID
     * @param result   请求结果
     */
    public final void reportRequest(final String posId, long wheelBrush, final String requestId, final int result) {
        try {
            // A JSON error skips the send and is only logged; reqResult carries the caller's
            // result as given.
            JSONObject jsonObject = buildBaseJson();
            jsonObject.put("dataType", SUPPLY + "req-c");
            jsonObject.put("posId", posId);
            jsonObject.put("wheelBrush", wheelBrush);
            jsonObject.put("usdkvc", SdkInfo.VERSION_CODE);
            jsonObject.put("reqId", requestId);
            jsonObject.put("reqResult", result);
            sendJson(jsonObject);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
    }

    /**
     * 曝光数据上报
     *
     * @param posId    广告位
     * @param ad       广告数据
     */
    public final void reportAdExposure(final String posId, long wheelBrush, final Ad ad, int reportSdkPlatform) {
        //信息上报
        try {
            // The JSON record and the track hits are independent: a failure while building the
            // JSON does not stop the exposure tracks.
            JSONObject jsonObject = buildBaseJson();
            jsonObject.put("dataType", SUPPLY + "a-exp");
            jsonObject.put("posId", posId);
            jsonObject.put("wheelBrush", wheelBrush);
            jsonObject.put("usdkvc", SdkInfo.VERSION_CODE);
            jsonObject.put("adId", ad.id);
            sendJson(jsonObject);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
        //TK监播
        MonitorEvent monitorEvent = new MonitorEvent.Builder()
                .setSdkPlatform(reportSdkPlatform)
                .build();
        //曝光监播列表
        List<String> expList = findTrackUrls(ad.tracks, 1);
        if (expList != null && expList.size() > 0) {
            TrackReporter.report(context, expList, monitorEvent);
        }
    }

    /**
     * 点击数据上报
     *
     * @param posId     广告位
     * @param ad        广告数据
     * @param isRepeated 是否重复点击
     */
    public final void reportAdClick(final String posId, long wheelBrush, final Ad ad, int reportSdkPlatform
            , MonitorEvent.ActionType adActionType, int width, int height, int posX, int posY, final boolean isRepeated) {
        //信息上报
        try {
            // isRepeated appears only in the JSON record; the click tracks are hit whether or not
            // the click repeats, with the click area attached.
            JSONObject jsonObject = buildBaseJson();
            jsonObject.put("dataType", SUPPLY + "a-clk");
            jsonObject.put("posId", posId);
            jsonObject.put("wheelBrush", wheelBrush);
            jsonObject.put("usdkvc", SdkInfo.VERSION_CODE);
            jsonObject.put("adId", ad.id);
            jsonObject.put("isRepeated", isRepeated);
            sendJson(jsonObject);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
        //TK监播
        MonitorEvent monitorEvent = new MonitorEvent.Builder()
                .setSdkPlatform(reportSdkPlatform)
                .setActionType(adActionType)
                .setArea(width, height, posX, posY)
                .build();
        //点击监播列表
        List<String> clkList = findTrackUrls(ad.tracks, 2);
        if (clkList != null && clkList.size() > 0) {
            TrackReporter.report(context, clkList, monitorEvent);
        }
    }

    /**
     * 播放数据上报
     *
     * @param posId    广告位
     * @param ad       广告数据
     * @param curTime  当前时间
     * @param duration 总时间
     */
    public final void reportAdPlay(final String posId, long wheelBrush, final Ad ad, int reportSdkPlatform
            , final long curTime, final long duration) {
        int playProcess;
        int event;
        // An unknown duration (0 or less) counts as 0%. Example: 30 of 120 gives 25, which maps to
        // stage 2 and event 102.
        int curPercent = duration > 0 ? (int) (100 * curTime / duration) : 0;
        // Bands are 25 points wide: below 25 is stage 1 (event 101), and 100 or more, as when
        // curTime equals duration, is stage 5 (event 105). The event code picks which play track
        // URLs are hit.
        if (curPercent < 25) {
            playProcess = 1;
            event = 101;
        } else if (curPercent < 50) {
            playProcess = 2;
            event = 102;
        } else if (curPercent < 75) {
            playProcess = 3;
            event = 103;
        } else if (curPercent < 100) {
            playProcess = 4;
            event = 104;
        } else {
            playProcess = 5;
            event = 105;
        }

        try {
            JSONObject jsonObject = buildBaseJson();
            jsonObject.put("dataType", SUPPLY + "a-play");
            jsonObject.put("posId", posId);
            jsonObject.put("wheelBrush", wheelBrush);
            jsonObject.put("usdkvc", SdkInfo.VERSION_CODE);
            jsonObject.put("adId", ad.id);
            jsonObject.put("playProcess", playProcess);
            sendJson(jsonObject);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }

        //TK监播
        MonitorEvent monitorEvent = new MonitorEvent.Builder()
                .setSdkPlatform(reportSdkPlatform)
                .setVideoPosition((int) curTime)
                .build();

        //播放监播列表
        List<String> playList = findTrackUrls(ad.tracks, event);
        // Only the tracks for this call's stage are hit, with curTime narrowed to int as the video
        // position.
        if (playList != null && playList.size() > 0) {
            TrackReporter.report(context, playList, monitorEvent);
        }
    }

    /**
     * 曝光数据上报
     *
     * @param posId    广告位
     * @param content  信息流数据
     */
    public final void reportContentExposure(final String posId, long wheelBrush,
                                            final AdContentResponseDataContent content) {
        try {
            // Content records carry the content id and source instead of an ad id, and no track
            // URLs are hit.
            JSONObject jsonObject = buildBaseJson();
            jsonObject.put("dataType", SUPPLY + "c-exp");
            jsonObject.put("conId", content.contentId);
            jsonObject.put("posId", posId);
            jsonObject.put("source", content.source);
            jsonObject.put("wheelBrush", wheelBrush);
            jsonObject.put("usdkvc", SdkInfo.VERSION_CODE);
            sendJson(jsonObject);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
    }

    /**
     * 播放数据上报
     *
     * @param posId    广告位
     * @param content  信息流数据
     * @param percent  播放进度百分比
     */
    public final void reportContentPlay(final String posId, long wheelBrush,
                                        final int percent, final AdContentResponseDataContent content) {
        int playProcess;
        // Uses the caller's percent directly, in the same 25-point bands as reportAdPlay; a
        // negative percent falls in stage 1 and anything over 100 in stage 5.
        if (percent < 25) {
            playProcess = 1;
        } else if (percent < 50) {
            playProcess = 2;
        } else if (percent < 75) {
            playProcess = 3;
        } else if (percent < 100) {
            playProcess = 4;
        } else {
            playProcess = 5;
        }

        try {
            JSONObject jsonObject = buildBaseJson();
            jsonObject.put("dataType", SUPPLY + "c-play");
            jsonObject.put("conId", content.contentId);
            jsonObject.put("posId", posId);
            jsonObject.put("source", content.source);
            jsonObject.put("wheelBrush", wheelBrush);
            jsonObject.put("usdkvc", SdkInfo.VERSION_CODE);
            jsonObject.put("playProcess", playProcess);
            sendJson(jsonObject);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
    }

    /**
     * 点击数据上报
     *
     * @param posId    广告位
     * @param content  信息流数据
     */
    public final void reportContentClick(final String posId, long wheelBrush,
                                         final AdContentResponseDataContent content) {
        try {
            JSONObject jsonObject = buildBaseJson();
            jsonObject.put("dataType", SUPPLY + "c-clk");
            jsonObject.put("conId", content.contentId);
            jsonObject.put("posId", posId);
            jsonObject.put("source", content.source);
            jsonObject.put("wheelBrush", wheelBrush);
            jsonObject.put("usdkvc", SdkInfo.VERSION_CODE);
            sendJson(jsonObject);
        } catch (Exception e) {
            LogTool.debug("", "fail", e);
        }
    }

    private void sendJson(final JSONObject jsonObject) {
        // The record is serialised and sent on a pool thread, so callers return once the task is
        // posted; a send failure is only logged.
        ThreadPoolTool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    reporter.report("", jsonObject.toString());
                } catch (Exception e) {
                    LogTool.verbose("", "fail", e);
                }
            }
        });
    }

    private JSONObject buildBaseJson() throws JSONException {
        // Shared header for every JSON record; the version name is looked up from the host package
        // on each call.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appId", appId);
        jsonObject.put("appVersion", PkgMgrTool.getVersionName(this.context, this.context.getPackageName()));
        return jsonObject;
    }
}
