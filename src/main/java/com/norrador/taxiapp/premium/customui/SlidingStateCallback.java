/*
 * Callback interface that receives the new slide state as an int.
 */
package com.norrador.taxiapp.premium.customui;

public interface SlidingStateCallback {
    void onSlideStateChanged(int newState);
}
