/*
 * Home screen that sends each feature button either straight to a page or through an ad/VIP gate,
 * and on start loads ads and asks for storage access. The local audio, my works and mine buttons
 * open their activities at once. The seven feature buttons only record selectedIndex and call
 * showAdOrVipGate. onAdClosed, overridden from BaseAdActivity, then reads selectedIndex to choose
 * where to go, and the joint, mix and video features open the media picker first. View lookups go
 * through findViewCached, which remembers the result of findViewById for each id.
 */
package com.music.editor.diy.activity;

import android.Manifest;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

import com.music.editor.diy.ViewIds;
import com.music.editor.diy.R;
import com.music.editor.diy.ads.AdConfig;
import com.music.editor.diy.ads.AdManager;
import com.music.editor.diy.ads.BaseAdActivity;
import com.music.editor.diy.entity.MediaModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import kotlin.Pair;

import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页面显示多个相关功能按钮
 */
public final class MainActivity extends BaseAdActivity {
  /**
   * Feature chosen by the last gated button, from 0 to 6. It must be set before showAdOrVipGate
   * because onAdClosed reads it later to decide which page to open.
   */
  private int selectedIndex;
  /**
   * Created lazily by findViewCached; maps each view id to the view found for it.
   */
  private HashMap<Integer, View> viewCache;

  private final void requestStoragePermission() {
    // VIP users skip everything below: no ad preload, no banner and no storage permission request.
    if (AdConfig.isVip) {
      return;
    }
    // Preloads a full-screen video ad and shows a banner in bannerContainer. Each call first binds
    // the manager to this activity.
    AdManager adManager = AdManager.getInstance();
    adManager.setActivity(this);
    adManager.loadFullScreenVideo(false);
    AdManager bannerManager = AdManager.getInstance();
    bannerManager.setActivity(this);
    bannerManager.showBannerAd((FrameLayout) this.findViewCached(ViewIds.bannerContainer));

    // The permission result does not change the flow, since both callbacks show the interstitial.
    XXPermissions permissionRequest = XXPermissions.with(this);
    permissionRequest.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    permissionRequest.request(new OnPermissionCallback() {
      @Override
      public void onGranted(List<String> permissions, boolean all) {
        MainActivity.this.showInterstitialAd();
      }

      @Override
      public void onDenied(List<String> permissions, boolean never) {
        // Keeps the library's default denial handling, then shows the ad, so a denied request
        // still ends in an interstitial.
        OnPermissionCallback.super.onDenied(permissions, never);
        MainActivity.this.showInterstitialAd();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_main;
  }

  @Override
  protected void initView() {
    // Fade animations for the transition into this screen.
    this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    ((QMUIAlphaImageButton) this.findViewCached(ViewIds.localAudioButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Both list buttons open LocalAudioActivity. Only the type extra (1 here, 2 for my works)
        // and the title tell the two entries apart.
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, LocalAudioActivity.class, new Pair[]{TuplesKt.to("type", 1), TuplesKt.to("title", "本地音频")});
      }
    });
    ((QMUIAlphaImageButton) this.findViewCached(ViewIds.myWorksButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, LocalAudioActivity.class, new Pair[]{TuplesKt.to("type", 2), TuplesKt.to("title", "我的作品")});
      }
    });
    ((ImageView) this.findViewCached(ViewIds.mineButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, MineActivity.class, new Pair[0]);
      }
    });
    ((QMUIAlphaImageButton) this.findViewCached(ViewIds.audioFlag4Button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Index 0 is the only gated button that passes false, false; every other feature button
        // passes true, true.
        selectedIndex = 0;
        showAdOrVipGate(false, false);
      }
    });
    ((QMUIAlphaImageButton) this.findViewCached(ViewIds.jointButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        selectedIndex = 1;
        showAdOrVipGate(true, true);
      }
    });
    ((QMUIAlphaImageButton) this.findViewCached(ViewIds.audioFlag3Button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        selectedIndex = 2;
        showAdOrVipGate(true, true);
      }
    });
    ((QMUIAlphaImageButton) this.findViewCached(ViewIds.mixButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        selectedIndex = 3;
        showAdOrVipGate(true, true);
      }
    });
    ((QMUIAlphaImageButton) this.findViewCached(ViewIds.videoToAudioButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        selectedIndex = 4;
        showAdOrVipGate(true, true);
      }
    });
    ((QMUIAlphaImageButton) this.findViewCached(ViewIds.selectAudioButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        selectedIndex = 5;
        showAdOrVipGate(true, true);
      }
    });
    ((QMUIAlphaImageButton) this.findViewCached(ViewIds.audioFlag2Button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        selectedIndex = 6;
        showAdOrVipGate(true, true);
      }
    });
    // Ad loading and the permission prompt start only after all buttons have their listeners.
    this.requestStoragePermission();
  }

  @Override
  protected void onAdClosed() {
    super.onAdClosed();
    // Choice by selectedIndex. 0 opens SelectAudioActivity with flag 4, 2 with flag 3, 6 with flag
    // 2, and 5 with no extras. 1 and 3 pick media first, 4 picks a single video, and any other
    // value does nothing.
    int index = this.selectedIndex;
    if (index == 0) {
      org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, SelectAudioActivity.class, new Pair[]{TuplesKt.to("flag", 4)});
    } else {
      ComponentActivity host;
      PickerMediaActivity.OnMediaPickedListener mediaListener;
      // Index 1 skips this whole block and reaches the joint picker at the end. The nested tests
      // below handle 2 to 6.
      if (index != 1) {
        if (index == 2) {
          org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, SelectAudioActivity.class, new Pair[]{TuplesKt.to("flag", 3)});
          return;
        }

        // Index 3 skips this block and reaches the mix picker that follows it.
        if (index != 3) {
          if (index == 4) {
            // Single pick. The first picked item is passed on as videoPath, so picking one clip
            // opens VideoToAudioActivity with that MediaModel.
            PickerMediaActivity.Companion.startSingle((ComponentActivity) MainActivity.this.activity, 2,
                new PickerMediaActivity.OnMediaPickedListener() {
                  @Override
                  public void onMediaPicked(ArrayList<MediaModel> mediaList) {
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, VideoToAudioActivity.class, new Pair[]{TuplesKt.to("videoPath", mediaList.get(0))});
                  }
                });
            return;
          }

          if (index == 5) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, SelectAudioActivity.class, new Pair[0]);
            return;
          }

          if (index == 6) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, SelectAudioActivity.class, new Pair[]{TuplesKt.to("flag", 2)});
          }
          // Reached for 5, 6 and any unmapped index such as 7, which opens nothing.
          return;
        }
        // Index 3 uses the same picker arguments as the joint case, but the first two picked items
        // go to HunhActivity as videoPath1 and videoPath2.
        host = (ComponentActivity) MainActivity.this.activity;
        mediaListener = new PickerMediaActivity.OnMediaPickedListener() {
          @Override
          public void onMediaPicked(ArrayList<MediaModel> mediaList) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this,
                HunhActivity.class, new Pair[]{TuplesKt.to("videoPath1", mediaList.get(0)), TuplesKt.to("videoPath2", mediaList.get(1))});
          }
        };
        PickerMediaActivity.Companion.startForResult(host, 3, 2, 2, mediaListener);
        return;

      }
      // Index 1: the first two picked items become videoPath1 and videoPath2 for JointActivity.
      host = (ComponentActivity) MainActivity.this.activity;
      mediaListener = new PickerMediaActivity.OnMediaPickedListener() {
        @Override
        public void onMediaPicked(ArrayList<MediaModel> mediaList) {
          org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, JointActivity.class, new Pair[]{TuplesKt.to("videoPath1", mediaList.get(0)), TuplesKt.to("videoPath2", mediaList.get(1))});
        }
      };
      PickerMediaActivity.Companion.startForResult(host, 3, 2, 2, mediaListener);
    }

  }

  /**
   * Creates the map on first use, then returns the stored view or looks it up once and stores it.
   * A null result is stored too, but get returns null, so that id is looked up again on the next
   * call.
   */
  public View findViewCached(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }
}
