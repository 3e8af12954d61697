package com.degoo.diguogameshow;

public interface MeltenoStaListener {
    /** The device's address and country; found is false when no country could be told. */
    void onIP(String ip, String country, boolean found);

    void onNetworkInfo(String info);
}
