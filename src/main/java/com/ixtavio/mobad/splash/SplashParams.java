package com.ixtavio.mobad.splash;

/**
 * How a splash is shown: which marks take the top of the screen, and who hears its events.
 */
public class SplashParams {
    public final boolean leftCornerMark;
    public final boolean markLogo;
    public final boolean rightTopMark;
    public final SplashCallback callback;

    /**
     * The three flags are passed through as given; the portrait renderer's mark queries return
     * them unchanged.
     */
    public SplashParams(boolean leftCornerMark, boolean markLogo, boolean rightTopMark, SplashCallback callback) {
        this.leftCornerMark = leftCornerMark;
        this.markLogo = markLogo;
        this.rightTopMark = rightTopMark;
        this.callback = callback;
    }
}
