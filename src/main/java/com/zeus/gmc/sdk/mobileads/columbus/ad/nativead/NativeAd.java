/*
 * Loads one native ad for a tag id, exposes its fields, binds it to host views, and reports
 * requests, fills, impressions and clicks through TrackUtils. loadAd runs its checks and the
 * server request on a worker thread, keeps the first returned NativeAdInfo in adInfo, and passes
 * control to handleLoadedAd, which resolves image files or starts a VideoAd before adLoaded is set
 * and the AdListener is told. registerViewForInteraction is meant for an ad that has finished
 * loading: it installs click and touch listeners that share one ClickAreaInfo, schedules the
 * impression check and opens a measurement session. LoggingImpressionTask, AttachStateListener and
 * PreDrawListener share the impressioned flag and the preDrawListener field so that at most one
 * impression is reported. unregisterView and destroy undo these bindings, and most getters return
 * null, empty or zero until isAdLoaded is true.
 */
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iab.omid.library.xiaomi.adsession.CreativeType;
import com.zeus.gmc.sdk.mobileads.columbus.R;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;
import com.zeus.gmc.sdk.mobileads.columbus.ad.MediaView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.cache.BitmapCache;
import com.zeus.gmc.sdk.mobileads.columbus.ad.cache.LocalAdCache;
import com.zeus.gmc.sdk.mobileads.columbus.ad.enity.AdRequest;
import com.zeus.gmc.sdk.mobileads.columbus.ad.enity.ClickAreaInfo;
import com.zeus.gmc.sdk.mobileads.columbus.ad.enity.NativeAdInfo;
import com.zeus.gmc.sdk.mobileads.columbus.ad.enity.OMEntity;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.VideoAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.VideoAdEvent;
import com.zeus.gmc.sdk.mobileads.columbus.adjumper.common.AdJumpInfoBean;
import com.zeus.gmc.sdk.mobileads.columbus.adjumper.common.AdJumper;
import com.zeus.gmc.sdk.mobileads.columbus.analytic.AnalyticsInfo;
import com.zeus.gmc.sdk.mobileads.columbus.common.DspWeightConfig;
import com.zeus.gmc.sdk.mobileads.columbus.common.GetappsAppInfo;
import com.zeus.gmc.sdk.mobileads.columbus.common.GlobalHolder;
import com.zeus.gmc.sdk.mobileads.columbus.common.SdkConfig;
import com.zeus.gmc.sdk.mobileads.columbus.internal.base.AdEvent;
import com.zeus.gmc.sdk.mobileads.columbus.internal.base.BaseAd;
import com.zeus.gmc.sdk.mobileads.columbus.internal.base.FillState;
import com.zeus.gmc.sdk.mobileads.columbus.internal.core.AdSwitch;
import com.zeus.gmc.sdk.mobileads.columbus.internal.core.LoggedRunnable;
import com.zeus.gmc.sdk.mobileads.columbus.internal.download.ImageDownloader;
import com.zeus.gmc.sdk.mobileads.columbus.internal.gaid.AdvertisingIdHelper;
import com.zeus.gmc.sdk.mobileads.columbus.internal.image.BitmapLoader;
import com.zeus.gmc.sdk.mobileads.columbus.internal.net.RequestResult;
import com.zeus.gmc.sdk.mobileads.columbus.internal.omid.OmAdEvents;
import com.zeus.gmc.sdk.mobileads.columbus.internal.omid.OmSession;
import com.zeus.gmc.sdk.mobileads.columbus.internal.omtracking.OmSessionFactory;
import com.zeus.gmc.sdk.mobileads.columbus.internal.utils.CollectionUtils;
import com.zeus.gmc.sdk.mobileads.columbus.internal.utils.CreativeTypeUtils;
import com.zeus.gmc.sdk.mobileads.columbus.internal.utils.NetworkUtils;
import com.zeus.gmc.sdk.mobileads.columbus.internal.utils.ThreadPools;
import com.zeus.gmc.sdk.mobileads.columbus.internal.utils.ViewVisibilityUtils;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.Servers;
import com.zeus.gmc.sdk.mobileads.columbus.util.AndroidUtils;
import com.zeus.gmc.sdk.mobileads.columbus.util.MLog;
import com.zeus.gmc.sdk.mobileads.columbus.util.TrackUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each successful load overwrites adInfo, so one instance holds at most one ad at a time; listener
 * callbacks are posted to the UI handler, while requests, image work and tracking run on the
 * ThreadPools workers.
 */
public class NativeAd implements BaseAd {

    /**
     * Used both as the log text and as the failure reason sent by trackFailure when a second
     * impression attempt is made.
     */
    private static final String ALREADY_IMPRESSIONED = "already impressioned";
    private static final String LOG_TAG            = "NativeAd";
    private static final int    ONE                = 1;
    private static final int    ZERO               = 0;
    /**
     * Used as the requested ad count in buildAdRequest and as the requested and returned ad counts
     * in the fill report.
     */
    private static final int    ONE_ALT            = 1;

    /**
     * Holds at most 10 entries because setAdCategory trims the input; buildAdRequest hands this
     * same list to the request.
     */
    private List<String> categories = new ArrayList<>();
    /**
     * A ConcurrentHashMap refuses null keys and null values, so setCustomMap throws if the
     * caller's map contains either.
     */
    private Map<String, String> customMap = new ConcurrentHashMap<>();
    private AdListener                 adListener;
    /**
     * Non-null while an impression check is pending; its viewRef is also how clearClickListeners
     * finds the view that was registered.
     */
    private LoggingImpressionTask loggingImpressionRunnable;
    /**
     * Set only inside the synchronized trackImpression; once true, every later impression path
     * reports a failure instead of a second impression.
     */
    private boolean                    impressioned;
    /**
     * Holds the id of the last clicked view that was registered while the ad was loaded; it stays
     * 0 until the first such click.
     */
    private int                        clickedViewId;
    private String                     tagId;
    private NativeAdInfo               adInfo;
    /**
     * At most one pre-draw listener is installed at a time, because AttachStateListener only adds
     * one while this field is null.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private View.OnAttachStateChangeListener attachStateListener;
    private String                     realTagId;
    /**
     * Holds the package argument of the last loadAd call, which buildAdRequest copies into the
     * request.
     */
    private String                     exceptPackages;
    private String                     bid;
    private final Context appContext;
    private String        dcid;
    private String        bucketId;
    private String        mediaExpIds;
    private OmSession omidSession;
    /**
     * Changes handleLoadedAd: the fill report waits for the media, video creatives are refused and
     * image paths are polled before success is reported.
     */
    protected boolean     isSplash;
    /**
     * When true, image path resolution for image ads runs on a worker thread, so onAdLoaded can
     * arrive before getIconPath and getImagePath are filled.
     */
    private boolean       async;

    //video
    private VideoAd            videoAd;
    /**
     * Created lazily by getVideoController; loadVideoAd points an existing controller at the new
     * VideoAd.
     */
    private VideoController    videoController;
    /**
     * Per-download timeout passed to ImageDownloader by resolveUrl, applied to each icon, cover
     * and screenshot separately.
     */
    private static final int TIMEOUT_MILLIS = 10_000;
    /**
     * Set to true by setLoadedAdInfo, by the image branch of handleLoadedAd and by the LOADED
     * video event; together with adInfo it gates most getters.
     */
    private boolean adLoaded;

    public enum NativeComponentTag {
        AD_ICON,
        AD_TITLE,
        AD_COVER_IMAGE,
        AD_SUBTITLE,
        AD_BODY,
        AD_CALL_TO_ACTION,
        AD_SOCIAL_CONTEXT,
        AD_CHOICES_ICON,
        AD_OPTIONS_VIEW,
        AD_MEDIA
    }

    /**
     * Throws IllegalArgumentException for a null context or tagId, and keeps the context returned
     * by AndroidUtils.getApplicationContext rather than the one passed in.
     */
    public NativeAd(Context context, String tagId) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (tagId == null) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        appContext = AndroidUtils.getApplicationContext(context);
        this.tagId = tagId;
    }

    /**
     * realTagId is only attached to impression and click reports when the ad is a local ad, as
     * trackAdEvent shows.
     */
    public NativeAd(Context context, String tagId, String realTagId) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (tagId == null) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        appContext = AndroidUtils.getApplicationContext(context);
        this.tagId = tagId;
        this.realTagId = realTagId;
    }

    /**
     * Categories go through setAdCategory, so the 10-entry cap and the null or empty handling
     * apply here too.
     */
    public NativeAd(Context context, String tagId, List<String> categories) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (tagId == null) {
            throw new IllegalArgumentException("tagId can not be null");
        }
        appContext = AndroidUtils.getApplicationContext(context);
        this.tagId = tagId;
        setAdCategory(categories);
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so callbacks already posted to the UI handler find it
        // null when they run and do nothing.
        adListener = null;
        unregisterView();
        preDrawListener = null;

        setAdEventListener(null);
        if (videoAd != null) {
            videoAd.destroy();
        }
    }

    /**
     * Like the other content getters, this returns null until both adInfo and adLoaded are set, so
     * a video ad whose response arrived but whose video has not loaded yet still reads as empty.
     */
    public String getAdBody() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getBody();
    }

    public String getAdBrand() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getBrand();
    }

    public String getAdCallToAction() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getCallToAction();
    }

    public String getAdChoiceClickUrl() {
        // Returns null when the ad is not loaded or when it carries no AdChoice object.
        return isAdLoaded() ? (adInfo.getAdChoice() != null ? adInfo.getAdChoice().getClickUrl() : null) : null;
    }

    public String getAdChoiceImageUrl() {
        return isAdLoaded() ? (adInfo.getAdChoice() != null ? adInfo.getAdChoice().getImageUrl() : null) : null;
    }

    /**
     * Get ad cover image url.
     *
     * @return the ad cover image url
     */
    public String getAdCoverImageUrl() {
        // Only a URL accepted by AndroidUtils.isValidHttpUrl is returned; anything else gives
        // null.
        if (!isAdLoaded()) {
            return null;
        }
        String adImageUrl = adInfo.getMainImageUrl();
        return AndroidUtils.isValidHttpUrl(adImageUrl) ? adImageUrl : null;
    }

    public String getAdIconUrl() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getIconUrl();
    }

    /**
     * Get ad slot id.
     *
     * @return the tagId
     */
    public String getAdInfoTagId() {
        // Unlike getAdTagId this does not require adLoaded, so it returns the tag id as soon as a
        // response has been stored.
        if (adInfo != null) {
            return adInfo.getTagId();
        } else {
            return null;
        }
    }

    public String getAdPassback() {
        if (!isAdLoaded()) {
            return null;
        }

        return adInfo.getPassback();
    }

    public double getAdStarRating() {
        if (!isAdLoaded()) {
            return 0.0;
        }
        return adInfo.getStarRating();

    }

    @Override
    public String getAdTagId() {
        // trackAsync uses this for most events, so events reported before the load finishes carry
        // a null tag id.
        return adLoaded && adInfo != null ? adInfo.getTagId() : null;
    }

    /**
     * @return the ad title
     */
    public String getAdTitle() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getTitle();
    }

    public String getCategoryName() {
        if (adInfo != null) {
            return isAdLoaded() ? adInfo.getCategoryName() : null;
        } else {
            return null;
        }
    }

    public int getClickedViewID() {
        return clickedViewId;
    }

    public String getCurrency() {
        // Returns an empty string when there is no price info, when the currency is empty, or when
        // it is the literal text "null".
        if (adInfo == null || (adInfo != null && adInfo.getPriceInfo() == null)) {
            return "";
        }
        String currency = adInfo.getPriceInfo().getCurrency();
        return (TextUtils.isEmpty(currency) || "null".equals(currency)) ? "" : currency;
    }

    public float getDcprice() {
        // The price text is parsed as a float; for example "1.5" gives 1.5, while "abc" or a
        // missing value is caught, logged and gives 0.
        try {
            if (adInfo == null || (adInfo != null && adInfo.getPriceInfo() == null)) {
                return 0;
            }
            return Float.parseFloat(adInfo.getPriceInfo().getDcPrice());
        } catch (Exception e) {
            MLog.e(LOG_TAG, "getDcprice exception:", e);
        }
        return 0;
    }

    public String getDeeplink() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getDeeplink();
    }

    public String getDownloadPackageName() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getDownloadPackageName();

    }

    public String getDspBrand() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getDspBrand();
    }

    public List<DspWeightConfig> getDspWeight() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getDspWeight();
    }

    public GetappsAppInfo getGetappsAppInfo() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getGetappsAppInfo();
    }

    /**
     * Returns 0 when no response has been stored; it does not require adLoaded.
     */
    public long getID() {
        if (adInfo != null) {
            return adInfo.getId();
        }
        return 0;
    }

    /**
     * The path is filled by resolveUrl, possibly on a worker thread, so it can still be empty
     * right after onAdLoaded when async is set.
     */
    public String getIconPath() {
        return adInfo.getIconPath();
    }

    public String getImagePath() {
        return adInfo.getImagePath();
    }

    public String getLandingPageUrl() {
        return adInfo == null ? null : adInfo.getLandingPageUrl();
    }


    /**
     * Returns 0 when no response has been stored; it does not require adLoaded.
     */
    public double getMo() {
        return adInfo != null ? adInfo.getMo() : 0;
    }

    /**
     * Parsed the same way as getDcprice: an unparseable or missing value is logged and 0 is
     * returned.
     */
    public float getPrice() {
        try {
            if (adInfo == null || (adInfo != null && adInfo.getPriceInfo() == null)) {
                return 0;
            }
            return Float.parseFloat(adInfo.getPriceInfo().getPrice());
        } catch (Exception e) {
            MLog.e(LOG_TAG, "getPrice exception:", e);
        }
        return 0;
    }

    /**
     * Returns an empty string rather than null before the ad is loaded, as getPrivacyUrl does.
     */
    public String getPrivacyToken() {
        if (!isAdLoaded()) {
            return "";
        }
        return adInfo.getPrivacyToken();
    }

    public String getPrivacyUrl() {
        if (!isAdLoaded()) {
            return "";
        }
        return adInfo.getPrivacyUrl();
    }

    public String getRealTagId() {
        return realTagId;
    }

    /**
     * Returns an immutable empty list, not null, before the ad is loaded.
     */
    public List<RtaProductInfo> getRtaProductInfos() {
        return isAdLoaded() && adInfo != null ? adInfo.getRtaProductInfos() : Collections.<RtaProductInfo>emptyList();
    }

    public String getRtaType() {
        return isAdLoaded() && adInfo != null ? adInfo.getRtaType() : "";
    }

    public int getSourceType() {
        return adInfo.getSourceType();
    }

    /**
     * @return the sponsored
     */
    public String getSponsored() {
        if (!isAdLoaded()) {
            return null;
        }
        return adInfo.getSponsored();
    }

    /**
     * The controller wraps whatever videoAd is at call time, possibly null; loadVideoAd later
     * hands it the new VideoAd, so callers may fetch it before loading.
     */
    public VideoController getVideoController() {
        if (null == videoController) {
            videoController = new VideoController(videoAd);
        }
        return videoController;
    }

    public int getWeight() {
        if (!isAdLoaded()) {
            return 0;
        }
        return adInfo.getWeight();

    }

    /**
     * An ad that is not loaded counts as expired, so callers can use this single check before
     * showing.
     */
    public boolean hasExpired() {
        return !isAdLoaded() || adInfo.hasExpired();
    }

    public boolean isAdLoaded() {
        return adInfo != null && adLoaded;
    }

    public boolean isAsync() {
        return async;
    }

    public boolean isDownloadApp() {
        return isAdLoaded() && adInfo.isDownloadApp();
    }

    /**
     * Does not require adLoaded; it only needs a stored response.
     */
    public boolean isLocalAd() {
        return adInfo != null && adInfo.isLocalAd();
    }

    /**
     * Source type 2 is the only type whose icon setIcon looks up in BitmapCache, and the type
     * whose icon and cover paths updateIconImage and updateCoverImage skip.
     */
    public boolean isMSAAd() {
        return adInfo.getSourceType() == 2;
    }

    public boolean isRtaTypeAd() {
        return isAdLoaded() && adInfo != null ? adInfo.isRtaTypeAd() : false;
    }

    /**
     * Depends on a VideoAd object existing, not on the creative type; it becomes true in
     * loadVideoAd and false when the image branch of handleLoadedAd clears videoAd.
     */
    public boolean isVideoAd() {
        return videoAd != null;
    }

    /**
     * Loads without excluding any package.
     */
    @Override
    public void loadAd() {
        loadAd(null);
    }

    /**
     * Makes the whole view clickable and uses the same view as the impression and measurement
     * target.
     */
    public void registerViewForInteraction(final View view) {
        try {
            // 渲染完成
            trackAsync(null, buildAdEvent(10));
            // One ClickAreaInfo is shared by the touch tracker and the click listener: the
            // touch-down fills it and the following click reads it in handleClickAction.
            final ClickAreaInfo clickArea = new ClickAreaInfo();
            //开始注册监听
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that arrive before the ad has loaded open nothing and are not
                    // reported.
                    if (isAdLoaded()) {
                        clickedViewId = v.getId();

                        handleClickAction(adInfo, clickArea);
                        MLog.i(LOG_TAG, "AD on click");
                    }

                    if (adListener != null && isAdLoaded()) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
            // TouchTracker returns false, so the click listener above still receives the click.
            view.setOnTouchListener(new TouchTracker(clickArea, appContext));

            scheduleImpression(view);
            // omid
            trackOmid(view);
        } catch (Exception exception) {
            // Any exception undoes the partial registration through unregisterView and is reported
            // with the reason "exception".
            MLog.e(LOG_TAG, "registerViewForInteraction e :", exception);
            unregisterView();
            trackFailure("exception");
        }
    }

    /**
     * The list is cleared first, so null or empty input leaves no categories; for 12 inputs only
     * the first 10 are kept.
     */
    public void setAdCategory(List<String> categories) {
        this.categories.clear();
        if (categories != null && !categories.isEmpty()) {
            if (categories.size() > 10) {
                this.categories.addAll(categories.subList(0, 10));
                MLog.e(LOG_TAG, "A maximum of 10 categories are supported.");
            } else {
                this.categories.addAll(categories);
            }
        } else {
            MLog.e(LOG_TAG, "Categories are null or empty.");
        }
    }

    public void setAdEventListener(AdListener listener) {
        adListener = listener;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * A non-empty bid makes loadAd send the request to the bid server instead of the global native
     * server, and the bid is passed along with it.
     */
    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBucket(String dcid, String bucketId) {
        this.dcid = dcid;
        this.bucketId = bucketId;
    }

    /**
     * The map is cleared first, so null or empty input leaves no custom entries.
     */
    public void setCustomMap(Map<String, String> map) {
        this.customMap.clear();
        if (map != null && !map.isEmpty()) {
            if (map.size() > 5) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (this.customMap.size() == 5) break;
                    this.customMap.put(entry.getKey(), entry.getValue());
                }
                MLog.e(LOG_TAG, "A maximum of 5 custom are supported.");
            } else {
                this.customMap.putAll(map);
            }
        } else {
            MLog.e(LOG_TAG, "CustomMap are null or empty.");
        }
    }

    /**
     * Shows a placeholder at once, then fetches the real icon on a worker thread and swaps it in
     * on the UI thread.
     */
    public void setIcon(final ImageView imageView) {
        if (imageView == null) {
            MLog.d(LOG_TAG, "ImageView is null, return.");
            return;
        }

        GlobalHolder.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // The placeholder drawable follows the dark-mode state reported by
                // AndroidUtils.isDark.
                if (AndroidUtils.isDark(appContext)) {
                    imageView.setImageResource(R.drawable.columbus_icon_loading_2);
                } else {
                    imageView.setImageResource(R.drawable.columbus_icon_loading);
                }
            }
        });
        ThreadPools.WORKER.execute(new LoggedRunnable(LOG_TAG, "download image") {
            @Override
            protected void runSafely() throws Exception {
                Bitmap bitmap = null;
                try {
                    // 1.缓存
                    if (isMSAAd()) {
                        bitmap = BitmapCache.get(getAdIconUrl());
                    }

                    // 2.本地
                    if (bitmap == null) {
                        // Tries the file that resolveUrl stored as the icon path, decoded as
                        // RGB_565.
                        bitmap = BitmapLoader.decodeFile(getIconPath(), Bitmap.Config.RGB_565);

                        // 3.请求
                        if (bitmap == null) {
                            // The network load is the last fallback, used only when neither the
                            // cache nor the local file gave a bitmap.
                            bitmap = BitmapLoader.load(GlobalHolder.getApplicationContext(), getAdIconUrl(),
                                    adInfo, Bitmap.Config.RGB_565);
                        }
                    }

                    final Bitmap iconBitmap = bitmap;
                    GlobalHolder.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or already recycled bitmap is logged and the placeholder
                            // stays in the image view.
                            if (iconBitmap == null || iconBitmap.isRecycled()) {
                                MLog.e(LOG_TAG, "native image download failed");
                            } else {
                                imageView.setImageBitmap(iconBitmap);
                            }
                        }
                    });
                    return;
                } catch (Exception e) {
                    MLog.e(LOG_TAG, "download native image exception: ", e);
                }
            }
        });
    }

    /**
     * Marks the ad loaded without any request, image resolution or listener call, so the caller
     * supplies a fully prepared NativeAdInfo.
     */
    public void setLoadedAdInfo(final NativeAdInfo info) {
        adLoaded = true;
        this.adInfo = info;
    }

    /**
     * 设置mediaExpIds
     *
     * @param mediaExpIds
     */
    public void setMediaExpIds(int... mediaExpIds) {
        // Joins the ids with commas, for example (3, 7, 12) becomes "3,7,12"; null or empty input
        // leaves the previous value unchanged.
        if (mediaExpIds != null && mediaExpIds.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mediaExpIds.length; i++) {
                sb.append(mediaExpIds[i]);
                if (i != mediaExpIds.length - 1) {
                    sb.append(",");
                }

            }
            this.mediaExpIds = sb.toString();
        }
    }

    public void setRealTagId(String realTagId) {
        this.realTagId = realTagId;
    }

    /**
     * A null container is logged and ignored; otherwise the video of the current VideoAd is placed
     * into it.
     */
    public void showVideoAd(ViewGroup viewGroup) {
        if (viewGroup == null) {
            MLog.d(LOG_TAG, "viewGroup is null, return.");
            return;
        }
        videoAd.showNativeVideo(viewGroup);
    }

    public void unregisterView() {
        // Listeners and the pending impression task are cleared before the measurement session is
        // finished and the video destroyed.
        clearClickListeners();

        if (omidSession != null) {
            omidSession.finish();
            omidSession = null;
        }

        if (videoAd != null) {
            videoAd.destroy();
        }
        MLog.i(LOG_TAG, "UnregisterView");
    }

    /**
     * The listener is read when the posted task runs, so a listener cleared before then receives
     * nothing.
     */
    private void postError(final NativeAdError error) {
        GlobalHolder.getUIHandler().post(new LoggedRunnable(LOG_TAG, "post error") {
            @Override
            protected void runSafely() throws Exception {
                if (adListener != null) {
                    adListener.onAdError(error);
                }
            }
        });

    }

    // 加载视频
    private void loadVideoAd() {
        // The tag id of the stored response is preferred, falling back to the requested tag id.
        videoAd = new VideoAd(appContext, adInfo != null ? adInfo.getTagId() : tagId);
        // Gives the VideoAd the fixed list built by buildExcludedList, which holds the single
        // value 0.
        videoAd.setTrackExcludedList(buildExcludedList());
        // A controller fetched before loading is pointed at the new VideoAd so its callbacks keep
        // working.
        if (videoController != null) {
            videoController.setVideoAd(videoAd);
        }
        videoAd.setAdListener(new VideoAdEvent.VideoEventListener() {
            @Override
            public void onAdError(NativeAdError error) {
                if (error != null) {
                    MLog.e(LOG_TAG, "onLoadFailed, errorMessage = " + error.getErrorMessage());
                    notifyError(new NativeAdError(error.getErrorCode(), error.getErrorMessage()));
                }
            }

            @Override
            public void onVideoEvent(VideoAdEvent event) {
                // The callback is looked up per event, so a controller created during playback is
                // still used; without a controller, playback events are only logged.
                VideoController.VideoLifecycleCallbacks callback = null;
                if (videoController != null) {
                    callback = videoController.getVideoLifecycleCallbacks();
                }
                switch (event.getType()) {
                    case LOADED:
                        MLog.i(LOG_TAG, "VideoAd onLoadSuccess");
                        // For video ads this is where adLoaded becomes true; the listener is
                        // called directly from this callback, not posted through the UI handler.
                        adLoaded = true;
                        if (adListener != null) {
                            adListener.onAdLoaded(NativeAd.this);
                        }
                        break;
                    case START:
                        MLog.i(LOG_TAG, "VideoAd onStarted");
                        if (callback != null) {
                            callback.onVideoStart();
                            callback.onVideoPlay();
                        }

                        break;
                    case PAUSE:
                        MLog.i(LOG_TAG, "VideoAd onPause");
                        if (callback != null) {
                            callback.onVideoPause();
                        }
                        break;
                    case RESUME:
                        MLog.i(LOG_TAG, "VideoAd onResume");
                        if (callback != null) {
                            callback.onVideoPlay();
                        }
                        break;
                    case MUTE:
                        MLog.i(LOG_TAG, "VideoAd onMute");
                        if (callback != null) {
                            callback.onVideoMute(true);
                        }
                        break;
                    case UNMUTE:
                        MLog.i(LOG_TAG, "VideoAd onUnmute");
                        if (callback != null) {
                            callback.onVideoMute(false);
                        }
                        break;
                    case CLICK:
                        MLog.i(LOG_TAG, "VideoAd onAdClicked");
                        if (adListener != null) {
                            adListener.onAdClicked(NativeAd.this);
                        }
                        break;
                    case STOP:
                        MLog.i(LOG_TAG, "VideoAd onStop");
                        if (callback != null) {
                            callback.onVideoStop();
                        }
                        break;
                    case REPLAY:
                        MLog.i(LOG_TAG, "VideoAd onAdReplay");
                        break;
                    case IMPRESSION:
                        MLog.i(LOG_TAG, "VideoAd onAdImpression");
                        break;
                    case COMPLETE:
                        MLog.i(LOG_TAG, "VideoAd onAdCompleted");
                        if (callback != null) {
                            callback.onVideoComplete();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The main image URL of the response is handed to the VideoAd as the address to load.
        videoAd.loadAd(adInfo.getMainImageUrl());
    
        // The VideoAd receives the full response after loading has been started.
        videoAd.updateAdInfo(adInfo);
    }

    // 通知加载成功
    private void notifyAdLoaded() {
        // Posted to the UI handler, so onAdLoaded runs on the main thread after the worker
        // finishes handleLoadedAd.
        GlobalHolder.getUIHandler().post(new LoggedRunnable(LOG_TAG, "load ad") {
            @Override
            protected void runSafely() throws Exception {
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    // 去除Impression监听
    private void removeImpressionCallback() {
        // Cancels an impression task that has not run yet; the field is cleared so
        // scheduleImpression can post a new one.
        if (loggingImpressionRunnable != null) {
            GlobalHolder.getUIHandler().removeCallbacks(loggingImpressionRunnable);
            loggingImpressionRunnable = null;
        }
        MLog.i(LOG_TAG, "unregisterRunnableOnTouch");
    }

    // 更新icon
    private void updateIconImage() {
        // Source type 2 ads are skipped; for other types the icon is resolved to a downloaded
        // path, on a worker thread when async is set.
        if (adInfo != null && adInfo.getSourceType() != 2) {
            if (async) {
                ThreadPools.WORKER.execute(new LoggedRunnable(LOG_TAG, "load ad") {
                    @Override
                    protected void runSafely() throws Exception {
                        adInfo.setIconPath(resolveUrl(adInfo, adInfo.getIconUrl()));
                    }
                });
            } else {
                adInfo.setIconPath(resolveUrl(adInfo, adInfo.getIconUrl()));
            }
        }
    }

    // 更新CoverImage
    private void updateCoverImage() {
        // Same rule as updateIconImage, applied to the main image URL and stored as the image
        // path.
        if (adInfo != null && adInfo.getSourceType() != 2) {
            if (async) {
                ThreadPools.WORKER.execute(new LoggedRunnable(LOG_TAG, "load ad") {
                    @Override
                    protected void runSafely() throws Exception {
                        adInfo.setImagePath(resolveUrl(adInfo, adInfo.getMainImageUrl()));
                    }
                });
            } else {
                adInfo.setImagePath(resolveUrl(adInfo, adInfo.getMainImageUrl()));
            }
        }
    }

    // 注册Impression
    private void scheduleImpression(View view) {
        // A second registration after the impression was reported is rejected and reported as a
        // failure.
        if (impressioned) {
            MLog.e(LOG_TAG, ALREADY_IMPRESSIONED);
            trackFailure(ALREADY_IMPRESSIONED);
            return;
        }
        // A null view is reported as a failure and no impression check is scheduled.
        if (view == null) {
            MLog.e(LOG_TAG, "view is null");
            trackFailure("view is null");
            return;
        }

        // Only one check is pending at a time, so registering again before it runs keeps the first
        // view.
        if (loggingImpressionRunnable == null) {
            loggingImpressionRunnable = new LoggingImpressionTask(LOG_TAG, "LoggingImpression Runnable", view);
            GlobalHolder.getUIHandler().post(loggingImpressionRunnable);
        }
    }

    // 取消注册监听
    private void clearClickListeners() {
        // Listeners are cleared on the view held by the impression task and on all of its
        // descendants; once a detach has removed the task, the field is null and nothing is
        // cleared.
        if (loggingImpressionRunnable != null) {
            if (loggingImpressionRunnable.viewRef != null && loggingImpressionRunnable.viewRef.get() != null) {
                final View view = loggingImpressionRunnable.viewRef.get();
                List<View> childViews = collectChildViews(view);
                for (View childView : childViews) {
                    childView.setOnClickListener(null);
                    childView.setOnTouchListener(null);
                    // MediaView descendants also get a transparent background.
                    if (childView instanceof MediaView) {
                        childView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                view.setOnClickListener(null);
                view.setOnTouchListener(null);
                // The impression checks are taken off the view too, so it no longer holds this ad.
                view.removeOnAttachStateChangeListener(attachStateListener);
                if (preDrawListener != null) {
                    view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    preDrawListener = null;
                }
            }
            // Removing the callback stops an impression check that has not run yet.
            GlobalHolder.getUIHandler().removeCallbacks(loggingImpressionRunnable);
            loggingImpressionRunnable = null;
        }

        MLog.i(LOG_TAG, "unregisterRunnable");
    }

    /**
     * 加载广告
     * <p> 排除包名为exceptPackage的广告
     *
     * @param packageName
     */
    public void loadAd(String packageName) {
        // Stores the package to exclude and returns at once; the request and all listener calls
        // follow from a worker thread.
        exceptPackages = packageName;
        ThreadPools.WORKER.execute(new LoggedRunnable(LOG_TAG, "load ad") {
            @Override
            protected void runSafely() throws Exception {
                LocalAdCache.recordEvent(1);
                AnalyticsInfo reportInfo = new AnalyticsInfo();
                reportInfo.request_time = System.currentTimeMillis();
                // Event 8 later carries reportInfo, and event 9 carries fillInfo, which starts
                // with one ad requested, none returned and the local ad count for the tag.
                reportInfo.load_when = 0;

                AnalyticsInfo fillInfo = new AnalyticsInfo();
                fillInfo.load_when = 0;
                fillInfo.req_ads = ONE_ALT;
                fillInfo.rsp_ads = ZERO;
                fillInfo.loc_ads = LocalAdCache.getLocalAdCount(tagId);
                try {
                    // 1.开关
                    if (AdSwitch.isAdClosed(appContext)) {
                        MLog.e(LOG_TAG, "Ad are shut down by adSwitch");
                        NativeAdError error = NativeAdError.USERS_CLOSE;
                        reportInfo.error_code = error.getErrorCode();
                        trackAsync(reportInfo, buildAdEvent(8));
                        notifyError(error);
                        return;
                    }
                    // 2.Google限制
                    if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled()) {
                        MLog.e(LOG_TAG, "Google adTracking limit");
                        NativeAdError error = NativeAdError.GOOGLE_LIMIT;
                        reportInfo.error_code = error.getErrorCode();
                        trackAsync(reportInfo, buildAdEvent(8));
                        notifyError(error);
                        return;
                    }
                    // 3.网络
                    if (!NetworkUtils.isNetworkAvailable(appContext)) {
                        MLog.e(LOG_TAG, "Network is not accessible !");
                        NativeAdError error = NativeAdError.NETWORK_ERROR;
                        reportInfo.error_code = error.getErrorCode();
                        trackAsync(reportInfo, buildAdEvent(8));
                        notifyError(error);
                        return;
                    }
                    // Reached only when all checks pass, so this event 8 has no error code.
                    trackAsync(reportInfo, buildAdEvent(8));
                    // An empty bid selects the global native server, otherwise the bid server is
                    // used.
                    RequestResult result = new NativeAdRequester(TextUtils.isEmpty(bid) ? Servers.getGlobalNativeAdServer()
                            : Servers.getBidAdServer()).request(appContext, buildAdRequest(), bid);
                    MLog.i(LOG_TAG, "request ad");
                    // The fill time is stored and the cost is its distance from the request time;
                    // for example a request at 1000 ms and a response at 1350 ms give a fill_cost
                    // of 350.
                    fillInfo.fill_cost = (fillInfo.fill_time = System.currentTimeMillis()) - reportInfo.request_time;
                    if (result != null && result.data != null) {
                        fillInfo.source = result.source;
                        fillInfo.fill_state = ((NativeAdResponse) result.data).fillState;
                        // Fill states other than success are reported now; a success is reported
                        // later by handleLoadedAd, after the creative type is known.
                        if (fillInfo.fill_state != FillState.SUCCESS.getCode()) {
                            trackAsync(fillInfo, buildAdEvent(9));
                        }
                        List<NativeAdInfo> adInfos = ((NativeAdResponse) result.data).getAdInfos();
                        // A response with no ads gives NO_FILL to the listener.
                        if (CollectionUtils.isEmpty(adInfos)) {
                            notifyError(NativeAdError.NO_FILL);
                            MLog.e(LOG_TAG, "Ad not fill !");
                        } else {
                            // 1.保存
                            adInfo = adInfos.get(0);
                            adInfo.setFromCache(false);
                            adInfo.setLoadWhen(ZERO);
                            fillInfo.rsp_ads = ONE_ALT;
                            handleLoadedAd(fillInfo);
                        }
                    } else {
                        // A server error is passed on with its code and message; a result with
                        // neither data nor error becomes SERVER_ERROR; both cases report event 9.
                        if (result != null && result.error != null) {
                            notifyError(new NativeAdError(result.error.getErrorCode(), result.error.getErrorMessage(), true));
                            fillInfo.fill_state = result.error.getErrorCode();
                            fillInfo.source = result.source;
                        } else {
                            NativeAdError error = NativeAdError.SERVER_ERROR;
                            notifyError(error);
                            fillInfo.fill_state = error.getErrorCode();
                        }
                        MLog.e(LOG_TAG, "No ad Response from server !");
                        trackAsync(fillInfo, buildAdEvent(9));
                    }
                } catch (Exception exe) {
                    // Any exception during the load is reported as INTERNAL_ERROR to both the
                    // tracker and the listener.
                    NativeAdError internalError = NativeAdError.INTERNAL_ERROR;
                    fillInfo.fill_state = internalError.getErrorCode();
                    trackAsync(fillInfo, buildAdEvent(9));
                    notifyError(internalError);
                    MLog.e(LOG_TAG, "connect exception:", exe);
                }
            }
        });
    }

    /**
     * 上报omid
     *
     * @param trackView 不能为空
     */
    private void trackOmid(View trackView) {
        // Video ads and ads without measurement entries open no session here.
        if (isVideoAd() || adInfo == null) {
            return;
        }
        List<OMEntity> omList = adInfo.getOmEntities();
        if (omList == null || omList.isEmpty()) {
            return;
        }

        try {
            // A native display session is opened, the view is registered and started, then loaded
            // and impression events are sent at once; any exception is only logged.
            omidSession = OmSessionFactory.create(appContext, "", CreativeType.NATIVE_DISPLAY, omList);
            if (omidSession != null) {
                omidSession.registerAdView(trackView);
                omidSession.start();

                OmAdEvents tracker = OmAdEvents.create(omidSession);
                tracker.loaded();
                tracker.impressionOccurred();
            }
        } catch (Exception e) {
            MLog.d(LOG_TAG, "error:", e);
        }
    }

    private void dispatchError(NativeAdError error) {
        postError(error);
    }

    private List<Integer> buildExcludedList() {
        // Always returns a fixed-size list holding the single value 0.
        return Arrays.asList(new Integer[]{0});
    }

    // 判断View是否可见
    private boolean isViewVisible(View view) {
        // 可见比例触发，默认50%，可由广告配置
        float visibleRatio = 0.5f;
        if (adInfo != null) {
            visibleRatio = adInfo.getVisiblePercent() / 100.0f;
        }
        // The view must be attached to a parent, nearly opaque (alpha above 0.9) and visible over
        // at least that fraction.
        return view != null && view.getParent() != null && view.getAlpha() > 0.9
                && ViewVisibilityUtils.isVisible(view, visibleRatio);
    }

    /**
     * Picks the target URL, opens it through AdJumper and reports the click with event 1, all on a
     * worker thread.
     */
    private void handleClickAction(final NativeAdInfo adInfo, final ClickAreaInfo clickArea) {
        // Async handle click
        ThreadPools.WORKER.execute(new LoggedRunnable(LOG_TAG, "handleClickAction") {
            @Override
            protected void runSafely() throws Exception {
                try {
                    String result = adInfo.getLandingPageUrl();
                    String downloadPackageName = adInfo.getDownloadPackageName();
                    // 点击MoreDetail时跳转MoreDetail链接
                    if (clickArea.isMoreDetailClicked() && !TextUtils.isEmpty(adInfo.getMoreDetailUrl())) {
                        result = adInfo.getMoreDetailUrl();
                    }
                    // 点击区域为产品区域时使用产品落地页
                    if (adInfo.isRtaTypeAd()) {
                        // For these ads a product landing page wins over both and clears the
                        // download package name; if pickLandingPage returns nothing, the earlier
                        // choice stays.
                        String productLandingPage = pickLandingPage(adInfo, clickArea);
                        if (!TextUtils.isEmpty(productLandingPage)) {
                            result = productLandingPage;
                            downloadPackageName = "";
                        }
                    }
                    AdJumpInfoBean adJumpInfoBean = new AdJumpInfoBean.Builder()
                            .setLandingPageUrl(result)
                            .setDownloadPackageName(downloadPackageName)
                            .setDeeplink(adInfo.getDeeplink())
                            .setBrowserType(adInfo.getBrowserType())
                            .setDspName(adInfo.getDspName())
                            .setAdId(adInfo.getId())
                            .setTargetType(adInfo.getTargetType())
                            .setAdJumpControl(adInfo.getAdJumpControl())
                            .setTagID(getAdTagId())
                            .setEx(adInfo.getPassback())
                            .setCosdkVersion("3.3.8.0".replace(".", ""))
                            .setCreativeType(adInfo.getCreativeType())
                            .build();
                    AdJumper.handleJumpAction(appContext, adJumpInfoBean);
                    // The click report carries the ClickAreaInfo that the touch tracker filled.
                    trackAdEvent(buildAdEvent(1), clickArea);
                } catch (Exception e) {
                    MLog.e(LOG_TAG, "handleClickAction e : ", e);
                }
            }
        });
    }

    /**
     * Decides between the video path and the image path, resolves media, and sets adLoaded or
     * reports an error.
     */
    private void handleLoadedAd(AnalyticsInfo fillInfo) {
        if (adInfo != null) {
            // For non-splash ads success is reported before any media is fetched, tagged with the
            // video or image creative type.
            if (fillInfo != null && !isSplash) {
                fillInfo.fill_state = FillState.SUCCESS.getCode();
                if (NativeAdUtils.isVideoAd(adInfo)) {
                    fillInfo.creativeType = CreativeTypeUtils.of(1);
                } else {
                    fillInfo.creativeType = CreativeTypeUtils.of(0);
                }
                trackAsync(fillInfo, buildAdEvent(9));
            }
            if (NativeAdUtils.isVideoAd(adInfo)) {
                adInfo.setCreativeType(CreativeTypeUtils.of(1));
                // A lite build refuses video ads with LITE_LIMIT, and adLoaded stays false.
                if (SdkConfig.isLite()) {
                    postError(NativeAdError.LITE_LIMIT);
                } else {
                    // Splash requests cannot show video, so they end with INTERNAL_ERROR.
                    if(isSplash){
                        // 闪屏不支持视频
                        notifyError(NativeAdError.INTERNAL_ERROR);
                        return;
                    }

                    //视频
                    ThreadPools.WORKER.execute(new LoggedRunnable(LOG_TAG, "load ad") {
                        @Override
                        protected void runSafely() throws Exception {
                            adInfo.setIconPath(resolveUrl(adInfo, adInfo.getIconUrl()));
                        }
                    });
                    //视频下载moreDetail分批加载截屏
                    final GetappsAppInfo getappsInfo = adInfo.getGetappsAppInfo();
                    if (getappsInfo != null && getappsInfo.getScreenshots() != null) {
                        final List<String> downloadImgs = getappsInfo.getScreenshots();
                        // Each screenshot is downloaded in its own worker task into a concurrent
                        // map, keyed by its URL.
                        final Map<String, String> targetMap = new ConcurrentHashMap<>();
                        for (final String imgs : downloadImgs) {
                            ThreadPools.WORKER.execute(new LoggedRunnable(LOG_TAG, "load ad") {
                                @Override
                                protected void runSafely() throws Exception {
                                    targetMap.put(imgs, resolveUrl(adInfo, imgs));
                                }
                            });
                        }
                        // The map is attached right away and fills in as the tasks finish, so
                        // early readers may find missing entries.
                        getappsInfo.setScreenshotsMap(targetMap);
                    }

                    // For video ads adLoaded and onAdLoaded come later from the LOADED video
                    // event, not from this method.
                    loadVideoAd();
                }
                return;
            }

            // A VideoAd left over from an earlier load is destroyed so isVideoAd reports false for
            // this image ad.
            if (videoAd != null) {
                videoAd.destroy();
                videoAd = null;
            }

            adInfo.setCreativeType(CreativeTypeUtils.of(0));
            // 更新封面图片-bitmap
            updateCoverImage();
            // 更新icon图片-bitmap
            updateIconImage();

            boolean hasMediaFile = false;
            // Polls up to 100 times at 100 ms, about 10 seconds, until both the icon path and the
            // image path are filled.
            if (isSplash) {
                // 轮询等待图片下载完成后返回
                for (int i = 0; i < 100; i++) {
                    // 检测是否解析完成
                    if (TextUtils.isEmpty(adInfo.getIconPath()) || TextUtils.isEmpty(adInfo.getImagePath())) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            MLog.e(LOG_TAG, "", e);
                        }
                        continue;
                    }
                    hasMediaFile = true;
                    break;
                }
            }

            // If either path is still empty after polling, the splash load fails with
            // TIMEOUT_ERROR, which is also reported as the fill state.
            if (isSplash && !hasMediaFile) {
                notifyError(NativeAdError.TIMEOUT_ERROR);
                if (fillInfo != null) {
                    fillInfo.fill_state = NativeAdError.TIMEOUT_ERROR.getErrorCode();
                    trackAsync(fillInfo, buildAdEvent(9));
                }
            } else {
                adInfo.setCreativeType(CreativeTypeUtils.of(0));
                // adLoaded is set before the posted onAdLoaded, so getters already work when the
                // listener runs.
                adLoaded = true;
                notifyAdLoaded();
                // Splash fills report success only here, after the media paths are known.
                if (isSplash && fillInfo != null) {
                    fillInfo.fill_state = FillState.SUCCESS.getCode();
                    fillInfo.creativeType = CreativeTypeUtils.of(0);
                    trackAsync(fillInfo, buildAdEvent(9));
                }
            }
        }
    }

    private String getAdCurrency() {
        if (adInfo == null || (adInfo != null && adInfo.getPriceInfo() == null)) {
            return "";
        }

        String currency = adInfo.getPriceInfo().getAdCurrency();
        return (TextUtils.isEmpty(currency) || "null".equals(currency)) ? "" : currency;
    }

    NativeAdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Lets the caller choose the clickable views while the content view is used for the impression
     * and measurement checks.
     */
    public void registerViewForInteraction(View contentView, List<View> clickViews) {
        try {
            // 渲染完成
            trackAsync(null, buildAdEvent(10));
            // A null content view is reported as a failure, but only after event 10 was already
            // sent.
            if (contentView == null) {
                MLog.e(LOG_TAG, "You must provide a content view !");
                trackFailure("You must provide a content view ! ");
                return;
            }
            if (clickViews != null) {
                for (View v : clickViews) {
                    // Each click view gets its own ClickAreaInfo, shared only by its own touch
                    // tracker and click listener.
                    final ClickAreaInfo clickArea = new ClickAreaInfo();
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAdLoaded()) {
                                clickedViewId = v.getId();
                                // Video ads also send a click event to their measurement session
                                // before the jump is handled.
                                if (isVideoAd()) {
                                    videoAd.sendOMEvent(VideoAdEvent.VideoAdEventType.CLICK);
                                }
                                handleClickAction(adInfo, clickArea);

                                MLog.i(LOG_TAG, "AD on click");
                            }

                            if (adListener != null && isAdLoaded()) {
                                adListener.onAdClicked(NativeAd.this);
                            }
                        }
                    });
                    // TouchTracker returns false, so these views still receive their clicks.
                    v.setOnTouchListener(new TouchTracker(clickArea, appContext));
                }
            }
            // Impression and measurement are tied to the content view, not to the click views.
            scheduleImpression(contentView);

            // omid
            trackOmid(contentView);
        } catch (Exception exception) {
            // Any exception undoes the partial registration and is reported with the reason
            // "exception".
            MLog.e(LOG_TAG, "registerViewForInteraction e :", exception);
            unregisterView();
            trackFailure("exception");
        }
    }

    /**
     * Synchronized so that the posted task and the pre-draw listener cannot both report an
     * impression; it reports only when the ad is loaded, the view passes isViewVisible and the
     * screen is on.
     */
    private synchronized void trackImpression(final View showView) {
        // 可能被多个线程调用，加锁防止重复上报impression
        if (impressioned) {
            trackFailure(ALREADY_IMPRESSIONED);
            return;
        }

        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen off, so no impression is reported.
        boolean isScreenOn = powerManager != null ? powerManager.isInteractive() : false;
        if (adLoaded && isViewVisible(showView) && isScreenOn) {
            if (adListener != null) {
                // The listener is told on the calling thread before the tracking task is queued.
                adListener.onLoggingImpression(NativeAd.this);
            }
            // Impression tracking and the cache work run on a worker thread; an exception there is
            // reported as a failure.
            ThreadPools.WORKER.execute(new LoggedRunnable(LOG_TAG, "Impression Runnable") {
                @Override
                protected void runSafely() throws Exception {
                    try {
                        trackAdEvent(buildAdEvent(0), null);
                        // 删除本地素材
                        if (adInfo != null && adInfo.getSourceType() == 1 && AdGlobalSdk.isDeleteLocalAdAfterShow()) {
                            LocalAdCache.removeAd(adInfo.getTagId(), String.valueOf(adInfo.getId()));
                        }
                        LocalAdCache.recordEvent(3);
                    } catch (Exception e) {
                        MLog.d(LOG_TAG, "Track VIEW exception", e);
                        trackFailure("Track VIEW exception");
                    }
                }
            });

            // The flag is set before the worker task runs, so a later call returns early even if
            // the tracking has not finished.
            impressioned = true;
            MLog.i(LOG_TAG, "AD impression");
        }

    }

    /**
     * Runs once on the UI thread; it holds the view weakly, so a view that has been collected is
     * simply skipped.
     */
    private class LoggingImpressionTask extends LoggedRunnable {
        private WeakReference<View> viewRef;

        LoggingImpressionTask(String tag, String threadName, View view) {
            super(tag, threadName);
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected void runSafely() throws Exception {
            final View showView = viewRef.get();
            trackImpression(showView);
            // If the first check did not report an impression, an attach listener keeps checking
            // on each draw until it does.
            if (!impressioned && showView != null) {
                attachStateListener = new AttachStateListener(showView);
                showView.addOnAttachStateChangeListener(attachStateListener);
            }
        }
    }

    /**
     * Calls trackImpression on every pre-draw pass until the impression is reported.
     */
    private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private WeakReference<View> viewRef;

        PreDrawListener(View view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public boolean onPreDraw() {
            if (!impressioned) {
                final View view = viewRef.get();
                trackImpression(view);
            }
            // Returning true lets every draw continue, so the check never blocks rendering.
            return true;
        }
    }

    /**
     * Installs the pre-draw listener on attach and removes it on detach, together with any pending
     * impression task.
     */
    private class AttachStateListener implements View.OnAttachStateChangeListener {

        AttachStateListener(View view) {
            // Calls the attach handler at once, so the pre-draw listener is installed even when
            // the view is already attached.
            onViewAttachedToWindow(view);
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            if (!impressioned && preDrawListener == null) {
                preDrawListener = new PreDrawListener(view);
                view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Removing the listener and clearing the field lets a later attach install a new one.
            if (view != null && preDrawListener != null) {
                view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                preDrawListener = null;
            }
            removeImpressionCallback();
        }
    }

    /**
     * Records where the touch landed so handleClickAction and trackAdEvent can use it.
     */
    private class TouchTracker implements View.OnTouchListener {
        private ClickAreaInfo clickArea;
        private int screenWidth;
        private int screenHeight;

        TouchTracker(ClickAreaInfo clickArea, Context context) {
            this.clickArea = clickArea;

            // Screen size is read once at construction; if the context or WindowManager is
            // missing, both values stay 0.
            if (context != null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    screenWidth = dm.widthPixels;
                    screenHeight = dm.heightPixels;
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN updates the shared ClickAreaInfo; other actions leave it as it is.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v != null) {
                    clickArea.setClickView(v.toString());
                    // 根据View的tag记录点击区域
                    try {
                        Object clickViewTag = v.getTag();
                        // An Integer tag of 101 marks a more-detail click; an RtaProductInfo tag
                        // records the product that was touched.
                        if (clickViewTag instanceof Integer && 101 == (int) clickViewTag) {
                            clickArea.setMoreDetailClicked(true);
                        }
                        if (clickViewTag instanceof RtaProductInfo) {
                            final RtaProductInfo product = (RtaProductInfo) clickViewTag;
                            clickArea.setProduct(product);
                        }
                    } catch (Exception exception) {
                        MLog.e(LOG_TAG, "get cta error", exception);
                    }
                }
                // Local and raw coordinates are stored along with the screen size read at
                // construction.
                clickArea.setX(event.getX());
                clickArea.setY(event.getY());
                clickArea.setRawX(event.getRawX());
                clickArea.setRawY(event.getRawY());
                clickArea.setScreenWidth(screenWidth);
                clickArea.setScreenHeight(screenHeight);
            }
            // Returning false leaves the event unconsumed, so the view's click handling still
            // runs.
            return false;
        }
    }

    /**
     * All error paths in this class reach the listener through dispatchError and postError, on the
     * UI handler.
     */
    private void notifyError(NativeAdError error) {
        dispatchError(error);
    }

    /**
     * Blocks the calling thread for up to TIMEOUT_MILLIS; the returned value is stored as an icon,
     * image or screenshot path, and setIcon later decodes the icon path as a file.
     */
    private String resolveUrl(NativeAdInfo adInfo, String result) {
        String catchedURL = ImageDownloader.getInstance(appContext).download(ImageDownloader.Request.of(result, adInfo),
                TIMEOUT_MILLIS, null);
        return catchedURL;
    }

    /**
     * Always asks for one ad and carries the tag id, exclusion, categories, custom map, bucket and
     * experiment ids set earlier.
     */
    private AdRequest buildAdRequest() {
        AdRequest request = new AdRequest();
        request.tagId = tagId;
        request.adCount = ONE_ALT;
        request.exceptPackages = exceptPackages;
        request.categoryList = categories;
        request.customMap = customMap;
        request.dcid = dcid;
        request.bucketid = bucketId;
        request.mediaExpIds = mediaExpIds;
        return request;
    }

    /**
     * Sends event 11 with a reason text and no other fields.
     */
    private void trackFailure(String reason) {
        AnalyticsInfo reportInfo = new AnalyticsInfo();
        reportInfo.reason = reason;
        trackAsync(reportInfo, buildAdEvent(11));
    }

    /**
     * The event carries the current adInfo, which may be null before a response is stored.
     */
    private AdEvent buildAdEvent(int type) {
        return new AdEvent(type, adInfo);
    }

    /**
     * Depth first, each child before its descendants: a group with child A, which holds A1, and
     * child B gives [A, A1, B].
     */
    private List<View> collectChildViews(View view) {
        List<View> childList = new ArrayList<>();
        if (view != null && (view instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                childList.add(childView);
                childList.addAll(collectChildViews(childView));
            }
        }
        return childList;
    }

    /**
     * Builds the full report for impression and click events and sends it on the calling thread;
     * nothing is sent without a stored ad.
     */
    private void trackAdEvent(AdEvent adEvent,
            ClickAreaInfo clickArea) {
        if (adInfo != null && adEvent != null) {
            List<String> datas = null;
            // Event 0 carries the view monitor URLs and event 1 the click monitor URLs; other
            // events carry none.
            if (adEvent.type == 0 && !CollectionUtils.isEmpty(adInfo.getViewMonitorUrls())) {
                datas = adInfo.getViewMonitorUrls();
            } else if (adEvent.type == 1 && !CollectionUtils.isEmpty(adInfo.getClickMonitorUrls())) {
                datas = adInfo.getClickMonitorUrls();
            }
            AnalyticsInfo returnInfo = new AnalyticsInfo();
            returnInfo.monitors = datas;

            returnInfo.parallelism = adInfo.getParallelism();
            returnInfo.adEvent = adEvent.getName();
            returnInfo.mTagId = getAdTagId();
            // isPre is 1 when AndroidUtils.checkPreInstallApp accepts the host app's package name,
            // else 0.
            returnInfo.isPre = AndroidUtils.checkPreInstallApp(appContext.getPackageName()) ? 1 : 0;
            returnInfo.installPackage = AndroidUtils.getInstallerPackage(appContext);

            returnInfo.ex = getAdPassback();
            // For video ads the VideoAd track time is added as the click time for event 1 and as
            // the close time for event 7.
            if (adEvent.type == 1 && videoAd != null) {
                returnInfo.click_time = videoAd.getTrackTime();
            }
            if (adEvent.type == 7 && videoAd != null) {
                returnInfo.close_time = videoAd.getTrackTime();
            }

            if (clickArea != null) {
                returnInfo.clickArea = clickArea.toString();
                // isCta is 1 for any click that was not marked as a more-detail click.
                returnInfo.isCta = !clickArea.isMoreDetailClicked() ? 1 : 0;
            }
            // For events 0 and 1 the report adds the load source, realTagId for local ads, the
            // creative type, and mediaExpIds for source types 1 and 2.
            if (0 == adEvent.type || 1 == adEvent.type) {
                returnInfo.load_when = adInfo.getLoadWhen();
                if (!TextUtils.isEmpty(realTagId) && adInfo.isLocalAd()) {
                    returnInfo.realTagId = realTagId;
                }
                if (NativeAdUtils.isVideoAd(adInfo)) {
                    returnInfo.creativeType = CreativeTypeUtils.of(1);
                } else {
                    returnInfo.creativeType = CreativeTypeUtils.of(0);
                }
                if ((getSourceType() == 2 || getSourceType() == 1) && !TextUtils.isEmpty(mediaExpIds)) {
                    returnInfo.mediaExpIds = mediaExpIds;
                }
            }

            // SdkConfig.USE_STAGING chooses between the staging and the regular config key.
            returnInfo.configKey = SdkConfig.USE_STAGING ? "systemadsolution_globalnativestaging"
                    : "systemadsolution_globalnative";
            if (TrackUtils.trackAction(appContext, returnInfo)) {
                MLog.i(LOG_TAG, "Track success: " + adEvent.getName());
            }
        }
    }

    /**
     * Runs on the TRACKER pool and fills a new AnalyticsInfo when none is given.
     */
    private void trackAsync(final AnalyticsInfo returnInfo, final AdEvent adEvent) {
        ThreadPools.TRACKER.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsInfo returnInfo1 = returnInfo == null ? new AnalyticsInfo() : returnInfo;
                returnInfo1.adEvent = adEvent.getName();
                // Events 8 and 9 use the requested tagId because they can be sent before an ad is
                // stored; the others use getAdTagId, which is null until loaded.
                if (adEvent.type != 8 && adEvent.type != 9) {
                    returnInfo1.mTagId = getAdTagId();
                } else {
                    returnInfo1.mTagId = tagId;
                }
                returnInfo1.isPre = AndroidUtils.checkPreInstallApp(appContext.getPackageName()) ? 1 : 0;
                returnInfo1.installPackage = AndroidUtils.getInstallerPackage(appContext);

                returnInfo1.configKey = SdkConfig.USE_STAGING ? "systemadsolution_globalnativestaging"
                        : "systemadsolution_globalnative";
                // Event 8 never carries passback or creative type, even when an ad is already
                // stored from an earlier load.
                if (adInfo != null && 8 != adEvent.type) {
                    returnInfo1.ex = adInfo.getPassback();
                    if (NativeAdUtils.isVideoAd(adInfo)) {
                        returnInfo1.creativeType = CreativeTypeUtils.of(1);
                    } else {
                        returnInfo1.creativeType = CreativeTypeUtils.of(0);
                    }
                }
                if (TrackUtils.trackAction(appContext, returnInfo1)) {
                    MLog.i(LOG_TAG, "Track success: " + adEvent.getName());
                }
            }
        });
    }

    /**
     * The touched product's landing page wins over the logo product's; if both are empty the
     * result is null and the caller keeps its own choice.
     */
    private String pickLandingPage(NativeAdInfo adInfo, ClickAreaInfo clickArea) {
        String logoPageUrl = null;
        RtaProductInfo logoProduct = adInfo.getLogoProduct();
        if (logoProduct != null && !TextUtils.isEmpty(logoProduct.getLandingPage())) {
            logoPageUrl = logoProduct.getLandingPage();
        }

        String clickPageUrl = null;
        RtaProductInfo clickProduct = clickArea.getProduct();
        if (clickProduct != null && !TextUtils.isEmpty(clickProduct.getLandingPage())) {
            clickPageUrl = clickProduct.getLandingPage();
        }
        return !TextUtils.isEmpty(clickPageUrl) ? clickPageUrl : logoPageUrl;
    }
}
