package com.ixnotia.admediation.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class DGAdUtils {

    private static Bundle metaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The manifest's meta-data value under key as text, or null when there is none.
     */
    public static String getMetaData(Context context, String key) {
        Bundle bundle = metaData(context);
        Object value = bundle == null ? null : bundle.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static boolean getMetaDataBoolean(Context context, String key) {
        Bundle bundle = metaData(context);
        return bundle != null && bundle.getBoolean(key, false);
    }
}
