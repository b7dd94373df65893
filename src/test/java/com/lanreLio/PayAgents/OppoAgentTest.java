/*
 * Checks OppoAgent's rules for minors through PayManager. Each case signs an account in through
 * GameCenterSDK with an ssoid and an age, pays through the manager, and looks whether the payment
 * reached GameCenterSDK billing (lastPayInfo) or came back refused with result 1, often with a
 * toast. Monthly spending caps rest on the per-user totals that OppoUtils keeps. Play-time limits
 * rest on its daily totals and the activity's pause and resume. Night bans are reached by moving
 * the JVM-wide default time zone, which tearDown puts back.
 */
package com.lanreLio.PayAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.lanreLio.BasePayAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.libVigame.MmChnlManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.vigame.unitybridge.UniWbActivity;
import com.vigame.unitybridge.UniWbActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** OppoAgent's rules for minors: caps on paying and on play time. */
@RunWith(RobolectricTestRunner.class)
public class OppoAgentTest {
    /**
     * The zone in force when the test starts; every test restores it afterwards, because
     * setLocalHour changes a default shared by the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Activity activity;
    private PayParams last;
    private String accountPayType = "";

    @Before
    public void setUp() throws Exception {
        UniWbActivityTest.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the local hour is now the given one. */
    private static void setLocalHour(int hour) {
        // Example: at UTC hour 20 with target 12, (12 − 20) % 24 is −8, and +24 then %24 gives 16;
        // since 16 > 12 the zone becomes GMT-8, where the local hour is 12. Minutes stay the same.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utc) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
    }

    private OppoAgent agent(String ssoid, String age) {
        // Signed in before the agent is built, so that init sees this account; the refusals below
        // show that a null ssoid means no login and a null age means no real-name data.
        GameCenterSDK.signIn(ssoid, age);
        OppoAgent agent = new OppoAgent();
        PayManager manager = new PayManager(agent);
        // Read each time an agent is built; one test switches it to account mode before building.
        manager.setAccountPayType(accountPayType);
        manager.setPayCallback(new PayManager.PayCallback() {
            @Override
            public void onPayFinish(PayParams params) {
                last = params;
            }

            @Override
            public void onInitPayAgentFinish(BasePayAgent agent) {
            }
        });
        manager.setActivity(activity);
        manager.init();
        return agent;
    }

    /** Pays and tells whether the payment reached billing; a refusal must come back as 1. */
    private boolean reachesBilling(int id, int price) {
        // Both are cleared so that a value left from an earlier payment cannot count as reaching
        // billing.
        GameCenterSDK.lastPayInfo = null;
        last = null;
        PayParams params = new PayParams();
        params.setPayId(id);
        params.setPayPrice(price);
        PayManager.getInstance().pay(params);
        // The pay callback receives the same PayParams object whether the payment was billed or
        // refused.
        assertEquals(params, last);
        if (GameCenterSDK.lastPayInfo != null) return true;
        assertEquals(1, params.getPayResult());
        return false;
    }

    @Test
    public void payingNeedsLoginAndRealNameAndKeepsTheCapsForMinors() {
        agent(null, null);
        assertFalse(reachesBilling(1, 600));
        assertEquals("支付需登录且完成实名认证", ShadowToast.getTextOfLatestToast());
        agent("unverified", null);
        assertFalse(reachesBilling(1, 600));
        agent("u7", "7");
        assertFalse(reachesBilling(1, 600));
        assertEquals("不得为未满8周岁的用户提供游戏付费服务", ShadowToast.getTextOfLatestToast());

        agent("u12", "12");
        // Age 12: a single 6800 is refused and 3000 passes. With 19000 already spent this month,
        // 3000 (22000 in all) is refused and 600 (19600) passes; with 20000 spent, 600 (20600) is
        // refused.
        assertFalse(reachesBilling(3, 6800));
        assertTrue(reachesBilling(2, 3000));
        OppoUtils.getInstance(activity).saveThisMonthAmount("u12", 19000); // this payment counts too
        assertFalse(reachesBilling(2, 3000));
        assertTrue(reachesBilling(1, 600));
        OppoUtils.getInstance(activity).saveThisMonthAmount("u12", 20000);
        assertFalse(reachesBilling(1, 600));

        agent("u17", "17");
        // Age 17: 12800 is refused, 6800 passes, and with 40000 spent even 600 is refused.
        assertFalse(reachesBilling(4, 12800));
        assertTrue(reachesBilling(3, 6800));
        OppoUtils.getInstance(activity).saveThisMonthAmount("u17", 40000);
        assertFalse(reachesBilling(1, 600));

        // With the channel value "auth" set to "0", even an account that is not signed in reaches
        // billing, and a paid result comes back as 0.
        MmChnlManager.setValue("auth", "0");
        agent(null, null);
        GameCenterSDK.setNextPayPaid();
        assertTrue(reachesBilling(1, 600));
        assertEquals(0, last.getPayResult());
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // null when no dialog was shown or the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void playTimeCountsFromTheGameLaunchAndIsLimitedOnWorkdays() throws Exception {
        setLocalHour(12);
        GameCenterSDK.signIn("u12", "12");
        ActivityController<UniWbActivity> game = Robolectric.buildActivity(UniWbActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        game.get().pay(1, 600); // the real-name age is looked up on paying
        OppoUtils utils = OppoUtils.getInstance(activity);
        // One hour is seeded; 20 ms in the foreground followed by a pause must add at least those
        // 20 ms.
        utils.saveTotalGameTimeToday("u12", 60 * 60 * 1000);
        Thread.sleep(20);
        game.pause().resume();
        assertTrue(utils.getTotalGameTimeToday("u12") >= 60 * 60 * 1000 + 20);
        assertNull(latestDialogMessage());
        long played = utils.getTotalGameTimeToday("u12");
        game.pause();
        Thread.sleep(1000); // time in the background is not play time
        game.resume();
        // Allows 500 ms for the pause and resume themselves; the second spent paused must not be
        // counted.
        assertEquals(played, utils.getTotalGameTimeToday("u12"), 500);

        utils.saveTotalGameTimeToday("u12", 30 * 60 * 1000);
        game.pause().resume();
        // The limit message is shown on the resume after the pause, and pausing again closes it.
        assertEquals("未成年人非法定节假日每日游戏时间不得超过1.5小时", latestDialogMessage());
        game.pause();
        assertNull(latestDialogMessage());
    }

    @Test
    public void nightIsClosedToMinorsAndToUnverifiedUsers() {
        // At 2 local time, building the agent already shows the real-name dialog; once the payment
        // has looked up the age, the next resume shows the night ban for minors.
        setLocalHour(2);
        OppoAgent agent = agent("u12", "12");
        assertEquals("请完成实名认证后重试", latestDialogMessage());
        reachesBilling(1, 600);
        agent.onPause(activity);
        agent.onResume(activity);
        assertEquals("未成年人于每日22时到次日8时禁止登录", latestDialogMessage());
    }

    @Test
    public void theChecksRunOnceLoginHasFailedOrSucceededInAccountMode() {
        setLocalHour(2);
        OppoAgent agent = agent(null, null);
        agent.onPause(activity);
        agent.onResume(activity);
        // Outside account mode, a failed login leads to the real-name dialog on resume.
        assertEquals("请完成实名认证后重试", latestDialogMessage());

        accountPayType = "account_oppo";
        agent("u12", "12");
        // In account mode the checks run right after login, so the night ban appears at once, yet
        // a 3000 payment still reaches billing.
        assertEquals("未成年人于每日22时到次日8时禁止登录", latestDialogMessage());
        assertTrue(reachesBilling(2, 3000));
    }

    @Test
    public void holidaysComeFromTheAssetAndTheVisitorTotalsAreReadBack() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The holiday list is read from an asset per date, so the same month and day can be a
        // holiday in one year and not in another.
        assertTrue(OppoUtils.isHoliday(day.parse("2026-10-01"), activity));
        assertFalse(OppoUtils.isHoliday(day.parse("2026-10-08"), activity));
        assertTrue(OppoUtils.isHoliday(day.parse("2025-10-08"), activity));

        OppoUtils utils = OppoUtils.getInstance(activity);
        // An empty user id is a valid key for both totals.
        utils.saveTotalGameTimeToday("", 5000);
        utils.saveThisMonthAmount("", 700);
        assertEquals(5000, utils.getTotalGameTimeToday(""));
        assertEquals(700, utils.getThisMonthAmount(""));
    }
}
