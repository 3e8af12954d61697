package com.ixnotia.admediation.type;

/**
 * How well a loaded ad pays, against the floor prices of its type.
 */
public enum DGAdCacheGroupGrade {
    High,
    Middle,
    Low
}
