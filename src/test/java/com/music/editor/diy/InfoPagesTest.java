/*
 * Walks from the launcher to the mine screen and opens each info page from its rows or links. The
 * Scripts shadow records every evaluateJavascript call in a static list. page checks a screen's
 * title, its loaded asset and the recorded script calls in order, confirms the asset defines each
 * called function, then clears the list for the next page. open relies on Device.nextWithin to
 * start whatever activity the last tap requested.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.editor.diy.activity.LauncherActivity;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.support.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J19: the three web pages filled by their scripts, about us, and feedback, reached from the mine screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InfoPagesTest.Scripts.class)
public class InfoPagesTest {
    /** Robolectric's WebView runs no JavaScript: pages load with the client's callbacks and the scripts are kept. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Static, so it collects across every WebView in the test; page must clear it after each
         * check, or the next comparison includes earlier calls.
         */
        static final List<String> run = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recording before delegating keeps run in the order the calls were made.
            run.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    private static Activity open() {
        return Device.nextWithin(20_000);
    }

    private static Activity open(View view) {
        view.performClick();
        return open();
    }

    private static View row(Activity mine, int position) {
        RecyclerView rows = mine.findViewById(R.id.recycler_top);
        // Scrolling first makes sure a view holder exists for the position, and the 100 ms idle
        // lets the list lay it out before it is looked up.
        rows.scrollToPosition(position);
        Device.idle(100);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void page(Activity page, String title, String asset, String... more) throws Exception {
        assertEquals(title, ((QMUITopBarLayout) page.findViewById(R.id.topBarId)).getTopBar().getTitle().toString());
        WebView web = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        // The three calls every page gets come first, in this order, followed by the page's own
        // extras.
        List<String> scripts = new ArrayList<>(Arrays.asList(
                "setCompany('音频剪辑工作室')", "textModify('音频剪辑')", "setQQ('service@mail.example')"));
        scripts.addAll(Arrays.asList(more));
        assertEquals(scripts, Scripts.run);
        try (InputStream in = page.getAssets().open(asset)) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String script : scripts) {
                // Takes the call up to and including its opening parenthesis, so setCompany('...')
                // must appear as "function setCompany(" in the HTML.
                assertTrue(script, html.contains("function " + script.substring(0, script.indexOf('(') + 1)));
            }
        }
        Scripts.run.clear();
    }

    @Test
    public void infoPagesFromTheMineScreenShowTheirContent() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The launcher's next activity opens first, and its mine button then opens the mine
        // screen.
        Activity mine = open(open().findViewById(R.id.mineButton));
        // Rows 2 and 4 open the two policy pages; row 3 and row 1 are checked further down.
        page(open(row(mine, 2)), "隐私政策", "privacy_policy.html");
        page(open(row(mine, 4)), "用户协议", "user_agreement.html");
        // Signed in, as the VIP page asks; the QQ number is the one the stand-in server's config answers.
        User user = new User();
        user.setLoginType("1");
        UserManager.getInstance().saveUser(user);
        Activity vip = open(mine.findViewById(R.id.vipButton));
        page(open(vip.findViewById(R.id.privacyLink)), "购买须知", "vip.html",
                "setVipContent('音频编辑，音乐制作，语音转文字，无广告打扰')", "setqq('12345678')");

        Activity about = open(row(mine, 3));
        // Each expected text must equal a TextView's whole text exactly, newline included.
        for (String text : new String[]{"V1.2", "客服QQ: 12345678",
                "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"}) {
            assertNotNull(text, Device.text(about.getWindow().getDecorView(), text));
        }
        // The top bar is white, so its back button shows the dark arrow.
        ImageView back = about.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
        assertEquals(R.mipmap.login_back, shadowOf(back.getDrawable()).getCreatedFromResId());

        Activity feedback = open(row(mine, 1));
        // Submitting with nothing entered still shows the thanks toast and finishes the screen.
        feedback.findViewById(R.id.feedbackSubmitButtonId).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}
