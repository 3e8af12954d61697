package com.dralerix.melteno.template;

import android.content.Intent;

/**
 * The game's Facebook side. No Facebook SDK is part of this version: nothing here logs in or
 * shares, so the activity's start and results have nothing to hand on.
 */
public class UnityFB {
    private static final UnityFB sInstance = new UnityFB();

    public static UnityFB getInstance() {
        return sInstance;
    }

    public void onCreate() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
