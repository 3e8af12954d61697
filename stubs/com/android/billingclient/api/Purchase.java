/*
 * Stand-in for Google Play's billing client (a billing service, not rebuilt): only the members the
 * project calls.
 */
package com.android.billingclient.api;

/** A purchase as the store reports it. */
public class Purchase {
    private final String orderId;
    private final String productId;

    public Purchase(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
