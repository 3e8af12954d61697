/*
 * Manages three native-ad slots on top of the ad mediation helper: a shared ad reached through
 * DGAdNativeHelper's static methods, an exit-dialog ad, and a closable X ad. The exit and X ads
 * are each built lazily and placed inside their own inflated layout. Show calls check
 * availability, attach an ad view to its container only when it has no parent, and then render it.
 * Close paths remove the views and null the static fields, so the next show rebuilds them. A
 * single instance receives close callbacks from the ads and from the exit buttons, tears down the
 * matching UI and forwards the event to the listener given to setListener. Because all of this
 * state is static, every caller shares one set of slots.
 */
package com.dralerix.melteno.template;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.degoo.diguogameshow.FGNativeAd;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.DGAdNativeHelper.NativeAd;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tinypiece.android.common.R;

public class NativeHelper implements NativeHelperListener {
    /**
     * Singleton created by getInstance; the exit buttons and the static close paths all call
     * through it.
     */
    private static NativeHelper mInstance = null;
    /**
     * Non-null while the exit dialog layout is attached, and the show methods use it to close the
     * dialog on a second call instead of opening another.
     */
    private static RelativeLayout mExitLayout = null;
    /**
     * The X ad currently shown, or null; showNativeAdX uses it to tell a repeat show from a first
     * one.
     */
    private static Object mNativeAdXInstance = null;
    private NativeHelperListener mListener = null;
    /**
     * Availability flags cached at the moment a show decided to render; showNativeAd reuses its
     * flag whenever checkTime is true.
     */
    private static boolean mNativeAdIsEcpm = false;
    private static boolean mExitAdIsEcpm = false;
    private static boolean mNativeAdXIsEcpm = false;
    /**
     * Fallback theme JSON for the X ad, used when the caller's theme is null or no longer than two
     * characters.
     */
    public  static final String nativeXTheme = "{\"color\":{\"bg\":16777215,\"title\":0,\"content\":9145227,\"cta\":16777215,\"cta_bg\":3508208,\"margin\":12632256},\"font\":{\"title\":17,\"content\":14,\"cta\":17},\"layout\":{\"cta\":1,\"sx\":10,\"sy\":20,\"margin\":2,\"header\":0.2,\"middle\":0.7,\"tails\":0.1,\"model\":0,\"full\":true}}";


    /**
     * Direction codes that reach DGAdNativeHelper.doPresentAnimation as plain ints.
     */
    public enum NativeAnimation {
        TOP(0),
        LEFT(1),
        BOTTOM(2),
        RIGHT(3);

        private final int mValue;

        NativeAnimation(int value) {
            mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }

        /**
         * Maps 0 to 3 onto TOP, LEFT, BOTTOM and RIGHT; any other value, for example 7 or -1,
         * falls back to BOTTOM.
         */
        public static NativeAnimation parse(int value) {
            NativeAnimation s = NativeAnimation.BOTTOM;

            if (value == NativeAnimation.TOP.getValue()) {
                s = NativeAnimation.TOP;
            } else if (value == NativeAnimation.LEFT.getValue()) {
                s = NativeAnimation.LEFT;
            } else if (value == NativeAnimation.BOTTOM.getValue()) {
                s = NativeAnimation.BOTTOM;
            } else if (value == NativeAnimation.RIGHT.getValue()) {
                s = NativeAnimation.RIGHT;
            }

            return s;
        }
    };

    private static DGAdNativeHelper.NativeAd mNativeAdExit = null;
    /**
     * Built on first use with the singleton as its listener, so its close callback reaches
     * onCloseNative; onCloseExit nulls it, so the next call builds a fresh ad.
     */
    public static NativeAd getNativeAdExit() {
        if (null == mNativeAdExit) {
            mNativeAdExit = new NativeAd(false);
            mNativeAdExit.setListener(getInstance());
        }

        return mNativeAdExit;
    }

    private static NativeAd mNativeAdX = null;
    /**
     * Same lazy build as the exit ad but with closing enabled; closeNativeAdX nulls it, so a later
     * call builds a new ad object.
     */
    public static NativeAd getNativeAdX() {
        if (null == mNativeAdX) {
            mNativeAdX = new NativeAd(false);
            mNativeAdX.setEnableClose(true);
            mNativeAdX.setListener(getInstance());
        }

        return mNativeAdX;
    }
    private static RelativeLayout mNativeAdXLayout = null;
    /**
     * Inflates the X container once and adds it to the ad parent layout; closeNativeAdX removes
     * and nulls it, so it is inflated again next time.
     */
    protected static RelativeLayout getNativeAdXLayout(){
        if(null == mNativeAdXLayout) {
            mNativeAdXLayout = (RelativeLayout) LayoutInflater.from(DGAdUtils.getContext()).inflate(R.layout.native_ad_x, null);
            DGAdUtils.getAdParentLayout().addView(mNativeAdXLayout);
        }

        return mNativeAdXLayout;
    }

    /**
     * Inflates the exit dialog, attaches it and wires its buttons: no closes with cancel true and
     * yes with cancel false, both through the singleton's onCloseExit.
     */
    protected static RelativeLayout getExitLayout(){
        if(null == mExitLayout) {
            mExitLayout = (RelativeLayout) LayoutInflater.from(DGAdUtils.getContext()).inflate(R.layout.native_ad_exit, null);
            DGAdUtils.getAdParentLayout().addView(mExitLayout);
            ImageButton no = mExitLayout.findViewById(R.id.no);
            ImageButton yes = mExitLayout.findViewById(R.id.yes);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeHelper.mInstance.onCloseExit(true);
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeHelper.mInstance.onCloseExit(false);
                }
            });
        }

        return mExitLayout;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static NativeHelper getInstance() {
        if (null == mInstance) {
            mInstance = new NativeHelper();
        }

        return mInstance;
    }

    public NativeHelperListener getListener() {
        return mListener;
    }
    /**
     * Also registers this singleton with DGAdNativeHelper, so the shared helper's callbacks arrive
     * here before reaching the listener.
     */
    public void setListener(NativeHelperListener listener) {
        mListener = listener;
        DGAdNativeHelper.getInstance().setListener(this);
    }
    private static final boolean sDcbAdsOn = false;
    public static void setNativeAdPlacementExit(String placement) {
        NativeHelper.getNativeAdExit().setPlacement(placement);
    }
    public static void setNativeAdPlacementX(String placement) {
        NativeHelper.getNativeAdX().setPlacement(placement);
    }
    /**
     * Toggles a placeholder exit dialog: when none is shown it creates one and sets its ad area to
     * 90 dp converted to pixels; otherwise it closes the open one as a cancel.
     */
    public static void showExitDlg() {
        if (null == mExitLayout) {
            RelativeLayout adLayout = NativeHelper.getExitLayout().findViewById(R.id.native_ad);
            ViewGroup.LayoutParams params = adLayout.getLayoutParams();
            params.height = DGAdDips.dipsToIntPixels(90.0f, DGAdUtils.getContext());
            adLayout.setLayoutParams(params);
        } else { // 如果已经在显示，就关闭
            mInstance.onCloseExit(true);
        }
    }

    /**
     * Toggles the exit dialog with an ad. If the exit ad is loaded, it sizes the ad view to the
     * dialog's ad container, renders it and attaches it. With no ad it falls back to the 90 dp
     * placeholder, and if the dialog is already open it closes it as a cancel.
     */
    public static void showExitNativeDlg(final String theme, final String placement) {
        if (null == NativeHelper.mExitLayout) {
            if (hasNativeAdExit()) {
                // getExitLayout also creates and attaches the dialog here, so mExitLayout is
                // non-null from this point on.
                RelativeLayout adLayout = NativeHelper.getExitLayout().findViewById(R.id.native_ad);
                ViewGroup.LayoutParams containerParams = adLayout.getLayoutParams();
                ViewGroup.LayoutParams params = getNativeAdExit().getAdLayout().getLayoutParams();
                params.width = containerParams.width;
                params.height = containerParams.height;

                mExitAdIsEcpm = getNativeAdExit().hasNativeAd();
                if(mExitAdIsEcpm){
                    getNativeAdExit().getAdLayout().setLayoutParams(params);
                    getNativeAdExit().showNativeAd(false, theme, placement);

                    // Android throws when adding a view that already has a parent, so the ad view
                    // is attached only once.
                    if(getNativeAdExit().getAdLayout().getParent() == null) {
                        getExitLayout().addView(NativeHelper.getNativeAdExit().getAdLayout());
                    }
                }
            } else { // 没有广告
                showExitDlg();
            }
        } else { // 如果已经在显示，就关闭
            mInstance.onCloseExit(true);
        }
    }

    /**
     * This and hasAdmobNativeAd both report the shared helper's availability, so they always
     * agree.
     */
    public static boolean hasNativeAd() {
        return DGAdNativeHelper.hasNativeAd();
    }
    public static boolean hasAdmobNativeAd() {
        return DGAdNativeHelper.hasNativeAd();
    }

    /**
     * Each Ecpm variant below makes the same check as its plain counterpart and returns the same
     * result.
     */
    public static boolean hasNativeAdX() {
        return getNativeAdX().hasNativeAd();
    }
    public static boolean hasNativeAdXEcpm() {
        return getNativeAdX().hasNativeAd();
    }

    public static boolean hasNativeAdExit() {
        return getNativeAdExit().hasNativeAd();
    }
    public static boolean hasNativeAdExitEcpm() {
        return getNativeAdExit().hasNativeAd();
    }

    public static void setNativeAdRect(float x, float y, float width, float height, boolean autoResume) {
        DGAdNativeHelper.setNativeAdRect(x, y, width, height, autoResume);
    }
    public static void setNativeAdRectX(float x, float y, float width, float height, boolean autoResume) {
        getNativeAdX().setRect(x, y, width, height, autoResume);
    }

    /**
     * With checkTime false the availability is read again and cached. With checkTime true the
     * cached flag decides, so a checkTime true call made before any false call shows nothing,
     * because the flag starts false.
     */
    public static void showNativeAd(boolean checkTime, final String theme, final String placement) {
        if(!checkTime) {
            mNativeAdIsEcpm = DGAdNativeHelper.hasNativeAd();
        }
        if(mNativeAdIsEcpm){
            DGAdNativeHelper.showNativeAd(checkTime, theme, placement);
        }
    }
    public static void hideNativeAd(boolean autoResume) {
        DGAdNativeHelper.hideNativeAd(autoResume);
    }
    public static void doPresentAnimation(NativeAnimation animation, long delay){
        DGAdNativeHelper.doPresentAnimation(animation.getValue(), delay);
    }

    /**
     * checkTime true renders the exit ad directly without the dialog; false goes through the
     * toggling dialog path.
     */
    public static void showNativeAdExit(boolean checkTime, final String theme, final String placement) {
        if(checkTime) {
            getNativeAdExit().showNativeAd(checkTime, theme, placement);
        } else {
            showExitNativeDlg(theme, placement);
        }
    }
    public static void hideNativeAdExit(boolean autoResume) {
        getNativeAdExit().hideNativeAd(autoResume);
    }


    public static void showNativeAdX(final String theme, final String placement) {
        showNativeAdX(theme, placement, 1);
    }

    /**
     * Does nothing unless the X ad is loaded. A second call while the ad is shown counts as a
     * refresh and renders it again even though availability is not checked again.
     */
    public static void showNativeAdX(final String theme, final String placement, final int modle) {
        if (hasNativeAdX()) {
            if(1 != modle){
                RelativeLayout content = getNativeAdXLayout().findViewById(R.id.ContentLayout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
                content.setLayoutParams(params);
            }
            // For example, a theme of "{}" has length 2, so nativeXTheme is used instead.
            String _theme = ((null != theme) && (theme.length() > 2)) ? theme : nativeXTheme;
            // Availability is sampled again only when no X ad is showing.
            if (null == NativeHelper.mNativeAdXInstance) {
                mNativeAdXIsEcpm = getNativeAdX().hasNativeAd();
            }

            // True when an earlier show recorded this same ad object and it has not been closed
            // since.
            boolean refresh = (null != NativeHelper.mNativeAdXInstance) && (NativeHelper.mNativeAdXInstance.equals(mNativeAdX));
            if(refresh || mNativeAdXIsEcpm) {
                NativeHelper.mNativeAdXInstance = getNativeAdX();

                if(getNativeAdX().getAdLayout().getParent() == null) {
                    RelativeLayout content = getNativeAdXLayout().findViewById(R.id.ContentLayout);
                    content.addView(getNativeAdX().getAdLayout());
                }

                getNativeAdX().showNativeAd(false, _theme, placement);
            }
        }
    }

    public static boolean hasNativeAdXSpread(){

        return false;
    }

    public static boolean hasNativeAdExitSpread(){

        return false;
    }

    public static boolean hasNativeAdSpread(){

        return false;
    }

    /**
     * Acts only when the X container exists. The listener hears the close before the views are
     * removed, and nulling the ad, the shown marker and the container makes the next show start
     * from scratch.
     */
    public static void closeNativeAdX() {
        if(NativeHelper.mNativeAdXLayout != null) {

            if(null!= mNativeAdX){
                if (null != mInstance.mListener) {
                    mInstance.mListener.onCloseNative(mNativeAdX);
                }

                DGAdUtils.removeView(mNativeAdX.getAdLayout());
                mNativeAdX.hideNativeAd(true);
                mNativeAdX = null;
            }
            NativeHelper.mNativeAdXInstance = null;

            DGAdUtils.removeView(mNativeAdXLayout);
            mNativeAdXLayout = null;
        }
    }

    /**
     * Asks the shared helper's ad object for its visibility; the exit and X ads are not
     * considered.
     */
    public static boolean isNativeVisible(){
        return DGAdNativeHelper.getNativeAd().isVisible();
    }

    @Override
    public void onCloseExit(boolean cancel) {
        if (null != mListener) {
            mListener.onCloseExit(cancel);
        }

        if (null != mNativeAdExit) {
            DGAdUtils.removeView(mNativeAdExit.getAdLayout());
            mNativeAdExit.hideNativeAd(true);
            mNativeAdExit = null;
        }
        if(null != mExitLayout) {
            DGAdUtils.removeView(mExitLayout);
            mExitLayout = null;
        }
    }

    @Override
    public void onCloseNative(NativeAd ad) {
        // A close of the X ad goes through closeNativeAdX, which notifies the listener itself, so
        // the listener is not told twice; other ads are forwarded directly.
        if(ad.equals(mNativeAdX)){
            closeNativeAdX();
        } else {
            if (null != mListener) {
                mListener.onCloseNative(ad);
            }
        }
    }

    @Override
    public void onCloseNative(FGNativeAd ad) {
        if (null != mListener) {
            mListener.onCloseNative(ad);
        }
    }
}
