/*
 * Holds a fixed array of attribute resource ids as raw integer literals.
 */
package com.music.editor.diy;

public final class AttrIds {
  public static final int[] ids = {
    0x7f03005d,
    0x7f03019b,
    0x7f03022e,
    0x7f030448,
    0x7f0304e9,
    0x7f0304ee
  };
}
