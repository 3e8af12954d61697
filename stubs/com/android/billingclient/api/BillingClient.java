/*
 * Stand-in for Google Play's billing client (a billing service, not rebuilt): only the members the
 * project calls. The store here sells nothing: every purchase is answered ITEM_UNAVAILABLE, and
 * no purchase is owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int ITEM_UNAVAILABLE = 4;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Connects to the store; connected runs once it is ready. */
    public void startConnection(Runnable connected) {
        handler.post(() -> {
            ready = true;
            connected.run();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /** Asks the store to sell productId; the answer goes to the listener. */
    public void launchBillingFlow(Activity activity, String productId) {
        handler.post(() -> listener.onPurchasesUpdated(ITEM_UNAVAILABLE, null));
    }

    /** The purchases the user owns. */
    public List<Purchase> queryPurchases() {
        return new ArrayList<>();
    }
}
