package com.ixnotia.android.colorio

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import com.adjust.sdk.Adjust
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.dralerix.melteno.template.SHNotification
import com.dralerix.melteno.template.UnityShare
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The game activity under the real application, driven through its handler methods as the engine calls them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnityMessenger::class])
class UnityPlayerNativeActivityTest {
    private lateinit var controller: ActivityController<UnityPlayerNativeActivity>
    private lateinit var activity: UnityPlayerNativeActivity

    /** Lets the main looper run for a while, and the game show's ad id thread answer. */
    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            if (MeltenoGameShow.isInited()) return
            Thread.sleep(50)
        }
    }

    @Before
    fun setUp() {
        ShadowUnityMessenger.calls.clear()
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity::class.java).setup()
        activity = controller.get()
        settle()
    }

    @Test
    fun launchSetsUpTheGameItsAdsAndData() {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        assertTrue(content.childCount > 1)
        assertTrue(MeltenoGameShow.isInited())
        assertTrue(activity.isGameInterstitialAdReady("home"))
        assertTrue(activity.isRewardVideoReady())
        assertTrue(activity.showGameInterstitialAd("home", "scene"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.001, Adjust.adRevenues.last().revenue, 0.0)
        assertTrue("onRemoteConfigN(true)" in ShadowUnityMessenger.calls)
        assertEquals("false", FirebaseCrashlytics.getInstance().customKeys["checkGooglePlayServices"])
        assertTrue(FirstPartyData.isInitialized)
        activity.onIP("", "DE", true)
        assertEquals("DE", ThinkingData.sharedInstance(TALabel.DEFAULT).sdk.superProperties.getString("country_code"))
        assertTrue(DGAdUtils.fallUnderGDPR())
    }

    @Test
    fun exitDialogQuitsOnlyOnOk() {
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onBackPressedN()"), ShadowUnityMessenger.calls.filter { it.startsWith("onBack") })
        activity.showExitConfirmDlg()
        var dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Do you want to quit the game?", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("onAppQuitN()" in ShadowUnityMessenger.calls)
        activity.showExitConfirmDlg()
        dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("onAppQuitN()" in ShadowUnityMessenger.calls)
    }

    @Test
    fun purchaseIsRefusedByTheStoreUnlessItIsPaid() {
        UnityIap.purchase("noads")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue("onProductPurchaseFailedN(noads)" in ShadowUnityMessenger.calls)
        assertFalse(UnityIap.isIAPNoAD())
        assertFalse(DGAdMediationManager.getInstance().isNoAd)

        // the store answers paid, as only a test can make it
        UnityIap.purchase("noads")
        UnityIap.getInstance().onPurchasesUpdated(BillingClient.OK, listOf(Purchase("order-1", "noads")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue("onProductPurchaseSucceededN(noads)" in ShadowUnityMessenger.calls)
        assertTrue(UnityIap.isIAPNoAD())
        assertTrue(DGAdMediationManager.getInstance().isNoAd)
        assertFalse(activity.isGameInterstitialAdReady("home"))
    }

    @Test
    fun remoteConfigFailsWithoutANetwork() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        ShadowUnityMessenger.calls.clear()
        activity.requestRemoteConfig()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onRemoteConfigN(false)"), ShadowUnityMessenger.calls)
    }

    @Test
    fun notificationShareAndLifecycleReachTheGame() {
        SHNotification.queryNotificationSetting()
        UnityShare.share("my score")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowUnityMessenger.calls.containsAll(listOf("onQueryNotificatonSettingN(true)", "onUnityShareResultN(true)")))
        controller.pause()
        assertTrue(com.melteno.common.AppContext.getInstance().isGameDidPause)
        controller.resume()
        assertFalse(com.melteno.common.AppContext.getInstance().isGameDidPause)
    }
}
