/*
 * Runs the app's start sequence under Robolectric against StandInServer. StartActivity shows a
 * privacy dialog, then LauncherActivity asks the server for config, sets AdConfig.isVip and opens
 * MainActivity. Agreeing is remembered, so later starts skip the dialog; declining starts nothing,
 * and the dialog returns next time. The config tests show that isVip follows the server's answer
 * for the app's channel. They also show that a failing request is tried three times before the
 * launch goes on without it.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.music.editor.diy.activity.LauncherActivity;
import com.music.editor.diy.activity.MainActivity;
import com.music.editor.diy.activity.StartActivity;
import com.music.editor.diy.ads.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** J1: the privacy dialog on first start, the launcher's config request, splash ad and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /**
     * Returns the dialog only while it is showing, so null means this start showed none. The
     * latest-dialog record must be reset between starts, or an old dialog is seen.
     */
    private static Dialog startAndGetDialog() {
        Robolectric.buildActivity(StartActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void firstStartAgreedGoesThroughTheLauncherToMainAndLaterStartsShowNoDialog() {
        Dialog dialog = startAndGetDialog();
        dialog.findViewById(R.id.privacy_agree).performClick();
        Activity launcher = Device.nextWithin(1000);
        assertTrue(launcher instanceof LauncherActivity);
        assertTrue(Device.nextWithin(20_000) instanceof MainActivity);

        ShadowDialog.reset();
        // Agreement is remembered: the second start skips the dialog and goes straight on to the
        // launcher.
        assertNull(startAndGetDialog());
        assertTrue(Device.nextWithin(1000) instanceof LauncherActivity);
    }

    @Test
    public void decliningClosesWithoutTheLauncher() {
        Dialog dialog = startAndGetDialog();
        dialog.findViewById(R.id.privacy_disagree).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.reset();
        // Declining is not remembered, so the next start asks again.
        assertTrue(startAndGetDialog() != null);
    }

    @Test
    public void configAnswerSetsVipFromTheChannelKeyAndClearsItWithoutTheKey() {
        String channel = RuntimeEnvironment.getApplication().getString(R.string.channel);
        StandInServer.putConfig("YOUR_APP_ID", channel, "1.2");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(Device.nextWithin(10_000) instanceof MainActivity);
        assertTrue(AdConfig.isVip);

        // A restarted server holds no config, so the answer lacks the key and isVip must go back
        // to false.
        StandInServer.stop();
        StandInServer.start();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(Device.until(() -> !AdConfig.isVip, 10_000));
    }

    @Test
    public void configRequestIsSentThreeTimesThenTheLaunchGoesOnWithoutIt() {
        String channel = RuntimeEnvironment.getApplication().getString(R.string.channel);
        StandInServer.putConfig("YOUR_APP_ID", channel, "1.2");
        // The customer-service QQ fetch at start takes one of the failing answers.
        StandInServer.failNext("api/queryConfigByKey", 3);
        // With three failures, one goes to that fetch and two to the launcher's request, whose
        // third try succeeds, so isVip is set.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(Device.nextWithin(10_000) instanceof MainActivity);
        assertTrue(AdConfig.isVip);

        AdConfig.isVip = false;
        // Four failures leave all three of the launcher's tries failing. It still reaches
        // MainActivity within 20 s, and isVip stays false because it was reset above.
        StandInServer.failNext("api/queryConfigByKey", 4);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(Device.nextWithin(20_000) instanceof MainActivity);
        assertFalse(AdConfig.isVip);
    }
}
