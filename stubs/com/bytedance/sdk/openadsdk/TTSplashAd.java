// Stand-in for the ad SDK (not served by a registry): a blank splash ad. Once its view is
// attached it reports the show, and the time over 3 s later.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    private static final long SHOW_MILLIS = 3000;

    private final View splashView;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        // A plain white view with no skip button: onAdSkip and onAdClicked are never called,
        // unlike the SDK's splash, which reports both.
        splashView = new View(context);
        splashView.setBackgroundColor(Color.WHITE);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable timeOver = () -> listener.onAdTimeOver();
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Posted: the app sets the listener right after attaching the view.
                mainHandler.post(() -> listener.onAdShow(view, getInteractionType()));
                mainHandler.postDelayed(timeOver, SHOW_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mainHandler.removeCallbacks(timeOver);
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    // A blank ad opens nothing, so it is never a download.
    public int getInteractionType() {
        return 0;
    }

    // Blank ads start no download, so this listener is never called.
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
