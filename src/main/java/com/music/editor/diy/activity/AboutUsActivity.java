/*
 * Fills a static about screen with a titled top bar whose back button calls onBackPressed, a fixed
 * version string, the QQ number from CustomerService, and the service hours text. Each view is
 * fetched through findViewCached, which stores findViewById results in a map that is created on
 * first use.
 */
package com.music.editor.diy.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.music.editor.diy.R;
import com.music.editor.diy.ViewIds;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.support.CustomerService;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
  private HashMap viewCache;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_about_us;
  }

  @Override
  @SuppressLint("SetTextI18n")
  protected void initView() {
    ((QMUITopBarLayout)findViewCached(ViewIds.topBarId)).setTitle("关于我们");
    ((QMUITopBarLayout)findViewCached(ViewIds.topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        AboutUsActivity.this.onBackPressed();
      }
    });
    TextView tv_app_version = (TextView)findViewCached(ViewIds.appVersionTextId);
    // The version label is a literal here and is not read from the package info.
    tv_app_version.setText("V1.2");
    TextView tv_customer_service = (TextView)findViewCached(ViewIds.customerServiceTextId);
    // qqNumber is read once, when initView runs. A later change to CustomerService.qqNumber does
    // not update this text.
    tv_customer_service.setText("客服QQ: " + CustomerService.qqNumber);
    TextView textView = (TextView)findViewCached(ViewIds.serviceDesTextId);
    textView.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n" +
        "非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
  }

  /**
   * Keys are autoboxed Integer ids. If findViewById returns null, that null is stored and reads
   * back as null, so the id is looked up again on every call until the view exists.
   */
  public View findViewCached(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }
}
