/*
 * Singleton that loads pages of content items for a feed placement. A protobuf request is built
 * from device, app and paging data and sent as an HTTP POST from a task given to ThreadPoolTool.
 * The response is decoded and turned into AdItems, with native ads placed among the content items,
 * which are delivered to LoadCallback. The instance keeps the request counter, the pull-down
 * counter, the last content platform and a lazily created statistics reporter for all loads. Every
 * failure path ends in LoadCallback.onError with the same generic message.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.dvcinfo.BuildInfoTool;
import com.ixtavio.cmn.an.dvcinfo.LocaleTool;
import com.ixtavio.cmn.an.dvcinfo.OsInfoTool;
import com.ixtavio.cmn.an.io.stream.StreamTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.conn.NetworkTool;
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.an.syssvc.telephony.TelephonyTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.cmn.biz.ext.BrandTool;
import com.ixtavio.cmn.biz.ext.RegionTool;
import com.ixtavio.cmn.biz.ext.RouteDataTool;
import com.ixtavio.cmn.codec.gzip.GzipTool;
import com.ixtavio.cmn.device.AndroidUtils;
import com.ixtavio.cmn.file.FilePathTool;
import com.ixtavio.cmn.sdk.SdkInfo;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.NetTool;
import com.ixtavio.cmn.util.AppStoreTool;
import com.ixtavio.cmn.util.RequestIdTool;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.AdContentRequestData;
import com.ixtavio.mobad.contentad.proto.AdContentRequestDataAd;
import com.ixtavio.mobad.contentad.proto.AdContentRequestDataContent;
import com.ixtavio.mobad.contentad.proto.AdContentRequestHeader;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent;
import com.ixtavio.mobad.contentad.proto.Mat;
import com.ixtavio.mobad.contentad.proto.Request;
import com.ixtavio.mobad.contentad.proto.Response;
import com.ixtavio.mobad.model.entity.ContentInfo;
import com.ixtavio.mobad.service.config.ServiceConfig;
import com.ixtavio.mobad.service.instant.InstantAppConfig;
import com.ixtavio.mobad.service.location.LocationConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CP内容广告管理器
 */
public class ContentAdManager {

    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static ContentAdManager instance;
    /**
     * Created by the first loadContent with that call's context and appId. Later calls reuse it
     * even when they pass a different appId.
     */
    ContentStatisticsReporter reporter;
    private ContentAdManager(){};

    public static ContentAdManager getInstance(){
        if(instance==null){
            synchronized (ContentAdManager.class){
                if(instance==null){
                    instance=new ContentAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts at 1 and goes up by one after each response with code 0 and content, or with code 1.
     * It is sent as wheelBrush and also stamped on the items that are created.
     */
    long requestCount=1;
    /**
     * Counts page-1 loads that succeeded. A page-1 request sends this value plus one, and the
     * stored value goes up only after such a load succeeds.
     */
    int downPullCount=0;
    /**
     * The content platform the server last answered with; loadAds sends it with the next page.
     */
    String contentPlatform;

    /**
     * Loads the next page for a placement: the page is the load count, the slot key names the slot
     * and the scene code the channel. The request id of the previous page is only logged.
     */
    public void loadAds(Context context, String appId, String posId, String appKey, String slotKey, int loadCount, String requestId, String extraParams, int sceneType, String sceneCode, LoadCallback loadCallback) {
        LogTool.debug("ContentAd", "loadAds page=" + loadCount + ", previous request=" + requestId);
        // The package name, version code and version name come from the host's own package, and
        // loadContent is called with the content platform that was stored last.
        String pkg = context.getPackageName();
        loadContent(context, appId, posId, slotKey, sceneCode, loadCount, contentPlatform, pkg, PkgMgrTool.getVersionCode(context, pkg), PkgMgrTool.getVersionName(context, pkg), loadCallback);
    }

    /**
     * 加载CP内容
     * @param context context
     * @param appId appId
     * @param posId 广告位id
     * @param slotId 内容流广告位内部id
     * @param channelId 频道id
     * @param pages 页码
     * @param contentPlatform 内容接入平台
     * @param pkgName 包名
     * @param versionCode 包版本code
     * @param versionName 包版本名
     * @param loadCallback 回调
     */
    public void loadContent(final Context context, final String appId, final String posId, final String slotId, final String channelId, final int pages, final String contentPlatform, final String pkgName, final int versionCode, final String versionName, final LoadCallback loadCallback){
        if(reporter==null) {
            reporter = new ContentStatisticsReporter(context, appId);
        }

ThreadPoolTool.execute(new Runnable() {
    @Override
    public void run() {
        // Index 0 is used as latitude and index 1 as longitude when the header is built.
        double[] location = LocationConfig.getInstance().getLocation();
        String requestId = RequestIdTool.create();
        NetResponse response = null;
        // Page 1 is treated as a pull-down refresh. This decides whether downPullCount goes up and
        // whether the request sends it plus one.
        boolean down = pages == 1;
        //request
        NetRequest httpRequest = null;
        try {
            AdContentRequestHeader header = new AdContentRequestHeader.Builder()
                    .requestId(requestId)
                    .imei(ServiceConfig.getInstance().getImei())
                    .ouId(ServiceConfig.getInstance().getOuId())
                    .duId(ServiceConfig.getInstance().getDuId())
                    .guId(ServiceConfig.getInstance().getGuId())
                    .ouidStatus(ServiceConfig.getInstance().getOuidStatus())
                    .anId(AndroidUtils.getANId(context))
                    .mac(AndroidUtils.getMacID(context))
                    .androidVersion(BuildInfoTool.getAndroidVersion())
                    .osVersion(OsInfoTool.getOsVersion())
                    .romVersion(OsInfoTool.getRomVersion())
                    .manu(BrandTool.getManufacturer(context))
                    .model(BuildInfoTool.getModel())
                    .net(toNet(context))
                    .carrier(toCarrier(context))
                    .appStoreVc(AppStoreTool.getVersionCode(context))
                    .appStoreVn(AppStoreTool.getVersionName(context))
                    .instantAppVc(InstantAppConfig.getInstance().getInstantAppVersionCode())
                    .instantGameVc(InstantAppConfig.getInstance().getInstantGameVersionCode())
                    .lon(AndroidUtils.getLon(context, String.valueOf(location[1])))
                    .lat(AndroidUtils.getLat(context, String.valueOf(location[0])))
                    .language(LocaleTool.getLanguage())
                    .screenH(ScreenTool.getScreenHeight(context))
                    .screenW(ScreenTool.getScreenWidth(context))
                    .screenOri(ScreenTool.getOrientation(context))
                    .ua(getUserAgent())
                    .region(RegionTool.getRegion(context))
                    .timeStamp(System.currentTimeMillis())
                    .sdkVc(SdkInfo.VERSION_CODE)
                    .sdkVn("1.0.0")
                    .build();

            // The counters are read here, when the request is built, and are changed only after a
            // successful response.
            AdContentRequestData data = new AdContentRequestData.Builder()
                    .appID(appId)
                    .pkgName(pkgName)
                    .versionCode(String.valueOf(versionCode))
                    .versionName(versionName)
                    .wheelBrush(requestCount)
                    .downPullTimes(down ? downPullCount + 1 : downPullCount)
                    .adData(new AdContentRequestDataAd.Builder()
                            .posId(posId)
                            .posSize("0x0").build())
                    .conData(new AdContentRequestDataContent.Builder()
                            .channelID(channelId)
                            .contentPlatform(contentPlatform)
                            .pages(pages).build())
                    .build();

            Request request = new Request.Builder()
                    .protocolVersion("1.0")
                    .header(header)
                    .data(data)
                    .build();
            LogTool.debug("ContentAd", "ContentAd requtst:" + request.toString());
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-protobuf");
            headers.put("Accept-Encoding", "gzip");
            headers.put("Accept", "application/x-protobuf");
            headers.put("Route-Data", RouteDataTool.getRouteData(context));  //路由标记

            // Bodies of 1024 bytes or more are gzipped and marked with Content-Encoding. Example:
            // a 1500-byte body is compressed, while an 800-byte body is sent as it is.
            byte[] requestData = request.encode();
            if (requestData.length >= 1024) {
                LogTool.info("ContentAd", "data.length >= 1024 ,need gzip compress.");
                requestData = GzipTool.compress(requestData);
                headers.put("Content-Encoding", "gzip");
            }
            httpRequest = new NetRequest.Builder()
                    .setHttpMethod("POST")
                    .setUrl("https://ac.ads.contentad.example/pull/ac")
                    .setData(requestData)
                    .setHeaderMap(headers)
                    .build();
        } catch (Exception e) {
            // Any exception while building the request is reported with code -2 and sent to
            // onError, and no network call is made.
            LogTool.debug("ContentAd", "request fail" + e);
            reporter.reportRequest(posId, requestCount, requestId, -2);
            if (loadCallback != null) {
                loadCallback.onError("unknown error.");
            }
            return;
        }

        // A null result or any status other than 200 goes to the final else branch, which reports
        // -2.
        response = NetTool.getInstance().execute(context, httpRequest);
        //response
        if (response != null && response.code == 200) {
            if (response.inputStream == null) {
                LogTool.debug("ContentAd", "response fail with inputStream null");
                reporter.reportRequest(posId, requestCount, requestId, -2);
                if (loadCallback != null) {
                    loadCallback.onError("unknown error.");
                }
                return;
            }
            // The body is unzipped only when the response's Content-Encoding is gzip, in any
            // letter case.
            boolean needUnCompress = false;
            if (response.headerMap != null) {
                String encoding = response.headerMap.get("Content-Encoding");
                if (encoding != null) {
                    needUnCompress = "gzip".equalsIgnoreCase(encoding);
                }
            }
            byte[] content = StreamTool.inputStreamToBytes(response.inputStream);
            LogTool.info("ContentAd", "needUnCompress=" + needUnCompress);
            if (needUnCompress) {
                content = GzipTool.uncompress(content);
            }
            if (content != null && content.length > 0) {
                try {
                    Response resp = Response.ADAPTER.decode(content);
                    // The server's code is reported before the switch, so every decoded response
                    // is recorded, including codes that end in an error.
                    reporter.reportRequest(posId, requestCount, requestId, resp.code);
                    LogTool.debug("ContentAd", "response data:" + resp.toString());
                    LogTool.info("ContentAd", "doResponse code:" + resp.code);
                    switch (resp.code) {
                        case 0:
                            // Code 0 without content is an error and leaves both counters
                            // unchanged.
                            if (resp.data.contentData == null) {
                                LogTool.info("ContentAd", "response content null");
                                if (loadCallback != null) {
                                    loadCallback.onError("unknown error.");
                                }
                                break;
                            }
                            // The counters go up before createItems runs, so the items carry the
                            // new value. Example: a request sent with 1 gives items stamped with
                            // 2.
                            requestCount ++;
                            if (down) {
                                downPullCount ++;
                            }
                            List<AdContentResponseDataContent> dataContents = resp.data.contentData;
                            List<Ad> ads = null;
                            List<Integer> strategy = null;
                            long expireSecond = 0;
                            // Ads, rendering strategy and expiry are read only when ad position
                            // data is present. Otherwise createItems returns content items only.
                            if (resp.data.adData != null && resp.data.adData.adPosData != null) {
                                ads = filterAds(context, resp.data.adData.adPosData.ads);
                                strategy = resp.data.renderingStrategy;
                                expireSecond = resp.data.adData.expireSeconds;
                            }
                            // This is stored so that the next loadAds sends it back as the content
                            // platform.
                            ContentAdManager.this.contentPlatform = resp.data.contentPlatform;
                            if (loadCallback != null) {
                                loadCallback.onLoaded(createItems(context, posId, slotId, dataContents, ads, strategy, expireSecond), requestId);
                            }
                            break;
                        // Code 1 returns content only, without ads. Null contentData gives an
                        // empty list.
                        case 1:
                            requestCount ++;
                            if (down) {
                                downPullCount ++;
                            }
                            ContentAdManager.this.contentPlatform = resp.data.contentPlatform;
                            if (loadCallback != null) {
                                loadCallback.onLoaded(createItems(context, posId, slotId, resp.data.contentData, null, null, 0), requestId);
                            }
                            break;
                        default:
                            LogTool.info("ContentAd", "response fail with msg:" + resp.desc);
                            if (loadCallback != null) {
                                loadCallback.onError("unknown error.");
                            }
                            break;
                    }
                } catch (Exception e) {
                    // If decoding or processing throws, the response is closed here before
                    // returning, and no extra request report is made.
                    LogTool.debugException("ContentAd", "response fail", e);
                    if (loadCallback != null) {
                        loadCallback.onError("unknown error.");
                    }
                    response.close();
                    return;
                }

            } else {
                LogTool.debug("ContentAd", "response fail with data null");
                reporter.reportRequest(posId, requestCount, requestId, -2);
                if (loadCallback != null) {
                    loadCallback.onError("unknown error.");
                }
            }
            if (response != null) {
                response.close();
            }
        } else {
            LogTool.debug("ContentAd", "response fail" + (response == null ? "null" : ("code:" + response.code)));
            reporter.reportRequest(posId, requestCount, requestId, -2);
            if (loadCallback != null) {
                loadCallback.onError("unknown error.");
            }
            if (response != null) {
                response.close();
            }
        }
      }
    });
    }

    /**
     * Builds the list of content items and puts ads before the content positions named by the
     * strategy. i is the next ad and strategy index, and count limits it to the shorter of the two
     * lists. When either list is missing or empty, i and count are both MAX_VALUE, so no ads are
     * placed. Example: strategy [0,3] with five contents gives ad, c0, c1, c2, ad, c3, c4. Entries
     * are matched in order, so once a strategy value lies behind the current index, no more ads
     * are placed.
     */
    final List<AdItem> createItems(Context context, String posId, String slotId, List<AdContentResponseDataContent> data, List<Ad> ads, List<Integer> strategy, long expireSecond){
        List<AdItem> items=new ArrayList<>();
        if(data!=null&&data.size()>0){
            int i=Integer.MAX_VALUE;
            int count=Integer.MAX_VALUE;
            if(ads!=null&&ads.size()>0&&strategy!=null&&strategy.size()>0){
                count=Math.min(ads.size(),strategy.size());
                i=0;
            }
            Set<ContentInfo> cis=new HashSet<>();
            for(int j=0;j<data.size();j++){
                ContentAdItem item=new ContentAdItem(data.get(j),posId, slotId,requestCount, reporter);
                // an ad is placed before the content at the position given by the rendering strategy
                if(i<count&&strategy.get(i)==j){
                    Ad ad=ads.get(i);
                    // For style "4" ads with materials, the first material is queued for
                    // ContentImageLoader, keyed by its URL, named by its md5 or an empty string,
                    // and stored under the path from FilePathTool.
                    if(ad!=null&&"4".equals(ad.styleCode)&&ad.mats!=null&&ad.mats.size()>0){
                        Mat mat=ad.mats.get(0);
                        ContentInfo ci=new ContentInfo();
                        ci.setKey(mat.url);
                        ci.setName(mat.md5!=null?mat.md5:"");
                        ci.setPath(FilePathTool.getFilePath(context,mat.url));
                        cis.add(ci);
                    }
                    // The ad is added even when it has no usable material. ++i moves to the next
                    // ad and also gives this one a 1-based position number.
                    items.add(new ContentNativeAd(context,ad,++i,posId, slotId,expireSecond,requestCount, reporter));
                }
                items.add(item);
            }
            // The queued materials are saved in one call after the loop, and only when there is at
            // least one.
            if(cis.size()>0) {
                ContentImageLoader.getInstance().saveContents(cis);
            }
        }
        return items;
    }

    public interface LoadCallback{
        void onError(String msg);
        void onLoaded(List<AdItem> adItems, String requestId);
    }

    /**
     * Maps the network type to the labels used in the header. Any other type, or a null context,
     * gives "UNKNOW".
     */
    private String toNet(Context context) {
        String net="UNKNOW";
        if(context==null){
            return net;
        }
        switch (NetworkTool.getNetworkType(context)){
            case "2g":
                net="2G";
                break;
            case "3g":
                net="3G";
                break;
            case "4g":
                net="4G";
                break;
            case "wifi":
                net="WIFI";
                break;
        }
        return net;
    }

    /**
     * Maps the operator key to a local-language carrier name. Unknown operators, or a null
     * context, give an empty string.
     */
    private String toCarrier(Context context) {
        String carrier="";
        if(context==null){
            return carrier;
        }
        switch (TelephonyTool.getOperator(context)){
            case "mobile":
                carrier="中国移动";
                break;
            case "unicom":
                carrier="联通";
                break;
            case "telecom":
                carrier="电信";
                break;
        }
        return carrier;
    }


    /**
     * Drops type "2" ads whose package is already installed. A null or empty list is returned as
     * it is, and otherwise a new list is built.
     */
    static List<Ad> filterAds(Context context, List<Ad> ads){
        if(ads==null||ads.size()<=0){
            return ads;
        }
        List<Ad> result=new ArrayList<>();
        for(Ad ad:ads){
            if("2".equals(ad.typeCode)&&!TextUtils.isEmpty(ad.pkg)&&PkgMgrTool.hasPkgInstalled(context,ad.pkg)){
                LogTool.info("ContentAd","filter ad:"+ad);
                continue;
            }
            result.add(ad);
        }
        return result;
    }


    static String getUserAgent() {
        String userAgent ="";
        try {
            // This is null when the http.agent property is not set. If reading it throws, the
            // empty string is returned.
            userAgent = System.getProperty("http.agent");
        } catch (Exception e) {
            LogTool.debugException("ContentAd","",e);
        }
        LogTool.info("ContentAd","getUserAgent="+(userAgent!=null?userAgent:"null"));
        return userAgent;
    }




}
