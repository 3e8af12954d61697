/*
 * Maps ad network names to a fixed set of platform constants. Each constant carries a display
 * label and a one-bit Long flag, so a set of platforms can be stored as a single bit mask.
 * stringToPlatform turns a free-form network name into a constant by substring matching.
 * platformToString turns a constant back into its lowercase key.
 */
package com.melteno.googlead.common.model

import java.util.Locale

/**
 * msg is the human-readable label that getName returns. value is the constant's flag: every
 * constant except Unknown uses a different single bit, so flags can be OR-ed into one mask and
 * tested with isHit.
 */
enum class DGAdPlatform(private val msg: String, val value: Long) {
    /**
     * With a value of 0, Unknown.isHit returns false for every mask.
     */
    Unknown("unknown", 0),
    Admob("AdMob Network", 1L shl 0),
    AppLovin("AppLovin", 1L shl 11),
    Yandex("Yandex", 1L shl 18),
    BigoAds("BigoAds", 1L shl 19),
    Columbus("Columbus", 1L shl 25),
    InMobi("InMobi", 1L shl 14),
    Fyber("DT Exchange", 1L shl 6),
    PubMatic("PubMatic", 1L shl 17),
    Line("Line", 1L shl 26),
    Serafino("Serafino", 1L shl 28),
    TaurusX("TaurusX", 1L shl 21),
    Facebook("Meta Audience Network (bidding)", 1L shl 1),
    BlueX("BlueX", 1L shl 29),
    Pangle("Pangle", 1L shl 9),
    Vungle("liftoff monetize", 1L shl 7),
    Bidmachine("Bidmachine", 1L shl 20),
    Verve("Verve", 1L shl 15),
    Chartboost("Chartboost", 1L shl 5),
    Mintegral("Mintegral", 1L shl 12),
    Smaato("Smaato", 1L shl 16),
    Amazon("Amazon", 1L shl 3),
    Unity("Unity", 1L shl 4),
    Ogury("Ogury", 1L shl 27),
    GoogleAdManager("GoogleAdManager", 1L shl 2),
    zMaticoo("zMaticoo", 1L shl 23),
    Moloco("Moloco", 1L shl 24);

    /**
     * This label is separate from the lowercase key that platformToString returns; for example,
     * Fyber gives "DT Exchange" here but "fyber" there.
     */
    fun getName(): String {
        return msg
    }

    // True when this platform's bit is set in the given mask.
    fun isHit(value: Long): Boolean {
        // Infix and binds tighter than !=, so this reads (value and this.value) != 0L. Example:
        // for mask 5 (Admob 1 plus GoogleAdManager 4), Admob.isHit returns true and Facebook.isHit
        // (2) returns false.
        return value and this.value != 0L
    }

    companion object {
        /**
         * These keys drive both lookups; the Admob key is "adsense", not "admob".
         */
        const val PLATFORM_ADMOB = "adsense"
        const val PLATFORM_APPLOVIN = "applovin"
        const val PLATFORM_YANDEX = "yandex"
        const val PLATFORM_BIGO = "bigoads"
        const val PLATFORM_COLUMBUS = "columbus"
        const val PLATFORM_INMOBI = "inmobi"
        const val PLATFORM_FYBER = "fyber"
        const val PLATFORM_PUBMATIC = "pubmatic"
        const val PLATFORM_LINE = "line"
        const val PLATFORM_SERAFINO = "serafino"
        const val PLATFORM_TAURUSX = "taurusx"
        const val PLATFORM_FACEBOOK = "facebook"
        const val PLATFORM_BLUEX = "bluex"
        const val PLATFORM_PANGLE = "pangle"
        const val PLATFORM_VUNGLE = "vungle"
        const val PLATFORM_BIDMACHINE = "bidmachine"
        const val PLATFORM_VERVE = "verve"
        const val PLATFORM_CHARTBOOST = "chartboost"
        const val PLATFORM_MINTEGRAL = "mintegral"
        const val PLATFORM_SMAATO = "smaato"
        const val PLATFORM_AMAZON = "amazon"
        const val PLATFORM_UNITY = "unity"
        const val PLATFORM_OGURY = "ogury"
        const val PLATFORM_GOOGLE_AD_MANAGER = "google ad manager"
        const val PLATFORM_ZMATICOO = "zmaticoo"
        const val PLATFORM_MOLOCO = "moloco"

        // Substring match on the lowercased network name; the first match in this order wins.
        fun stringToPlatform(network: String): DGAdPlatform {
            // Lowercasing makes the match case-insensitive; "AdMob Network" becomes "admob
            // network" and matches the Admob branch.
            val id = network.lowercase(Locale.getDefault())
            return when {
                // Branch order matters because short keys such as "line", "meta", "odc" and "bigo"
                // can match inside longer names, and a name that hits several keys takes the
                // earliest branch. Example: "meta audience network (bidding)" matches none of the
                // branches before Facebook, then hits "meta" and returns Facebook.
                id.contains(PLATFORM_ADMOB) || id.contains("admob") -> Admob
                id.contains(PLATFORM_APPLOVIN) || id.contains("applovin_exchange") -> AppLovin
                id.contains(PLATFORM_YANDEX) -> Yandex
                id.contains(PLATFORM_BIGO) || id.contains("bigo") -> BigoAds
                id.contains(PLATFORM_COLUMBUS) || id.contains("xiaomi") -> Columbus
                id.contains(PLATFORM_INMOBI) || id.contains("inmobi") -> InMobi
                id.contains("dt exchange") || id.contains(PLATFORM_FYBER) -> Fyber
                id.contains(PLATFORM_PUBMATIC) || id.contains("networkp") -> PubMatic
                id.contains(PLATFORM_LINE) -> Line
                id.contains(PLATFORM_SERAFINO) || id.contains("odc") -> Serafino
                id.contains(PLATFORM_TAURUSX) -> TaurusX
                id.contains(PLATFORM_FACEBOOK) || id.contains("meta") -> Facebook
                id.contains(PLATFORM_BLUEX) -> BlueX
                id.contains(PLATFORM_PANGLE) || id.contains("toutiao") -> Pangle
                id.contains(PLATFORM_VUNGLE) || id.contains("liftoff monetize") -> Vungle
                id.contains(PLATFORM_BIDMACHINE) -> Bidmachine
                id.contains(PLATFORM_VERVE) -> Verve
                id.contains(PLATFORM_CHARTBOOST) -> Chartboost
                id.contains(PLATFORM_MINTEGRAL) -> Mintegral
                id.contains(PLATFORM_SMAATO) -> Smaato
                id.contains(PLATFORM_AMAZON) -> Amazon
                id.contains(PLATFORM_UNITY) -> Unity
                id.contains(PLATFORM_OGURY) -> Ogury
                id.contains(PLATFORM_GOOGLE_AD_MANAGER) -> GoogleAdManager
                id.contains(PLATFORM_ZMATICOO) -> zMaticoo
                id.contains(PLATFORM_MOLOCO) -> Moloco
                else -> Unknown
            }
        }

        /**
         * Returns the lowercase key, which maps back through stringToPlatform. For example,
         * "google ad manager" passes every earlier branch and resolves to GoogleAdManager.
         */
        fun platformToString(platform: DGAdPlatform): String {
            return when (platform) {
                Admob -> PLATFORM_ADMOB
                AppLovin -> PLATFORM_APPLOVIN
                Yandex -> PLATFORM_YANDEX
                BigoAds -> PLATFORM_BIGO
                Columbus -> PLATFORM_COLUMBUS
                InMobi -> PLATFORM_INMOBI
                Fyber -> PLATFORM_FYBER
                PubMatic -> PLATFORM_PUBMATIC
                Line -> PLATFORM_LINE
                Serafino -> PLATFORM_SERAFINO
                TaurusX -> PLATFORM_TAURUSX
                Facebook -> PLATFORM_FACEBOOK
                BlueX -> PLATFORM_BLUEX
                Pangle -> PLATFORM_PANGLE
                Vungle -> PLATFORM_VUNGLE
                Bidmachine -> PLATFORM_BIDMACHINE
                Verve -> PLATFORM_VERVE
                Chartboost -> PLATFORM_CHARTBOOST
                Mintegral -> PLATFORM_MINTEGRAL
                Smaato -> PLATFORM_SMAATO
                Amazon -> PLATFORM_AMAZON
                Unity -> PLATFORM_UNITY
                Ogury -> PLATFORM_OGURY
                GoogleAdManager -> PLATFORM_GOOGLE_AD_MANAGER
                zMaticoo -> PLATFORM_ZMATICOO
                Moloco -> PLATFORM_MOLOCO
                else -> ""
            }
        }
    }
}
