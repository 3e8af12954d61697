package com.dralerix.melteno.template;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.melteno.common.AppContext;

/** The game's share of a text through the device's share sheet; the result goes to the callback. */
public class UnityShare {
    public interface Callback {
        void onResult(boolean result);
    }

    public static Callback sUnityShareCallback;

    /** Opens the share sheet for text over the game; false when there is no game or no sheet. */
    public static void share(String text) {
        Activity activity = AppContext.getInstance().getActivity();
        boolean shared = false;
        if (activity != null) {
            try {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(send, null));
                shared = true;
            } catch (ActivityNotFoundException e) {
                shared = false;
            }
        }
        if (sUnityShareCallback != null) sUnityShareCallback.onResult(shared);
    }
}
