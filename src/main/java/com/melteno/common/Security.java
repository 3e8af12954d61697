/*
 * Reads the app's signatures through AppContext's context and formats the SHA-1 of the first one
 * as uppercase hex bytes joined by colons.
 */
package com.melteno.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class Security {

    /**
     * The SHA-1 of the app's signing certificate as colon-separated hex ("AB:CD:..."), or null
     * when it cannot be read.
     */
    public static String getCertificateSHA1() {
        try {
            Context context = AppContext.getContext();
            // Any failure is caught below and gives null, including the NullPointerException from
            // a null context before AppContext.onCreate.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) return null;
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A colon goes before every byte except the first, and %02X pads to two digits, so
                // byte 0x0A gives "0A" and the 20-byte digest becomes 59 characters.
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
