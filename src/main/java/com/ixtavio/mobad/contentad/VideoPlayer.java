/*
 * Keeps one process-wide MediaPlayer. play releases whatever was loaded, bumps the token and
 * prepares the new URL asynchronously; the prepared callback starts playback and the progress
 * tick, and completion, error or stop release the player again through free. player, view, url,
 * token, paused, started and listener are shared by the synchronized control methods, the
 * MediaPlayer callbacks and the main-thread tick. Callers must keep the token and URL from play,
 * because later pause, resume, stop and mute calls are matched against both.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.logan.LogTool;

/**
 * Plays one feed video at a time on a MediaPlayer, drawn on a TextureView in the given container.
 * Each play gets a token; pause, resume, stop and mute act only on the current token and URL.
 * Progress is reported every half second while playing.
 */
final class VideoPlayer {
    /**
     * Player events; every callback is optional. Completion is reported as onCompletion, which
     * also reaches listeners that only know onComplete.
     */
    interface PlayerListener {
        default void onStart() {
        }

        default void onBuffering() {
        }

        default void onResume() {
        }

        default void onPause() {
        }

        default void onSeek() {
        }

        default void onComplete() {
        }

        default void onError(int code, String msg) {
        }

        default void onRelease() {
        }

        default void onProgress(long progress, long duration) {
        }

        default void onRenderStart() {
        }

        default void onPrepared() {
        }

        /**
         * Forwarding here lets a listener override either name; one that overrides onCompletion
         * without calling the default skips onComplete.
         */
        default void onCompletion() {
            onComplete();
        }

        default void onBufferEnd() {
        }

        default void onStop() {
        }
    }

    private static final VideoPlayer INSTANCE = new VideoPlayer();
    private static final long TICK_MS = 500;

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private TextureView view;
    private String url;
    /**
     * Grows by one on each play, so an older token stops matching: play(A) returns 1, play(B)
     * returns 2, and pause(1, A) then does nothing.
     */
    private long token;
    private boolean paused;
    private boolean started;
    PlayerListener listener;

    static VideoPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Reschedules itself only while a started, unpaused player exists, so pausing or freeing ends
     * the chain; resume posts it again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && started && !paused) {
                listener.onProgress(player.getCurrentPosition(), player.getDuration());
                main.postDelayed(this, TICK_MS);
            }
        }
    };

    long prepare(Context context, String url, FrameLayout container, PlayerListener playerListener) {
        return play(context, url, container, playerListener);
    }

    /** Stops what plays now and starts the URL; returns the new token. */
    synchronized long play(Context context, String url, ViewGroup container, final PlayerListener playerListener) {
        // Freeing before the listener is replaced means the previous listener, not the new one,
        // hears onRelease, and only when a player was loaded.
        free(true);
        this.url = url;
        listener = playerListener;
        token++;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(context, Uri.parse(url));
            if (container != null) {
                view = new TextureView(context);
                view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                        mp.setSurface(new Surface(st));
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
                    }

                    // Returning true lets the view release its SurfaceTexture once it is
                    // destroyed.
                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture st) {
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // These callbacks use playerListener from this call, not the listener field; started
            // turns true only after start, so pause during preparation does nothing.
            mp.setOnPreparedListener(p -> {
                playerListener.onPrepared();
                p.start();
                started = true;
                playerListener.onStart();
                playerListener.onRenderStart();
                main.post(tick);
            });
            mp.setOnCompletionListener(p -> {
                free(false); // a finished video no longer counts as playing
                playerListener.onCompletion();
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mp.setOnErrorListener((p, what, extra) -> {
                playerListener.onError(what, "play error " + what + "/" + extra);
                free(false);
                return true;
            });
            mp.prepareAsync();
        } catch (Exception e) {
            // setDataSource failures land here; the new token is still returned, but with player
            // null it matches nothing, and String.valueOf turns a null message into "null".
            LogTool.debugException("VideoPlayer", "play fail", e);
            playerListener.onError(-1, String.valueOf(e.getMessage()));
            free(false);
        }
        return token;
    }

    /**
     * A null URL never matches, and nothing matches after free, since player is null then.
     */
    private boolean current(long playToken, String videoUrl) {
        return player != null && playToken == token && videoUrl != null && videoUrl.equals(url);
    }

    synchronized void pause(long playToken, String videoUrl) {
        if (current(playToken, videoUrl) && started && !paused) {
            player.pause();
            paused = true;
            listener.onPause();
        }
    }

    synchronized void resume(long playToken, String videoUrl) {
        if (current(playToken, videoUrl) && paused) {
            player.start();
            paused = false;
            listener.onResume();
            main.post(tick);
        }
    }

    synchronized void stop(long playToken, String videoUrl) {
        if (current(playToken, videoUrl)) {
            // free(false) skips onRelease, so a stopped listener hears only onStop, after the
            // release.
            PlayerListener stopped = listener;
            free(false);
            stopped.onStop();
        }
    }

    synchronized void setMuted(long playToken, String videoUrl, boolean muted) {
        if (current(playToken, videoUrl)) {
            // The volume is set on this MediaPlayer only; the next play creates a new player that
            // does not receive it.
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    /**
     * Unlike the control methods, this checks the URL but not the token.
     */
    synchronized boolean isPaused(String videoUrl) {
        return player != null && paused && videoUrl != null && videoUrl.equals(url);
    }

    boolean isPlayable(String videoUrl) {
        return !TextUtils.isEmpty(videoUrl);
    }

    /**
     * Also true while the player is still preparing, and for any URL.
     */
    synchronized boolean isPlaying() {
        return player != null && !paused;
    }

    /** Releases the player and its view; the old listener hears onRelease when asked. */
    private void free(boolean notify) {
        // Removing the tick first keeps it from reading a released player.
        main.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
            if (notify && listener != null) {
                listener.onRelease();
            }
        }
        // Only a view still attached to a parent is removed; token and url are left as they are,
        // while paused and started reset for the next play.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        paused = false;
        started = false;
    }
}
