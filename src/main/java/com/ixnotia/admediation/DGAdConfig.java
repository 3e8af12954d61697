package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Locale;

/**
 * The mediation's configuration: the floor prices (per thousand impressions) that grade a loaded
 * ad, from the remote settings "floor_price.<type>.<grade>" (e.g. "floor_price.banner.high").
 */
public class DGAdConfig {
    private static final DGAdConfig sInstance = new DGAdConfig();
    /** Defaults of the High and Middle floors. */
    private static final double HIGH_FLOOR = 10, MIDDLE_FLOOR = 3;

    public static DGAdConfig getInstance() {
        return sInstance;
    }

    public double getFloorPrice(DGAdType type, DGAdCacheGroupGrade grade) {
        String key = "floor_price." + type.name().toLowerCase(Locale.ROOT) + "." + grade.name().toLowerCase(Locale.ROOT);
        double defaultValue = grade == DGAdCacheGroupGrade.High ? HIGH_FLOOR : grade == DGAdCacheGroupGrade.Middle ? MIDDLE_FLOOR : 0;
        return DGAdRemoteConfig.getInstance().getDouble(key, defaultValue);
    }
}
