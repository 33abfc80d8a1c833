package com.lanlavik.common;

import android.content.Context;

public class Util {
  /**
   * Converts density-independent pixels to pixels by the display density, rounded to the nearest
   * pixel, e.g. 92 dp is 184 px at density 2.
   */
  public static int dpToPixel(int dp, Context context) {
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }
}
