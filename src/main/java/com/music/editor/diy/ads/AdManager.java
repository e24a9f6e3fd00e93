/*
 * Loads and shows banner, full-screen video and interstitial ads through one lazily created
 * singleton, and reports the end of each flow by posting an event on the default EventBus. Callers
 * must call setActivity first, because the dislike dialog and every show call use that stored
 * activity. A full-screen video can be preloaded into fullScreenAd and then consumed once by
 * showFullScreenVideo. AdCloseEvent ends the video or VIP-gate flow, while AdDialogCloseEvent ends
 * the interstitial flow. The global switches, the VIP state and the interstitial counter live in
 * AdConfig.
 */
package com.music.editor.diy.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.music.editor.diy.App;
import com.music.editor.diy.loginAndVip.ui.RegisterActivity;
import com.music.editor.diy.loginAndVip.ui.VipActivity;
import com.music.editor.diy.loginAndVip.ui.VipDialog;
import com.music.editor.diy.loginAndVip.ui.VipDialogListener;
import com.music.editor.diy.support.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdManager {
    
    /**
     * Created from the SDK manager, so AdSdkInitializer.init must already have run, or
     * construction throws a RuntimeException.
     */
    private TTAdNative adNative;
    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;
    private TTFullScreenVideoAd fullScreenAd;
    
    /**
     * The last activity passed to setActivity; it is shared by every later call until it is
     * replaced.
     */
    private Activity activity;//用于展示广告的activity
    
    private AdManager() {
        adNative = AdSdkInitializer.getAdManager().createAdNative(App.getInstance());
    }
    
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        // Rebuilds the loader if it is missing on an instance that already exists.
        if (instance.adNative == null) {
            instance.adNative = AdSdkInitializer.getAdManager().createAdNative(App.getInstance());
        }
        return instance;
    }
    
    /**
     * 在调用api之前必须先setActivity
     *
     * @param activity 用于展示广告的activity
     */
    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
    
    /** banner广告 */
    public void showBannerAd(ViewGroup adContainer) {
        if (!AdConfig.adsEnabled) {
            return;
        }
        if (AdConfig.isVip) {
            return;
        }
        // Requests up to three ads sized 600 by 90, using the id from getRewardCodeId, which
        // returns the bannerCodeId field.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getRewardCodeId())//广告的ID
                .setSupportDeepLink(true)
                .setDownloadType(1)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90) //设置期望的宽和高
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }
            
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first returned ad is used, and a null first entry ends the load
                // silently.
                if (ads.get(0) == null) {
                    return;
                }
                // 15 * 1000 gives this banner a rotation interval of 15000 ms.
                TTNativeExpressAd mTTAd = ads.get(0);
                //设置轮播的时间间隔
                mTTAd.setSlideIntervalTime(15 * 1000);
                //渲染成功后将广告添加到容器中
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    
                    }
                    
                    @Override
                    public void onAdShow(View view, int type) {
                    
                    }
                    
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    
                    }
                    
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Replaces whatever the container held, so a repeated render leaves one
                        // banner instead of a stack.
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            // 将渲染好的view添加到容器中
                            adContainer.addView(view);
                        }
                    }
                });
                
                // 有dislike选项时使用自定义的dislike对话框
                DislikeInfo dislikeInfo = mTTAd.getDislikeInfo();
                // The custom dialog is attached only when at least one filter word exists;
                // otherwise no custom dialog is set.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                    // Built with the stored activity, so setActivity must have been called before
                    // the ad finishes loading.
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    // 选择dislike原因后移除广告
                    dislikeDialog.setOnFilterSelectedListener(word -> adContainer.removeAllViews());
                    mTTAd.setDislikeDialog(dislikeDialog);
                }
                
                // Rendering starts only after both listeners are set, so the onRenderSuccess above
                // receives the result.
                mTTAd.render();
            }
        });
    }
    
    /** 缓存全屏视频 */
    public void loadFullScreenVideo(boolean show) {
        
        // Uses the id from getBannerCodeId, which returns the fullScreenCodeId field.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())//广告的ID
                .setDownloadType(1)
                .build();
        // With show false, the loaded ad is cached for later. With show true, it is shown at once,
        // and a load failure still posts AdCloseEvent so that a waiting screen is released.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
                if (show) {
                    postAdCloseEvent();
                }
            }
            
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!show) {
                    // Overwrites any ad cached earlier; showFullScreenVideo later consumes it.
                    fullScreenAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }
                        
                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }
                        
                        @Override
                        public void onAdClose() {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            // Posting before preloading lets the waiting screen continue at once,
                            // and the following load refills the cache for the next request.
                            postAdCloseEvent();
                            loadFullScreenVideo(false);
                        }
                        
                        @Override
                        public void onVideoComplete() {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }
                        
                        @Override
                        public void onSkippedVideo() {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                        }
                    });
                    ad.showFullScreenVideoAd(activity);
                }
            }
            
            @Override
            public void onFullScreenVideoCached() {
            
            }
            
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            
            }
        });
    }
    
    /** 全屏视频展示 */
    private void showFullScreenVideo() {
        // No ad is cached, so the ad is loaded and shown in one step, which means waiting on the
        // network.
        if (fullScreenAd == null) {
            loadFullScreenVideo(true);
        } else {
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("广告TAG", "Callback --> FullVideoAd show");
                }
                
                @Override
                public void onAdVideoBarClick() {
                    Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                }
                
                @Override
                public void onAdClose() {
                    Log.d("广告TAG", "Callback --> FullVideoAd close");
                    // Clearing the cache means each loaded ad is shown only once; the preload
                    // below fills the cache again.
                    fullScreenAd = null;
                    postAdCloseEvent();
                    loadFullScreenVideo(false);
                }
                
                @Override
                public void onVideoComplete() {
                    Log.d("广告TAG", "Callback --> FullVideoAd complete");
                }
                
                @Override
                public void onSkippedVideo() {
                    Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                }
            });
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }
    
    /**
     * 插屏
     */
    public void loadAndShowInterstitial() {
        // Every path in this method ends in AdDialogCloseEvent: here, on a skipped call, on a load
        // error, or when the ad is closed.
        if (adNative == null
                || !AdConfig.adsEnabled
                || AdConfig.isVip
        ) {
            postAdDialogCloseEvent();
            return;
        }
        
        // 每 maxInterstitialCount + 1 次调用展示一次插屏广告
        if (AdConfig.interstitialShowCount == 0) {
            // 计数为0时展示广告
            AdConfig.interstitialShowCount++;
        } else {
            // 本次不展示广告，计满后计数归零
            if (++AdConfig.interstitialShowCount == AdConfig.maxInterstitialCount + 1) {
                // With maxInterstitialCount set to 6: call 1 shows an ad and sets the count to 1.
                // Calls 2 to 7 raise the count to 2 through 7, and on the seventh call it reaches
                // 7 and resets to 0. Call 8 shows again, so one ad appears per 7 calls.
                AdConfig.interstitialShowCount = 0;
            }
            postAdDialogCloseEvent();
            return;
        }
        
        // The interstitial is loaded as a full-screen video ad, using the interstitial code id and
        // a 500 by 500 accepted size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getInterstitialCodeId())//广告的ID
                .setDownloadType(1)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500f, 500f)
                .setOrientation(1)
                .build();
        // The counter has already advanced here. A load error or the ad's close ends the flow.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                postAdDialogCloseEvent();
            }
            
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }
                    
                    @Override
                    public void onAdVideoBarClick() {
                    }
                    
                    @Override
                    public void onAdClose() {
                        // Closing the ad is the normal end of the interstitial flow.
                        postAdDialogCloseEvent();
                    }
                    
                    @Override
                    public void onVideoComplete() {
                    }
                    
                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ad.showFullScreenVideoAd(activity);
            }
            
            @Override
            public void onFullScreenVideoCached() {
            
            }
            
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            
            }
        });
    }
    
    /**
     * 广告开启时弹出vip对话框，否则按需跳转注册或vip页面
     */
    public void showAdOrRegister(boolean loginOnly, boolean vipOnly) {
        // Ads are on and the user is not VIP, so the VIP dialog is offered, and dismissing it
        // leads to a full-screen video.
        if (AdConfig.adsEnabled
                && !AdConfig.isVip
        ) {
            VipDialog.showIfNotVip(activity, new VipDialogListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the dialog plays the full-screen video; that video's close, or
                    // its load failure, later posts AdCloseEvent.
                    showFullScreenVideo();
                }
                
                @Override
                public void onAlreadyVip() {
                    postAdCloseEvent();
                }
            }, vipOnly);
        } else if (loginOnly && AdConfig.adsEnabled) {
            // Reached only when ads are on and AdConfig already marks the user as VIP. This branch
            // opens a page and posts no AdCloseEvent.
            if (!UserManager.getInstance().isLoggedIn()) {
                RegisterActivity.launch(activity, true);
            } else {
                activity.startActivity(new Intent(activity, VipActivity.class));
            }
        } else {
            // Ads are off, or the user is VIP without loginOnly, so there is nothing to show and
            // the flow ends at once.
            postAdCloseEvent();
        }
    }

    
    private void postAdDialogCloseEvent() {
        // Delivered to BaseAdActivity.adDialogClose, which acts only if that screen has set
        // waitingForAd.
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }
    
    private void postAdCloseEvent() {
        // Delivered to BaseAdActivity.adClose, which acts only for the class named in
        // pendingActivityName.
        EventBus.getDefault().post(new AdCloseEvent());
    }
}
