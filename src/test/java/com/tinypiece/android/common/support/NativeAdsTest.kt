/*
 * Walks the three native ads that ADSupport shows through NativeHelper after loadEcpm. First comes
 * the game's own native ad with its rect, animation, pause and hide. Then the pause dialog from
 * showNativeAdX, and last the exit dialog that onBackPressed brings. The ShadowUnityMessenger
 * shadow records the calls made to the game, which is how quitting from the exit dialog is
 * checked.
 */
package com.tinypiece.android.common.support

import android.view.View
import android.widget.RelativeLayout
import com.dralerix.melteno.template.NativeHelper
import com.fenrezo.ShadowUnityMessenger
import com.ixnotia.admediation.DGAdNativeHelper
import com.tinypiece.android.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The native ads through ADSupport and NativeHelper: the game's, NativeAdX (the pause dialog), the exit dialog. */
class NativeAdsTest : ADSupportTestBase() {
    @Test
    @Config(shadows = [ShadowUnityMessenger::class])
    fun nativeAdsThePauseDialogAndTheExitDialog() {
        ads.loadEcpm()
        idle()
        assertTrue(ads.hasNativeAd())
        // The first two numbers land as the top and left margins, as the asserts show: top 100 and
        // left 20.
        ads.setNativeAdRect(100f, 20f, 300f, 250f, true)
        ads.showNativeAd("channel", "levels")
        val native = DGAdNativeHelper.getNativeAd().adLayout
        assertEquals(20, (native.layoutParams as RelativeLayout.LayoutParams).leftMargin)
        assertEquals(100, (native.layoutParams as RelativeLayout.LayoutParams).topMargin)
        ads.doPresentAnimation(NativeHelper.NativeAnimation.BOTTOM, 500)
        assertEquals(500, native.animation.startOffset)
        native.getChildAt(0).performClick()
        ads.pauseNativeAd()
        assertEquals(View.GONE, native.visibility)
        ads.resumeNativeAd()
        assertEquals(View.VISIBLE, native.visibility)
        // Hiding with true leaves the view gone and uses up the ad, so hasNativeAd turns false.
        ads.hideNativeAd(true)
        assertEquals(View.GONE, native.visibility)
        assertFalse(ads.hasNativeAd())
        assertEquals(listOf("onNativeDidShow levels, ", "impression levels Native", "revenue 0.001 USD", "onNativeDidClick levels, ", "click levels"), events)

        events.clear()
        ads.showNativeAdX("pause", "scene", 1)
        // Clicking the second child of the pause dialog's layout closes it. That gives
        // onPauseDialogDidClose after the native show events and onPauseDialogDidShow.
        NativeHelper.getNativeAdX().adLayout.getChildAt(1).performClick()
        assertEquals(listOf("onNativeDidShow pause, ", "impression pause Native", "revenue 0.001 USD", "onPauseDialogDidShow", "onPauseDialogDidClose"), events)

        events.clear()
        ads.onBackPressed()
        val exit = NativeHelper.getNativeAdExit().adLayout.parent as View
        ads.pauseExitDialog()
        assertEquals(View.GONE, exit.visibility)
        ads.resumeExitDialog()
        exit.findViewById<View>(R.id.no)!!.performClick()
        assertEquals(null, exit.parent)
        assertEquals(listOf("onNativeDidShow exit, ", "impression exit Native", "revenue 0.001 USD", "onExitDialogDidCancel"), events)
        // After the exit dialog was cancelled, a second back press leaves the native exit layout
        // detached. A view with the id yes is then in the activity, and its click, after idle,
        // sends onAppQuitN() to the game.
        ads.onBackPressed()
        assertEquals(null, NativeHelper.getNativeAdExit().adLayout.parent)
        activity.findViewById<View>(R.id.yes)!!.performClick()
        idle()
        assertEquals(listOf("onAppQuitN()"), ShadowUnityMessenger.calls)
    }
}
