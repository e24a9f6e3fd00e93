/*
 * No-op callback that discards the result of the setqq call on the purchase page.
 */
package com.music.editor.diy.activity;

import android.webkit.ValueCallback;

final class SetQqAccountCallback<T> implements ValueCallback<String> {
  public static final SetQqAccountCallback INSTANCE = new SetQqAccountCallback<>();

  @Override
  public final void onReceiveValue(String value) {}
}
