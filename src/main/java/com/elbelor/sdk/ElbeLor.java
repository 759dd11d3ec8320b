/*
 * A single SDK instance holds the app context, the app id and a VPCore backend client, and routes
 * analytics, interstitial ads, push notifications and offerwall points through that client.
 * Tracking calls and the activity start/stop count become core.send events. Interstitial calls
 * fetch a placement's passback items and hand them to AdAdapter. Callbacks reach the app only
 * through the private Dispatcher, which applies the BeforeOnReadyHandler gate and finishes the
 * back-pressed activity once the ending interstitial closes. init sets the server URL that every
 * request is built on, so it must run before any backend call. Notification settings are kept in
 * private SharedPreferences, and offerwall calls use the user id stored by initOfferwall.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.offerwall.GetPointListener;
import com.elbelor.sdk.offerwall.OnOfferwallClosedListener;
import com.elbelor.sdk.offerwall.UsePointListener;
import com.elbelor.sdk.push.PushManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The SDK's entry: one instance, which exists before init. */
public class ElbeLor {
    /**
     * Key of the application meta-data entry whose string value init copies into core.serverUrl.
     */
    private static final String CONFIG_KEY_SERVER_URL = "com.elbelor.sdk.server_url";
    /**
     * Placement used by cacheEndingInterstitial and onBackPressed, and checked in the Dispatcher's
     * close callback to decide whether the back-pressed activity finishes.
     */
    private static final String ENDING_INTERSTITIAL_PLACEMENT = "ending_interstitial";
    /**
     * Used both as the SharedPreferences file name and as the notification channel id on Android O
     * and later.
     */
    private static final String PREFERENCES = "com.elbelor.sdk";
    /** the bundle key of the SDK's own push messages; its value is the text */
    private static final String PUSH_KEY = "elbelor";

    public static final String KEY_USER_INFO_GENDER = "gender";
    public static final String KEY_USER_INFO_BIRTHDAY = "birth";
    public static String SDK_TYPE = "Android";
    public static String SDK_VERSION = "1.0";

    /**
     * Created eagerly when the class loads, so getInstance works before init; context and appId
     * stay null until init runs.
     */
    private static final ElbeLor instance = new ElbeLor();
    /**
     * Process-wide attributes; each send serializes a copy taken at the moment of the call, so
     * later changes affect only later events.
     */
    private static final UserInfo userInfo = new UserInfo();
    private static boolean test;
    /**
     * Incremented before each notify, so ids start at 1 and each notification gets a new id
     * instead of replacing the previous one.
     */
    private static int notificationId;

    private final VPCore core = new VPCore();
    /**
     * Handed out by getListener, so SDK code can report callbacks even when the app has set no
     * listener or swaps it later.
     */
    private final ElbeLorListener dispatcher = new Dispatcher();
    private Context context;
    private String appId;
    private ElbeLorListener listener;
    private BeforeOnReadyHandler beforeOnReadyHandler;
    private EndingInterstitialHandler endingInterstitialHandler;
    VideoAdListener videoAdListener;
    VideoActivityOpeningHandler videoActivityOpeningHandler;
    VideoActivityClosingHandler videoActivityClosingHandler;
    /**
     * Starts with a null referent, so the Dispatcher passes null to beforeOnReady if no
     * interstitial was opened or the activity has been collected.
     */
    private WeakReference<Activity> interstitialActivity = new WeakReference<>(null);
    /**
     * Strong reference, set only by onBackPressed and cleared when the ending interstitial closes.
     */
    private Activity endingActivity;
    /**
     * Number of activities started and not yet stopped; the 0→1 and 1→0 transitions start and end
     * a session.
     */
    private int startedActivities;
    /**
     * Null until initOfferwall; it is sent with points queries, point use and conversion events.
     */
    private String offerwallUser;

    /**
     * Every callback passes the singleton as vp.
     */
    public interface ElbeLorListener {
        void onReadyToOpenInterstitial(ElbeLor vp, String placement);
        void onFailedToOpenInterstitial(ElbeLor vp, String placement, String msg);
        void onClosedInterstitial(ElbeLor vp, String placement);
        void onCachedInterstitial(ElbeLor vp, String placement);
        void onFailedToCacheInterstitial(ElbeLor vp, String placement, String msg);
        void onRequestedOpen(ElbeLor vp, String placement, String url);
        void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase data);
        void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> rewards);
        void onCompleteConversion(ElbeLor vp, String campaignId);
    }

    /** Runs before an interstitial's onReadyToOpenInterstitial reaches the app's listener. */
    public abstract static class BeforeOnReadyHandler {
        /**
         * The deferred listener call set by the Dispatcher; a newer ready event replaces one that
         * has not run yet.
         */
        private Runnable pending;

        public abstract void beforeOnReady(Activity activity, String placement);

        /** false: the listener waits until continueInvokingInterstitial */
        public abstract boolean allowInvokingAfterOpening();

        /**
         * Clears pending before running it, so repeated calls invoke the listener at most once per
         * ready event, and a call with nothing pending does nothing.
         */
        public void continueInvokingInterstitial() {
            Runnable invoke = pending;
            pending = null;
            if (invoke != null) invoke.run();
        }
    }

    /** Each answers true when the app closes itself, false to have the activity finished. */
    public interface EndingInterstitialHandler {
        /**
         * Called by onBackPressed when no ending interstitial is cached.
         */
        boolean adNotFound();
        /**
         * Called after the ending interstitial closes.
         */
        boolean appClose();
    }

    /**
     * Exactly one method runs per initOfferwall, depending on whether the first points query
     * answers 200.
     */
    public interface OfferwallInitListener {
        void inited();
        void failedToInit();
    }

    /**
     * Private, so the eager instance is the only one.
     */
    private ElbeLor() {}

    public static ElbeLor getInstance() {
        return instance;
    }

    /** Reads the backend address from the app's manifest meta-data. */
    public static ElbeLor init(Context context, String appId, String appSecret) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold an activity.
        instance.context = context.getApplicationContext();
        instance.appId = appId;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest without meta-data leaves serverUrl null.
            instance.core.serverUrl = metaData == null ? null : metaData.getString(CONFIG_KEY_SERVER_URL);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure serverUrl keeps its previous value, and init still returns the
            // instance.
            VPExceptionHandler.report(e);
        }
        return instance;
    }

    public static boolean isTest() {
        return test;
    }

    public static void setTest(boolean isTest) {
        test = isTest;
    }

    public String getAppId() {
        return appId;
    }

    public VPCore getCore() {
        return core;
    }

    public void setListener(ElbeLorListener listener) {
        this.listener = listener;
    }

    /** Never null: forwards to the app's listener, if any. */
    public ElbeLorListener getListener() {
        return dispatcher;
    }

    public void setBeforeOnReadyHandler(BeforeOnReadyHandler handler) {
        beforeOnReadyHandler = handler;
    }

    public void setEndingInterstitialHandler(EndingInterstitialHandler handler) {
        endingInterstitialHandler = handler;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    public void setVideoActivityOpeningHandler(VideoActivityOpeningHandler handler) {
        videoActivityOpeningHandler = handler;
    }

    public void setVideoActivityClosingHandler(VideoActivityClosingHandler handler) {
        videoActivityClosingHandler = handler;
    }

    public static void setUserId(String userId) {
        // Stored in the shared map; only events sent after this carry it.
        userInfo.put("userId", userId);
    }

    public static void setUserServerId(String serverId) {
        userInfo.put("serverId", serverId);
    }

    public static void setUserBirth(String birth) {
        userInfo.put(KEY_USER_INFO_BIRTHDAY, birth);
    }

    public static void setUserGender(String gender) {
        userInfo.put(KEY_USER_INFO_GENDER, gender);
    }

    public static void setUserAccountType(String accountType) {
        userInfo.put("accountType", accountType);
    }

    public static void setUserLevel(double level) {
        // Stored through number, so a level of 3.0 is sent as "3".
        userInfo.put("level", number(level));
    }

    public static void setUserFriends(double friends) {
        userInfo.put("friends", number(friends));
    }

    /**
     * Whole values lose the fraction and keep others, e.g. 3.0 → "3" and 2.5 → "2.5".
     */
    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    public static void setUserInfo(Map<String, String> info) {
        // Merges into the map: keys present in info overwrite existing values, and other keys
        // stay.
        userInfo.putAll(info);
    }

    /**
     * Returns the live map, not a copy; changes made through it reach later events.
     */
    public static Map<String, String> getUserInfo() {
        return userInfo;
    }

    /** A session starts with the first started activity and ends when the last one stops. */
    public void onStart(Activity activity) {
        // Post-increment means only the first start (count 0 → 1) sends "start"; starting two
        // activities sends it once.
        if (startedActivities++ == 0) core.send("session", "action", "start");
    }

    public void onStop(Activity activity) {
        // The guard keeps the count from going negative when onStop arrives without a matching
        // onStart; "end" is sent only on 1 → 0.
        if (startedActivities > 0 && --startedActivities == 0) core.send("session", "action", "end");
    }

    public void stopSessionNow() {
        // Resets the count, so the next onStart begins a new session even if activities are still
        // open.
        if (startedActivities > 0) {
            startedActivities = 0;
            core.send("session", "action", "end");
        }
    }

    public void trackEvent(String action) {
        core.send("event", "action", action);
    }

    public void trackEvent(String action, double value) {
        // The value goes in as a boxed Double under "value", next to "action".
        core.send("event", "action", action, "value", value);
    }

    public void trackEvent(String action, Map<String, String> params) {
        core.send("event", "action", action, "params", params);
    }

    public void trackEvent(String category, String action, String label, double value) {
        core.send("event", "category", category, "action", action, "label", label, "value", value);
    }

    public void trackPurchaseEvent(String category, String action, String label, double amount, String currency,
                                   String orderId, String productId, String campaignId, String contentId) {
        core.send("purchase", "category", category, "action", action, "label", label, "amount", amount,
                "currency", currency, "orderId", orderId, "productId", productId, "campaignId", campaignId, "contentId", contentId);
    }

    public void trackAttributedFacebookDeepLink(Uri deepLink) {
        core.send("deepLink", "url", deepLink.toString());
    }

    public void openInterstitial(final Activity activity, final String placement) {
        // Remembered weakly so the Dispatcher can give the activity to beforeOnReady without
        // keeping it alive.
        interstitialActivity = new WeakReference<>(activity);
        AdAdapter cached = AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement);
        if (cached != null) {
            // A cached adapter for the placement is opened with a placeholder item holding an
            // empty JSON object and an empty fallback list, and no fetch is made.
            cached.openInterstitial(activity, new PassbackItem(new JSONObject(), placement, null), new ArrayList<PassbackItem>());
            return;
        }
        core.fetchItems(placement, null, new VPCore.ItemsListener() {
            @Override
            public void fetched(List<PassbackItem> items) {
                // fetchItems turns non-200 answers and unreachable servers into an empty list, so
                // those cases also report the empty-interstitial failure.
                if (items.isEmpty()) {
                    dispatcher.onFailedToOpenInterstitial(ElbeLor.this, placement, Error.ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage());
                } else {
                    // AdAdapter works through the fetched items in order.
                    AdAdapter.openInterstitialNext(activity, items);
                }
            }
        });
    }

    public void cacheInterstitial(final Activity activity, final String placement) {
        core.fetchItems(placement, null, new VPCore.ItemsListener() {
            @Override
            public void fetched(List<PassbackItem> items) {
                // As in openInterstitial, a failed request arrives here as an empty list.
                if (items.isEmpty()) {
                    dispatcher.onFailedToCacheInterstitial(ElbeLor.this, placement, Error.ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage());
                } else {
                    AdAdapter.cacheInterstitialNext(activity, items);
                }
            }
        });
    }

    public boolean hasCachedInterstitial(String placement) {
        return AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement) != null;
    }

    public void cacheEndingInterstitial(Activity activity) {
        cacheInterstitial(activity, ENDING_INTERSTITIAL_PLACEMENT);
    }

    /** Opens the cached ending interstitial; the activity finishes after it, or at once when none is cached. */
    public void onBackPressed(Activity activity) {
        // endingActivity is set before the open so the Dispatcher's close callback knows which
        // activity to finish.
        if (hasCachedInterstitial(ENDING_INTERSTITIAL_PLACEMENT)) {
            endingActivity = activity;
            openInterstitial(activity, ENDING_INTERSTITIAL_PLACEMENT);
        } else if (endingInterstitialHandler == null || !endingInterstitialHandler.adNotFound()) {
            activity.finish();
        }
    }

    public static void initGCM(final Context context, final String senderId) {
        // register blocks, so it runs on the core's single worker thread; backend requests queued
        // after it wait until it returns.
        instance.core.execute(new SafeRunnable() {
            @Override
            protected void runInternal() throws Exception {
                final String registrationId = GoogleCloudMessaging.getInstance(context).register(senderId);
                // The token is reported and the PushManager listener notified on the main looper;
                // if register throws, SafeRunnable reports it and OnRegistered is not called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        instance.registerPushToken(registrationId);
                        if (PushManager.getListener() != null) PushManager.getListener().OnRegistered();
                    }
                });
            }
        });
    }

    public void registerPushToken(String pushToken) {
        core.send("pushToken", "token", pushToken);
    }

    public void unregisterPushToken() {
        // Queued before the GCM unregister on the same single-thread executor, so the backend
        // request is made first.
        core.send("pushToken", "action", "unregister");
        core.execute(new SafeRunnable() {
            @Override
            protected void runInternal() throws Exception {
                GoogleCloudMessaging.getInstance(context).unregister();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (PushManager.getListener() != null) PushManager.getListener().OnUnregistered();
                    }
                });
            }
        });
    }

    /** True for the SDK's own messages, which are shown unless push or showing is off. */
    public static boolean treatPushMessage(Context context, Bundle bundle) {
        // Bundles without the SDK key return false so the app can handle them itself.
        if (bundle == null || !bundle.containsKey(PUSH_KEY)) {
            return false;
        }
        if (isPushEnabled(context) && PushManager.isShowingNotificationEnabled()) {
            // Uses the app's icon, the "title" extra and the PUSH_KEY text, with sound on.
            showNotification(context, context.getApplicationInfo().icon, bundle.getString("title"), bundle.getString(PUSH_KEY), true);
        }
        // True even when nothing was shown, because the message still belongs to the SDK.
        return true;
    }

    public static void showNotification(Context context, int icon, String title, String text, boolean isSound) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on each call works because the platform accepts re-creating a
            // channel with the same id.
            manager.createNotificationChannel(new NotificationChannel(PREFERENCES, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, PREFERENCES);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setAutoCancel(true);
        SharedPreferences preferences = preferences(context);
        // Lights are applied only after setNotificationLights has stored them; the argb key marks
        // that.
        if (preferences.contains("lightsArgb")) {
            builder.setLights(preferences.getInt("lightsArgb", 0), preferences.getInt("lightsOnMs", 0), preferences.getInt("lightsOffMs", 0));
        }
        String vibrate = preferences.getString("vibrate", "");
        if (!vibrate.isEmpty()) {
            // Parses the comma list written by setNotificationVibrate, e.g. "0,200,100" → {0, 200,
            // 100}; the empty default skips vibration.
            String[] parts = vibrate.split(",");
            long[] pattern = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                pattern[i] = Long.parseLong(parts[i]);
            }
            builder.setVibrate(pattern);
        }
        if (isSound) {
            // Sound is the only default applied.
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        manager.notify(++notificationId, builder.build());
    }

    public static void setNotificationLights(Context context, int argb, int onMs, int offMs) {
        // All three values are written in one edit, so the argb key is never present without its
        // timings.
        preferences(context).edit().putInt("lightsArgb", argb).putInt("lightsOnMs", onMs).putInt("lightsOffMs", offMs).apply();
    }

    public static void setNotificationVibrate(Context context, long[] pattern) {
        // Arrays.toString gives "[0, 200, 100]", and the regex strips brackets and spaces, leaving
        // "0,200,100"; an empty array stores "", which turns vibration off.
        preferences(context).edit().putString("vibrate", Arrays.toString(pattern).replaceAll("[\\[\\] ]", "")).apply();
    }

    public static void setPushEnable(Context context, boolean enable) {
        preferences(context).edit().putBoolean("pushEnabled", enable).apply();
    }

    public static boolean isPushEnabled(Context context) {
        // Push counts as enabled until setPushEnable stores false.
        return preferences(context).getBoolean("pushEnabled", true);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Keeps the user and checks that the backend answers for its points. */
    public void initOfferwall(Activity activity, String userId, final OfferwallInitListener listener) {
        // Stored before the query because getPoint reads it.
        offerwallUser = userId;
        getPoint(activity, new GetPointListener() {
            @Override
            public void got(int point, String errorMsg) {
                // The balance is ignored; any 200 answer counts as a successful init.
                listener.inited();
            }

            @Override
            public void failedToGet(String errorMsg) {
                listener.failedToInit();
            }
        });
    }

    public void getPoint(Activity activity, final GetPointListener listener) {
        // The user id is URL-encoded into the query.
        core.call("GET", "/points?user=" + Uri.encode(offerwallUser), null, new VPCore.Answer() {
            @Override
            public void answered(int status, String body) throws Exception {
                if (status == HttpURLConnection.HTTP_OK) {
                    // A 200 answer without an integer "point" throws inside answered; the core
                    // reports the exception and neither callback runs.
                    listener.got(new JSONObject(body).getInt("point"), null);
                } else {
                    listener.failedToGet(errorOf(status, body));
                }
            }
        });
    }

    public void usePoint(Activity activity, int point, final UsePointListener listener) {
        // JSONObject.quote escapes the user id, e.g. user a1 and 5 points → {"user": "a1", "use":
        // 5}.
        String request = "{\"user\": " + JSONObject.quote(offerwallUser) + ", \"use\": " + point + "}";
        core.call("POST", "/points", request, new VPCore.Answer() {
            @Override
            public void answered(int status, String body) throws Exception {
                if (status == HttpURLConnection.HTTP_OK) {
                    listener.used(new JSONObject(body).getInt("point"), null);
                } else {
                    listener.failedToUse(errorOf(status, body));
                }
            }
        });
    }

    private static String errorOf(int status, String body) throws JSONException {
        // Status -1 (unreachable) gives a fixed message; otherwise the body's "error" field, or
        // the whole body when that field is missing. For example 400 with {"error":"low"} → "low".
        return status < 0 ? "The server could not be reached." : new JSONObject(body).optString("error", body);
    }

    /** Shows the offerwall page; closed(true) when the balance changed while it was open. */
    public void openOfferwall(final Activity activity, final OnOfferwallClosedListener listener) {
        getPoint(activity, new GetPointListener() {
            @Override
            public void got(final int before, String errorMsg) {
                WebView webView = new WebView(activity);
                webView.setWebViewClient(new WebViewClient());
                // The page is loaded from the same server URL as the backend calls, with the
                // encoded user.
                webView.loadUrl(core.serverUrl + "/offerwall?user=" + Uri.encode(offerwallUser));
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(webView);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The balance is read again after dismiss; e.g. 100 before and 150 after →
                        // closed(true), and a failed read → closed(false).
                        getPoint(activity, new GetPointListener() {
                            @Override
                            public void got(int after, String errorMsg) {
                                listener.closed(after != before);
                            }

                            @Override
                            public void failedToGet(String errorMsg) {
                                listener.closed(false);
                            }
                        });
                    }
                });
                dialog.show();
            }

            @Override
            public void failedToGet(String errorMsg) {
                // When the first read fails, the page is never shown.
                listener.closed(false);
            }
        });
    }

    public void appExecute(Activity activity) {
        // Sends the offerwall user with the conversion; it is null if initOfferwall was not
        // called.
        core.send("conversion", "action", "appExecute", "user", offerwallUser);
    }

    public void joinComplete(Activity activity) {
        core.send("conversion", "action", "joinComplete", "user", offerwallUser);
    }

    public void missionComplete(Activity activity) {
        core.send("conversion", "action", "missionComplete", "user", offerwallUser);
    }

    /** Forwards each callback to the app's listener, applying the before-on-ready and ending-interstitial rules. */
    private class Dispatcher implements ElbeLorListener {
        @Override
        public void onReadyToOpenInterstitial(final ElbeLor vp, final String placement) {
            Runnable invoke = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onReadyToOpenInterstitial(vp, placement);
                }
            };
            BeforeOnReadyHandler handler = beforeOnReadyHandler;
            if (handler == null) {
                invoke.run();
                return;
            }
            handler.pending = invoke;
            handler.beforeOnReady(interstitialActivity.get(), placement);
            if (handler.allowInvokingAfterOpening()) handler.continueInvokingInterstitial();
        }

        @Override
        public void onFailedToOpenInterstitial(ElbeLor vp, String placement, String msg) {
            if (listener != null) listener.onFailedToOpenInterstitial(vp, placement, msg);
        }

        @Override
        public void onClosedInterstitial(ElbeLor vp, String placement) {
            // The app hears of the close before the ending activity is handled.
            if (listener != null) listener.onClosedInterstitial(vp, placement);
            Activity activity = endingActivity;
            // Acts only when onBackPressed opened the ending placement; clearing endingActivity
            // first means a later close does not finish it again.
            if (activity != null && ENDING_INTERSTITIAL_PLACEMENT.equals(placement)) {
                endingActivity = null;
                if (endingInterstitialHandler == null || !endingInterstitialHandler.appClose()) activity.finish();
            }
        }

        @Override
        public void onCachedInterstitial(ElbeLor vp, String placement) {
            if (listener != null) listener.onCachedInterstitial(vp, placement);
        }

        @Override
        public void onFailedToCacheInterstitial(ElbeLor vp, String placement, String msg) {
            if (listener != null) listener.onFailedToCacheInterstitial(vp, placement, msg);
        }

        @Override
        public void onRequestedOpen(ElbeLor vp, String placement, String url) {
            if (listener != null) listener.onRequestedOpen(vp, placement, url);
        }

        @Override
        public void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase data) {
            if (listener != null) listener.onRequestedPurchase(vp, placement, data);
        }

        @Override
        public void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> rewards) {
            if (listener != null) listener.onRequestedReward(vp, placement, rewards);
        }

        @Override
        public void onCompleteConversion(ElbeLor vp, String campaignId) {
            if (listener != null) listener.onCompleteConversion(vp, campaignId);
        }
    }
}
