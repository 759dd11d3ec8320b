/*
 * Gives each test a fresh Robolectric activity, an HTTP backend on a free port and the shared
 * binder, inited against that backend; the backend stops after each test. The backend url reaches
 * the SDK through the app's meta-data bundle, which is put into the shadow package info before
 * init, so that order must stay. The helpers poll instead of waiting on callbacks. Each pass idles
 * the main looper and then sleeps 10 ms, for up to 300 passes, before the helper fails.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.elbelor.backend.Backend;
import com.elbelor.sdk.unity.android.VPUnityBinder;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The hosts' part: the backend stand-in, an activity Unity runs in, and the binder inited as Unity does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected final Backend backend = new Backend();
    /**
     * gInstance is one object shared by every test, unlike the backend and activity, which are new
     * for each test.
     */
    protected final VPUnityBinder binder = VPUnityBinder.gInstance;
    protected final Bundle metaData = new Bundle();
    protected Activity activity;

    @Before
    public void startHosts() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        metaData.putString("com.elbelor.sdk.server_url", backend.start());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        UnityPlayer.currentActivity = activity;
        // messages is a static list in the UnityPlayer stub, so clearing it stops one test's lines
        // from satisfying the next test's waits.
        UnityPlayer.messages.clear();
        ElbeLor.setTest(false);
        binder.init("app1", "secret", "Unity", "1.2");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, as the app's main thread would, until a line holds the text. */
    protected static String await(List<String> lines, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            // Scans a copy, so the list can grow from another thread during the scan without a
            // ConcurrentModificationException.
            for (String line : new ArrayList<>(lines)) {
                if (line.contains(text)) return line;
            }
            settle(1);
        }
        throw new AssertionError(text + " not in " + lines);
    }

    protected static void settle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** What Unity's ElbeLorManager received for the handler key. */
    protected static JSONObject unity(String handlerKey) throws Exception {
        String line = await(UnityPlayer.messages, "\"handlerKey\":\"" + handlerKey + "\"");
        // The stub writes each line as object.method, a space, then the message, so the JSON is
        // everything after the first space.
        return new JSONObject(line.substring(line.indexOf(' ') + 1));
    }

    protected JSONObject event(int index) throws InterruptedException {
        // Waits until the backend holds index + 1 events in arrival order, so event(2) needs three
        // requests to /events.
        for (int i = 0; i < 300 && backend.events.size() <= index; i++) settle(1);
        assertTrue("no event " + index + " in " + backend.events, backend.events.size() > index);
        return backend.events.get(index);
    }
}
