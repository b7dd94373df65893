package com.ixtavio.mobad.splash;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;

import java.util.Map;

/**
 * What a splash renderer reports: the render result, the exposure, clicks and close.
 */
public interface SplashCallback {
    void onRenderSuccess();

    void onRenderFailed(int code, String msg);

    /**
     * Sent at most once per renderer. exposeInfo may be null.
     */
    void onExposed(Map<String, String> exposeInfo);

    /**
     * region tells which area was tapped.
     */
    void onClick(ClickRegion region);

    void onClose();
}
