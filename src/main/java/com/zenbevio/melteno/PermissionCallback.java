package com.zenbevio.melteno;

/**
 * Receives the result of a permission request as JSON, permission name to grant code.
 */
public interface PermissionCallback {
    void onRequestResultCallback(String result);
}
