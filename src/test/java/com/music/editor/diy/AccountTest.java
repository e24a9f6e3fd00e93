/*
 * Robolectric tests of the account screens reached from MineActivity. Each test starts after
 * Device.setUp with a fresh MineActivity, fills in fields, clicks buttons, and checks the latest
 * dialog's texts, the toasts, the Mine screen's name label and the stored user. Requests go over
 * RxHttp to StandInServer, and a test can make a given path fail for a number of calls. Helpers
 * flatten a view tree into "|"-ended texts, so a single string comparison checks a whole dialog or
 * screen.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.music.editor.diy.activity.MineActivity;
import com.music.editor.diy.ads.AdConfig;
import com.music.editor.diy.loginAndVip.model.ApiModel;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.loginAndVip.ui.ChangePasswordActivity;
import com.music.editor.diy.loginAndVip.ui.LoginActivity;
import com.music.editor.diy.loginAndVip.ui.RegisterActivity;
import com.music.editor.diy.loginAndVip.ui.UserActivity;
import com.music.editor.diy.loginAndVip.ui.VipActivity;
import com.music.editor.diy.support.Md5Util;
import com.music.editor.diy.support.UserManager;
import com.music.editor.diy.support.VipTypeUtil;
import com.music.editor.diy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import standin.server.StandInServer;

/** J15 to J18 from the Mine screen: register, password login, the user center, VIP; and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Rebuilt before each test; name() reads its label to see the current login state.
     */
    private MineActivity mine;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        mine = Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    /**
     * Depth-first, each TextView's text followed by "|"; buttons are TextViews too, so their
     * labels are included, while other leaf views add nothing. A dialog holding only "请输入账号" gives
     * "请输入账号|".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The texts of the dialog shown last. */
    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog has been shown, so the startsWith and equals checks on it
        // still work.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The Mine screen's personal label reads 登录/注册 while logged out; the tests expect it to show
     * the user's name after a login.
     */
    private String name() {
        return ((TextView) mine.findViewById(R.id.tv_personal)).getText().toString();
    }

    /** An account on the server, as registering makes it. */
    private static void account(String name, String password) {
        // Registers straight through RxHttp with the MD5 of the password and loginType 1, so a
        // test has a server account without going through the register screen.
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("username", name);
        request.add("pwd", Md5Util.md5(password));
        request.add("loginType", "1");
        // blockingFirst waits for the answer, so the account exists before the next step.
        request.asClass(ApiModel.class).blockingFirst();
    }

    /** Types the account and password, ticks the agreement, logs in and waits for the answer. */
    private static void logIn(LoginActivity login, String account, String password) {
        type(login, R.id.etAccount, account);
        type(login, R.id.etPassword, password);
        // The agreement is a toggle, so it is clicked only while unselected; a second click would
        // untick it.
        if (!login.findViewById(R.id.agree).isSelected()) login.findViewById(R.id.agreeLayout).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // The wait ends when the login screen finishes or the latest dialog no longer starts with
        // 正在登录, i.e. once an answer has arrived, with a 5000 ms limit.
        assertTrue(Device.until(() -> login.isFinishing() || !tip().startsWith("正在登录"), 5000));
    }

    /** The text of each view (- hidden, + a shown layout). */
    private static String shown(Activity activity, int... ids) {
        // INVISIBLE and GONE both count as hidden; entries are joined by spaces and the trailing
        // one is trimmed, e.g. "member1 - +".
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            View view = activity.findViewById(id);
            out.append(view.getVisibility() != View.VISIBLE ? "-"
                    : view instanceof TextView ? ((TextView) view).getText() : "+").append(' ');
        }
        return out.toString().trim();
    }

    private RegisterActivity openRegister() throws Exception {
        // While logged out, the personal label is expected to open the register screen.
        mine.findViewById(R.id.tv_personal).performClick();
        return Device.next();
    }

    @Test
    public void registerChecksFieldsCreatesAnAccountRefusesItAgainAndSignsInWithWeChat() throws Exception {
        // The session begins logged out.
        assertEquals("登录/注册", name());
        RegisterActivity register = openRegister();
        // Each row holds the account, password, repeated password and the expected tip. The rows
        // follow the screen's checks in order, each row fixing the previous failure, so every
        // click shows exactly one new tip.
        String[][] cases = {{"", "", "", "请输入账号"}, {"abcde", "", "", "账号的长度不能少于6个字符"},
                {"newuser", "", "", "请输入密码"}, {"newuser", "12345", "", "密码的长度不能少于6个字符"},
                {"newuser", "secret1", "secret2", "密码不一致"}, {"newuser", "secret1", "secret1", "请阅读并勾选用户协议"}};
        for (String[] c : cases) {
            type(register, R.id.etAccount, c[0]);
            type(register, R.id.etPassword, c[1]);
            type(register, R.id.etPassword1, c[2]);
            register.findViewById(R.id.loginButton).performClick();
            assertEquals(c[3] + "|", tip());
        }
        // errorTip ticks the agreement, the only check the last row failed, so the next click
        // registers newuser with secret1.
        register.findViewById(R.id.errorTip).performClick();
        register.findViewById(R.id.loginButton).performClick();
        assertTrue(Device.until(register::isFinishing, 5000));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registering also signs in: the Mine label now shows the new account.
        assertEquals("newuser", name());

        // Logs out so the personal label opens the register screen again for the duplicate
        // attempt.
        UserManager.getInstance().logout();
        register = openRegister();
        type(register, R.id.etAccount, "newuser");
        type(register, R.id.etPassword, "secret9");
        type(register, R.id.etPassword1, "secret9");
        register.findViewById(R.id.errorTip).performClick();
        register.findViewById(R.id.loginButton).performClick();
        // The server refuses the existing name; its answer arrives asynchronously, hence the wait
        // instead of an immediate check.
        assertTrue(Device.until(() -> tip().equals("账号已存在|"), 5000));

        register.findViewById(R.id.wechatLoginButton).performClick();
        // Without the com.tencent.mm package installed, the WeChat button ends in the 登录失败 toast.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with that name in the shadow package manager lets the second click
        // go ahead with the WeChat request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        register.findViewById(R.id.wechatLoginButton).performClick();
        // Builds the answer WXEntryActivity will receive: a SendAuth.Resp carrying code c0de, plus
        // the message extras. The checksum extra is produced by the SDK class from the same
        // content, sdk and app values, so those three must stay in step.
        Bundle answer = new Bundle();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        resp.toBundle(answer);
        String content = "weixin://sendresp", app = "com.tencent.mm";
        int sdk = 0x27000D00;
        Intent intent = new Intent(register, WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_appPackage", app)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, app))
                .putExtra("_wxapi_command_type", 1);
        // Launching WXEntryActivity passes the answer through WeChatAuth; the register screen is
        // then expected to finish and the user to be signed in.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        assertTrue(Device.until(register::isFinishing, 5000));
        assertEquals("微信用户", name());
        // The stored username is expected to be "openid_" followed by the code that was sent.
        assertEquals("openid_c0de", UserManager.getInstance().getUser().getUsername());
    }

    @Test
    public void passwordLoginChecksFieldsShowsTheServersRefusalAndInTheBuyFlowGoesOnToVip() throws Exception {
        // Creates buyer1 on the server before the UI flow starts.
        account("buyer1", "secret1");
        // While logged out, the VIP button leads to the register screen, and its top bar text
        // opens password login.
        mine.findViewById(R.id.vipButton).performClick();
        RegisterActivity register = Device.next();
        register.findViewById(R.id.top_bar_right_text).performClick();
        LoginActivity login = Device.next();
        // Each row holds the account, password and expected tip; the third row has both fields
        // filled and fails on the unticked agreement.
        String[][] cases = {{"", "", "请输入账号"}, {"buyer1", "", "请输入密码"}, {"buyer1", "secret1", "请阅读并勾选用户协议"}};
        for (String[] c : cases) {
            type(login, R.id.etAccount, c[0]);
            type(login, R.id.etPassword, c[1]);
            login.findViewById(R.id.btnLogin).performClick();
            assertEquals(c[2] + "|", tip());
        }
        // A wrong password keeps the login screen open, shows the server's refusal and leaves the
        // Mine label logged out.
        logIn(login, "buyer1", "secret2");
        assertEquals("账号或密码错误|", tip());
        assertEquals("登录/注册", name());
        logIn(login, "buyer1", "secret1");
        assertTrue(login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("buyer1", name());
        // Having come from the VIP button, a successful login starts VipActivity next.
        assertEquals(VipActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Hands login's RESULT_OK back to the register screen, which is expected to finish on
        // receiving it.
        shadowOf(register).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void userCenterShowsTheStateChangesThePasswordLogsOutAndDeletesTheAccount() throws Exception {
        // Rows hold loginType, vipType and vipDay, then the expected username, nick, vip state,
        // plan, days, limit layout, change-password and renew button. With loginType 2 both name
        // fields show the nickname and change-password is hidden; with 1 both show the username.
        // Permanent shows 长期; yearly shows its 365 days; monthly with no days shows 0 and hides
        // the limit layout. The renew button stays hidden for all three VIPs.
        String[][] users = {{"2", "0", "", "微信用户 微信用户 已开通会员 永久会员 长期 + - -"},
                {"1", "1", "365", "vip001 vip001 已开通会员 年度会员 365 + + -"},
                {"1", "2", "", "vip001 vip001 已开通会员 月度会员 0 - + -"}};
        for (String[] u : users) {
            User user = new User();
            user.setLoginType(u[0]);
            user.setUsername("vip001");
            user.setNickName("微信用户");
            user.setIsVip(1);
            user.setVipType(u[1]);
            user.setVipDay(u[2]);
            // saveUser replaces the stored user, so each row opens the user center on its own
            // state.
            UserManager.getInstance().saveUser(user);
            mine.findViewById(R.id.tv_personal).performClick();
            assertEquals(u[3], shown(Device.next(), R.id.username, R.id.nick, R.id.vipState, R.id.vipType,
                    R.id.vipAvailableDays, R.id.limitDayLayout, R.id.changePassword, R.id.continueVip));
        }

        account("member1", "secret1");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "member1", "secret1");
        mine.findViewById(R.id.tv_personal).performClick();
        UserActivity page = Device.next();
        // A plain account shows 未开通会员 and 普通用户 with 0 days, keeps change-password visible, and its
        // renew button reads 开通会员.
        assertEquals("member1 member1 未开通会员 普通用户 0 + + 开通会员", shown(page, R.id.username, R.id.nick,
                R.id.vipState, R.id.vipType, R.id.vipAvailableDays, R.id.limitDayLayout, R.id.changePassword,
                R.id.continueVip));
        page.findViewById(R.id.continueVip).performClick();
        assertEquals(VipActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity change = Device.next();
        // The rows cover the checks in order. The last row is valid and expects an empty tip,
        // which never matches, so its wait ends when the screen finishes.
        String[][] cases = {{"", "", "", "请输入旧密码"}, {"secret1", "", "", "请输入新密码"},
                {"secret1", "abcde", "", "新密码的长度不能少于6个字符"}, {"secret1", "secret2", "secret3", "密码不一致"},
                {"secret0", "secret2", "secret2", "原密码错误"}, {"secret1", "secret2", "secret2", ""}};
        for (String[] c : cases) {
            type(change, R.id.etPassword, c[0]);
            type(change, R.id.etPassword1, c[1]);
            type(change, R.id.etPassword2, c[2]);
            change.findViewById(R.id.btnSubmit).performClick();
            // The 原密码错误 case needs the server's answer, so each row waits instead of asserting at
            // once.
            assertTrue(Device.until(() -> change.isFinishing() || tip().equals(c[3] + "|"), 5000));
        }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The stored user keeps the MD5 of the new password.
        assertEquals(Md5Util.md5("secret2"), UserManager.getInstance().getUser().getPassword());

        // Logging out finishes the user center and puts the Mine label back to 登录/注册.
        page.findViewById(R.id.logout).performClick();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals("登录/注册", name());

        // Logging in with secret2 shows the server took the new password.
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "member1", "secret2");
        mine.findViewById(R.id.tv_personal).performClick();
        page = Device.next();
        page.findViewById(R.id.deleteAccount).performClick();
        // The first click only opens a confirmation dialog; the user stays logged in until its 注销
        // button is pressed.
        assertTrue(UserManager.getInstance().isLoggedIn());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销");
        assertTrue(Device.until(page::isFinishing, 5000));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录/注册", name());
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "member1", "secret2");
        // After deletion the server refuses the same credentials.
        assertEquals("账号或密码错误|", tip());
    }

    private VipActivity openVip() throws Exception {
        mine.findViewById(R.id.vipButton).performClick();
        VipActivity vip = Device.next();
        // Prices count as loaded once the pay button's text starts with ¥.
        assertTrue(Device.until(() -> shown(vip, R.id.openVip).startsWith("¥"), 5000));
        return vip;
    }

    @Test
    public void vipPageLoadsPricesAfterARetryChoosesAPlanPayAnswersUnpaidAndOnlyTheOrderUpdateOpensVip() throws Exception {
        account("payer1", "secret1");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "payer1", "secret1");
        // The first price request fails, so the page shows its load-failure dialog with a 重试
        // button.
        StandInServer.failNext("api/queryVipPriceByKey", 1);
        mine.findViewById(R.id.vipButton).performClick();
        VipActivity vip = Device.next();
        assertTrue(Device.until(() -> tip().contains("会员数据加载失败"), 5000));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重试");
        // After the retry the first plan is selected and the pay button shows ¥68.
        assertTrue(Device.until(() -> shown(vip, R.id.openVip).equals("¥68  开通VIP"), 5000));
        assertEquals("永久会员 ¥68 ¥128 年度会员 ¥38 ¥68 月度会员 ¥18 ¥30", shown(vip, R.id.name1, R.id.price1,
                R.id.originalPrice1, R.id.name2, R.id.price2, R.id.originalPrice2, R.id.name3, R.id.price3,
                R.id.originalPrice3));
        // Selecting plan 2 or 3 moves the pay button's price with it.
        vip.findViewById(R.id.vipLayout2).performClick();
        assertEquals("¥38  开通VIP", shown(vip, R.id.openVip));
        vip.findViewById(R.id.vipLayout3).performClick();
        assertEquals("¥18  开通VIP", shown(vip, R.id.openVip));
        vip.findViewById(R.id.openVip).performClick();
        // With no WeChat installed, paying stops at the 未安装微信 tip: the user stays non-VIP, the
        // page stays open and ads stay enabled.
        assertTrue(Device.until(() -> tip().equals("未安装微信|"), 5000));
        assertFalse(UserManager.getInstance().isVip() || vip.isFinishing() || !AdConfig.adsEnabled);

        vip.findViewById(R.id.privacyLink).performClick();
        Activity notice = Device.next();
        assertEquals("file:///android_asset/vip.html", shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl());

        // Calling the order update directly is what opens VIP; the page then finishes with
        // RESULT_OK.
        VipActivity.callUpdateVip(vip, "order1");
        assertTrue(Device.until(vip::isFinishing, 5000));
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        // Ads are switched off once VIP is opened.
        assertFalse(AdConfig.adsEnabled);
        User user = UserManager.getInstance().getUser();
        // Plan 3 is saved as vipType 2, the order number is stored and the failed flag stays
        // false.
        assertEquals("true 2 order1 false", UserManager.getInstance().isVip() + " " + user.getVipType() + " "
                + user.getOrderNo() + " " + user.isOpenVipFaild());
    }

    @Test
    public void orderUpdateRetriesThreeTimesThenFallsBackToAVipMarkedFailed() throws Exception {
        account("payer2", "secret1");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "payer2", "secret1");
        // Server errors: three are retried, so the fourth call gets the server's answer; four fall back.
        for (int errors = 3; errors <= 4; errors++) {
            // Each round opens a fresh VIP page and waits for its prices, so the first plan is
            // selected before the update.
            VipActivity vip = openVip();
            StandInServer.failNext("api/updateVip", errors);
            VipActivity.callUpdateVip(vip, "order" + errors);
            // A 10 s limit leaves room for the retries.
            assertTrue(Device.until(vip::isFinishing, 10_000));
            User user = UserManager.getInstance().getUser();
            // Both rounds end with isVip 1, vipType 0 and the order saved; the failed flag is set
            // only in the four-error round.
            assertEquals("1 0 order" + errors + " " + (errors == 4), user.getIsVip() + " " + user.getVipType() + " "
                    + user.getOrderNo() + " " + user.isOpenVipFaild());
        }
        // Refusals (a wrong password): also retried three times before the fallback.
        UserManager.getInstance().getUser().setPassword("wrong");
        // Clears the flag set by the four-error round, so the check below sees it set by this
        // round.
        UserManager.getInstance().getUser().setOpenVipFaild(false);
        VipActivity vip = openVip();
        VipActivity.callUpdateVip(vip, "order5");
        // The retry count reaches 0 while the page is still open; the fallback then closes it and
        // marks the failure.
        assertTrue(Device.until(() -> VipActivity.getRetryCount(vip) == 0, 10_000));
        assertFalse(vip.isFinishing());
        assertTrue(Device.until(vip::isFinishing, 10_000));
        assertTrue(UserManager.getInstance().getUser().isOpenVipFaild());
        assertEquals("order5", UserManager.getInstance().getUser().getOrderNo());
    }

    @Test
    public void vipCodesMd5AndTheSavedUsersStates() {
        String[] names = {"永久会员", "年度会员", "月度会员"};
        for (int i = 0; i < 3; i++) {
            // The three plan names map to codes "0", "1" and "2" and back.
            assertEquals(String.valueOf(i), VipTypeUtil.toVipCode(names[i]));
            assertEquals(names[i], VipTypeUtil.toVipName(String.valueOf(i)));
        }
        // An unknown name, an out-of-range code and null each give "", so the concatenation is
        // empty.
        assertEquals("", VipTypeUtil.toVipCode("会员") + VipTypeUtil.toVipName("3") + VipTypeUtil.toVipName(null));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Util.md5("123456"));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", Md5Util.md5("密码"));

        UserManager users = UserManager.getInstance();
        // Nothing is saved yet: neither logged in nor VIP.
        assertFalse(users.isLoggedIn() || users.isVip());
        User user = new User();
        user.setUsername("saved1");
        users.saveUser(user);
        // A saved user counts as logged in, and isVip stays false until isVip is set to 1.
        assertTrue(users.isLoggedIn());
        assertFalse(users.isVip());
        user.setIsVip(1);
        users.saveUser(user);
        // loadUser rereads the stored user; its username and VIP state come back unchanged.
        users.loadUser();
        assertEquals("saved1", users.getUser().getUsername());
        assertTrue(users.isVip());
        // After logout, a reload finds no user.
        users.logout();
        users.loadUser();
        assertFalse(users.isLoggedIn() || users.isVip());
    }

    /** Clicks the view under root whose text is the given one. */
    private static boolean click(View root, String text) {
        // contentEquals compares against any CharSequence, so styled texts match too; the search
        // is depth-first, stops at the first matching TextView and returns performClick's result,
        // or false when nothing matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }
}
