package com.ixnotia.admediation;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;

/**
 * The native ads from MAX's native unit (manifest meta-data): the main one, which the game places
 * at a rect over its screen, and the others (the exit dialog's, NativeAdX) that their owners place.
 * Each one's show and click reach the AdListener, and its CLOSE button (where enabled) its Listener.
 */
public class DGAdNativeHelper {
    public static final String NATIVE_UNIT = "com.melteno.max.native";
    private static final long PRESENT_DURATION = 300;
    private static final long RELOAD_DELAY = 10 * 1000L;
    private static final DGAdNativeHelper sInstance = new DGAdNativeHelper();
    private static NativeAd sNativeAd;
    private Listener mListener;
    private AdListener mAdListener;

    public interface Listener {
        void onCloseNative(NativeAd ad);
    }

    /** What the ads layer hears of every native ad. */
    public interface AdListener {
        void onNativeDidLoad(String placement);

        void onNativeDidShow(String placement, MaxAd ad);

        void onNativeDidClick(String placement, MaxAd ad);
    }

    public static DGAdNativeHelper getInstance() {
        return sInstance;
    }

    /** The listener of the main native ad. */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** The main native ad, made (and loading) on the first call; it lies over the game's screen. */
    public static synchronized NativeAd getNativeAd() {
        if (sNativeAd == null) {
            sNativeAd = new NativeAd(false);
            DGAdUtils.getAdParentLayout().addView(sNativeAd.getAdLayout());
        }
        return sNativeAd;
    }

    public static boolean hasNativeAd() {
        return getNativeAd().hasNativeAd();
    }

    public static void setNativeAdRect(float x, float y, float width, float height, boolean autoResume) {
        getNativeAd().setRect(x, y, width, height, autoResume);
    }

    public static void showNativeAd(boolean checkTime, String theme, String placement) {
        getNativeAd().showNativeAd(checkTime, theme, placement);
    }

    public static void hideNativeAd(boolean autoResume) {
        getNativeAd().hideNativeAd(autoResume);
    }

    /**
     * Slides the main native ad in after delay milliseconds, from the top (0), left (1), bottom (2)
     * or right (3) of the screen.
     */
    public static void doPresentAnimation(int animation, long delay) {
        float fromX = animation == 1 ? -1 : animation == 3 ? 1 : 0;
        float fromY = animation == 0 ? -1 : animation == 2 ? 1 : 0;
        Animation present = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.ABSOLUTE, 0);
        present.setStartOffset(delay);
        present.setDuration(PRESENT_DURATION);
        getNativeAd().getAdLayout().startAnimation(present);
    }

    /**
     * One native ad: it loads on creation and again once a shown ad is hidden, and shows the
     * loaded one in its layout (with a CLOSE button where close is enabled) while not paused.
     */
    public static class NativeAd {
        private final RelativeLayout mAdLayout;
        private final MaxNativeAdLoader mLoader;
        private boolean mEnableClose;
        private Listener mListener;
        private String mPlacement = "";
        private MaxNativeAdView mAdView;
        private MaxAd mAd;
        private boolean mShown = false;
        private boolean mPaused = false;

        public NativeAd(boolean enableClose) {
            mEnableClose = enableClose;
            Context context = DGAdUtils.getContext();
            mAdLayout = new RelativeLayout(context);
            mAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mAdLayout.setVisibility(View.GONE);
            mLoader = new MaxNativeAdLoader(DGAdUtils.getMetaData(context, NATIVE_UNIT), context);
            mLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(MaxNativeAdView view, MaxAd ad) {
                    mAdView = view;
                    mAd = ad;
                    if (sInstance.mAdListener != null) sInstance.mAdListener.onNativeDidLoad(mPlacement);
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                    DGAdLog.d("native failed: " + error.getMessage());
                    DGAdUtils.runOnUIThread(mLoader::loadAd, RELOAD_DELAY);
                }

                @Override
                public void onNativeAdClicked(MaxAd ad) {
                    if (sInstance.mAdListener != null) sInstance.mAdListener.onNativeDidClick(mPlacement, ad);
                }
            });
            mLoader.loadAd();
        }

        public void setEnableClose(boolean enableClose) {
            mEnableClose = enableClose;
        }

        public void setListener(Listener listener) {
            mListener = listener;
        }

        public void setPlacement(String placement) {
            mPlacement = placement == null ? "" : placement;
        }

        public RelativeLayout getAdLayout() {
            return mAdLayout;
        }

        public boolean hasNativeAd() {
            return mAd != null;
        }

        public boolean isVisible() {
            return mAdLayout.getVisibility() == View.VISIBLE;
        }

        /** Places the ad at x, y with the given size, in pixels of the screen. */
        public void setRect(float x, float y, float width, float height, boolean autoResume) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            mAdLayout.setLayoutParams(params);
        }

        /** Shows the loaded ad under the placement; nothing without one. */
        public void showNativeAd(boolean checkTime, String theme, String placement) {
            if (mAd == null) return;
            setPlacement(placement);
            if (mAdView.getParent() == null) {
                mAdLayout.addView(mAdView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mEnableClose) addCloseButton();
            }
            mShown = true;
            update();
            if (sInstance.mAdListener != null) sInstance.mAdListener.onNativeDidShow(mPlacement, mAd);
        }

        /** Hides the ad; a shown one is used up, and the next is loaded. */
        public void hideNativeAd(boolean autoResume) {
            if (mShown) {
                mAdLayout.removeAllViews();
                mAd = null;
                mLoader.loadAd();
            }
            mShown = false;
            update();
        }

        public void pause() {
            mPaused = true;
            update();
        }

        public void resume() {
            mPaused = false;
            update();
        }

        private void update() {
            mAdLayout.setVisibility(mShown && !mPaused ? View.VISIBLE : View.GONE);
        }

        private void addCloseButton() {
            Button close = new Button(mAdLayout.getContext());
            close.setText("CLOSE");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(Color.DKGRAY);
            close.setOnClickListener(v -> {
                Listener listener = mListener != null ? mListener : sInstance.mListener;
                if (listener != null) listener.onCloseNative(this);
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mAdLayout.addView(close, params);
        }
    }
}
