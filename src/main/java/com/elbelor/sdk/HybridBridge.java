/*
 * Lets a page inside a WebView call into the SDK by navigating to URLs with the vpbridge scheme,
 * where the host names a command and the query string carries its arguments.
 * shouldOverrideUrlLoading parses such a URL, dispatches it through handleCommands, and reports
 * whether it consumed the navigation; getWebViewClient wraps this so that other URLs fall back to
 * default WebView handling. Each command handler runs its work through runOnUiThread and may
 * answer the page by evaluating JavaScript with runJavaScript. The Activity and WebView are held
 * only through weak references, so the bridge does not keep them reachable.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.ui.view.QueryParamMap;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;

public class HybridBridge {
    private static final String TAG = HybridBridge.class.getSimpleName();
    private static final String BRIDGE_SCHEME = "vpbridge";

    /**
     * Weak references, so every use must handle get() returning null once the Activity or WebView
     * has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<WebView> webViewRef;

    public HybridBridge(Activity activity, WebView webView) {
        activityRef = new WeakReference<>(activity);
        webViewRef = new WeakReference<>(webView);
    }

    public boolean shouldOverrideUrlLoading(String url) {
        boolean handled = false;

        try {
            URI uri = new URI(url);
            if (BRIDGE_SCHEME.equals(uri.getScheme())) {
                String command = uri.getHost();
                // The raw, still percent-encoded query is handed to QueryParamMap as is, so any
                // decoding happens there.
                String rawQuery = uri.getRawQuery();
                QueryParamMap param = new QueryParamMap(rawQuery);
                handleCommands(command, param);
                // Set even when handleCommands does not recognise the command, so an unknown
                // bridge command still cancels the navigation.
                handled = true;
            }
        } catch (URISyntaxException e) {
            // On a parse failure the error is logged and reported, and handled stays false.
            VPLog.v(TAG, "URISyntaxException");
            VPExceptionHandler.report(e);
        }

        return handled;
    }

    /**
     * Dispatches on the exact command name and ignores unknown names. For requestToTrack the p
     * value is itself a query string, which requestToTrack parses a second time.
     */
    private void handleCommands(String command, QueryParamMap param) {
        if ("requestToInit".equals(command)) {
            requestToInit();
        } else if ("requestToTrack".equals(command)) {
            String p = param.get("p");
            requestToTrack(p);
        } else if ("requestToTrackAsk".equals(command)) {
            String ask = param.get("ask");
            requestToTrackAsk(ask);
        } else if ("requestToSetUserInfo".equals(command)) {
            String key = param.get("key");
            String val = param.get("val");
            requestToSetUserInfo(key, val);
        }
    }

    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge is asked first; only a URL it did not consume reaches the superclass
                // default.
                return HybridBridge.this.shouldOverrideUrlLoading(url) || super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * If the Activity is gone, the action runs at once on the calling thread. Otherwise
     * Activity.runOnUiThread runs it immediately when already on the UI thread, or posts it when
     * not.
     */
    private void runOnUiThread(Runnable action) {
        Activity activity = activityRef.get();
        if (activity == null) {
            VPLog.v(TAG, "activity is null. so executing action right away...");
            action.run();
        } else {
            activity.runOnUiThread(action);
        }
    }

    private void requestToInit() {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToInit");

                try {
                    UserInfo userInfo = UserInfo.copy(ElbeLor.getUserInfo());
                    // The event JSON built from the user info becomes the argument of
                    // window.VP._initDoneFromBridge. It is inserted unquoted through %s, so the
                    // page receives it as an object literal. On a JSONException the trace is
                    // printed and the page gets no call.
                    String params = new EventModel().toJsonEvent(userInfo).toString();
                    runJavaScript(String.format("window.VP._initDoneFromBridge(%s)", params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scripts run by loading a javascript: URL. If the WebView has been collected, the script is
     * dropped and only a log line is written.
     */
    private void runJavaScript(String js) {
        WebView webView = webViewRef.get();
        if (webView == null) {
            VPLog.v(TAG, "runJavaScript : webView is missing");
        } else {
            VPLog.v(TAG, "runJavaScript : " + js);
            webView.loadUrl(String.format("javascript:%s", js));
        }
    }

    private void requestToTrack(final String queryString) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrack : " + queryString);

                QueryParamMap paramMap = new QueryParamMap(queryString);
                String category = paramMap.get("eventCategory");
                String action = paramMap.get("eventName");
                String label = paramMap.get("eventLabel");

                // The presence of revenueAmount picks purchase tracking over plain event tracking.
                // For example, p=eventCategory=shop&eventName=buy&revenueAmount=9.99&currency=USD
                // leads to trackPurchaseEvent with 9.99 and USD.
                if (paramMap.containsKey("revenueAmount")) {
                    float revenueAmount = paramMap.getFloat("revenueAmount");
                    String currency = paramMap.get("currency");
                    String orderId = paramMap.get("orderId");
                    String productId = paramMap.get("productId");
                    ElbeLor.getInstance().trackPurchaseEvent(category, action, label, revenueAmount, currency, orderId, productId, null, null);
                } else {
                    float value = paramMap.getFloat("eventValue");
                    ElbeLor.getInstance().trackEvent(category, action, label, value);
                }
            }
        });
    }

    private void requestToTrackAsk(final String ask) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrackAsk : " + ask);
                ElbeLor.getInstance().getCore().trackCampaign(ask);
            }
        });
    }

    /**
     * The key selects which user field to set, and unmatched keys fall through the switch with no
     * effect.
     */
    private void requestToSetUserInfo(final String key, final String val) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToSetUserInfo : " + key + ", " + val);

                switch (key) {
                    case "accountType":
                        ElbeLor.setUserAccountType(val);
                        break;
                    case "birth":
                        ElbeLor.setUserBirth(val);
                        break;
                    case "friends":
                        // friends and level take integers, so a value that Integer.valueOf rejects
                        // breaks out of the switch without calling the setter. For example, "12"
                        // sets 12, while "12a" sets nothing.
                        Integer friends = null;
                        try {
                            friends = Integer.valueOf(val);
                        } catch (NumberFormatException e) {
                            break;
                        }
                        ElbeLor.setUserFriends(friends);
                        break;
                    case "gender":
                        ElbeLor.setUserGender(val);
                        break;
                    case "userId":
                        ElbeLor.setUserId(val);
                        break;
                    case "level":
                        Integer level = null;
                        try {
                            level = Integer.valueOf(val);
                        } catch (NumberFormatException e) {
                            break;
                        }
                        ElbeLor.setUserLevel(level);
                        break;
                    case "serverId":
                        ElbeLor.setUserServerId(val);
                        break;
                }
            }
        });
    }
}
