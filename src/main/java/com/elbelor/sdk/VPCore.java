/*
 * Backend HTTP/JSON client. send serializes key/value pairs plus a snapshot of user info into a
 * POST to /events, and fetchItems turns a GET /ads answer into PassbackItems. Both go through
 * call. Requests run in submission order on one worker, so a slow request, or other work passed to
 * execute, delays every later one. serverUrl must be set before any call, because each URL is
 * serverUrl plus a path.
 */
package com.elbelor.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elbelor.sdk.ad.AdDisplayOptions;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.util.VPLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The backend client: every call runs on one background thread and answers on the main looper. */
public class VPCore {
    private static final String TAG = "VPCore";

    interface Answer {
        /** status is -1 when the backend could not be reached */
        void answered(int status, String body) throws Exception;
    }

    interface ItemsListener {
        void fetched(List<PassbackItem> items);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by ElbeLor.init from manifest meta-data.
     */
    String serverUrl;

    public void trackCampaign(String ask) {
        send("campaign", "ask", ask);
    }

    /** Sends an event of the type with the given key and value pairs; a campaign id in the answer completes a conversion. */
    void send(String type, Object... pairs) {
        EventModel event = new EventModel().put("type", type);
        // Pairs alternate a String key and a value, e.g. send("event", "action", "buy", "value",
        // 2.0) → type=event, action=buy, value=2.0.
        for (int i = 0; i < pairs.length; i += 2) {
            event.put((String) pairs[i], pairs[i + 1]);
        }
        try {
            // The user info copy is taken on the calling thread before the request is queued.
            String body = event.toJsonEvent(UserInfo.copy(ElbeLor.getUserInfo())).toString();
            call("POST", "/events", body, new Answer() {
                @Override
                public void answered(int status, String body) throws Exception {
                    // Only a 200 answer carrying "campaignId" completes a conversion; optString's
                    // null fallback means that no campaign id leads to no callback.
                    String campaignId = status == HttpURLConnection.HTTP_OK ? new JSONObject(body).optString("campaignId", null) : null;
                    if (campaignId != null) {
                        ElbeLor vp = ElbeLor.getInstance();
                        vp.getListener().onCompleteConversion(vp, campaignId);
                    }
                }
            });
        } catch (Exception e) {
            VPExceptionHandler.report(e);
        }
    }

    void fetchItems(final String placement, final AdDisplayOptions options, final ItemsListener listener) {
        call("GET", "/ads?placement=" + Uri.encode(placement), null, new Answer() {
            @Override
            public void answered(int status, String body) throws Exception {
                List<PassbackItem> items = new ArrayList<>();
                // Any non-200 status, including -1, is parsed as an empty array, so listeners get
                // an empty list instead of an error.
                JSONArray array = new JSONArray(status == HttpURLConnection.HTTP_OK ? body : "[]");
                for (int i = 0; i < array.length(); i++) {
                    // Each item keeps the placement and display options so adapters can use them.
                    items.add(new PassbackItem(array.getJSONObject(i), placement, options));
                }
                listener.fetched(items);
            }
        });
    }

    void execute(Runnable work) {
        executor.execute(work);
    }

    void call(final String method, final String path, final String body, final Answer answer) {
        execute(new Runnable() {
            @Override
            public void run() {
                // -1 with null text is what the answer gets when the request throws an
                // IOException.
                int status = -1;
                String text = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                    connection.setRequestMethod(method);
                    // Only requests with a body send JSON content; GET calls pass null.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    status = connection.getResponseCode();
                    // Statuses below 400 read the normal stream; error answers read the error
                    // stream so their JSON message reaches errorOf.
                    text = read(status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream());
                } catch (IOException e) {
                    VPLog.v(TAG, method + " " + path + " : " + e);
                    status = -1;
                }
                final int answeredStatus = status;
                final String answeredText = text;
                // The answer runs on the main looper inside SafeRunnable, so an exception thrown
                // by answered is reported instead of propagating.
                new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
                    @Override
                    protected void runInternal() throws Exception {
                        answer.answered(answeredStatus, answeredText);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at end of stream, then decodes the bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
