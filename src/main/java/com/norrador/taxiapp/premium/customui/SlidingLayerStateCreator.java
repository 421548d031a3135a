/*
 * Rebuilds SlidingLayer.SavedState from a parcel: the untyped createFromParcel and newArray
 * overrides forward to typed helpers, which call the parcel constructor or allocate an array of
 * the given size.
 */
package com.norrador.taxiapp.premium.customui;

import android.os.Parcel;
import android.os.Parcelable;

class SlidingLayerStateCreator implements Parcelable.Creator {
  public SlidingLayer.SavedState createSavedState(Parcel in) {
    return new SlidingLayer.SavedState(in);
  }

  public SlidingLayer.SavedState[] newSavedStateArray(int size) {
    return new SlidingLayer.SavedState[size];
  }

  @Override
  public Object createFromParcel(Parcel in) {
    return createSavedState(in);
  }

  @Override
  public Object[] newArray(int size) {
    return newSavedStateArray(size);
  }
}
