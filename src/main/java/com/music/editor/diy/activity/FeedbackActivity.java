/*
 * Shows a feedback screen with a titled top bar and a submit button. Both the back button and
 * submit close the activity, and submit first shows a long thank-you toast. No input view is read
 * in this class.
 */
package com.music.editor.diy.activity;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.music.editor.diy.R;
import com.music.editor.diy.ViewIds;
import com.music.editor.diy.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
  private HashMap viewCache;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_feedback;
  }

  @Override
  protected void initView() {
    ((QMUITopBarLayout)findViewCached(ViewIds.topBarId)).setTitle("给点意见");
    ((QMUITopBarLayout)findViewCached(ViewIds.topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // The back button calls finish directly, so it skips any onBackPressed handling, unlike
        // AboutUsActivity.
        FeedbackActivity.this.finish();
      }
    });
    ((Button)findViewCached(ViewIds.feedbackSubmitButtonId)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // The toast is shown by the system, so it stays on screen after the finish call on the
        // next line closes the activity.
        Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
        FeedbackActivity.this.finish();
      }
    });
  }

  /**
   * Same memoizing lookup as in AboutUsActivity: a map created on first use, keyed by the boxed
   * id, with null results looked up again.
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
