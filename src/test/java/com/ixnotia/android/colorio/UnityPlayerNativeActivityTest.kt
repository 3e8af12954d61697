/*
 * Drives the real game activity, set up and settled by ActivityTestBase, through the methods the
 * engine calls on it. Results are checked through the recorded engine calls and the SDK objects'
 * state. The tests cover launch, a second launch into a running task, the exit dialog, a no-ads
 * purchase and remote config with no network. Launch covers the views, game show, ad readiness,
 * remote config, first-party data, country and GDPR. Launch calls stay in the recorded list unless
 * a test clears it. Most checks therefore look for membership or filter by prefix, and the offline
 * test clears the list itself.
 */
package com.ixnotia.android.colorio

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Process
import android.view.ViewGroup
import com.adjust.sdk.Adjust
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.fenrezo.ShadowUnityMessenger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixnotia.admediation.DGAdMediationManager
import com.ixnotia.admediation.common.DGAdUtils
import com.melteno.analytics.thinkingdata.TALabel
import com.melteno.analytics.thinkingdata.ThinkingData
import com.melteno.billing.UnityIap
import com.melteno.firstpartdata.FirstPartyData
import com.degoo.diguogameshow.MeltenoGameShow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

/** The game activity, driven through its handler methods as the engine calls them. */
class UnityPlayerNativeActivityTest : ActivityTestBase() {
    @Test
    fun launchSetsUpTheGameItsAdsAndData() {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        assertTrue(content.childCount > 1)
        assertTrue(MeltenoGameShow.isInited())
        // Ads are ready once settled, so showing an interstitial returns true and, after idling,
        // records its 0.001 revenue with Adjust.
        assertTrue(activity.isGameInterstitialAdReady("home"))
        assertTrue(activity.isRewardVideoReady())
        assertTrue(activity.showGameInterstitialAd("home", "scene"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.001, Adjust.adRevenues.last().revenue, 0.0)
        // Remote config was requested during launch and answered true.
        assertTrue("onRemoteConfigN(true)" in ShadowUnityMessenger.calls)
        // Crashlytics holds the Play services check result as the string "false".
        assertEquals("false", FirebaseCrashlytics.getInstance().customKeys["checkGooglePlayServices"])
        assertTrue(FirstPartyData.isInitialized)
        // An IP answer with country DE sets ThinkingData's country_code super property and makes
        // DGAdUtils treat the user as under GDPR.
        activity.onIP("", "DE", true)
        assertEquals("DE", ThinkingData.sharedInstance(TALabel.DEFAULT).sdk.superProperties.getString("country_code"))
        assertTrue(DGAdUtils.fallUnderGDPR())
    }

    @Test
    fun launchIntoARunningTaskFinishesAndLeavesTheGameRunning() {
        val second = Robolectric.buildActivity(UnityPlayerNativeActivity::class.java)
        // Marking the new activity as not the task root before create makes onCreate finish it at
        // once.
        shadowOf(second.get()).setIsTaskRoot(false)
        assertTrue(second.create().get().isFinishing)
        // Destroying that extra activity must not kill the process, since the first game activity
        // is still running.
        second.destroy()
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun exitDialogQuitsOnlyOnOk() {
        // Back is passed to the engine as onBackPressedN; the filter keeps only back calls, so
        // launch calls do not matter.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onBackPressedN()"), ShadowUnityMessenger.calls.filter { it.startsWith("onBack") })
        activity.showExitConfirmDlg()
        var dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Do you want to quit the game?", shadowOf(dialog).message)
        // The negative button only closes the dialog, so no quit reaches the engine.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("onAppQuitN()" in ShadowUnityMessenger.calls)
        activity.showExitConfirmDlg()
        dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // A second dialog is shown, since the first was closed; its positive button sends
        // onAppQuitN.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("onAppQuitN()" in ShadowUnityMessenger.calls)
    }

    @Test
    fun purchaseIsRefusedByTheStoreUnlessItIsPaid() {
        // With no store answer, the purchase fails within a second and no-ads stays off in both
        // UnityIap and the mediation manager.
        UnityIap.purchase("noads")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue("onProductPurchaseFailedN(noads)" in ShadowUnityMessenger.calls)
        assertFalse(UnityIap.isIAPNoAD())
        assertFalse(DGAdMediationManager.getInstance().isNoAd)

        // the store answers paid, as only a test can make it
        UnityIap.purchase("noads")
        // Calling onPurchasesUpdated directly with OK and a purchase of noads completes the
        // pending purchase.
        UnityIap.getInstance().onPurchasesUpdated(BillingClient.OK, listOf(Purchase("order-1", "noads")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue("onProductPurchaseSucceededN(noads)" in ShadowUnityMessenger.calls)
        // A paid noads turns on the no-ads flag in UnityIap and in the mediation manager, after
        // which interstitials report not ready.
        assertTrue(UnityIap.isIAPNoAD())
        assertTrue(DGAdMediationManager.getInstance().isNoAd)
        assertFalse(activity.isGameInterstitialAdReady("home"))
    }

    @Test
    fun remoteConfigFailsWithoutANetwork() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline to the request below.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Launch already recorded a remote config answer, so the list is cleared to compare it
        // exactly.
        ShadowUnityMessenger.calls.clear()
        activity.requestRemoteConfig()
        shadowOf(Looper.getMainLooper()).idle()
        // Offline, the request answers false once the looper runs, and no other engine call is
        // made.
        assertEquals(listOf("onRemoteConfigN(false)"), ShadowUnityMessenger.calls)
    }
}
