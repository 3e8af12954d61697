package com.melteno.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dralerix.melteno.template.GameBaseHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.fenrezo.UnityMessenger;
import com.ixnotia.admediation.common.DGAdUtils;
import com.melteno.common.UserPrefs;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.iap.IUnityPurchase;

import java.util.List;

/**
 * The game's store: the game buys a product (purchase); the game (UnityMessenger), the statistics
 * (UnitySta) and, on success, the game's handler hear the result. Owned products are kept in the
 * prefs; the no-ads product (manifest meta-data com.melteno.iap.noads) owned means no ads.
 */
public class UnityIap implements BillingClient.PurchasesUpdatedListener {
    public static final String NO_ADS_SKU = "com.melteno.iap.noads";
    private static final String OWNED = "iap.owned.";
    private static final UnityIap sInstance = new UnityIap();
    private Activity mActivity;
    private String mNoAdsSku;
    private boolean mInited = false;
    private String mPurchasingSku;

    public static UnityIap getInstance() {
        return sInstance;
    }

    /** Connects to the store for the game; false when the app names no no-ads product. */
    public boolean setup(Activity activity) {
        mActivity = activity;
        mNoAdsSku = DGAdUtils.getMetaData(activity, NO_ADS_SKU);
        if (TextUtils.isEmpty(mNoAdsSku)) return false;
        mInited = true;
        DDIap.getInstance().connect(activity, this, () -> {
            UnityMessenger.onIabSetupFinished(true);
            restore();
        });
        return true;
    }

    public boolean isInited() {
        return mInited;
    }

    /** The game buys sku; it fails at once while the store is not connected. */
    public static void purchase(String sku) {
        sInstance.mPurchasingSku = sku;
        UnitySta.onIapStartPurchase(sku, null);
        if (DDIap.getInstance().isReady()) DDIap.getInstance().buy(sInstance.mActivity, sku);
        else sInstance.onPurchasesUpdated(-1, null);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.OK && purchases != null) {
            for (Purchase purchase : purchases) purchased(purchase);
        } else if (mPurchasingSku != null) {
            String sku = mPurchasingSku;
            mPurchasingSku = null;
            UnitySta.onIabPurchaseFailed(sku, null, "store answered " + responseCode);
            UnityMessenger.onProductPurchaseFailed(sku);
        }
    }

    private void purchased(Purchase purchase) {
        String sku = purchase.getProductId();
        if (sku.equals(mPurchasingSku)) mPurchasingSku = null;
        UserPrefs.setBoolForKey(OWNED + sku, true);
        UnitySta.onIapPurchased(new IUnityPurchase() {
            @Override
            public String getOrderId() {
                return purchase.getOrderId();
            }

            @Override
            public String getSku() {
                return sku;
            }
        }, null);
        UnityMessenger.onProductPurchaseSucceeded(sku);
        GameBaseHandlerInterface handler = PubShareService.getInstance().getGameHandler();
        if (handler != null) handler.onIabPurchaseFinished(sku);
    }

    /** Keeps the products the store says the user owns. */
    private void restore() {
        for (Purchase purchase : DDIap.getInstance().getOwned()) UserPrefs.setBoolForKey(OWNED + purchase.getProductId(), true);
    }

    /** Whether the user owns the no-ads product. */
    public static boolean isIAPNoAD() {
        return !TextUtils.isEmpty(sInstance.mNoAdsSku) && UserPrefs.getBoolForKey(OWNED + sInstance.mNoAdsSku, false);
    }

    // The store needs nothing of the activity's start, stop and pause.
    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
        if (DDIap.getInstance().isReady()) restore();
    }
}
