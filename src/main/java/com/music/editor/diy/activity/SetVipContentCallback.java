/*
 * No-op callback that discards the result of the setVipContent call for type 2.
 */
package com.music.editor.diy.activity;

import android.webkit.ValueCallback;

final class SetVipContentCallback<T> implements ValueCallback<String> {
  public static final SetVipContentCallback INSTANCE = new SetVipContentCallback<>();

  @Override
  public final void onReceiveValue(String value) {}
}
