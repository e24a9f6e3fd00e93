/*
 * Shows the signed-in user's profile and membership state, and handles account actions: changing
 * the password, buying membership, logging out and deleting the account. initView sets up the top
 * bar, then refreshUserInfo and refreshVipInfo read the current User from the UserManager
 * singleton and set labels and row visibility. One handler, btnClick, dispatches clicks by
 * comparing the clicked view with cached views. Deletion runs from showDeleteAccountDialog into
 * deleteAccount, whose form request, on success, logs out, posts a UserEvent and closes the
 * screen. The static call helpers let anonymous callbacks reach private methods, and
 * findCachedView memoises findViewById lookups in a map built on first use.
 */
package com.music.editor.diy.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.music.editor.diy.R;
import com.music.editor.diy.ViewIds;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.loginAndVip.model.AdConfigModel;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.loginAndVip.model.UserEvent;
import com.music.editor.diy.support.UserManager;
import com.music.editor.diy.support.VipTypeUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class UserActivity extends BaseActivity {
    /**
     * Raw map from a boxed view id to the View found for it; it is created lazily and filled only
     * by findCachedView.
     */
    private HashMap cachedViews;

    @Override // com.music.editor.diy.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override // com.music.editor.diy.base.BaseActivity
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        // Both refreshes read the user at call time, so the screen shows whatever UserManager
        // holds when it is built.
        refreshUserInfo();
        refreshVipInfo();
    }

    /**
     * Fills both name fields and sets the visibility of the change-password row from the current
     * user; a null user or a missing view throws at the Intrinsics checks instead of leaving
     * blanks.
     */
    private final void refreshUserInfo() {
        UserManager instance = UserManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "UserManager.getInstance()");
        User user = instance.getUser();
        Intrinsics.checkNotNullExpressionValue(user, "user");
        String loginType = user.getLoginType();
        // Login type "1" is an account login, the only one with a password to change
        if (Intrinsics.areEqual("1", loginType)) {
            // Account logins show the username in both the username and nick fields.
            TextView textView = (TextView) findCachedView(ViewIds.username);
            Intrinsics.checkNotNullExpressionValue(textView, "username");
            textView.setText(user.getUsername());
            TextView textView2 = (TextView) findCachedView(ViewIds.nick);
            Intrinsics.checkNotNullExpressionValue(textView2, "nick");
            textView2.setText(user.getUsername());
            RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.changePassword);
            Intrinsics.checkNotNullExpressionValue(relativeLayout, "changePassword");
            relativeLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Any other login type, including null, shows the nickname in both fields and hides the
        // password row.
        TextView textView3 = (TextView) findCachedView(ViewIds.username);
        Intrinsics.checkNotNullExpressionValue(textView3, "username");
        textView3.setText(user.getNickName());
        TextView textView4 = (TextView) findCachedView(ViewIds.nick);
        Intrinsics.checkNotNullExpressionValue(textView4, "nick");
        textView4.setText(user.getNickName());
        RelativeLayout relativeLayout2 = (RelativeLayout) findCachedView(ViewIds.changePassword);
        Intrinsics.checkNotNullExpressionValue(relativeLayout2, "changePassword");
        relativeLayout2.setVisibility(View.GONE);
    }

    /**
     * Sets the membership rows from UserManager.isVip and from the user's vip type and day string;
     * it is called again after a successful purchase result, so the screen updates without being
     * reopened.
     */
    private final void refreshVipInfo() {
        UserManager instance = UserManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "UserManager.getInstance()");
        // The user is null-checked only inside the member branch, so the non-member path never
        // dereferences it.
        User user = instance.getUser();
        UserManager instance2 = UserManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance2, "UserManager.getInstance()");
        if (instance2.isVip()) {
            TextView textView = (TextView) findCachedView(ViewIds.continueVip);
            Intrinsics.checkNotNullExpressionValue(textView, "continueVip");
            textView.setVisibility(View.GONE);
            TextView textView2 = (TextView) findCachedView(ViewIds.vipState);
            Intrinsics.checkNotNullExpressionValue(textView2, "vipState");
            textView2.setText("已开通会员");
            TextView textView3 = (TextView) findCachedView(ViewIds.vipType);
            Intrinsics.checkNotNullExpressionValue(textView3, "vipType");
            Intrinsics.checkNotNullExpressionValue(user, "user");
            textView3.setText(VipTypeUtil.toVipName(user.getVipType()));
            // There are three cases. Type "0" shows a long-term label and leaves the day row's
            // visibility as it was. Any other type with an empty or null day string hides the day
            // row. Otherwise the row is shown with the day text verbatim, so a vipDay of "30"
            // appears as 30.
            if (Intrinsics.areEqual("0", user.getVipType())) {
                TextView textView4 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                Intrinsics.checkNotNullExpressionValue(textView4, "vipAvailableDays");
                textView4.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                Intrinsics.checkNotNullExpressionValue(relativeLayout, "limitDayLayout");
                relativeLayout.setVisibility(View.GONE);
            } else {
                RelativeLayout relativeLayout2 = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                Intrinsics.checkNotNullExpressionValue(relativeLayout2, "limitDayLayout");
                relativeLayout2.setVisibility(View.VISIBLE);
                TextView textView5 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                Intrinsics.checkNotNullExpressionValue(textView5, "vipAvailableDays");
                textView5.setText(user.getVipDay());
            }
        } else {
            // Non-members see the buy-membership button, a plain-user label and zero days; the day
            // row's visibility is not touched here.
            TextView textView6 = (TextView) findCachedView(ViewIds.continueVip);
            Intrinsics.checkNotNullExpressionValue(textView6, "continueVip");
            textView6.setVisibility(View.VISIBLE);
            TextView textView7 = (TextView) findCachedView(ViewIds.vipState);
            Intrinsics.checkNotNullExpressionValue(textView7, "vipState");
            textView7.setText("未开通会员");
            TextView textView8 = (TextView) findCachedView(ViewIds.vipType);
            Intrinsics.checkNotNullExpressionValue(textView8, "vipType");
            textView8.setText("普通用户");
            TextView textView9 = (TextView) findCachedView(ViewIds.vipAvailableDays);
            Intrinsics.checkNotNullExpressionValue(textView9, "vipAvailableDays");
            textView9.setText("0");
        }
    }

    /**
     * Asks for confirmation before deletion, with the warning in the title that deletion is
     * irreversible and forfeits membership benefits. Cancel only dismisses; confirm dismisses
     * first and then starts the request.
     */
    private final void showDeleteAccountDialog() {
        com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(this.activity);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", DismissListener.INSTANCE);
        builder.addAction("注销", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                dialog.dismiss();
                UserActivity.callDeleteAccount(UserActivity.this);
            }
        });
        builder.show();
    }

    /**
     * Posts the current user's username, app id and password as a form to api/delAccount and
     * parses the reply as AdConfigModel, of which only the code is read.
     */
    private final void deleteAccount() {
        // The loading tip opened here is closed in both the success callback and the error
        // callback.
        showLoadingTip("");
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        UserManager instance = UserManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "UserManager.getInstance()");
        User user = instance.getUser();
        // A null current user throws here, after the tip is shown but before anything is sent.
        Intrinsics.checkNotNullExpressionValue(user, "UserManager.getInstance().curUser");
        request.add("username", user.getUsername());
        request.add("appid", "YOUR_APP_ID");
        request.add("password", user.getPassword());
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks can safely touch views and show toasts.
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.functions.Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel adConfigModel) {
                UserActivity.callHideLoading(UserActivity.this);
                Intrinsics.checkNotNullExpressionValue(adConfigModel, "apiModel");
                // Only code 200 counts as success. It logs out locally, posts a UserEvent on the
                // default EventBus, shows a success toast and closes this screen. Any other code
                // keeps the user signed in and shows a retry toast.
                if (adConfigModel.getCode() == 200) {
                    UserManager.getInstance().logout();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    UserActivity.this.finish();
                    return;
                }
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // Network or parse failures get the same handling as a non-200 reply.
                UserActivity.callHideLoading(UserActivity.this);
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dispatches by comparing the clicked view with the views findCachedView returns, so each
     * handled view must have one of these ids; a click on any other view does nothing.
     */
    public final void btnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (Intrinsics.areEqual(view, (RelativeLayout) findCachedView(ViewIds.changePassword))) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.continueVip))) {
            // Registers a result callback under the key continueVip and launches VipActivity. A
            // result of -1 (RESULT_OK) reloads the membership rows; any other result, such as the
            // user backing out, leaves them unchanged.
            getActivityResultRegistry().register("continueVip", new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public final void onActivityResult(androidx.activity.result.ActivityResult result) {
                    Intrinsics.checkNotNullExpressionValue(result, "it");
                    if (result.getResultCode() == -1) {
                        UserActivity.callRefreshVipInfo(UserActivity.this);
                    }
                }
            }).launch(new Intent(this, VipActivity.class));
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.logout))) {
            // Logout repeats the local part of a successful deletion, clearing the user and
            // posting UserEvent, with no server call.
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.deleteAccount))) {
            showDeleteAccountDialog();
        }
    }

    /**
     * These static bridges let the anonymous listeners above call this activity's private methods.
     */
    public static final void callRefreshVipInfo(UserActivity userActivity) {
        userActivity.refreshVipInfo();
    }

    public static final void callDeleteAccount(UserActivity userActivity) {
        userActivity.deleteAccount();
    }

    public static final void callHideLoading(UserActivity userActivity) {
        userActivity.dismissLoadingDialog();
    }

    /**
     * Memoises findViewById by id: the first call looks the view up and stores it, and later calls
     * return the stored view. A lookup that finds nothing stores null, so that id is looked up
     * again on every call.
     */
    public View findCachedView(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            view = findViewById(id);
            this.cachedViews.put(id, view);
        }
        return view;
    }
}
