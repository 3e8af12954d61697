/*
 * Callback through which FGHelper.getGoogleAdId hands over the advertising id, possibly null.
 */
package com.degoo.diguogameshow;

public interface FGOnDeviceIdsRead {
    void onGoogleAdIdRead(String adId);
}
