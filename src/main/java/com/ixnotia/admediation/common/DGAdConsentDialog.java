package com.ixnotia.admediation.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixnotia.admediation.base.R;

/**
 * The request for consent to personalised ads: OK agrees, closing it otherwise does not; its
 * privacy policy and terms buttons ask the listener to open them and leave it open.
 */
public class DGAdConsentDialog {

    public enum UrlType {
        PrivacyPolicy,
        TermsOfService
    }

    public interface Listener {
        void onClickUrl(UrlType urlType);

        void onDismissWithConsent(boolean consent);
    }

    public static void show(Activity activity, Listener listener) {
        boolean[] consent = {false};
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.consent_dialog)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_text)
                .setPositiveButton(R.string.consent_ok, (d, which) -> consent[0] = true)
                .setNeutralButton(R.string.consent_pp, null)
                .setNegativeButton(R.string.consent_terms, null)
                .create();
        dialog.setOnDismissListener(d -> listener.onDismissWithConsent(consent[0]));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> listener.onClickUrl(UrlType.PrivacyPolicy));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> listener.onClickUrl(UrlType.TermsOfService));
    }
}
