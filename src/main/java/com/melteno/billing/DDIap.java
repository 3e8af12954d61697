package com.melteno.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/** The connection to the store (Google Play billing) that UnityIap buys through. */
public class DDIap {
    private static final DDIap sInstance = new DDIap();
    private BillingClient mClient;

    public static DDIap getInstance() {
        return sInstance;
    }

    /** Connects to the store; its answers to purchases go to listener, connected runs once ready. */
    void connect(Activity activity, BillingClient.PurchasesUpdatedListener listener, Runnable connected) {
        mClient = new BillingClient(activity, listener);
        mClient.startConnection(connected);
    }

    boolean isReady() {
        return mClient != null && mClient.isReady();
    }

    void buy(Activity activity, String sku) {
        mClient.launchBillingFlow(activity, sku);
    }

    List<Purchase> getOwned() {
        return isReady() ? mClient.queryPurchases() : new ArrayList<>();
    }

    /** The store answers through its listener, not through the activity's results. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        if (mClient != null) mClient.endConnection();
        mClient = null;
    }
}
