package com.tinypiece.android.common.support;

/**
 * The app's ads.
 */
public class ADSupport {

    /**
     * One shown ad and what it earned.
     */
    public static class AdInfo {
        private final String transactionId;
        private final String unitId;
        private final String adType;
        private final String platform;
        private final String networkPlacementId;
        private final double price;
        private final String currency;
        private final boolean fullScreenAd;
        private final boolean maxMediation;

        public AdInfo(String transactionId, String unitId, String adType, String platform, String networkPlacementId, double price, String currency, boolean fullScreenAd, boolean maxMediation) {
            this.transactionId = transactionId;
            this.unitId = unitId;
            this.adType = adType;
            this.platform = platform;
            this.networkPlacementId = networkPlacementId;
            this.price = price;
            this.currency = currency;
            this.fullScreenAd = fullScreenAd;
            this.maxMediation = maxMediation;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getUnitId() {
            return unitId;
        }

        public String getAdType() {
            return adType;
        }

        public String getPlatform() {
            return platform;
        }

        public String getNetworkPlacementId() {
            return networkPlacementId;
        }

        public double getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public boolean isFullScreenAd() {
            return fullScreenAd;
        }

        public boolean isMaxMediation() {
            return maxMediation;
        }
    }
}
