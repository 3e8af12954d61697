package com.zenbevio.melteno.iap;

/**
 * A completed purchase, as the store reports it.
 */
public interface IUnityPurchase {
    String getOrderId();

    String getSku();
}
