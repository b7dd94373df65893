/*
 * Drives three ad renderers under Robolectric and records what each reports. It covers the
 * interstitial dialog from ActivityPresenterImpl, the sized native view from FramePresenterImpl,
 * and FramePresenter filling a given FrameLayout with a video. Every callback appends a short tag
 * to the shared events list, and each test compares the whole sequence, so both which callbacks
 * fire and their order are pinned. Items come from item(type), which builds one material of that
 * type with four image paths and one video path.
 */
package com.ixtavio.mobad.biz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.ixtavio.mobad.biz.ui.callback.ClickCallback;
import com.ixtavio.mobad.biz.ui.callback.ExposureCallback;
import com.ixtavio.mobad.biz.ui.callback.ViewCallback;
import com.ixtavio.mobad.biz.ui.model.Size;
import com.ixtavio.mobad.biz.ui.presenter.activity.ActivityPresenterImpl;
import com.ixtavio.mobad.biz.ui.presenter.template.FramePresenter;
import com.ixtavio.mobad.biz.ui.presenter.template.FramePresenterImpl;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTemplateTest {
    /**
     * JUnit makes a new instance per test, so this list starts empty in each test.
     */
    private final List<String> events = new ArrayList<>();

    static AdItemData item(int type) {
        // Four image paths let the three-image layout of type 3 fill every slot; the title carries
        // the type number.
        List<MaterialFileData> files = Arrays.asList(new MaterialFileData("/no/a.png"), new MaterialFileData("/no/b.png"), new MaterialFileData("/no/c.png"), new MaterialFileData("/no/d.png"));
        return new AdItemData(Collections.singletonList(new MaterialData(type, "Title" + type, "Desc", files,
                Collections.singletonList(new MaterialFileData("/no/v.mp4")))));
    }

    private final ClickCallback clicks = new ClickCallback() {
        @Override public void onKeyEvent(KeyEvent keyEvent, AdItemData aid) { events.add("key" + keyEvent.getKeyCode()); }
        @Override public void onViewClick(View view, int[] location, AdItemData aid) { events.add("click"); }
        // The two-argument onViewClick logs "shown"; the tests expect it once for each creative
        // displayed.
        @Override public void onViewClick(View view, AdItemData aid) { events.add("shown"); }
        @Override public void onViewClickType(View view, int[] location, AdItemData aid, ClickRegion r) { events.add("region" + r); }
    };

    private final ExposureCallback exposure = new ExposureCallback() {
        @Override public void onIndexChanged(int index) { events.add("index" + index); }
        // onViewExposure logs "click", and the native test's expected sequence relies on that
        // string.
        @Override public void onViewExposure(View view, int[] location, AdItemData aid) { events.add("click"); }
        @Override public void onViewClick(View view, AdItemData aid) { events.add("shown"); }
        @Override public void onViewClickType(View view, int[] location, AdItemData aid, ClickRegion r) { events.add("region" + r); }
    };

    private static ViewGroup card(View content) {
        // The first child of a template root is the card, whose children the tests click.
        return (ViewGroup) ((ViewGroup) content).getChildAt(0);
    }

    private static ViewGroup card(Dialog dialog) {
        // In a dialog, the template root is the first child of the window's content frame.
        return card(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void interstitialShowsEachCreativeTypeAndReportsShowKeyClickAndRegion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPresenterImpl presenter = new ActivityPresenterImpl(activity, clicks);
        presenter.start();
        // Types 6 and 7 put a VideoView first in the media view; type 3 shows three images, and
        // the other types show one.
        for (int type : new int[]{2, 3, 6, 7, 8}) {
            presenter.onAdData(new AdData(Collections.singletonList(item(type)), 0));
            // Idles the main looper so the dialog has been shown before it is fetched.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            View media = card(dialog).getChildAt(0);
            if (type == 6 || type == 7) {
                assertTrue(((ViewGroup) media).getChildAt(0) instanceof VideoView);
            } else {
                assertEquals(type == 3 ? 3 : 1, ((LinearLayout) media).getChildCount());
            }
        }
        // Showing the five creatives produced only one "shown" each and no other events.
        assertEquals(Arrays.asList("shown", "shown", "shown", "shown", "shown"), events);
        events.clear();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup card = card(dialog);
        // Back is key code 4, which gives "key4"; the dialog stays open because back is forwarded
        // as an event.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        card.performClick();
        // The card's last child reports region ClickBt, and its first child, the media, reports
        // NonClickBt.
        card.getChildAt(card.getChildCount() - 1).performClick();
        card.getChildAt(0).performClick();
        assertEquals(Arrays.asList("key4", "click", "regionClickBt", "regionNonClickBt"), events);
        assertTrue(dialog.isShowing());
        ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The click just above, on the root's second child, dismisses the dialog, unlike any of
        // the card clicks.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void interstitialIgnoresUnknownTypeAndDisabledRegion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityPresenterImpl presenter = new ActivityPresenterImpl(activity, clicks);
        // Type 5 has no template, so no dialog is created.
        presenter.onAdData(new AdData(Collections.singletonList(item(5)), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        AdItemData item = item(2);
        // With the second of the five interaction values at 0, a click on the card's last child
        // reports nothing.
        item.getMaterialDataList().get(0).setInteractions(1, 0, 1, 1, 1);
        presenter.onAdData(new AdData(Collections.singletonList(item), 0));
        ViewGroup card = card(ShadowDialog.getLatestDialog());
        card.getChildAt(card.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("shown"), events);
    }

    @Test
    public void nativeTemplateShowsAtSizeAndReportsIndexChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The size is given in dp, and the view's width is converted with rounding, e.g. at
        // density 1.5, 300 * 1.5 + 0.5 gives 450.
        FramePresenterImpl presenter = new FramePresenterImpl(activity, new Size(300, 200), exposure);
        View root = presenter.getView();
        // The root stays GONE until the first item arrives.
        assertEquals(View.GONE, root.getVisibility());
        presenter.start();
        presenter.onItemData(item(8));
        assertEquals(View.VISIBLE, root.getVisibility());
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (300 * density + 0.5f), root.getLayoutParams().width);
        ViewGroup card = card(((ViewGroup) root).getChildAt(0));
        card.performClick();
        card.getChildAt(card.getChildCount() - 1).performClick();
        // After type 8's click and region events, these calls add two "shown" events and the index
        // changes 4, 2 and 3, in that order.
        presenter.onItemData(item(6));
        presenter.onItemData(item(7));
        presenter.onItemData(item(2));
        presenter.onItemData(null);
        presenter.onItemData(new AdItemData(Collections.<MaterialData>singletonList(null)));
        assertEquals(Arrays.asList("shown", "click", "regionClickBt", "shown", "shown", "index4", "index2", "index3"), events);
        // A null item and an item with a null material leave the view visible.
        assertEquals(View.VISIBLE, root.getVisibility());
        // an item without materials is not kept, so a later event finds no empty list to read
        presenter.onItemData(new AdItemData(Collections.<MaterialData>emptyList()));
        // The test passes if this call returns without throwing; nothing is asserted after it.
        presenter.onMessage("play");
    }

    @Test
    public void framePresenterDrivesVideoAndForwardsItsCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Each ViewCallback method logs a tag, so the final list records every event that
        // FramePresenter forwards.
        FramePresenter presenter = new FramePresenter(activity, new ViewCallback() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onError(int code, String msg) { events.add("error" + code); }
            @Override public void onProgress(long action) { events.add("progress"); }
            @Override public void onClickType(View clickView, ClickRegion r) { events.add("region" + r); }
            @Override public void onEnd() { events.add("end"); }
            @Override public void onTimeUpdate(long time) { events.add("time"); }
            @Override public void onDuration(long duration) { events.add("duration"); }
        }, container);
        AdItemData item = item(6);
        presenter.onItemData(item);
        // The VideoView is the container's first child and plays the item's video path.
        VideoView video = (VideoView) container.getChildAt(0);
        assertEquals("/no/v.mp4", shadowOf(video).getVideoPath());
        shadowOf(video).setDuration(1000);
        // The duration is set and onPrepared is fired by hand, then the looper runs; this produces
        // "duration", "time" and "progress".
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The container's second child reports region Video.
        container.getChildAt(1).performClick();
        // onEnd logs "end" and hides the container, and the "resume" message shows it again.
        presenter.onEnd();
        assertEquals(View.GONE, container.getVisibility());
        presenter.onItemMessage(item, "resume");
        assertEquals(View.VISIBLE, container.getVisibility());
        presenter.onItemError(item, "closed");
        presenter.onStart();
        // None of the calls after onEnd adds a view to the container.
        assertEquals(2, container.getChildCount());
        // A type 6 material with no image or video files ends the sequence with error10001.
        presenter.onItemData(new AdItemData(Collections.singletonList(new MaterialData(6, "t", "d", null, null))));
        assertEquals(Arrays.asList("duration", "time", "progress", "regionVideo", "end", "start", "start", "error10001"), events);
    }
}
