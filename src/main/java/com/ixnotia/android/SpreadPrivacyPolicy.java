/*
 * Shows the app's privacy policy in a dialog with a title, a close button and a web view. The web
 * view loads the address stored in the manifest meta-data.
 */
package com.ixnotia.android;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdUtils;

/** The app's privacy policy (manifest meta-data com.melteno.privacy_policy.url) over the game. */
public class SpreadPrivacyPolicy {
    /**
     * This is a meta-data key, not an address; getMetaData looks up its value.
     */
    public static final String URL = "com.melteno.privacy_policy.url";

    public static void showPrivacyPolicy(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.spread_dialog);
        dialog.setContentView(R.layout.dg_spread_privacy_policy);
        ((TextView) dialog.findViewById(R.id.pp_title_textview)).setText(R.string.privacy_policy);
        // Dismisses from the close button; the listener captures the dialog built above.
        dialog.findViewById(R.id.pp_close_button).setOnClickListener(v -> dialog.dismiss());
        ((WebView) dialog.findViewById(R.id.ppWebView)).loadUrl(DGAdUtils.getMetaData(activity, URL));
        dialog.show();
    }
}
