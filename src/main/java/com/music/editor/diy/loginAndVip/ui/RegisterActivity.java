/*
 * Drives the account-registration screen: the user enters an account, a password and its
 * confirmation, or chooses WeChat sign-in, and a successful result is saved as the current user
 * before the screen closes. Manual sign-up goes validateAndRegister then registerAccount. The
 * WeChat path goes loginWithWechat, fetchWechatAccessToken, fetchWechatUserInfo, then
 * registerWithWechat, falling back to loginWithPassword when the account already exists. Every
 * success path stores the returned User with the hashed password, posts a UserEvent and may open
 * VipActivity, depending on the fromBuy flag read from the launching intent. Views are looked up
 * through findCachedView, and clicks are routed through onItemBtnClick.
 */
package com.music.editor.diy.loginAndVip.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.music.editor.diy.R;
import com.music.editor.diy.ViewIds;
import com.music.editor.diy.activity.PrivacyActivity;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.loginAndVip.model.ApiModel;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.loginAndVip.model.UserEvent;
import com.music.editor.diy.loginAndVip.wechatpay.WechatLoginModel;
import com.music.editor.diy.loginAndVip.wechatpay.WechatUserInfo;
import com.music.editor.diy.support.Md5Util;
import com.music.editor.diy.support.UserManager;
import com.music.editor.diy.support.WeChatAuth;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 注册页面
 *
 */
public final class RegisterActivity extends BaseActivity {

    /**
     * Shared launcher instance; the static launch method below delegates to it so callers need no
     * instance of the activity.
     */
    public static final RegisterCompanion LAUNCHER = new RegisterCompanion();

    /**
     * Set in initView from the "isBuy" extra and read later by every success callback to decide
     * whether to open VipActivity before finishing.
     */
    private boolean fromBuy;// 判断是否从购买页面去注册
    /**
     * Lazily created by findCachedView and keyed by view id; it holds View objects only for this
     * activity's lifetime.
     */
    private HashMap viewCache;

    public static final void launch(Context context, boolean fromBuy) {
        LAUNCHER.launch(context, fromBuy);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected void initView() {

        ((QMUITopBarLayout) findCachedView(ViewIds.topBarId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RegisterActivity.this.finish();
            }
        });
        Button bt = ((QMUITopBarLayout) findCachedView(ViewIds.topBarId)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        bt.setTextColor(Color.parseColor("#212832"));
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginActivity.companion.launch(RegisterActivity.this, fromBuy);
            }
        });
        ((QMUITopBarLayout) findCachedView(ViewIds.topBarId)).setBackgroundAlpha(0);
        // Registers with the WeChat SDK under the app id string; the later sign-in goes through
        // WeChatAuth, which is initialised again with the same id in loginWithWechat.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Defaults to false when the extra is absent, so a screen opened without RegisterCompanion
        // never opens VipActivity after success.
        fromBuy = getIntent().getBooleanExtra("isBuy",false);
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own tip: empty
     * account, account under 6 characters, empty password, password under 6 characters, then
     * confirmation mismatch, and only then the agreement check. For example, account "abcdefg"
     * with password "123456" and confirmation "12345" passes the length checks but stops at the
     * mismatch, even if the agreement box is unticked. Lengths count raw characters, so spaces are
     * included.
     */
    private void validateAndRegister() {
        EditText etAccount = (EditText) findCachedView(ViewIds.etAccount);
        Intrinsics.checkNotNullExpressionValue(etAccount, "et_account");
        String account = etAccount.getText().toString();
        if (account.length() == 0) {
            showFailTip((LinearLayout) findCachedView(ViewIds.errorTip), "请输入账号");
            return;
        }
        if (account.length() < 6) {
            showFailTip((LinearLayout) findCachedView(ViewIds.errorTip), "账号的长度不能少于6个字符");
            return;
        }
        EditText etPassword = (EditText) findCachedView(ViewIds.etPassword);
        Intrinsics.checkNotNullExpressionValue(etPassword, "et_password");
        String password = etPassword.getText().toString();
        if (password.length() == 0) {
            showFailTip((LinearLayout) findCachedView(ViewIds.errorTip), "请输入密码");
            return;
        }
        if (password.length() < 6) {
            showFailTip((LinearLayout) findCachedView(ViewIds.errorTip), "密码的长度不能少于6个字符");
            return;
        }
        EditText etPassword1 = (EditText) findCachedView(ViewIds.etPassword1);
        Intrinsics.checkNotNullExpressionValue(etPassword1, "et_password1");
        String password1 = etPassword1.getText().toString();
        // Only when both passwords match is the agreement state consulted; a mismatch skips this
        // block and falls through to the final tip below.
        if (Intrinsics.areEqual(password, password1)) {
            ImageView agree = (ImageView) findCachedView(ViewIds.agreeCheck);
            Intrinsics.checkNotNullExpressionValue(agree, "agree");
            if (agree.isSelected()) {
                registerAccount(account, password);
                return;
            } else {
                showFailTip((LinearLayout) findCachedView(ViewIds.errorTip), "请阅读并勾选用户协议");
                return;
            }
        }
        showFailTip((LinearLayout) findCachedView(ViewIds.errorTip), "密码不一致");
    }

    /**
     * Turns the authorization code from WeChatAuth into an openid and access token through
     * WeChat's OAuth endpoint. The loading tip shown here stays up through the following calls; it
     * is dismissed only on failure or at the end of the register/login chain.
     */
    private void fetchWechatAccessToken(String code) {
        showLoadingTip("正在登录...");
        String format = String.format(
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);

        RxHttp.get(format).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.functions.Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel response) {
                String openid = response.openid;
                Intrinsics.checkNotNullExpressionValue(openid, "response.openid");
                String access_token = response.access_token;
                Intrinsics.checkNotNullExpressionValue(access_token, "response.access_token");
                // The loading tip is deliberately left open here, because fetchWechatUserInfo
                // continues the same visible operation.
                fetchWechatUserInfo(openid, access_token);

            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                dismissLoadingDialog();
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the WeChat profile, mainly for the nickname sent during registration, using the
     * token and openid from the previous step.
     */
    private void fetchWechatUserInfo(String openid, String access_token) {
        String format = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
                access_token, openid);

        RxHttp.get(format).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.functions.Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo response) {
                // A non-null errcode that is not the empty string means WeChat reported an error;
                // null or "" both count as success and continue to registration.
                if (!Intrinsics.areEqual(response.errcode, "") && response.errcode != null) {
                    Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                    return;
                }

                Intrinsics.checkNotNullExpressionValue(response, "response");
                registerWithWechat(response);

            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public final  void accept(Throwable it) {
                dismissLoadingDialog();
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Used only as the fallback when WeChat registration reports that the account already exists.
     * It shows no loading tip itself, but its callbacks dismiss the one left open by
     * fetchWechatAccessToken. Passing the openid as raw_password gives the same MD5 value
     * registerWithWechat sent at registration, so the stored credentials match.
     */
    private void loginWithPassword(String account, String raw_password) {
        final String password = Md5Util.md5(raw_password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", password);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissLoadingDialog();
                Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
                // Only code 200 counts as success; any other code shows the server's msg, or a
                // generic network message when msg is empty.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    Intrinsics.checkNotNullExpressionValue(user, "user");
                    // The saved user carries the MD5 hash, not the plain text, because that is
                    // what the server was sent.
                    user.setPassword(password);
                    UserManager.getInstance().saveUser(user);
                    // Other screens learn of the new login through this event; it is posted after
                    // saveUser so listeners read the updated user.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    if(fromBuy && user.getIsVip() == 0){ //  当前是vip则直接关闭页面
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showTip((LinearLayout) findCachedView(ViewIds.errorTip), "网络异常，请重试！");
                } else {
                    showTip((LinearLayout) findCachedView(ViewIds.errorTip), apiModel.getMsg());
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                dismissLoadingDialog();
                showTip((LinearLayout) findCachedView(ViewIds.errorTip), "登录失败");
            }
        });
    }

    /**
     * Hashes the password with MD5 before sending, so the plain text never goes into the form.
     * loginType "1" marks an account/password registration, while registerWithWechat sends "2".
     * The loading tip shown here is dismissed in both callbacks before any result is handled.
     */
    private void registerAccount(String account, String raw_password) {
        showLoadingTip("请稍后...");
        final String password = Md5Util.md5(raw_password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", password);
        request.add("loginType", "1");
        request.asClass(ApiModel.class)
                        .to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        dismissLoadingDialog();
                        Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
                        // Code 200 stores the user and closes the screen. Code 1 is reported as an
                        // existing account. Any other code shows the server's msg, or the generic
                        // network message when msg is empty.
                        if (apiModel.getCode() == 200) {
                            Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                            User user = apiModel.getObj();
                            Intrinsics.checkNotNullExpressionValue(user, "user");
                            user.setPassword(password);
                            UserManager.getInstance().saveUser(user);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                            if(fromBuy && user.getIsVip() == 0){ //  当前是vip则直接关闭页面
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                            }
                            // finish runs after startActivity, so VipActivity, when launched,
                            // replaces this screen rather than stacking on top of it.
                            finish();
                            return;
                        }
                        if (apiModel.getCode() == 1) {
                            showTip((LinearLayout) findCachedView(ViewIds.errorTip), "账号已存在");
                            return;
                        }
                        if (!TextUtils.isEmpty(apiModel.getMsg())) {
                            showTip((LinearLayout) findCachedView(ViewIds.errorTip), apiModel.getMsg());
                            return;
                        }
                        showTip((LinearLayout) findCachedView(ViewIds.errorTip), "网络异常，请重试！");
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        dismissLoadingDialog();
                        showTip((LinearLayout) findCachedView(ViewIds.errorTip), "网络异常，请重试！");
                    }
                });
    }

    /**
     * Registers a WeChat user with the openid as username and MD5(openid) as password, so the same
     * WeChat account always produces the same credentials. Unlike registerAccount, the loading tip
     * is not dismissed up front, because code 1 hands the still-running operation to
     * loginWithPassword.
     */
    private void registerWithWechat(final WechatUserInfo userInfo) {
        final String password = Md5Util.md5(userInfo.openid);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", userInfo.openid);
        request.add("pwd", password);
        request.add("loginType", "2");
        request.add("nickName", userInfo.nickname);
        request.asClass(ApiModel.class)
                        .to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
                        if (apiModel.getCode() == 200) {
                            dismissLoadingDialog();
                            Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                            User user2 = apiModel.getObj();
                            Intrinsics.checkNotNullExpressionValue(user2, "user");
                            user2.setPassword(password);
                            UserManager.getInstance().saveUser(user2);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                            if(fromBuy && user2.getIsVip() == 0){ //  当前是vip则直接关闭页面
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                            }
                            finish();
                        } else if (apiModel.getCode() == 1) {
                            // 账号已存在时直接用 openid 登录
                            String openid = userInfo.openid;
                            Intrinsics.checkNotNullExpressionValue(openid, "userInfo.openid");
                            // Passing the openid twice works because loginWithPassword hashes its
                            // second argument, reproducing the pwd value sent above.
                            loginWithPassword(openid, openid);
                        } else {
                            // The loading tip is dismissed only on this branch and on the two
                            // above that end the chain; the code 1 branch leaves it to
                            // loginWithPassword.
                            dismissLoadingDialog();
                            if (TextUtils.isEmpty(apiModel.getMsg())) {
                                showTip((LinearLayout) findCachedView(ViewIds.errorTip), "网络异常，请重试！");
                            } else {
                                showTip((LinearLayout) findCachedView(ViewIds.errorTip), apiModel.getMsg());
                            }
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        dismissLoadingDialog();
                        showTip((LinearLayout) findCachedView(ViewIds.errorTip), "网络异常，请重试！");
                    }
                });
    }

    /**
     * The agreement check guards WeChat sign-in just as it guards manual registration. Cancel and
     * failure only show a toast, because no loading tip has been shown yet at that point. Only
     * onSuccess continues the chain with the authorization code.
     */
    private void loginWithWechat() {
        ImageView agree = (ImageView) findCachedView(ViewIds.agreeCheck);
        Intrinsics.checkNotNullExpressionValue(agree, "agree");
        if (!agree.isSelected()) {
            showFailTip((LinearLayout) findCachedView(ViewIds.errorTip), "请阅读并勾选用户协议");
        } else {
            WeChatAuth.init(this, "YOUR_WECHAT_APP_ID");
            WeChatAuth.getInstance().login(new WeChatAuth.WeChatCallback() {
                @Override
                public void onCancel() {
                    Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFail() {
                    Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String code) {
                    Intrinsics.checkNotNullParameter(code, "code");
                    fetchWechatAccessToken(code);
                }
            });
        }
    }

    /**
     * Thin wrapper kept so that server-result paths and validation paths both end in showFailTip.
     */
    private void showTip(View view, String tip) {
        showFailTip(view, tip);
    }

    /**
     * Returns the cached view when one exists, and otherwise calls findViewById and stores the
     * result. A null result is stored too, but because a null get is treated as a miss, a missing
     * id is looked up again on every call. The int id is boxed as an Integer key in the raw
     * HashMap.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        viewCache.put(i, findViewById);
        return findViewById;
    }

    /**
     * Single click handler that tells the clicked view apart by comparing it with each cached view
     * in turn; the first match wins and an unmatched view does nothing.
     */
    public final void onItemBtnClick(View it) {
        Intrinsics.checkNotNullParameter(it, "v");
        // Each eye button toggles its selected state, then swaps the icon and the EditText's
        // transformation method to match: selected shows the text, unselected masks it.
        if (Intrinsics.areEqual(it, (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp))) {
            ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).setSelected(!((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).isSelected());
            if (((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).isSelected()) {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findCachedView(ViewIds.etPassword)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findCachedView(ViewIds.etPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedView(ViewIds.etPassword)).setSelection(((EditText) findCachedView(ViewIds.etPassword)).length());
        } else if (Intrinsics.areEqual(it, (QMUIAlphaImageButton) findCachedView(ViewIds.password1Op))) {
            ((QMUIAlphaImageButton) findCachedView(ViewIds.password1Op)).setSelected(!((QMUIAlphaImageButton) findCachedView(ViewIds.password1Op)).isSelected());
            if (((QMUIAlphaImageButton) findCachedView(ViewIds.password1Op)).isSelected()) {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findCachedView(ViewIds.etPassword1)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findCachedView(ViewIds.etPassword1)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedView(ViewIds.etPassword1)).setSelection(((EditText) findCachedView(ViewIds.etPassword1)).length());
        } else if (Intrinsics.areEqual(it, (QMUIAlphaImageButton) findCachedView(ViewIds.loginButton))) {
            // Both manual registration and WeChat sign-in are started from button clicks here;
            // each checks the agreement state itself.
            validateAndRegister();
        } else if (Intrinsics.areEqual(it, (QMUIAlphaImageButton) findCachedView(ViewIds.wechatLoginButton))) {
            loginWithWechat();
        } else if (Intrinsics.areEqual(it, (LinearLayout) findCachedView(ViewIds.errorTip))) {
            ((ImageView) findCachedView(ViewIds.agreeCheck)).setSelected(!((ImageView) findCachedView(ViewIds.agreeCheck)).isSelected());
            ((ImageView) findCachedView(ViewIds.agreeCheck)).setImageResource(((ImageView) findCachedView(ViewIds.agreeCheck)).isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Intrinsics.areEqual(it, (TextView) findCachedView(ViewIds.privacyPolicy))) {
            // PrivacyActivity is started with 0 for the privacy policy and 1 for the user
            // agreement.
            PrivacyActivity.LAUNCHER.start(this, 0);
        } else if (Intrinsics.areEqual(it, (TextView) findCachedView(ViewIds.userAgreement))) {
            PrivacyActivity.LAUNCHER.start(this, 1);
        }
    }

    /**
     * Only instance is LAUNCHER, since the constructor is private and the outer class creates it
     * once.
     */
    public static final class RegisterCompanion {
        private RegisterCompanion() {
        }

        /**
         * A null context is silently ignored. Otherwise the activity is started with the "isBuy"
         * extra that initView reads back into fromBuy.
         */
        public final void launch(Context context,boolean fromBuy) {
            if (context != null) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy",fromBuy)});
            }
        }
    }
}
