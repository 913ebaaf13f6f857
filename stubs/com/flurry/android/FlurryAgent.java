package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * STAND-IN for the Flurry analytics agent: its SDK is not served here and its server can't be
 * reached. It logs what it is given and sends nothing.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * Ignores apiKey, which the real agent uses to identify the app.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started");
    }

    public static void logEvent(String eventId, Map parameters) {
        Log.i(TAG, "Event " + eventId + (parameters != null ? " " + parameters : ""));
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "Session ended");
    }

}
