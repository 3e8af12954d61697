package com.degoo.diguogameshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melteno.common.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The game show: house ads of the maker's games, the items of the app config's "apps". The app
 * config is the app's assets/app_config.json, kept in the prefs so that a changed one is told as
 * updated. The ads layer (ADSupport.loadMeltenoGameShow) hands on the activity and the delegate;
 * the house interstitial, the "more games" stickee over the game and the house banner show there.
 */
public class MeltenoGameShow {
    private static final String CONFIG_FILE = "app_config.json";
    private static final String MORE = "more";
    private static final int MAX_MORE = 20;
    private static MeltenoGameShowDelegate sDelegate;
    private static Activity sActivity;
    private static List<FGAppItem> sApps = new ArrayList<>();
    private static int sNext = 0;
    private static boolean sInited = false;
    private static boolean sInterstitialCached = false;
    private static boolean sInterstitialEnable = true;
    private static boolean sPaused = false;
    private static View sStickee;
    private static View sBanner;

    public static void setDelegate(Activity activity, MeltenoGameShowDelegate delegate) {
        sActivity = activity;
        sDelegate = delegate;
    }

    public static void start() {
        sInited = true;
        showMore();
    }

    public static boolean isInited() {
        return sInited;
    }

    /** A value of the user (attribution network, push token) kept for the game show. */
    public static void pending(String key, String value) {
        prefs().edit().putString("pending." + key, value).apply();
    }

    /** Reads the app config and hands it to AppConfig, updated when it differs from the kept one. */
    public static void cacheAppConfig() {
        String config = "{}";
        try (InputStream in = AppContext.getContext().getAssets().open(CONFIG_FILE)) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w("MeltenoGameShow", "no app config: " + e);
        }
        boolean updated = !config.equals(prefs().getString("app_config", null));
        prefs().edit().putString("app_config", config).apply();
        JSONObject json;
        try {
            json = new JSONObject(config);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        List<FGAppItem> apps = new ArrayList<>();
        JSONArray items = json.optJSONArray("apps");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i) != null) apps.add(new FGAppItem(items.optJSONObject(i)));
        }
        sApps = apps;
        AppConfig.set(json, updated);
        showMore();
    }

    public static void cacheInterstitial() {
        sInterstitialCached = true;
    }

    public static void setInterstitialEnable(boolean enable) {
        sInterstitialEnable = enable;
    }

    public static boolean hasInterstitial() {
        return sInterstitialCached && sInterstitialEnable && sActivity != null && !sApps.isEmpty();
    }

    /** Shows the next house app full screen; a tap is a click, CLOSE closes it. */
    public static void showInterstitial(String placement) {
        if (!hasInterstitial()) return;
        FGAppItem item = next();
        Dialog dialog = show("HOUSE AD", () -> sDelegate.didClickInterstitial(placement, item));
        dialog.setOnDismissListener(d -> sDelegate.didCloseInterstitial());
        sDelegate.didDisplayInterstitial(placement, item);
    }

    /** Shows the next house app in layout, where the network's banner is missing. */
    public static void showBanner(ViewGroup layout, String placement) {
        if (sDelegate == null || sApps.isEmpty() || sBanner != null) return;
        FGAppItem item = next();
        sBanner = label(layout.getContext(), "HOUSE AD", Color.rgb(0x2e, 0x7d, 0x32));
        sBanner.setOnClickListener(v -> sDelegate.didClickBanner(placement, item));
        layout.addView(sBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sDelegate.didDisplayBanner(placement, item);
    }

    public static void hideBanner(String placement) {
        if (sBanner == null) return;
        ((ViewGroup) sBanner.getParent()).removeView(sBanner);
        sBanner = null;
        sDelegate.didHideBanner(placement);
    }

    public static void onPause() {
        sPaused = true;
        if (sStickee != null) sStickee.setVisibility(View.GONE);
    }

    public static void onResume() {
        sPaused = false;
        if (sStickee != null) sStickee.setVisibility(View.VISIBLE);
    }

    /** The "more games" stickee at the game's top right, for a user the delegate shows it to. */
    private static void showMore() {
        if (!sInited || sDelegate == null || sActivity == null || sApps.isEmpty() || !sDelegate.shouldDisplayMore()) return;
        sDelegate.didRefreshMore(sApps.size(), MAX_MORE);
        if (sStickee != null) return;
        sStickee = label(sActivity, "MORE", Color.rgb(0xef, 0x6c, 0x00));
        sStickee.setOnClickListener(v -> {
            sDelegate.didClickStickee(MORE);
            show("MORE GAMES", () -> { });
            sDelegate.didDisplayMore(MORE);
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout layer = new RelativeLayout(sActivity);
        layer.addView(sStickee, params);
        ((ViewGroup) sActivity.findViewById(android.R.id.content)).addView(layer);
        sStickee.setVisibility(sPaused ? View.GONE : View.VISIBLE);
        sDelegate.didDisplayStickee(MORE);
    }

    private static FGAppItem next() {
        return sApps.get(sNext++ % sApps.size());
    }

    /** A full-screen dialog of a house app (its placeholder art), with a CLOSE button. */
    private static Dialog show(String text, Runnable click) {
        Dialog dialog = new Dialog(sActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout layout = new FrameLayout(sActivity);
        View art = label(sActivity, text, Color.rgb(0x2e, 0x7d, 0x32));
        art.setOnClickListener(v -> click.run());
        layout.addView(art, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(sActivity);
        close.setText("CLOSE");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    private static TextView label(Context context, String text, int color) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(color);
        label.setPadding(16, 8, 16, 8);
        return label;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("MeltenoGameShow", 0);
    }
}
