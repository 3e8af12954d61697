package com.degoo.diguogameshow;

/** What the game hears of the game show's house ads. */
public interface MeltenoGameShowDelegate {
    /** Whether the "more games" stickee is shown to this user. */
    boolean shouldDisplayMore();

    void didRefreshMore(long total, long maxTotal);

    void didDisplayMore(String placement);

    void didDisplayInterstitial(String localID, FGAppItem reserved);

    void didCloseInterstitial();

    void didClickInterstitial(String localID, FGAppItem reserved);

    void didDisplayStartInterstitial(String localID);

    void didClickStartInterstitial(String localID);

    void didDisplayStickee(String placement);

    void didClickStickee(String placement);

    void didDisplayBanner(String placement, FGAppItem appItem);

    void didHideBanner(String placement);

    void didClickBanner(String placement, FGAppItem appItem);

    void didDisplayNative(String placement);

    void didClickNative(String placement);

    void didHideNative(String placement);
}
