/*
 * ButterKnife binder for LauncherActivity: the constructor looks up the splash container in the
 * given view and assigns it to the activity's field, and unbind clears that field and drops the
 * target.
 */
package com.music.editor.diy.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.music.editor.diy.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a FrameLayout, and the
    // field description is used in the error message.
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Called once, from BaseActivity.onDestroy.
    target.mSplashContainer = null;
    // Dropping the target stops the binder from keeping the activity reachable after unbind.
    target = null;
  }
}
