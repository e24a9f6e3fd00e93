/*
 * Starts the ad SDK once with a fixed config and hands out its manager. init must run before
 * getAdManager, which throws until then. AdManager's constructor depends on this order.
 */
package com.music.editor.diy.ads;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.music.editor.diy.App;

public class AdSdkInitializer {
    /**
     * Guards against a second TTAdSdk.init. It is set only after init returns, so an init that
     * throws leaves it false.
     */
    private static boolean initialized = false;
    
    private static TTAdConfig buildConfig() {
        // Reads the app id from AdConfig and turns off debug logging and multi-process support.
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType(
                        4,
                        1
                )
                .useTextureView(true)//使用TextureView播放视频广告
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false)//是否打开调试日志
                .supportMultiProcess(false)//是否支持多进程，true支持
                .needClearTaskReset()
                .build();
    }
    
    private static void initSdk() {
        if (!initialized) {
            TTAdSdk.init(App.getInstance(), buildConfig());
            initialized = true;
        }
    }
    
    /**
     * ⚠️TTAdSdk 必须先调用{@link #init()}初始化完成之后 才能被调用，否则会抛异常
     */
    public static TTAdManager getAdManager() {
        if (initialized) {
            return TTAdSdk.getAdManager();
        } else {
            // Reaches callers such as AdManager.getInstance when init has never been called.
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
    }
    
    /**
     * 开始初始化
     */
    public static void init() {
        initSdk();
    }
}
