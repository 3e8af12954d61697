package com.degoo.diguogameshow;

/** A house native ad of the game show. */
public class FGNativeAd {
}
