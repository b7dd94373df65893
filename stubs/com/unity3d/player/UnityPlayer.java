// Stand-in for the game engine's player: UnitySendMessage records and logs each message.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent to the engine, as "object.method(message)". */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Only records and logs the call here, unlike Unity, which delivers the message to the named
     * GameObject's method.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String text = object + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(text);
        }
        Log.i("UnityPlayer", text);
    }
}
