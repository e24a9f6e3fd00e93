/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the int extra type, and after
 * loading fills in text by calling the page's script functions. Callers open it through
 * Launcher.start or startPage, which put the type into the intent. initView sets the title and URL
 * from type. It attaches a WebViewClient whose onPageFinished makes the evaluateJavascript calls,
 * then loads the page.
 */
package com.music.editor.diy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.music.editor.diy.ViewIds;
import com.music.editor.diy.R;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.support.CustomerService;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

/**
 * 展示三个网页界面
 */
public final class PrivacyActivity extends BaseActivity {
  /**
   * Shared launcher behind startPage and every link that opens this page.
   */
  public static final Launcher LAUNCHER = new Launcher();
  /**
   * Created lazily by findViewCached; maps each view id to the view found for it.
   */
  private HashMap<Integer, View> viewCache;

  /**
   * Static shortcut for LAUNCHER.start.
   */
  public static final void startPage(Context context, int type) {
    LAUNCHER.start(context, type);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_privacy;
  }

  @Override
  @SuppressLint({"SetJavaScriptEnabled"})
  protected void initView() {
    ((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        finish();
      }
    });
    // A missing extra means 0, the privacy policy. The value is final so the client below can read
    // it.
    final int type = this.getIntent().getIntExtra("type", 0);
    WebView webView = (WebView) this.findViewCached(ViewIds.webView);
    WebSettings settings = webView.getSettings();
    // Script is turned on so the page's own functions called in onPageFinished can run.
    settings.setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebView webView = (WebView) PrivacyActivity.this.findViewCached(ViewIds.webView);
        String string = PrivacyActivity.this.getString(R.string.companyname);

        // The resource text becomes the function argument inside single quotes. A no-op callback
        // ignores each call's result.
        webView.evaluateJavascript("setCompany('" + string + "')", SetCompanyCallback.INSTANCE);

        string = PrivacyActivity.this.getString(R.string.app_name);
        webView.evaluateJavascript("textModify('" + string + "')", TextModifyCallback.INSTANCE);

        string = "setQQ('service@mail.example')";
        webView.evaluateJavascript(string, SetQqCallback.INSTANCE);

        // Only the type 2 page also gets the VIP content and the CustomerService number.
        if (type == 2) {
          string = "setVipContent('音频编辑，音乐制作，语音转文字，无广告打扰')";
          webView.evaluateJavascript(string, SetVipContentCallback.INSTANCE);

          string = "setqq('" + CustomerService.qqNumber + "')";
          webView.evaluateJavascript(string, SetQqAccountCallback.INSTANCE);
        }
      }
    });
    String url;
    // 0 gives the privacy policy and 2 the purchase notice. Any other value, such as 1 from the
    // settings list, gives the user agreement.
    if (type != 0) {
      QMUITopBarLayout topBar = (QMUITopBarLayout) this.findViewCached(ViewIds.topBarId);
      if (type == 2) {
        topBar.setTitle("购买须知");
        url = "file:///android_asset/vip.html";
      } else {
        topBar.setTitle("用户协议");
        url = "file:///android_asset/user_agreement.html";
      }
    } else {
      ((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId)).setTitle("隐私政策");
      url = "file:///android_asset/privacy_policy.html";
    }

    WebView pageView = (WebView) this.findViewCached(ViewIds.webView);
    // Loaded after the client is set, so onPageFinished fires for this page.
    pageView.loadUrl(url);
  }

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

  /**
   * The private constructor leaves LAUNCHER as the only instance.
   */
  public static final class Launcher {
    private Launcher() {
    }

    public final void start(Context context, int type) {
      // A null context starts nothing. Otherwise type is passed as the intent extra that initView
      // reads.
      if (context != null) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
      }

    }
  }
}
