/*
 * Wraps one content entry from a content response as a native feed item that the host binds to its
 * views and, for video entries, to a player. bindClickView stores the application context, reuses
 * or adds a VisibilityView in the container and sets one click listener on the given views. The
 * visibility callbacks keep the shown and attached flags, report exposure once when both are true,
 * and pause or resume the video. Playback goes through the VideoPlayer singleton, keyed by playId
 * and the video URL; startPlay does nothing until a context has been stored by bindClickView or
 * bindMediaView. Each of exposure, click and completion is reported once per item, and play
 * progress is reported in 25% steps.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.content.AdInteractionListener;
import com.ixtavio.mobad.ad.content.AdLoadListener;
import com.ixtavio.mobad.ad.content.MediaListener;
import com.ixtavio.mobad.ad.content.NativeAdContent;
import com.ixtavio.mobad.contentad.proto.AdContentResponseDataContent;
import com.ixtavio.mobad.contentad.proto.SurfingType;

import java.util.List;

/**
 * 内容广告条
 */
public final class ContentAdItem implements NativeAdContent {

    /**
     * wheelBrush is the manager's request counter at creation time and is passed to every reporter
     * call together with posId.
     */
    String posId;
    private String slotId;
    long wheelBrush;
    AdContentResponseDataContent content;
    Context appContext;
    ContentStatisticsReporter reporter;
    /**
     * shown and attached follow the visibility callbacks, while completed, clicked and exposed
     * only ever go from false to true, so each of those events is reported at most once per item.
     */
    boolean shown=false;
    boolean attached=false;
    boolean completed=false;
    boolean clicked=false;
    boolean exposed=false;

    ContentAdItem(AdContentResponseDataContent content, String posId, String slotId, long wheelBrush, ContentStatisticsReporter reporter){
        this.content=content;
        this.reporter=reporter;
        this.posId=posId;
        this.wheelBrush=wheelBrush;
        this.slotId=slotId;
    }

    @Override
    public String getTitle() {
        return content.title;
    }

    @Override
    public void bindClickView(Context context, AdLoadListener relyContainerView, final List<View> viewList) {
        // If any argument is null, the listener, when set, gets error -1 and nothing is bound.
        if(context==null||relyContainerView==null||viewList==null){
            if(adListener!=null) {
                adListener.onError(-1,"unknown error.");
            }
            return;
        }
        // The application context is kept for opening the browser in openTarget and for preparing
        // the player in startPlay.
        appContext=context.getApplicationContext();
        VisibilityView vv=null;
        // The children are searched from last to first for a VisibilityView, so binding the same
        // container again reuses that view instead of adding another one.
        for(int i=relyContainerView.getChildCount()-1;i>=0;i--){
            if(relyContainerView.getChildAt(i) instanceof VisibilityView){
                vv=(VisibilityView) relyContainerView.getChildAt(i);
                break;
            }
        }
        if(vv==null){
            vv=new VisibilityView(context);
            relyContainerView.addView(vv,0,0);
        }
        // The listener is set on every bind, so a reused VisibilityView reports to the item that
        // was bound to it last.
        vv.setListener(visibilityListener);
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogTool.info("content ad","onclick with attach:"+isAttachedAndShown());
                // A click made before the item is both attached and shown gets error 12001 and
                // does not open the target.
                if(!isAttachedAndShown()){
                    if(adListener!=null) {
                        adListener.onError(12001,"ad has not show.");
                    }
                    return;
                }
                // The target opens on every accepted click, but the click report and onClick
                // callback happen only on the first one.
                openTarget(context);
                if(!clicked) {
                    reporter.reportContentClick(posId,wheelBrush,content);
                    clicked=true;
                    if(adListener!=null) {
                        adListener.onClick();
                    }
                }
            }
        };
        for(View view:viewList){
            if(viewList!=null){
                view.setOnClickListener(listener);
            }
        }
    }




    /**
     * This can be null; every use checks it first.
     */
    AdInteractionListener adListener;

    @Override
    public void setInteractionListener(AdInteractionListener listener) {
        this.adListener = listener;
    }

    public VisibilityView.VisibilityListener visibilityListener=new VisibilityView.VisibilityListener() {
        @Override
        public void onDetached() {
            // The old state is kept so that the video is paused only on a real change from
            // attached to detached, not on repeated callbacks.
            boolean wasAttached=attached;
            attached=false;
            if(wasAttached&&isVideoAd()){
                VideoPlayer.getInstance().pause(playId,content.vedioUrl);
            }
        }

        @Override
        public void onAttached() {
            attached=true;
            // Exposure needs both flags, so it is reported by whichever of onAttached or onShown
            // completes the pair first.
            if(!exposed&&isAttachedAndShown()) {
                reporter.reportContentExposure(posId,wheelBrush,content);
                exposed=true;
            }
        }

        @Override
        public void onHidden() {
            boolean wasShown=shown;
            shown=false;
            if(wasShown&&isVideoAd()){
                VideoPlayer.getInstance().pause(playId,content.vedioUrl);
            }
        }

        @Override
        public void onShown() {
            boolean wasHidden=!shown;
            shown=true;
            // The video paused by onHidden plays on when the item is shown again.
            if(wasHidden&&isVideoAd()){
                VideoPlayer.getInstance().resume(playId,content.vedioUrl);
            }
            if(!exposed&&isAttachedAndShown()) {
                reporter.reportContentExposure(posId,wheelBrush,content);
                exposed=true;
            }
        }
    };


    /**
     * Both flags must be true. Clicks and exposure use this, and so does restarting playback after
     * the router closes.
     */
    final boolean isAttachedAndShown() {
        return shown && attached;
    }

    final boolean isVideoAd(){
        // Only style 4 with a non-empty video URL counts as video, and every player call in this
        // class is skipped when this is false.
        return getStyle()==4 && !TextUtils.isEmpty(content.vedioUrl);
    }

    /**
     * The video is paused first so it does not keep playing behind the opened target.
     */
    private void openTarget(Context context) {
        if(isVideoAd()){
            VideoPlayer.getInstance().pause(playId,content.vedioUrl);
        }
        if(content.surfingType== SurfingType.SYSTEM_BROWSER){
            // The browser is opened with the stored application context, not with the context of
            // the click.
            AdInteractionHandler.getInstance().openBrowser(appContext,content.targetUrl);
        }else{
            // For a video with a bound container, the dismiss listener restarts playback through
            // startPlay, but only if the item is still attached and shown and the player reports
            // this URL as paused.
            if(isVideoAd()&&container!=null) {
                ClickRouter.getInstance().route(context, content.targetUrl, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(isAttachedAndShown()&&VideoPlayer.getInstance().isPaused(content.vedioUrl)){
                            startPlay();
                        }
                    }
                });
            }else{
                ClickRouter.getInstance().route(context, content.targetUrl, null);
            }
        }
    }

    MediaListener playListener;
    FrameLayout container;
    /**
     * Stays 0 until startPlay stores the id returned by prepare. Pause, resume and mute use the
     * last stored id.
     */
    long playId=0;
    @Override
    public void bindMediaView(FrameLayout container, MediaListener playListener) {
        if(!isVideoAd()){
            return;
        }
        // Earlier children are removed so that only the player's view ends up in the container.
        if(container.getChildCount()>0){
            container.removeAllViews();
        }
        this.container=container;
        this.playListener=playListener;
        // This gives startPlay a context when bindMediaView runs before bindClickView.
        if(appContext==null){
            appContext=this.container.getContext();
        }
    }

    /**
     * Passes player events on to the host's MediaListener. Resume is reported as onStart, and
     * buffering, seek and release are not passed on.
     */
    private VideoPlayer.PlayerListener playerListener=new VideoPlayer.PlayerListener() {

        // The last 25% step that was reported. -1 means none, and onStart resets it so that a new
        // play reports again from 0%.
        private long progress=-1;

        @Override
        public void onStart() {
            progress=-1;
            if(playListener!=null){
                playListener.onStart();
            }
        }

        @Override
        public void onBuffering() {

        }

        @Override
        public void onResume() {
            if(playListener!=null){
                playListener.onStart();
            }
        }

        @Override
        public void onPause() {
            if(playListener!=null){
                playListener.onPause();
            }
        }

        @Override
        public void onSeek() {

        }

        @Override
        public void onComplete() {
            // Completion is reported once as 100%. After that, onProgress returns early and sends
            // no more reports.
            if(!completed) {
                completed=true;
                reporter.reportContentPlay(posId,wheelBrush,100,content);
            }
            if(playListener!=null){
                playListener.onComplete();
            }
        }

        @Override
        public void onError(int code, String msg) {
            if(playListener!=null){
                playListener.onError(msg);
            }
        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onProgress(long position, long duration) {
            if(completed){
                return;
            }
            LogTool.info("play",position+","+duration);
            // Progress is reported in 25% steps. Example: position=30, duration=100 gives 30% and
            // step 1, and later ticks inside the same step are skipped. An unknown duration (0 or
            // less) counts as 0%.
            long percent=duration>0?position*100/duration:0;
            long step=percent/25;
            // Because progress starts at -1, the first tick at position 0 gives step 0 and is
            // reported as 0%.
            if(step<=progress){
                return;
            }
            progress=step;
            reporter.reportContentPlay(posId,wheelBrush,(int)percent,content);
        }
    };


    @Override
    public void setMuted(boolean muted) {
        if(!isVideoAd()){
            return;
        }
        VideoPlayer.getInstance().setMuted(playId,content.vedioUrl,muted);
    }

    @Override
    public String getDigest(){
        return content.digest;
    }

    @Override
    public int getStyle() {
        // Content type "3" is checked first and gives 4 whatever the template is. After that, a
        // non-empty template decides before the content type. Example: template "2" with content
        // type "5" gives 1. Any value not listed gives 5.
        if(!TextUtils.isEmpty(content.contentype)&&"3".equals(content.contentype)){
            return 4;
        }
        if(!TextUtils.isEmpty(content.template)){
            switch (content.template){
                case "1":
                    return 2;
                case "2":
                    return 1;
                case "3":
                    return 3;
            }
            return 5;
        }else if(!TextUtils.isEmpty(content.contentype)){
            switch (content.contentype){
                case "1":
                    return 5;
                case "2":
                    return 1;
                case "3":
                    return 4;
                case "4":
                    return 5;
                case "5":
                    return 3;
                case "6":
                    return 5;
            }
        }
        return 5;
    }

    @Override
    public List<String> getTags() {
        return content.tag;
    }

    @Override
    public List<String> getImageList() {
        return content.imageUrls;
    }

    @Override
    public long getPublishTime() {
        return content.publishTime;
    }

    @Override
    public int getDuration() {
        return content.duration;
    }

    @Override
    public void startPlay() {
        if(!isVideoAd()){
            return;
        }
        // Each call prepares the URL again and replaces playId. Without a stored context nothing
        // happens.
        if(appContext!=null) {
            playId=VideoPlayer.getInstance().prepare(appContext,content.vedioUrl,container,playerListener);
        }
    }

    @Override
    public void resumePlay() {
        if(!isVideoAd()){
            return;
        }
        // Resume and pause act on the playId from the most recent startPlay.
        VideoPlayer.getInstance().resume(playId,content.vedioUrl);
    }

    @Override
    public void pausePlay() {
        if(!isVideoAd()){
            return;
        }
        VideoPlayer.getInstance().pause(playId,content.vedioUrl);
    }
}
