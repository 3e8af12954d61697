package com.degoo.diguogameshow;

import org.json.JSONObject;

/** One of the maker's games that the house ads show: an item of the app config's "apps". */
public class FGAppItem {
    /** Adjust's tracker of the item's campaign, and the creative shown; "" when none. */
    public String adjust_tracker;
    public String adjust_creative;

    FGAppItem(JSONObject item) {
        adjust_tracker = item.optString("adjust_tracker");
        adjust_creative = item.optString("adjust_creative");
    }
}
