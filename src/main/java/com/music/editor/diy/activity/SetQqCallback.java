/*
 * No-op callback that discards the result of the setQQ script call.
 */
package com.music.editor.diy.activity;

import android.webkit.ValueCallback;

final class SetQqCallback<T> implements ValueCallback<String> {
  public static final SetQqCallback INSTANCE = new SetQqCallback<>();

  @Override
  public final void onReceiveValue(String value) {}
}
