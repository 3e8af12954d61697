/*
 * Stand-in for Adjust's AdjustAttribution (see Adjust): where an install came from.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String trackerName;
    public String clickLabel;
}
