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
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;

import h.k_2;
import h.y.d.j_2;

import java.util.HashMap;

import k.f.i.r;
import k.f.i.t;

public final class UserActivity extends BaseActivity {
    private HashMap cachedViews;

    @Override // com.music.editor.diy.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override // com.music.editor.diy.base.BaseActivity
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).u("个人中心");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).o().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        refreshUserInfo();
        refreshVipInfo();
    }

    private final void refreshUserInfo() {
        UserManager instance = UserManager.getInstance();
        h.y.d.j_2.d(instance, "UserManager.getInstance()");
        User user = instance.getCurUser();
        h.y.d.j_2.d(user, "user");
        String loginType = user.getLoginType();
        // Login type "1" is an account login, the only one with a password to change
        if (h.y.d.j_2.a("1", loginType)) {
            TextView textView = (TextView) findCachedView(ViewIds.username);
            h.y.d.j_2.d(textView, "username");
            textView.setText(user.getUsername());
            TextView textView2 = (TextView) findCachedView(ViewIds.nick);
            h.y.d.j_2.d(textView2, "nick");
            textView2.setText(user.getUsername());
            RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.changePassword);
            h.y.d.j_2.d(relativeLayout, "changePassword");
            relativeLayout.setVisibility(0);
            return;
        }
        TextView textView3 = (TextView) findCachedView(ViewIds.username);
        h.y.d.j_2.d(textView3, "username");
        textView3.setText(user.getNickName());
        TextView textView4 = (TextView) findCachedView(ViewIds.nick);
        h.y.d.j_2.d(textView4, "nick");
        textView4.setText(user.getNickName());
        RelativeLayout relativeLayout2 = (RelativeLayout) findCachedView(ViewIds.changePassword);
        h.y.d.j_2.d(relativeLayout2, "changePassword");
        relativeLayout2.setVisibility(8);
    }

    private final void refreshVipInfo() {
        UserManager instance = UserManager.getInstance();
        h.y.d.j_2.d(instance, "UserManager.getInstance()");
        User user = instance.getCurUser();
        UserManager instance2 = UserManager.getInstance();
        h.y.d.j_2.d(instance2, "UserManager.getInstance()");
        if (instance2.isVip()) {
            TextView textView = (TextView) findCachedView(ViewIds.continueVip);
            h.y.d.j_2.d(textView, "continueVip");
            textView.setVisibility(8);
            TextView textView2 = (TextView) findCachedView(ViewIds.vipState);
            h.y.d.j_2.d(textView2, "vipState");
            textView2.setText("已开通会员");
            TextView textView3 = (TextView) findCachedView(ViewIds.vipType);
            h.y.d.j_2.d(textView3, "vipType");
            h.y.d.j_2.d(user, "user");
            textView3.setText(VipTypeUtil.toVipName(user.getVipType()));
            if (h.y.d.j_2.a("0", user.getVipType())) {
                TextView textView4 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                h.y.d.j_2.d(textView4, "vipAvailableDays");
                textView4.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                h.y.d.j_2.d(relativeLayout, "limitDayLayout");
                relativeLayout.setVisibility(8);
            } else {
                RelativeLayout relativeLayout2 = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                h.y.d.j_2.d(relativeLayout2, "limitDayLayout");
                relativeLayout2.setVisibility(0);
                TextView textView5 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                h.y.d.j_2.d(textView5, "vipAvailableDays");
                textView5.setText(user.getVipDay());
            }
        } else {
            TextView textView6 = (TextView) findCachedView(ViewIds.continueVip);
            h.y.d.j_2.d(textView6, "continueVip");
            textView6.setVisibility(0);
            TextView textView7 = (TextView) findCachedView(ViewIds.vipState);
            h.y.d.j_2.d(textView7, "vipState");
            textView7.setText("未开通会员");
            TextView textView8 = (TextView) findCachedView(ViewIds.vipType);
            h.y.d.j_2.d(textView8, "vipType");
            textView8.setText("普通用户");
            TextView textView9 = (TextView) findCachedView(ViewIds.vipAvailableDays);
            h.y.d.j_2.d(textView9, "vipAvailableDays");
            textView9.setText("0");
        }
    }

    private final void showDeleteAccountDialog() {
        com.qmuiteam.qmui.widget.dialog.b.a builder = new com.qmuiteam.qmui.widget.dialog.b.a(this.context);
        builder.v("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.c("取消", DismissListener.INSTANCE);
        builder.c("注销", new com.qmuiteam.qmui.widget.dialog.c.b() {
            @Override
            public final void a(com.qmuiteam.qmui.widget.dialog.b dialog, int index) {
                dialog.dismiss();
                UserActivity.callDeleteAccount(UserActivity.this);
            }
        });
        builder.w();
    }

    private final void deleteAccount() {
        showLoadingTip("");
        t request = r.p("api/delAccount");
        UserManager instance = UserManager.getInstance();
        h.y.d.j_2.d(instance, "UserManager.getInstance()");
        User user = instance.getCurUser();
        h.y.d.j_2.d(user, "UserManager.getInstance().curUser");
        request.s("username", user.getUsername());
        request.s("appid", "YOUR_APP_ID");
        UserManager instance2 = UserManager.getInstance();
        h.y.d.j_2.d(instance2, "UserManager.getInstance()");
        User user2 = instance2.getCurUser();
        h.y.d.j_2.d(user2, "UserManager.getInstance().curUser");
        request.s("password", user2.getPassword());
        ((f_2) request.b(AdConfigModel.class).g(h_2.c(this))).a(new g.a.a.e.c<AdConfigModel>() {
            @Override
            public final void a(AdConfigModel adConfigModel) {
                UserActivity.callHideLoading(UserActivity.this);
                h.y.d.j_2.d(adConfigModel, "apiModel");
                if (adConfigModel.getCode() == 200) {
                    UserManager.getInstance().logout();
                    org.greenrobot.eventbus.c.c().l(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", 0).show();
                    UserActivity.this.finish();
                    return;
                }
                Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
            }
        }, new g.a.a.e.c<Throwable>() {
            @Override
            public final void a(Throwable throwable) {
                UserActivity.callHideLoading(UserActivity.this);
                Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
            }
        });
    }

    public final void btnClick(View view) {
        h.y.d.j_2.e(view, "view");
        if (h.y.d.j_2.a(view, (RelativeLayout) findCachedView(ViewIds.changePassword))) {
            org.jetbrains.anko.b.a.c(this, ChangePasswordActivity.class, new k_2[0]);
        } else if (h.y.d.j_2.a(view, (TextView) findCachedView(ViewIds.continueVip))) {
            registerForActivityResult(new androidx.activity.result.f.c(), new androidx.activity.result.b<androidx.activity.result.a>() {
                @Override
                public final void onActivityResult(androidx.activity.result.a result) {
                    h.y.d.j_2.d(result, "it");
                    if (result.e() == -1) {
                        UserActivity.callRefreshVipInfo(UserActivity.this);
                    }
                }
            }).launch(new Intent(this, VipActivity.class));
        } else if (h.y.d.j_2.a(view, (TextView) findCachedView(ViewIds.logout))) {
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.c.c().l(new UserEvent());
            Toast.makeText(this, "退出登录成功", 0).show();
            finish();
        } else if (h.y.d.j_2.a(view, (TextView) findCachedView(ViewIds.deleteAccount))) {
            showDeleteAccountDialog();
        }
    }

    public static final void callRefreshVipInfo(UserActivity userActivity) {
        userActivity.refreshVipInfo();
    }

    public static final void callDeleteAccount(UserActivity userActivity) {
        userActivity.deleteAccount();
    }

    public static final void callHideLoading(UserActivity userActivity) {
        userActivity.dismissLoadingDialog();
    }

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
