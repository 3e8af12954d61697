package com.dralerix.melteno.template;

import com.degoo.diguogameshow.FGNativeAd;
import com.ixnotia.admediation.DGAdNativeHelper;

/** What NativeHelper hands on: the exit dialog closed (cancel: by "no"), a native ad closed. */
public interface NativeHelperListener extends DGAdNativeHelper.Listener {
    void onCloseExit(boolean cancel);

    void onCloseNative(FGNativeAd ad);
}
