package com.norrador.taxiapp.premium.customui;

// Told by SlidingLayer as it slides open and closed (MenuActivity implements it).
public interface SlidingListener {
    void onSlideOpened();

    void onSlideClosed();

    void onSlideStarted();

    void onSlideDragged();

    void onSlideStopped();

    void onSlideLayoutChanged();
}
