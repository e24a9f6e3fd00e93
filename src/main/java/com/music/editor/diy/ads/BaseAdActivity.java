/*
 * Base screen that connects subclasses to AdManager's event-driven ad flows. It registers for
 * events in onCreate, starts banner, interstitial or VIP-gate flows, and turns the matching end
 * events into onAdClosed or onAdDialogClosed callbacks. Interstitial results are matched per
 * instance through waitingForAd, and VIP-gate results per class through the static
 * pendingActivityName.
 */
package com.music.editor.diy.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.loginAndVip.ui.RegisterActivity;
import com.music.editor.diy.loginAndVip.ui.VipActivity;
import com.music.editor.diy.support.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAdActivity extends BaseActivity {
    
    /**
     * 等待接收插屏广告流程结束事件的状态
     */
    protected boolean waitingForAd = false;
    
    /**
     * 广告关闭后的处理，由子类重写
     * <p>该方法在主线程回调
     */
    protected void onAdClosed() {
    
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Only the activity class that started showAdOrVipGate reacts. Clearing the name first
        // means one event triggers one callback, even if several instances of that class receive
        // it.
        if (getClass().getName().equals(pendingActivityName)) {
            pendingActivityName = null;
            onAdClosed();
        }
    }
    
    /**
     * Static, so it is shared across all activities; it holds the class name of the last caller of
     * showAdOrVipGate.
     */
    public static String pendingActivityName;
    
    /**
     * 插屏广告流程结束事件接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        // The flag is reset before the callback, so a repeated event is ignored.
        if (waitingForAd) {
            waitingForAd = false;
            onAdDialogClosed();
        }
    }
    
    /**
     * 插屏广告流程结束回调，由子类重写
     */
    protected void onAdDialogClosed() {
    
    }
    
    /**
     * banner广告展示
     */
    protected void showBannerAd(ViewGroup adContainer) {
        if (AdConfig.isVip) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(BaseAdActivity.this);
        adManager.showBannerAd(adContainer);
    }
    
    /**
     * 插屏广告展示，展示时会检查vip状态，条件合适才会展示
     */
    protected void showInterstitialAd() {
        if (AdConfig.isVip) {
            // VIP users skip the ad and get the end callback directly, without any event.
            onAdDialogClosed();
            return;
        }
        // Set before the call, because the skip paths in loadAndShowInterstitial post the end
        // event during the call itself.
        waitingForAd = true;
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(activity);
        adManager.loadAndShowInterstitial();
    }
    
    /**
     * 根据广告、登录、会员状态，展示广告或启动注册、vip页面
     * 广告关闭后回调 {@link #onAdClosed()}
     */
    protected void showAdOrVipGate(boolean loginOnly, boolean vipOnly) {
        if (AdConfig.isVip) {
            if (vipOnly) {
                // AdConfig says VIP, but vipOnly also checks the user record. A user who is not
                // logged in gets registration, a logged-in user without VIP gets the VIP page, and
                // otherwise the callback runs.
                if (!UserManager.getInstance().isLoggedIn()) {
                    RegisterActivity.launch(this, true);
                } else if (!UserManager.getInstance().isVip()) {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                } else {
                    onAdClosed();
                }
            } else {
                onAdClosed();
            }
        } else {
            // Recorded before calling AdManager, because the ads-off branch posts AdCloseEvent
            // during that call.
            pendingActivityName = getClass().getName();
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(activity);
            adManager.showAdOrRegister(loginOnly, vipOnly);
        }
    }
}
