/*
 * Tests RewardVideoAd2 loading an ad from a JSON string through loadWithData and showing it in a
 * dialog under Robolectric. The helper ad builds an ad with default params and a listener that
 * logs each load and show outcome, with its code, into events. The tests then assert the whole
 * outcome order, including the failure codes for bad input.
 */
package com.ixtavio.mobad.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ixtavio.mobad.model.params.PlayConfig;
import com.ixtavio.mobad.model.params.RequestParams;
import com.ixtavio.mobad.statead.BaseStateAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAd2Test {
    /**
     * Code 0, price 150 and one ad with reward scene 3, holding one material of creative type 6
     * with one video path.
     */
    private static final String RESPONSE = "{\"code\":0,\"price\":150,\"ads\":[{\"rewardScene\":3,\"materials\":"
            + "[{\"creativeType\":6,\"title\":\"Play\",\"videos\":[\"/no/v.mp4\"]}]}]}";
    private final List<String> events = new ArrayList<>();

    private RewardVideoAd2 ad(Context context) {
        RewardVideoAd2 ad = new RewardVideoAd2(context, "pos1", new RequestParams(), null, null, new PlayConfig(), null);
        ad.setListener(new BaseStateAd.Listener() {
            @Override public void onLoadSuccess() { events.add("loaded"); }
            @Override public void onLoadFailed(int code, String msg) { events.add("loadFailed" + code); }
            @Override public void onShown() { events.add("shown"); }
            @Override public void onShowFailed(int code, String msg) { events.add("showFailed" + code); }
        });
        return ad;
    }

    @Test
    public void loadsFromResponseShowsAndReportsPriceAndScene() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardVideoAd2 ad = ad(activity);
        // loadWithData returns true even for malformed JSON (see the next test), so load outcomes
        // are checked through events.
        assertTrue(ad.loadWithData(RESPONSE, 1));
        assertEquals(150, ad.getPrice());
        assertEquals(3, ad.getRewardScene());
        assertTrue(ad.show(false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The VideoView is the first child of the first child of the dialog's content view.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("/no/v.mp4", shadowOf(video).getVideoPath());
        // Completing the video closes the dialog, and no further listener event follows.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "shown"), events);
    }

    @Test
    public void badResponsesFailCleanly() {
        RewardVideoAd2 ad = ad(Robolectric.buildActivity(Activity.class).setup().get());
        // Unparseable input gives loadFailed1001, leaves the reward scene at 0, and makes show
        // fail with 2001.
        assertTrue(ad.loadWithData("{not json", 1));
        assertEquals(0, ad.getRewardScene());
        assertFalse(ad.show(false));
        // A non-zero code is reported as the load failure code 5, yet the price 80 is still read.
        ad.loadWithData("{\"code\":5,\"price\":80}", 1);
        assertEquals(80, ad.getPrice());
        // Code 0 with an empty ads list fails with 1002.
        ad.loadWithData("{\"code\":0,\"ads\":[]}", 1);
        // With an application context instead of an activity, the load succeeds but show fails
        // with 3002.
        RewardVideoAd2 noActivity = ad(RuntimeEnvironment.getApplication());
        noActivity.loadWithData(RESPONSE, 1);
        assertFalse(noActivity.show(false));
        // A material with no videos loads, but show fails with 10001.
        ad.loadWithData("{\"code\":0,\"price\":150,\"ads\":[{\"rewardScene\":1,\"materials\":[{\"creativeType\":6,\"title\":\"no video\"}]}]}", 1);
        assertFalse(ad.show(false));
        // None of the failed shows opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("loadFailed1001", "showFailed2001", "loadFailed5", "loadFailed1002", "loaded", "showFailed3002",
                "loaded", "showFailed10001"), events);
    }
}
