/*
 * Robolectric tests for the download notification and popup widgets. The first test drives one
 * NotificationWidgetImpl through a series of status codes on notification id 7. It renders each
 * posted RemoteViews into real views and checks their texts and visibilities, then checks the
 * finished notification, cancelling and toasts. The second test checks that a notification's views
 * do not grow when the same id is updated again and again. The third checks that WidgetApiImpl
 * refills one dialog for successive popups and shows it again after cancelAll and release.
 */
package com.ixtavio.mobad.cmn.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.heytap.msp.mobad.api.R;
import com.ixtavio.mobad.cmn.service.download.api.NotificationWidgetImpl;
import com.ixtavio.mobad.cmn.service.download.api.WidgetApiImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadWidgetTest {

    /**
     * Inflates the RemoteViews of the notification posted under this id into a throwaway
     * FrameLayout parent, so its child views can be looked up by id; with nothing posted for the
     * id, getNotification gives null and the dereference throws.
     */
    private static View shown(Context context, ShadowNotificationManager manager, int id) {
        Notification notification = manager.getNotification(id);
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void notificationsFollowStatusFinishCancelAndToast() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager manager = shadowOf(nm);
        NotificationWidgetImpl widget = new NotificationWidgetImpl(context);
        Intent ctrl = new Intent("ctrl");
        Intent delete = new Intent("delete");

        // Status 102 is expected to render as downloading, with a Pause button and the progress
        // bar at the given 45.
        widget.showNotification("Game", "45%", 102, ctrl, delete, 7, 45);
        // Posting creates the channel; 3 is NotificationManager.IMPORTANCE_DEFAULT.
        assertEquals(3, nm.getNotificationChannel("mob_downloader").getImportance());
        View v = shown(context, manager, 7);
        assertEquals("Game", text(v, R.id.dl_app_name_tv));
        assertEquals("Downloading", text(v, R.id.dl_status_tv));
        assertEquals("45%", text(v, R.id.dl_process_tv));
        assertEquals("Pause", text(v, R.id.dl_ctrl_bt));
        assertEquals("Delete", text(v, R.id.dl_delete_bt));
        assertEquals(45, ((ProgressBar) v.findViewById(R.id.dl_process_bar)).getProgress());

        // Updating the same id with 103 switches to the paused layout, where the bar is INVISIBLE
        // and so still keeps its space.
        widget.showNotification("Game", "50%", 103, ctrl, delete, 7, 50);
        v = shown(context, manager, 7);
        assertEquals("Paused", text(v, R.id.dl_status_tv));
        assertEquals("Continue", text(v, R.id.dl_ctrl_bt));
        assertEquals(View.INVISIBLE, visibility(v, R.id.dl_process_bar));

        // 106 removes the status line entirely (GONE) and shows a failure text with Retry.
        widget.showNotification("Game", "", 106, ctrl, delete, 7, 50);
        v = shown(context, manager, 7);
        assertEquals("Download failed", text(v, R.id.dl_fail_tv));
        assertEquals("Retry", text(v, R.id.dl_ctrl_bt));
        assertEquals(View.GONE, visibility(v, R.id.dl_status_tv));

        // 107 is the waiting-for-network state, which offers no control button.
        widget.showNotification("Game", "", 107, ctrl, delete, 7, 0);
        v = shown(context, manager, 7);
        assertEquals("Waiting for network", text(v, R.id.dl_fail_tv));
        assertEquals(View.INVISIBLE, visibility(v, R.id.dl_ctrl_bt));

        // A second id, 8, with 105 renders as complete, yet showNotification attaches no content
        // intent even in this state.
        widget.showNotification("Other", "", 105, ctrl, delete, 8, 100);
        v = shown(context, manager, 8);
        assertEquals("Download complete", text(v, R.id.dl_fail_tv));
        assertEquals("Install", text(v, R.id.dl_ctrl_bt));
        assertNull(manager.getNotification(8).contentIntent);

        // The finished notification replaces id 7; its content intent carries the fifth argument,
        // the install intent, not the third, so tapping the body installs.
        widget.showFinishedNotification("Game", "", new Intent("open"), delete, new Intent("install"), 7);
        Notification finished = manager.getNotification(7);
        assertEquals("install", shadowOf(finished.contentIntent).getSavedIntent().getAction());
        assertEquals("Install", text(shown(context, manager, 7), R.id.dl_ctrl_bt));

        // Cancelling one id leaves the other posted; cancelAll then empties the shadow manager.
        widget.cancelNotification(7);
        assertNull(manager.getNotification(7));
        assertNotNull(manager.getNotification(8));
        widget.cancelAll();
        assertEquals(0, manager.size());

        widget.showToast("Download started");
        // The toast is shown from a task on the main looper, so the looper must run before the
        // latest toast can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatedUpdatesOfOneIdDoNotGrowItsViews() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationWidgetImpl widget = new NotificationWidgetImpl(context);
        // Progress changes every round while the status stays 102; if each update piled more
        // actions onto the same RemoteViews, its parcel would keep growing.
        int[] sizes = new int[2];
        for (int i = 0; i < 10; i++) {
            widget.showNotification("Game", "50%", 102, new Intent("ctrl"), new Intent("delete"), 9, i);
            Parcel parcel = Parcel.obtain();
            manager.getNotification(9).contentView.writeToParcel(parcel, 0);
            // Slot 0 keeps the size after the second update (i == 1), and slot 1 is overwritten on
            // every other round, ending with the tenth; equal sizes mean eight later updates added
            // nothing.
            sizes[i == 1 ? 0 : 1] = parcel.dataSize();
            parcel.recycle();
        }
        assertEquals(sizes[0], sizes[1]);
    }

    @Test
    public void popupShowsRefillsCancelsAndReleases() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WidgetApiImpl api = new WidgetApiImpl(activity);
        final List<String> clicks = new ArrayList<>();
        api.showPopup("Download?", "Over mobile data", "Go", view -> clicks.add("first"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first child of the window's content frame is the popup's own layout; the test reads
        // the title at index 0 and the button at index 2.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Download?", ((TextView) content.getChildAt(0)).getText().toString());

        // A second popup while the first is showing refills the same views, so the content
        // reference taken above still points at live views.
        api.showPopup("Install?", "Ready", "Install", view -> clicks.add("second"));
        assertEquals("Install?", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("Install", ((TextView) content.getChildAt(2)).getText().toString());
        // Only the latest listener runs; the first popup's listener is replaced, not kept
        // alongside.
        content.getChildAt(2).performClick();
        assertEquals(1, clicks.size());
        assertEquals("second", clicks.get(0));

        api.cancelAll();
        assertFalse(dialog.isShowing());
        // The check after this is on the first Dialog object, so showing a popup after release and
        // another cancelAll is expected to reuse that same dialog.
        api.release();
        api.cancelAll();
        api.showPopup("Again", "", "Ok", view -> clicks.add("third"));
        assertTrue(dialog.isShowing());
    }
}
