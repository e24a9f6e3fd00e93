/*
 * Checks MainActivity's gate for each tool under Robolectric, together with the full-screen ad,
 * banners, the interstitial counter and the dislike dialog. started() pops intents from
 * Robolectric's started-activity queue to observe launches. shown() observes dialogs and ignores
 * dismissed ones. Both call Device.idle(100) first. startMain must run first: it creates main,
 * closes the ad that opens with it and pops one pending launch, so later checks see only the
 * test's own launches. State shared across steps lives in UserManager's saved user and in
 * AdConfig's isVip, adsEnabled and interstitialShowCount, which the tests set directly.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.editor.diy.activity.CutterAudioActivity;
import com.music.editor.diy.activity.HunhActivity;
import com.music.editor.diy.activity.JointActivity;
import com.music.editor.diy.activity.MainActivity;
import com.music.editor.diy.activity.PickerMediaActivity;
import com.music.editor.diy.activity.SelectAudioActivity;
import com.music.editor.diy.activity.VideoToAudioActivity;
import com.music.editor.diy.ads.AdConfig;
import com.music.editor.diy.ads.AdDialogCloseEvent;
import com.music.editor.diy.ads.AdManager;
import com.music.editor.diy.entity.MediaModel;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.loginAndVip.ui.RegisterActivity;
import com.music.editor.diy.loginAndVip.ui.VipActivity;
import com.music.editor.diy.support.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** J2: the tool gate on MainActivity, the full-screen ad, banners, interstitials and the dislike dialog. */
@RunWith(RobolectricTestRunner.class)
public class ToolGateTest {
    /**
     * Set only by startMain, which press and picked depend on.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the launches
     * in order, and null means nothing new started.
     */
    private static Intent started() {
        Device.idle(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A dismissed dialog stays the latest one recorded, so the isShowing check is what makes null
     * mean that no dialog is up.
     */
    private static Dialog shown() {
        Device.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Clicks the button labelled 关闭, whose click dismisses the full-screen ad and so ends it.
     */
    private static void close(Dialog ad) {
        Device.text(ad.getWindow().getDecorView(), "关闭").performClick();
    }

    private Intent press(int button) {
        main.findViewById(button).performClick();
        return started();
    }

    /**
     * The ad shown as MainActivity opens must be closed, and one pending launch popped, before the
     * gate checks can read clean results.
     */
    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        close(shown());
        started();
    }

    @Test
    public void newUserPassesTheCutGateThroughTheAdAndTheToolScreenShowsItsBanner() throws Exception {
        File tone = Device.tone("tone.mp3", 2);
        startMain();
        ViewGroup banner = main.findViewById(R.id.bannerContainer);
        // One banner view, because a banner request yields a single ad.
        assertEquals(1, banner.getChildCount());

        main.findViewById(R.id.audioFlag4Button).performClick();
        Dialog gate = shown();
        // For a new user on the cut tool (flag 4), the gate offers buying, closing and watching an
        // ad.
        for (int id : new int[]{R.id.buy, R.id.close, R.id.showAd}) {
            assertEquals(View.VISIBLE, gate.findViewById(id).getVisibility());
        }
        gate.findViewById(R.id.showAd).performClick();
        Dialog ad = shown();
        // No tool opens while the ad is up; the launch waits for the ad to close.
        assertNull(started());
        close(ad);
        Intent intent = started();
        assertEquals(4, intent.getIntExtra("flag", 0));
        SelectAudioActivity select = Robolectric.buildActivity(SelectAudioActivity.class, intent).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerAudioId);
        // The list fills asynchronously, so it is polled for up to 10 s before its first row is
        // tapped.
        assertTrue(Device.until(() -> list.getChildCount() > 0, 10_000));
        list.getChildAt(0).performClick();
        Device.text(select.getWindow().getDecorView(), "下一步").performClick();
        intent = started();
        // The chosen row is the tone made at the top, passed on as the "model" extra.
        assertEquals(tone.getPath(), intent.<MediaModel>getParcelableExtra("model").getPath());
        // Shown dialogs are counted before the cutter opens, to prove that the cutter adds none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        CutterAudioActivity cutter = Robolectric.buildActivity(CutterAudioActivity.class, intent).setup().get();
        Device.idle(100);
        // The cutter's banner slot holds one ad view.
        assertEquals(1, ((ViewGroup) cutter.findViewById(R.id.frameContainer)).getChildCount());
        // The second interstitial call shows none.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Tapping the banner offers the reasons, nested ones flattened; choosing one removes it.
        banner.getChildAt(0).performClick();
        ListView reasons = shown().findViewById(R.id.lv_dislike_custom);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            names.add(((TextView) reasons.getAdapter().getView(i, null, reasons)).getText().toString());
        }
        assertEquals(Arrays.asList("不感兴趣", "重复出现", "画面模糊", "内容虚假"), names);
        // Position 2 is the third flattened reason. Choosing it must remove the banner view and
        // close the dialog.
        reasons.performItemClick(null, 2, 2);
        assertEquals(0, banner.getChildCount());
        assertNull(shown());
    }

    /**
     * Builds a signed-in user with loginType "1". vip 1 makes the user VIP, and 0 does not.
     */
    private static User user(int vip) {
        User user = new User();
        user.setUsername("amy");
        user.setLoginType("1");
        user.setIsVip(vip);
        return user;
    }

    /**
     * Answers the picker as if count files named v0, v1 and so on under /sdcard were chosen, then
     * returns the tool screen that main starts. For count 2, the tool must receive v1.mp4 under
     * "videoPath2".
     */
    private Intent picked(Intent picker, int count) {
        ArrayList<MediaModel> media = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            media.add(new MediaModel("v" + i, "/sdcard/v" + i + ".mp4", 1000));
        }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("pickerMedia", media));
        return started();
    }

    @Test
    public void gateBranchesForVipOnlyToolsVipUsersAndAdsOff() {
        startMain();
        // Ads on, not VIP: a VIP-only tool offers no ad, closing opens nothing, buying asks to sign up.
        main.findViewById(R.id.jointButton).performClick();
        Dialog gate = shown();
        // The joint tool is VIP only, so the ad option is hidden.
        assertEquals(View.GONE, gate.findViewById(R.id.showAd).getVisibility());
        gate.findViewById(R.id.close).performClick();
        assertNull(shown());
        assertNull(started());
        main.findViewById(R.id.jointButton).performClick();
        shown().findViewById(R.id.buy).performClick();
        // Buying while signed out leads to registration first.
        assertEquals(RegisterActivity.class.getName(), started().getComponent().getClassName());

        // A signed-in VIP user passes every gate with no ad, each tool to its own first screen.
        UserManager.getInstance().saveUser(user(1));
        // -1 is also getIntExtra's default below, so the last row passes whether selectAudioButton
        // sends -1 or no flag at all.
        int[][] selects = {{R.id.audioFlag4Button, 4}, {R.id.audioFlag3Button, 3}, {R.id.audioFlag2Button, 2},
                {R.id.selectAudioButton, -1}};
        for (int[] button : selects) {
            Intent intent = press(button[0]);
            assertEquals(SelectAudioActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(button[1], intent.getIntExtra("flag", -1));
        }
        // Each row holds the button, the picker type, the file count (used for both min and max)
        // and the tool screen that the picked files open.
        Object[][] pickers = {{R.id.videoToAudioButton, 2, 1, VideoToAudioActivity.class},
                {R.id.jointButton, 3, 2, JointActivity.class}, {R.id.mixButton, 3, 2, HunhActivity.class}};
        for (Object[] button : pickers) {
            Intent picker = press((int) button[0]);
            assertEquals(PickerMediaActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(button[1], picker.getIntExtra("type", 0));
            assertEquals(button[2], picker.getIntExtra("min", 0));
            assertEquals(button[2], picker.getIntExtra("max", 0));
            int count = (int) button[2];
            Intent tool = picked(picker, count);
            assertEquals(((Class<?>) button[3]).getName(), tool.getComponent().getClassName());
            // One file arrives as "videoPath"; with two files, the second arrives as "videoPath2".
            MediaModel last = tool.getParcelableExtra(count == 1 ? "videoPath" : "videoPath2");
            assertEquals("/sdcard/v" + (count - 1) + ".mp4", last.getPath());
        }
        // A VIP user saw no gate dialog in any of these launches.
        assertNull(shown());

        // App-level VIP (no ads): the cut tool opens at once, a VIP-only one asks for login, then VIP.
        AdConfig.isVip = true;
        // With app-level VIP, the cut tool opens straight away. The mix tool still sends a
        // signed-out user to registration, a non-VIP user to VipActivity and a VIP user to the
        // picker.
        UserManager.getInstance().logout();
        assertEquals(4, press(R.id.audioFlag4Button).getIntExtra("flag", 0));
        assertEquals(RegisterActivity.class.getName(), press(R.id.mixButton).getComponent().getClassName());
        UserManager.getInstance().saveUser(user(0));
        assertEquals(VipActivity.class.getName(), press(R.id.mixButton).getComponent().getClassName());
        UserManager.getInstance().saveUser(user(1));
        assertEquals(PickerMediaActivity.class.getName(), press(R.id.mixButton).getComponent().getClassName());

        // Ads switched off (after a purchase): the gate ends at once.
        AdConfig.isVip = false;
        // With ads off and no user signed in, even a non-VIP user reaches the tool with no dialog.
        AdConfig.adsEnabled = false;
        UserManager.getInstance().logout();
        assertEquals(3, press(R.id.audioFlag3Button).getIntExtra("flag", 0));
        assertNull(shown());
    }

    public static class DialogCloses {
        int count;

        @Subscribe
        public void on(AdDialogCloseEvent event) {
            count++;
        }
    }

    @Test
    public void interstitialShowsOnTheFirstCallThenOnceEveryMaxPlusOneCallsAndNeverForVip() {
        startMain();
        AdManager ads = AdManager.getInstance().setActivity(main);
        int before = ShadowDialog.getShownDialogs().size();
        DialogCloses closes = new DialogCloses();
        EventBus.getDefault().register(closes);
        StringBuilder shownAt = new StringBuilder();
        int calls = 0;
        // Call numbers start at 2, which counts the first call as made when main opened. Shows at
        // calls 8 and 15 mean an ad every maxInterstitialCount + 1 = 7 calls, and the loop then
        // runs to 2 × 7 + 1 = 15.
        for (int call = 2; call <= 2 * (AdConfig.maxInterstitialCount + 1) + 1; call++, calls++) {
            ads.loadAndShowInterstitial();
            Dialog ad = shown();
            if (ad != null) {
                shownAt.append(call).append(' ');
                // Dismissing fires the ad's close listener, just as tapping 关闭 would.
                ad.dismiss();
            }
        }
        assertEquals("8 15 ", shownAt.toString());
        // Each call ends with the close event, whether the ad was skipped or shown and closed.
        Device.idle(100);
        // There is one close event per call, whether the ad was shown or skipped, and calls counts
        // every pass of the loop.
        assertEquals(calls, closes.count);
        // Only the two interstitials added dialogs.
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size());

        AdConfig.isVip = true;
        // The counter is reset, so a VIP call that still counted would show as 1.
        AdConfig.interstitialShowCount = 0;
        ads.loadAndShowInterstitial();
        assertNull(shown());
        // A VIP call neither shows an ad nor advances the counter.
        assertEquals(0, AdConfig.interstitialShowCount);
    }
}
