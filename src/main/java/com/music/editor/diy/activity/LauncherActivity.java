/*
 * Startup screen that decides between going straight to MainActivity and showing a splash ad
 * first. initView resets the ad counters, fetches the customer QQ and user, and posts the config
 * request. The request is retried up to twice, then its reply or final failure sets the static
 * AdConfig.isVip. After a one-second delay on launchHandler, decideLaunch reads that flag. If it
 * is false, analytics and the ad SDK are initialized and a splash ad is loaded, and every error,
 * timeout, skip or end of that ad goes to MainActivity. onDestroy clears the container and cancels
 * any pending delayed launch.
 */
package com.music.editor.diy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.music.editor.diy.R;
import com.music.editor.diy.ads.AdConfig;
import com.music.editor.diy.ads.AdSdkInitializer;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.loginAndVip.model.AdConfigModel;
import com.music.editor.diy.support.CustomerService;
import com.music.editor.diy.support.UserManager;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {
    /**
     * Set by LauncherActivity_ViewBinding and set back to null by its unbind, which is why the ad
     * code checks it for null.
     */
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;
    /**
     * Starts at 1. Failures move it 1 to 2 to 3, so the config request is sent at most three times
     * before falling through to the delayed launch.
     */
    private int retryCount = 1;
    /**
     * Bound to the main looper so that the delayed decideLaunch runs on the UI thread. onDestroy
     * clears its queue.
     */
    private final Handler launchHandler = new Handler(Looper.getMainLooper());

    private void startMainActivity() {
        // finish is overridden below to disable the exit animation, so the switch to MainActivity
        // has no transition.
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    private void requestAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        // The server looks the config up by the ad app id used as the key.
        request.add("key", AdConfig.getAppId());
        request.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Trace: the first failure has 1 > 2 false, so the count becomes 2 and the
                        // request is retried. The second has 2 > 2 false, so the count becomes 3
                        // and it retries again. The third has 3 > 2 true, so it launches without a
                        // config.
                        if (retryCount > 2) {
                            delayedLaunch();
                        } else {
                            retryCount++;
                            requestAdConfig();
                        }
                    }

                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        if (adConfigModel.getCode() == 200) {
                            Map<String, String> map = adConfigModel.getObj();
                            if (map != null)
                            AdConfig.isVip = "1.2".equalsIgnoreCase(map.get(getString(R.string.channel)));
                        }
                        // Reached for every delivered reply, whatever its code, so the screen
                        // always moves on after a reply.
                        delayedLaunch();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initAnalytics() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , getString(R.string.channel)
                , UMConfigure.DEVICE_TYPE_PHONE, "");
        // AUTO lets the analytics SDK record activity pages by itself, without manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void decideLaunch() {
        // Analytics and the ad SDK are started only on the non-VIP path, so a VIP launch goes
        // straight to MainActivity without initializing either.
        if (!AdConfig.isVip) {
            initAnalytics();
            AdSdkInitializer.init();
            loadSplashAd();
        } else {
            startMainActivity();
        }
    }

    private void loadSplashAd() {
        //获取TTAdNative对象，用于请求广告
        TTAdNative adNative = AdSdkInitializer.getAdManager().createAdNative(this);
        // The 3000 passed after the listener is the load timeout in milliseconds; when it expires,
        // onTimeout sends the user to MainActivity.
        adNative.loadSplashAd(new AdSlot.Builder().setCodeId(AdConfig.getFullScreenCodeId())
                .setImageAcceptedSize(1080, 1920)
                .build(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                startMainActivity();
            }

            @Override
            public void onTimeout() {
                startMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ttSplashAd == null) {
                    startMainActivity();
                    return;
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                // If the ad has no view, the container is already unbound, or the activity is
                // finishing, the ad is not shown and MainActivity starts instead.
                if (view != null && mSplashContainer != null && !isFinishing()) {
                    // Clears any earlier content so that only this ad view sits in the container.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    if (AdConfig.isVip) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);//Vip用户不可点击广告
                    }
                } else {
                    startMainActivity();
                }

                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        // Skip and the natural end of the ad (onAdTimeOver) both leave the splash;
                        // a click only logs.
                        startMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        startMainActivity();
                    }
                });
                // The download listener is registered only for ads whose interaction type is an
                // app download.
                if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {

                        boolean started = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                            if (!started) {

                                started = true;

                            }

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, 3000);
    }

    private void delayedLaunch() {
        // Waits one second before deciding. The posted lambda holds this activity until it runs or
        // until onDestroy removes it from the handler.
        launchHandler.postDelayed(() -> decideLaunch(), 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initView() {
        // When the launcher is brought to the front of a task that is already running, the
        // activity closes without repeating the startup work below.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Both ad counters go back to zero on each fresh start.
        AdConfig.adCount = 0;
        AdConfig.interstitialShowCount = 0;
        CustomerService.fetchCustomerQq();
        UserManager.getInstance().loadUser();
        requestAdConfig();//请求启动配置信息
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the one in startMainActivity, so this screen always
        // closes without an animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Drop the ad view and a pending launch before the activity is torn down.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        // A null token removes every pending callback and message, including a delayed
        // decideLaunch that has not yet fired.
        launchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
