// Stand-in for the Unity engine's UnityPlayer: records and prints what Unity would receive.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + " " + message;
        messages.add(line);
        System.out.println("Unity <- " + line);
    }
}
