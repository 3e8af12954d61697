/*
 * Stand-in for Adjust's OnAttributionChangedListener (see Adjust).
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
