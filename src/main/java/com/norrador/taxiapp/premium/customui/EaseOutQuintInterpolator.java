/*
 * Eases progress t via (t-1)^5+1, so 0.5 already reaches 0.96875.
 */
package com.norrador.taxiapp.premium.customui;

import android.view.animation.Interpolator;

class EaseOutQuintInterpolator implements Interpolator {
  @Override
  public float getInterpolation(float input) {
    return (float) Math.pow(input - 1, 5) + 1;

  }
}
