package com.ixtavio.mobad.video.player;

/**
 * Supplies the video player of an ad; the presenters here play through VideoView.
 */
public interface VideoPlayerFactory {
}
