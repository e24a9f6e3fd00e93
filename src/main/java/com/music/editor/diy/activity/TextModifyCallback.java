/*
 * No-op callback that discards the result of the textModify script call.
 */
package com.music.editor.diy.activity;

import android.webkit.ValueCallback;

final class TextModifyCallback<T> implements ValueCallback<String> {
  public static final TextModifyCallback INSTANCE = new TextModifyCallback<>();

  @Override
  public final void onReceiveValue(String value) {}
}
