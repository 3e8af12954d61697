/*
 * Forwards events from Java-side code (ad callbacks, login and share results, purchases,
 * subscriptions, data changes, network, consent, review and customer-service updates) to native
 * code by wrapping each call to a matching native ...N method in Cocos2dxHelper.runOnGLThread, so
 * native code runs on the GL thread. Most string callbacks first replace null with "" so the
 * native side gets non-null text. Several methods are pause-aware: while AppContext reports
 * isGameDidPause they repost themselves on AppContext's handler every 100 ms. Once the game is not
 * paused, they wait another 100 ms on the handler before moving to the GL thread. conditionalRun
 * does the same polling through a ConditionalRunnable whose prepared() decides when run() may
 * execute.
 */
package com.fenrezo;

import android.util.Log;

import com.melteno.common.AppContext;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge that forwards callbacks from the Java layer to the native layer on the GL thread.
 * Note: the native methods declared here must match what is on the native layer --
 * don't change the name of any of these methods!
 */

public class UnityMessenger {
    /**
     * 100 ms, the delay that the pause-aware methods below pass to postDelayed.
     */
    static final int sDelayMills = 100;
    
    public static void onAppQuit(){
    	// Returns before the native side runs; the native call is queued onto the GL thread
    	// instead of running on the caller's thread.
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onAppQuitN());
    }
    /**
     * JNI binds this declaration to a native symbol built from the package, class and method name,
     * so renaming it or its class breaks the link at call time.
     */
    public static native void onAppQuitN();
    /**
     * Android返回键回调方法
     */
    public static void onBackPressed(){
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onBackPressedN());
    }
    public static native void onBackPressedN();

	/**
	 * The flag is forwarded unchanged and without any pause check.
	 */
	public static void onQueryNotificatonSetting(boolean enabled) {
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onQueryNotificatonSettingN(enabled));
	}
	public static native void onQueryNotificatonSettingN(boolean enabled);
    
    /**
     * Both arguments are reassigned when null, so they are not effectively final; the final copies
     * are what the lambda may capture. Every ad callback of this shape follows the same
     * normalize-then-post sequence.
     */
    public static void onBannerLoaded(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onBannerLoadedN(tmpName, tmpStr));
    }

    public static native void onBannerLoadedN(String name, String str);

	/**
	 * Same null-to-empty handling as onBannerLoaded, but delivered to onBbannerLoadedN.
	 */
	public static void onBbannerLoaded(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onBbannerLoadedN(tmpName, tmpStr));
	}
    public static native void onBbannerLoadedN(String name, String str);

    public static void addTapjoyCurrency(int currency){

    }

    public static void onNativeAdLoaded(String name, String str) {
		if (name == null) {
			name = "";
		}
		if (str == null) {
			str = "";
		}
		// Both final copies are declared in one statement; the behaviour matches the two-line form
		// used elsewhere.
		final String tmpName = name, tmpStr = str;
		Cocos2dxHelper.runOnGLThread(() -> onNativeAdLoadedN(tmpName, tmpStr));
    }
    
    public static native void onNativeAdLoadedN(String name, String str);

    public static void onInterstitialLoaded(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onInterstitialLoadedN(tmpName, tmpStr));
    }
    
    public static native void onInterstitialLoadedN(String name, String str);


    /**
     * No pause check here, so the native side is notified on the GL thread's next turn even while
     * the game is paused.
     */
    public static void onRewardedVideoLoaded(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onRewardedVideoLoadedN(tmpName, tmpStr));
    }
    
    public static native void onRewardedVideoLoadedN(String name, String str);

    /**
     * Shown and clicked callbacks post straight to the GL thread; only the dismissed callbacks
     * wait for the game to leave the paused state.
     */
    public static void onBannerShown(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onBannerShownN(tmpName, tmpStr));
    }
    
    public static native void onBannerShownN(String name, String str);

    public static void onBannerClicked(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onBannerClickedN(tmpName, tmpStr));
    }
    
    public static native void onBannerClickedN(String name, String str);

	/**
	 * Same pattern as onBannerShown, targeting onBbannerShownN.
	 */
	public static void onBbannerShown(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onBbannerShownN(tmpName, tmpStr));
	}
	public static native void onBbannerShownN(String name, String str);

	public static void onBbannerClicked(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
    	Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onBbannerClickedN(tmpName, tmpStr));
	}
	public static native void onBbannerClickedN(String name, String str);

    public static void onNativeAdShown(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
		Cocos2dxHelper.runOnGLThread(() -> onNativeAdShownN(tmpName, tmpStr));
    }
    
    public static native void onNativeAdShownN(String name, String str);

    public static void onNativeAdClicked(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
		}
		final String tmpName = name, tmpStr = str;
		Cocos2dxHelper.runOnGLThread(() -> onNativeAdClickedN(tmpName, tmpStr));
    }
    
    public static native void onNativeAdClickedN(String name, String str);

    public static void onInterstitialShown(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
		final String tmpName = name, tmpStr = str;
		Cocos2dxHelper.runOnGLThread(() -> onInterstitialShownN(tmpName, tmpStr));
    }

	public static native void onInterstitialShownN(String name, String str);

    public static void onInterstitialClicked(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
		final String tmpName = name, tmpStr = str;
		Cocos2dxHelper.runOnGLThread(() -> onInterstitialClickedN(tmpName, tmpStr));
    }

    public static native void onInterstitialClickedN(String name, String str);

    /**
     * Pause-aware: while paused it re-enters itself every 100 ms, and the arguments are already
     * non-null on re-entry. With a 250 ms pause starting at the first call, the checks at 0, 100
     * and 200 ms see the pause and repost. The check at 300 ms passes, and the native call runs at
     * about 400 ms.
     */
    public static void onInterstitialDismissed(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
    	//游戏处于暂停状态时延迟重试，恢复后再回调
    	if(AppContext.getInstance().isGameDidPause()){
        	// The retry goes back through the whole method, so the pause flag is read again on the
        	// handler's thread each time.
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		onInterstitialDismissed(tmpName,tmpStr);
        	}, sDelayMills);
    	}else{
        	// Even when not paused, the native call waits 100 ms on the handler before it is
        	// queued to the GL thread.
        	AppContext.getInstance().getHandler().postDelayed(()->{
	    		Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onInterstitialDismissedN(tmpName, tmpStr));
	        }, sDelayMills);
    	}
    }
    
    public static native void onInterstitialDismissedN(String name, String str);
 
    public static void onRewardedVideoShown(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
    	final String tmpName = name; 
    	final String tmpStr = str;
		Cocos2dxHelper.runOnGLThread(() -> onRewardedVideoShownN(tmpName, tmpStr));
    }
    
    public static native void onRewardedVideoShownN(String name, String str);


    public static void onRewardedVideoCompleted(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
		final String tmpName = name, tmpStr = str;
		Cocos2dxHelper.runOnGLThread(() -> onRewardedVideoCompletedN(tmpName, tmpStr));
    }

	public static native void onRewardedVideoCompletedN(String name, String str);
    
    /**
     * Uses the same pause-and-retry sequence as onInterstitialDismissed, delivering to
     * onRewardedVideoDismissedN.
     */
    public static void onRewardedVideoDismissed(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
		}
    	final String tmpName = name;
    	final String tmpStr = str;
		//游戏处于暂停状态时延迟重试，恢复后再回调
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		onRewardedVideoDismissed(tmpName,tmpStr);
        	}, sDelayMills);
    	}else{
        	AppContext.getInstance().getHandler().postDelayed(()->{
				Cocos2dxHelper.runOnGLThread(() -> onRewardedVideoDismissedN(tmpName, tmpStr));
	        }, sDelayMills);
    	}
    }
    
    public static native void onRewardedVideoDismissedN(String name, String str);
    
    public static void onRewardedVideoClicked(String name, String str) {
    	if(name == null){
    		name="";
    	}
    	if(str == null){
    		str="";
    	}
		final String tmpName = name, tmpStr = str;
		Cocos2dxHelper.runOnGLThread(() -> onRewardedVideoClickedN(tmpName, tmpStr));
    }
    public static native void onRewardedVideoClickedN(String name, String str);


    
    public static void onFirebaseDynamicLink(long code, String link) {
    	
    }
  

    public static void onFirebaseShortUrl(String url) {
    
    }
    /***************************************login********************************/
	public static void onFBLogin(String result) {
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		onFBLogin(result);
        	}, sDelayMills);
    	}else{
    		// The result string is passed as-is; unlike the ad callbacks, null is not replaced
    		// with "".
    		AppContext.getInstance().getHandler().postDelayed(()->{
        		Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onFBLoginN(result));	
        	}, sDelayMills);
    	}
	}
	public static native void onFBLoginN(String result);
	/**
	 * FB分享
	 * @param json
	 * @param err
	 */
	public static void onFBShare(JSONObject json, String err) {
    	// While paused, the whole method is retried after 100 ms, so the error or success decision
    	// below is made only once the pause has ended.
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		onFBShare(json,err);
        	}, sDelayMills);
    	}else{
    		// A missing json with no err is reported as an error whose text is "Cancel". This
    		// branch posts to the GL thread immediately, without the 100 ms handler delay the
    		// success branch uses.
    		if(err != null || json == null){
        		Cocos2dxHelper.runOnGLThread(()->{
        			// Example: err "timeout" gives {"err":"timeout"}, and err null with json null
        			// gives {"err":"Cancel"}.
        			final String tmp = err == null ? "Cancel" : err;
        			JSONObject tmpJson = new JSONObject();
        			try {
        				tmpJson.put("err", tmp);
        				UnityMessenger.onFBShareN(tmpJson.toString());
        			} catch (JSONException e) {
        				// If building the object throws, a fixed JSON text with a null err is sent
        				// so the native callback still fires once.
        				UnityMessenger.onFBShareN("{\"err\":null}");
        			}
        		});
        	}else{
        		AppContext.getInstance().getHandler().postDelayed(()->{
            		// json is serialized inside the GL-thread task, so its content at that moment
            		// is what native code receives.
            		Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onFBShareN(json.toString()));
            	}, sDelayMills);
        	}
    	}
	}
	public static native void onFBShareN(String str);
	/**
	 * FB获取graph信息
	 * @param requestCode
	 * @param json
	 * @param err
	 */
	public static void onFBGraphRequest(String requestCode, JSONObject json, String err) {
    	// Mirrors onFBShare. requestCode is passed through unchanged on every branch, so the
    	// native side can pair the reply with its request.
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		onFBGraphRequest(requestCode,json,err);
        	}, sDelayMills);
    	}else{
    		if(err != null || json == null){
        		Cocos2dxHelper.runOnGLThread(()->{
        			// The same "Cancel" rule as onFBShare applies when json is missing and err is
        			// null.
        			final String tmp = err == null ? "Cancel" : err;
        			JSONObject tmpError = new JSONObject();
        			try {
						tmpError.put("err", tmp);
						UnityMessenger.onFBGraphRequestN(requestCode,tmpError.toString());
					} catch (JSONException e) {
						UnityMessenger.onFBGraphRequestN(requestCode,"{\"err\":null}");
					}
        		});
        	}else{
        		AppContext.getInstance().getHandler().postDelayed(()->{
            		Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onFBGraphRequestN(requestCode,json.toString()));
            	}, sDelayMills);
        	}
    	}
	}
	public static native void onFBGraphRequestN(String requestCode, String str);
	/**
	 * FB游戏邀请回调
	 * @param ids
	 * @param t
	 */
	public static void onFBGameRequest(JSONObject ids, String t) {
	}
	/**
	 * FB好友列表回调
	 * @param ids
	 * @param t
	 */
	public static void onFBFetchFriends(JSONArray ids, String t) {
	}
	/**
	 * FB商店打开回调
	 * @param str
	 */
	public static void onFBPromotion(String str) {
	}


  	public static void startInterstitialDidClick(String circleName){
    	
    }   

	public static void startInterstitialDidClose(){

	}

	public static void startInterstitialDidShow(String circleName){

	}
    
    public static void onEcpmLaunched(){

    }


	public static void interstitialDidClick(String name) {

	}

	public static void interstitialDidShow(String name) {
	}

	public static void moreDidClick(String name) {

	}

	public static void moreDidShow(String name) {

	}

	public static void onNativeXDismissed(String name) {

	}


	public static void onRequestPermissionsResult(String name) {
    	
	}




	public static void stickeeDidClick(String name) {
	}

	public static void stickeeDidShow(String name) {
	}

	public static void tapjoyContentIsReady() {
	}


	/**
	 * name is used only to carry the retry while paused; the native callback takes no arguments.
	 */
	public static void interstitialDidClose(String name) {
    	//游戏处于暂停状态时延迟重试，恢复后再回调
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		interstitialDidClose(name);
        	}, sDelayMills);
    	}else{
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		Cocos2dxHelper.runOnGLThread(()->onInterstitalDidCloseN());
	        }, sDelayMills);
    	}
	}
	
	public static native void onInterstitalDidCloseN();

	/**
	 * 广告框更新回调
	 * @param newest
	 * @param old
	 */
	public static void moreDidRefresh(long newest, long old) {
		//游戏处于暂停状态时延迟重试，恢复后再回调
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		moreDidRefresh(newest,old);
        	}, sDelayMills);
    	}else{
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		Cocos2dxHelper.runOnGLThread(()->onMoreDidRefreshN(newest,old));
	        }, sDelayMills);
    	}
	}
	
	public static native void onMoreDidRefreshN(long newest, long old);

	/**
	 * prepared() is polled before run() is executed; run() is called at most once per
	 * conditionalRun, after prepared() first returns true.
	 */
	public interface ConditionalRunnable extends Runnable{
		boolean prepared();
	}
	/**
	 * prepared() is checked synchronously on the calling thread, so an already-ready message is
	 * handed to AppContext.run without delay. Otherwise it is rechecked every delayMillis on the
	 * handler, with no retry limit. With delayMillis 100 and prepared() false twice, run happens
	 * at the third check, about 200 ms later.
	 */
	private static void conditionalRun(final ConditionalRunnable msg,final long delayMillis){
		if(msg.prepared()){
			AppContext.run(msg);
		}else{
	    	AppContext.getInstance().getHandler().postDelayed(() -> conditionalRun(msg,delayMillis), delayMillis);
		}
	}

	public static void onIabSetupFinished(boolean success) {
	 
	}
	
	public static void videoDismiss(int code) {
		
	}

	/**
	 * productId is passed as-is here, while the failed and validated callbacks below replace null
	 * with "".
	 */
	public static void onProductPurchaseSucceeded(final String productId) {
		//游戏处于暂停状态时延迟重试，恢复后再回调
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		onProductPurchaseSucceeded(productId);
        	}, sDelayMills);
    	}else{
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		Cocos2dxHelper.runOnGLThread(()->onProductPurchaseSucceededN(productId));
	        }, sDelayMills);
    	}
	}

	public static native void onProductPurchaseSucceededN(String productId);


	public static void onProductPurchaseFailed(final String productId) {
		//游戏处于暂停状态时延迟重试，恢复后再回调
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		onProductPurchaseFailed(productId);
        	}, sDelayMills);
    	}else{
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		// null is replaced only at delivery time, inside the GL-thread task.
        		Cocos2dxHelper.runOnGLThread(()->onProductPurchaseFailedN(productId == null ? "" : productId));
	        }, sDelayMills);
    	}
	}

	public static native void onProductPurchaseFailedN(String productId);

	public static void onProductValidateSucceeded(final String productId) {
		//游戏处于暂停状态时延迟重试，恢复后再回调
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		onProductValidateSucceeded(productId);
        	}, sDelayMills);
    	}else{
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		Cocos2dxHelper.runOnGLThread(()->onProductValidateSucceededN(productId == null ? "" : productId));
	        }, sDelayMills);
    	}
	}

	public static native void onProductValidateSucceededN(String productId);


	/**
	 * A null array is delivered as the text "[]", so native code always receives a JSON array
	 * string.
	 */
	public static void onSubscriptions(JSONArray jsonArray) {
		//游戏处于暂停状态时延迟重试，恢复后再回调
    	if(AppContext.getInstance().isGameDidPause()){
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		onSubscriptions(jsonArray);
        	}, sDelayMills);
    	}else{
        	AppContext.getInstance().getHandler().postDelayed(()->{
        		// The array is serialized when the GL-thread task runs, not when the callback was
        		// received.
        		Cocos2dxHelper.runOnGLThread(()->onSubscriptionsN(jsonArray != null ? jsonArray.toString() : "[]"));
	        }, sDelayMills);
    	}
	}

	public static native void onSubscriptionsN(String jsonStr);


	/**
	 * The boolean is forwarded unchanged, with the same pause wait and 100 ms delay as the
	 * dismissed callbacks.
	 */
	public static void onUnityShareResult(boolean result){
		if(AppContext.getInstance().isGameDidPause()){
			AppContext.getInstance().getHandler().postDelayed(()->{
				onUnityShareResult(result);
			}, sDelayMills);
		}else{
			AppContext.getInstance().getHandler().postDelayed(()->{
				Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onUnityShareResultN(result));
			}, sDelayMills);
		}
	}


	public static native void onUnityShareResultN(boolean result);

	/**  数据发生变化监听*/
	public static void onDataDidChange(final String key, final String data) {
		// If either activity is missing, the change is dropped rather than queued for later.
		if(AppContext.getInstance().getActivity() == null || Cocos2dxHelper.getActivity() == null){
			return;
		}
		// 等待游戏不处于暂停状态后再回调
		UnityMessenger.conditionalRun(new UnityMessenger.ConditionalRunnable(){
			@Override
			public boolean prepared() {
				return (!AppContext.getInstance().isGameDidPause());
			}
			@Override
			public void run() {
				// key is passed as-is; a null data becomes "" when the GL task runs.
				Cocos2dxHelper.runOnGLThread(()->onDataDidChangeN(key, data==null ? "" : data));
			}
		}, sDelayMills);
	}

	/**
	 * Expects a JSON object with "key" and "data" members. Example: {"key":"coins","data":"5"}
	 * calls onDataDidChange("coins","5").
	 */
	public static void onDataDidChange(String msg) {
		String key = "", data = "";
		// optString returns "" for an absent member, so {"data":"5"} leaves key empty.
		try {
			final JSONObject tmp = new JSONObject(msg);
			key = tmp.optString("key");
			data = tmp.optString("data");
		} catch (Exception e1) {
			// After a parse failure, key stays "", so the check below forwards nothing.
			Log.e("UnityMessenger","onDataDidChange:json解析失败");
		}
		// An empty key suppresses forwarding, which covers both a missing key and unparseable
		// input.
		if(!key.isEmpty())onDataDidChange(key, data);
	}

	public static native void onDataDidChangeN(String key, String data);

	public static void onRemoteConfigSuccess(boolean success){

		// No pause check or delay: the result is queued to the GL thread immediately.
		Cocos2dxHelper.runOnGLThread(()->onRemoteConfigN(success));
	}


	public static native void onRemoteConfigN(boolean success);

	public static void onNetworkStatusChange(boolean connected){
		// Connectivity changes are queued immediately, in the order they arrive, without waiting
		// for the pause to end.
		Cocos2dxHelper.runOnGLThread(()->onNetworkStatusChangeN(connected));
	}

	/**
	 * Pause-aware like the dismissed callbacks: it retries every 100 ms while paused, then waits
	 * 100 ms more before the GL hop.
	 */
	public static void onConsentDismissWithResult(final boolean consent){
		//游戏处于暂停状态时延迟重试，恢复后再回调
		if(AppContext.getInstance().isGameDidPause()){
			AppContext.getInstance().getHandler().postDelayed(()->{
				onConsentDismissWithResult(consent);
			}, sDelayMills);
		}else{
			AppContext.getInstance().getHandler().postDelayed(()->{
				Cocos2dxHelper.runOnGLThread(()->onConsentDismissWithResultN(consent));
			}, sDelayMills);
		}
	}

	public static native void onNetworkStatusChangeN(boolean connected);


	public static native void onConsentDismissWithResultN(boolean consent);

	public static void onGoogleReviewShowResult(boolean result) {
		// Review results go straight to the GL thread with no pause check.
		Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onGoogleReviewShowResultN(result));
	}

	public static native void onGoogleReviewShowResultN(boolean result);

	public static void onGoogleReviewLoadResult() {
		Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onGoogleReviewLoadResultN());
	}

	public static native void onGoogleReviewLoadResultN();


	public static void onCustomerServiceStatusChanged(boolean bool) {
		// Status and unread-count updates are forwarded immediately; count is passed unchanged,
		// including zero or negative values.
		Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onCustomerServiceStatusChangedN(bool));
	}

	public static void onCustomerServiceUnreadInfo(int count) {
		Cocos2dxHelper.runOnGLThread(()->UnityMessenger.onCustomerServiceUnreadInfoN(count));
	}

	public static native void onCustomerServiceStatusChangedN(boolean bool);

	public static native void onCustomerServiceUnreadInfoN(int count);

}
