/*
 * Drives each splash renderer through create, bind, show, click and release under Robolectric,
 * with the test class itself as the SplashCallback, so that every callback appends a string to
 * events and the assertions compare the order. setUp writes a real 40×60 PNG into the cache
 * directory, and data() wraps a file path into the ad model with extraInfo slot "s1", which
 * onExposed reads back. Renderers are called in the order createView, bindData, onShow, then
 * release. A path to a file that does not exist must end in a render failure with code 10208.
 */
package com.ixtavio.mobad.splash.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.event.entity.AdEventData;
import com.ixtavio.mobad.splash.SplashCallback;
import com.ixtavio.mobad.splash.SplashParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashRendererTest implements SplashCallback {
    /**
     * One entry per callback, cleared before each renderer; the assertions compare the list's
     * toString, which has the form "[a, b]".
     */
    private final List<String> events = new ArrayList<>();
    private Context ctx;
    private String picture;

    @Override
    public void onRenderSuccess() {
        events.add("success");
    }

    @Override
    public void onRenderFailed(int code, String msg) {
        events.add("failed " + code);
    }

    @Override
    public void onExposed(Map<String, String> exposeInfo) {
        // "slot" is the key data() puts into extraInfo, so an exposure is logged as "exposed s1".
        events.add("exposed " + exposeInfo.get("slot"));
    }

    @Override
    public void onClick(ClickRegion region) {
        // The region's toString is what gets logged; a click on the ad area is expected to come
        // through as NonClickBt.
        events.add("click " + region);
    }

    @Override
    public void onClose() {
        events.add("close");
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        File f = new File(ctx.getCacheDir(), "splash.png");
        // A blank RGB image written as PNG gives the renderers a file that exists and can be read
        // as an image.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        try (FileOutputStream out = new FileOutputStream(f)) {
            javax.imageio.ImageIO.write(img, "png", out);
        }
        picture = f.getAbsolutePath();
    }

    private AdEventData data(String path) {
        List<MaterialFileData> files = Collections.singletonList(new MaterialFileData(path));
        // The same one-file list is used as the picture list and, through setIconFileList, as the
        // icon list, so the graphic-mix renderers also find an icon to show.
        MaterialData material = new MaterialData(2, "Title", "Desc", files, null);
        material.setIconFileList(files);
        AdEventData data = new AdEventData(new AdItemData(Collections.singletonList(material)));
        data.extraInfo = Collections.singletonMap("slot", "s1");
        return data;
    }

    private SplashParams params() {
        // Each call builds fresh params that carry this test as the callback.
        return new SplashParams(false, false, true, this);
    }

    @Test
    public void renderers_createBindShowRelease() {
        FrameLayout close = new FrameLayout(ctx);
        // The first three renderers share one close view, which is clicked at the end after all of
        // them were released; LandGraphicMixSplash takes this test as an extra argument and no
        // close view.
        SplashBase[] renderers = {
                new ImgSplash(ctx, params(), null, close, null),
                new PortraitImgSplash(ctx, params(), null, close, null),
                new PortraitGraphicMixSplash(ctx, params(), null, close, null),
                new LandGraphicMixSplash(ctx, params(), this, null)};
        for (SplashBase r : renderers) {
            // Cleared per renderer so that each assertion sees only that renderer's events.
            events.clear();
            r.createView();
            r.bindData(data(picture));
            r.onShow();
            // the full-area click: ImgSplash takes it on its picture
            (r instanceof ImgSplash ? r.adLayout.getChildAt(0) : r.adLayout).performClick();
            // Exposure must come before render success, then the click; the class name in the
            // message tells which renderer broke the order.
            assertEquals(r.getClass().getSimpleName(), "[exposed s1, success, click NonClickBt]", events.toString());
            FrameLayout host = new FrameLayout(ctx);
            // addView throws IllegalStateException if the child already has a parent, so this also
            // checks that the root layout is still detached after bindData and onShow.
            host.addView(r.getRootLayout());
            assertTrue(r.getRootLayout().getChildCount() > 0);
            r.release();
            // release must drop the reference to the callback.
            assertNull(r.listener);
        }
        // the portrait bar (id 1) and the landscape bottom area (id 2) are there to be placed against
        assertTrue(renderers[0].rootLayout.findViewById(1) != null && renderers[3].rootLayout.findViewById(2) != null);
        events.clear();
        // All renderers sharing this view have been released, so a click on it must no longer
        // produce "close".
        close.performClick();
        assertTrue(events.isEmpty());
    }

    @Test
    public void missingPicture_reportsRenderFailure10208() throws Exception {
        // Nothing is written to this path, so the picture file is missing.
        String missing = new File(ctx.getCacheDir(), "gone.png").getAbsolutePath();
        ImgSplash img = new ImgSplash(ctx, params(), null, new FrameLayout(ctx), null);
        img.createView();
        img.bindData(data(missing));
        LandGraphicMixSplash land = new LandGraphicMixSplash(ctx, params(), this, null);
        land.createView();
        land.bindData(data(missing));
        // The failure is reported by bindData alone, before any onShow, and neither renderer
        // reports success.
        assertEquals("[failed 10208, failed 10208]", events.toString());
    }

    @Test
    public void graphicMixRelease_takesTheIconOffItsContainerBeforeRecycling() {
        PortraitGraphicMixSplash mix = new PortraitGraphicMixSplash(ctx, params(), null, new FrameLayout(ctx), null);
        mix.createView();
        mix.bindData(data(picture));
        // In the portrait mix layout, id 2 is the icon container, a RelativeLayout.
        RelativeLayout iconContainer = (RelativeLayout) mix.rootLayout.findViewById(2);
        assertEquals(1, iconContainer.getChildCount());
        mix.release();
        assertEquals(0, iconContainer.getChildCount());
    }
}
