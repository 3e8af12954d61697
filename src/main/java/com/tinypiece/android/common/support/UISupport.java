package com.tinypiece.android.common.support;

import android.view.View;
import android.view.ViewGroup;

/**
 * The game's main view, and the full-screen mode it is shown in.
 */
public class UISupport {
    private static final UISupport sInstance = new UISupport();
    private ViewGroup mMainView;

    public static UISupport getInstance() {
        return sInstance;
    }

    public void setMainView(ViewGroup mainView) {
        mMainView = mainView;
    }

    /** Hides the status and navigation bars until the user swipes them back. */
    public void hideSystemUI() {
        if (mMainView == null) return;
        mMainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
