/*
 * Adds no members; implementers only need the methods of the extended type.
 */
package com.norrador.taxiapp.premium.customui;

import android.support.v4.view.ay;

public interface SlidingLayerListener extends ay {

}
