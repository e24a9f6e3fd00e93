/*
 * Screen for changing the signed-in user's password. A tap on submit runs the field checks, and
 * only when all of them pass does it post the hashed old and new passwords with the stored
 * username to api/updatePsw. On success it saves the returned user with the new hash and closes.
 * Every other outcome hides the loading dialog and shows a tip on the top bar.
 */
package com.music.editor.diy.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.music.editor.diy.R;
import com.music.editor.diy.ViewIds;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.loginAndVip.model.ApiModel;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.support.Md5Util;
import com.music.editor.diy.support.UserManager;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class ChangePasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId)).setTitle("修改密码");
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId)).setBackgroundAlpha(0);
    }

    @Override
    protected boolean isStatusBarLight() {
        return false;
    }

    public final void onItemBtnClick(View v) {
        if (v == (QMUIAlphaImageButton) this.findViewCached(ViewIds.btnSubmit)) {
            this.validateAndSubmit();
        }

    }

    /**
     * Checks run in order and stop at the first failure: old password non-empty, new password
     * non-empty and at least 6 characters, then confirmation equal to the new password. For
     * example, a 5-character new password fails the length check before the confirmation is
     * compared. The old password has no length rule.
     */
    private final void validateAndSubmit() {
        EditText input = (EditText) this.findViewCached(ViewIds.etPassword);
        String password = input.getText().toString();
        if (password.length() == 0) {
            this.showFailTip((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId), "请输入旧密码");
        } else {
            input = (EditText) this.findViewCached(ViewIds.etPassword1);
            String newPassword = input.getText().toString();
            if (newPassword.length() == 0) {
                this.showFailTip((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId), "请输入新密码");
            } else if (newPassword.length() < 6) {
                this.showFailTip((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId), "新密码的长度不能少于6个字符");
            } else {
                input = (EditText) this.findViewCached(ViewIds.etPassword2);
                if (!input.getText().toString().equals(newPassword)) {
                    this.showFailTip((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId), "密码不一致");
                } else {
                    this.requestPasswordChange(password, newPassword);
                }
            }
        }
    }

    private final void requestPasswordChange(String password, String newPassword) {
        // Shows the loading dialog first; both callbacks dismiss it, so every path through the
        // request closes it.
        this.showLoadingTip("请稍后...");
        final String encryptedNew = Md5Util.md5(newPassword);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        // The stored user must be non-null here, otherwise reading its username throws before the
        // request is sent.
        UserManager userManager = UserManager.getInstance();
        User user = userManager.getUser();
        request.add("username", user.getUsername());
        request.add("oldPsw", Md5Util.md5(password));
        request.add("newPsw", encryptedNew);
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks can touch views.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                ChangePasswordActivity.hideLoading(ChangePasswordActivity.this);
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    // On code 200 the returned user must be present; its password is replaced by
                    // the new hash so the saved copy matches the value just sent as newPsw.
                    User user = apiModel.getObj();
                    user.setPassword(encryptedNew);
                    UserManager.getInstance().saveUser(user);
                    ChangePasswordActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    ChangePasswordActivity.showTip(ChangePasswordActivity.this, (QMUITopBarLayout)ChangePasswordActivity.this.findViewCached(ViewIds.topBarId), "网络异常，请重试！");
                } else {
                    ChangePasswordActivity.showTip(ChangePasswordActivity.this, (QMUITopBarLayout)ChangePasswordActivity.this.findViewCached(ViewIds.topBarId), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                ChangePasswordActivity.hideLoading(ChangePasswordActivity.this);
                ChangePasswordActivity.showTip(ChangePasswordActivity.this, (QMUITopBarLayout)ChangePasswordActivity.this.findViewCached(ViewIds.topBarId), "密码修改失败");
            }
        });
    }

    /**
     * Looks the id up with findViewById only on first use and keeps the view in viewCache for
     * later calls.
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

    /**
     * Static helpers that let the anonymous callbacks reach the activity's dialog and tip methods.
     */
    public static final void hideLoading(ChangePasswordActivity _this) {
        _this.dismissLoadingDialog();
    }

    public static final void showTip(ChangePasswordActivity _this, View view, String tip) {
        _this.showFailTip(view, tip);
    }

}
