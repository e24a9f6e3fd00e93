/*
 * Holds the ad SDK ids and the global ad state as statics that every caller shares. AdManager
 * reads the getters, the adsEnabled and isVip flags, and the interstitial counter.
 */
package com.music.editor.diy.ads;

import com.music.editor.diy.App;

public class AdConfig {
    
    private static String appId = "YOUR_APP_ID";
    private static String rewardCodeId = "YOUR_REWARD_CODE_ID";
    private static String fullScreenCodeId = "YOUR_FULL_SCREEN_CODE_ID";
    private static String interstitialCodeId = "YOUR_INTERSTITIAL_CODE_ID";
    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";
    
    //Banner创意ID
    public static String getRewardCodeId() {
        // Returns bannerCodeId, and AdManager.showBannerAd uses this getter for its banner slot.
        return bannerCodeId;
    }
    
    //插屏创意ID
    public static String getInterstitialCodeId() {
        return interstitialCodeId;
    }
    
    //激励创意ID
    public static String getFullScreenCodeId() {
        return rewardCodeId;
    }
    
    //全屏创意ID
    public static String getBannerCodeId() {
        return fullScreenCodeId;
    }
    
    //APP的ID
    public static String getAppId() {
        return appId;
    }
    
    public static boolean adsEnabled = true; // 全局广告开关
    public static boolean isVip = false; //是否是Vip会员
    
    /**
     * These are mutable statics kept for the whole process. AdManager.loadAndShowInterstitial
     * advances the count and resets it to 0 after maxInterstitialCount skipped calls.
     */
    public static int maxInterstitialCount = 6;
    public static int interstitialShowCount = 0;
    
    public static int adCount;

    static {
        String useRecordKey = App.getInstance().getPackageName() + ".UseRecord";
    }


}
