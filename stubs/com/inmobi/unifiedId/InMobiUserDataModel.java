/*
 * Stand-in for InMobi (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.inmobi.unifiedId;

import java.util.Map;

public class InMobiUserDataModel {
    public final Map<String, String> extras;

    private InMobiUserDataModel(Map<String, String> extras) {
        this.extras = extras;
    }

    public static class Builder {
        private Map<String, String> extras;

        public Builder extras(Map<String, String> map) {
            extras = map;
            return this;
        }

        public InMobiUserDataModel build() {
            return new InMobiUserDataModel(extras);
        }
    }
}
