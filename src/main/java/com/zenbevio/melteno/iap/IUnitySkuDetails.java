package com.zenbevio.melteno.iap;

/**
 * A product's price, as the store reports it.
 */
public interface IUnitySkuDetails {
    long getPriceAmountMicros();

    String getPriceCurrencyCode();
}
