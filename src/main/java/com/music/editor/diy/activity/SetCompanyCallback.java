/*
 * No-op callback that discards the result of the setCompany script call.
 */
package com.music.editor.diy.activity;

import android.webkit.ValueCallback;

final class SetCompanyCallback<T> implements ValueCallback<String> {
  public static final SetCompanyCallback INSTANCE = new SetCompanyCallback<>();

  @Override
  public final void onReceiveValue(String value) {}
}
