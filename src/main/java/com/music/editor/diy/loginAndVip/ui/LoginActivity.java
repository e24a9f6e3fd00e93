/*
 * Login screen for an account and a password. Taps go through onItemBtnClick, which toggles
 * password visibility, toggles the agreement checkbox, opens the policy pages, or runs validation
 * followed by a form post to api/dologin with the hashed password. On success it saves the
 * returned user and posts a UserEvent on the default EventBus. It may open VipActivity when
 * started in a buy flow, then finishes with result code -1 so that a caller started through
 * LoginLauncher also finishes. isBuyFlow is read from the launching intent in initView, before any
 * reply can arrive.
 */
package com.music.editor.diy.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.music.editor.diy.R;
import com.music.editor.diy.ViewIds;
import com.music.editor.diy.activity.PrivacyActivity;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.loginAndVip.model.ApiModel;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.loginAndVip.model.UserEvent;
import com.music.editor.diy.support.Md5Util;
import com.music.editor.diy.support.UserManager;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class LoginActivity extends BaseActivity {

    /**
     * True when the launching intent carried isBuy=true; false when the extra is missing, for
     * example when the screen is started without LoginLauncher.
     */
    private boolean isBuyFlow;


    /**
     * Single launcher instance; the LoginLauncher constructor is private, so this is the only way
     * to get one.
     */
    public static final LoginLauncher companion = new LoginLauncher();


    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId)).setBackgroundAlpha(0);
        isBuyFlow = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    public final void onItemBtnClick(View v) {
        // Password eye button: its selected state tracks whether the password is shown as plain
        // text.
        if (v == (QMUIAlphaImageButton) this.findViewCached(ViewIds.passwordOp)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) this.findViewCached(ViewIds.passwordOp);
            passwordOp.setSelected(!passwordOp.isSelected());
            if (passwordOp.isSelected()) {
                ((QMUIAlphaImageButton) this.findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText passwordText = (EditText) this.findViewCached(ViewIds.etPassword);
                passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                passwordText.setSelection(passwordText.length());
            } else {
                ((QMUIAlphaImageButton) this.findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText) this.findViewCached(ViewIds.etPassword);
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordText.setSelection(passwordText.length());
            }
        } else if (v == (QMUIAlphaImageButton) this.findViewCached(ViewIds.btnLogin)) {
            this.validateAndLogin();
        } else {
            ImageView agree;
            // Agreement row: the checkbox's selected state is the only record of consent, and
            // validateAndLogin reads it before any request.
            if (v == (LinearLayout) this.findViewCached(ViewIds.agreeLayout)) {
                agree = (ImageView) this.findViewCached(ViewIds.agree);
                agree.setSelected(!agree.isSelected());
                int imageRes = agree.isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor;
                ((ImageView) this.findViewCached(ViewIds.agree)).setImageResource(imageRes);
            } else if (v == (TextView) this.findViewCached(ViewIds.privacyPolicy)) {
                // PrivacyActivity is started with 0 for the privacy policy link and 1 for the user
                // agreement link.
                PrivacyActivity.LAUNCHER.start(this, 0);
            } else if (v == (TextView) this.findViewCached(ViewIds.userAgreement)) {
                PrivacyActivity.LAUNCHER.start(this, 1);
            }
        }

    }

    /**
     * Checks stop at the first failure in this order: account non-empty, password non-empty,
     * agreement ticked; every tip is anchored to the agreement row. Neither field is trimmed, so
     * an input of a single space passes.
     */
    private final void validateAndLogin() {
        EditText input = (EditText) this.findViewCached(ViewIds.etAccount);
        String account = input.getText().toString();
        if (account.length() == 0) {
            this.showFailTip((LinearLayout) this.findViewCached(ViewIds.agreeLayout), "请输入账号");
        } else {
            input = (EditText) this.findViewCached(ViewIds.etPassword);
            String password = input.getText().toString();
            if (password.length() == 0) {
                this.showFailTip((LinearLayout) this.findViewCached(ViewIds.agreeLayout), "请输入密码");
            } else {
                ImageView agree = (ImageView) this.findViewCached(ViewIds.agree);
                if (agree.isSelected()) {
                    this.login(account, password);
                } else {
                    this.showFailTip((LinearLayout) this.findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
                }
            }
        }
    }

    private final void login(String account, String password) {
        this.showLoadingTip("正在登录...");
        // The hash is sent as pwd and also kept, so the saved user carries it as its password.
        final String encryptedPassword = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", encryptedPassword);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.hideLoading(LoginActivity.this);
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(encryptedPassword);
                    UserManager.getInstance().saveUser(user);
                    // The event is posted only after the user is saved, so subscribers that read
                    // UserManager see the new account.
                    EventBus.getDefault().post(new UserEvent());
                    // In a buy flow a non-VIP user (isVip 0) is sent on to VipActivity; a VIP user
                    // or a normal login just closes the screen.
                    if (LoginActivity.isBuyFlow(LoginActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // -1 is the standard OK result code; ResultFinisher finishes the launching
                    // activity only on this value.
                    LoginActivity.this.setResult(-1);
                    LoginActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LoginActivity.showTip(LoginActivity.this, (LinearLayout)LoginActivity.this.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    LoginActivity.showTip(LoginActivity.this, (LinearLayout)LoginActivity.this.findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // Any transport or parsing failure hides the dialog and shows a fixed login-failed
                // tip.
                LoginActivity.hideLoading(LoginActivity.this);
                LoginActivity.showTip(LoginActivity.this, (LinearLayout)LoginActivity.this.findViewCached(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Looks each id up with findViewById once and keeps the view in viewCache for later calls.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<Integer, View>();
        }
        View view = (View)viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    private HashMap viewCache;

    public static final void hideLoading(LoginActivity _this) {
        _this.dismissLoadingDialog();
    }

    /**
     * Static accessors so the anonymous callbacks can reach the activity's private flag and its
     * dialog methods.
     */
    public static final boolean isBuyFlow(LoginActivity _this) {
        return _this.isBuyFlow;
    }

    public static final void showTip(LoginActivity _this, View view, String tip) {
        _this.showFailTip(view, tip);
    }


    public static final class LoginLauncher {

        //登录成功后关闭发起登录的页面
        public final void launch(ComponentActivity context, boolean isBuy) {
            // Registers the callback on the caller's own registry under the fixed key login, then
            // launches a copy of the intent carrying isBuy; the caller must be a ComponentActivity
            // because its registry and finish are used.
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            ActivityResultLauncher<Intent> launcher = context.getActivityResultRegistry().register("login", new ActivityResultContracts.StartActivityForResult(), new ResultFinisher(context));
            launcher.launch(new Intent(intent));
        }

        private LoginLauncher() {
        }
    }
}
