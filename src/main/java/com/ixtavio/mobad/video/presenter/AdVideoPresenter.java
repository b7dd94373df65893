/*
 * Each showAd call either resumes the same paused item or tears down the previous player and
 * builds a new VideoView with a tap layer in the container, and playback starts only once the file
 * is prepared. The fields videoView, current and paused are shared across all methods, and release
 * resets all three, so any showAd after it builds a fresh player. The ticker runs on the
 * main-looper handler from prepare or resume until hide, completion, error or release removes it.
 */
package com.ixtavio.mobad.video.presenter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.service.report.ReportManager;

import java.util.List;

/**
 * Plays the first video file of an ad item in a VideoView inside the given container, and reports
 * duration, time and progress (every second), pause, resume, completion, errors and taps.
 */
public final class AdVideoPresenter {
    private static final String TAG = "AdVideoPresenter";
    /** Error code when the item carries no playable video. */
    public static final int ERROR_NO_VIDEO = 10001;
    private final Context context;
    private final AdVideoListener listener;
    private final FrameLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private View tapLayer;
    private AdItemData current;
    private boolean paused;

    /**
     * Progress is an integer percent: position 15000 with duration 60000 gives 25. While the
     * duration is still 0 or unknown, only the time is reported. The ticker reposts itself each
     * second and stops when it is removed or when it finds videoView null.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (videoView == null) return;
            long position = videoView.getCurrentPosition();
            long duration = videoView.getDuration();
            listener.onTimeUpdate(position);
            if (duration > 0) listener.onProgress(position * 100 / duration);
            handler.postDelayed(this, 1000);
        }
    };

    public AdVideoPresenter(Context context, AdVideoListener listener, FrameLayout container) {
        this.context = context;
        this.listener = listener;
        this.container = container;
    }

    /** Plays the item's video; the same item after hide() resumes where it stopped. */
    public void showAd(AdItemData adItem) {
        // The item is compared by identity, so a different but equal item rebuilds the player. The
        // paused flag becomes true only through hide.
        if (adItem != null && adItem == current && videoView != null && paused) {
            paused = false;
            container.setVisibility(View.VISIBLE);
            videoView.start();
            // This restarts the ticker that hide removed.
            handler.post(ticker);
            listener.onResume();
            return;
        }
        // Releasing first keeps the old player, tap layer and ticker out of the container. It also
        // clears current, so a missing path leaves nothing playable behind.
        release();
        String path = videoPath(adItem);
        // On this path the container keeps whatever visibility it already had.
        if (path == null) {
            listener.onError(ERROR_NO_VIDEO, "no video in ad item");
            return;
        }
        current = adItem;
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is read here because it is unknown before preparation.
                listener.onDuration(videoView.getDuration());
                videoView.start();
                handler.post(ticker);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(ticker);
                listener.onComplete();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(ticker);
                listener.onError(what, "video error extra=" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and onComplete does not follow onError.
                return true;
            }
        });
        // A transparent layer over the video takes the taps.
        tapLayer = new View(context);
        tapLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickType(v, ClickRegion.Video);
            }
        });
        container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The tap layer is added after the video, so it sits above it and receives the taps.
        container.addView(tapLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        // Preparation runs asynchronously, and playback starts in onPrepared.
        videoView.setVideoPath(path);
    }

    public void showAdWithReason(AdItemData adItem, String reason) {
        LogTool.debug(TAG, "show reason=" + reason);
        showAd(adItem);
    }

    /** Pauses playback and hides the container. */
    public void hide() {
        // With no player, or one already paused, hide only hides the container and fires no second
        // onPause.
        if (videoView != null && !paused) {
            paused = true;
            handler.removeCallbacks(ticker);
            videoView.pause();
            listener.onPause();
        }
        container.setVisibility(View.GONE);
    }

    public void reportAd(AdItemData adItem, String action) {
        // A null item is reported as the text "null".
        ReportManager.getInstance().getReporter().reportVideo(action, String.valueOf(adItem));
    }

    /** Stops playback and removes the player from the container. */
    public void release() {
        handler.removeCallbacks(ticker);
        if (videoView != null) {
            videoView.stopPlayback();
            container.removeView(videoView);
            container.removeView(tapLayer);
        }
        videoView = null;
        current = null;
        paused = false;
    }

    private static String videoPath(AdItemData adItem) {
        // Only the first material and its first video file are used. Null or empty lists give
        // null, which showAd turns into ERROR_NO_VIDEO.
        if (adItem == null || adItem.getMaterialDataList() == null || adItem.getMaterialDataList().isEmpty()) return null;
        MaterialData material = adItem.getMaterialDataList().get(0);
        List<MaterialFileData> files = material == null ? null : material.getVideoFileList();
        return files == null || files.isEmpty() ? null : files.get(0).getPath();
    }
}
