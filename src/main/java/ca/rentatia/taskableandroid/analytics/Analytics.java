/*
 * Keeps one app-wide analytics object that reports to FlurryAgent only while the user preference
 * allows it. The constructor reads the preference and, if it is on, starts a session at once.
 * enable and disable start or end that session as the setting changes. logEvent and endSession
 * check the current enabled flag each time they are called. A session is started with a key built
 * from the stored pieces and decoded through StringCodec.
 */
package ca.rentatia.taskableandroid.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ca.rentatia.taskableandroid.billing.BillingException;
import ca.rentatia.taskableandroid.billing.StringCodec;

import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class Analytics {

	/**
	 * The context from the first getInstance call; both the session start and the session end use
	 * it.
	 */
	private Context context;
	private boolean analyticsEnabled;
	private boolean sessionStarted;

	private static Analytics instance;

	/**
	 * The pieces are joined in array order into one encoded string, so reordering them changes the
	 * decoded key.
	 */
	private String[] keyParts = { "TlRkYVdrU", "ktWelp", "TUWxNek0xQ", "TJVRFpS", "VWxBPQ==" };

	private Analytics(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		analyticsEnabled = prefs.getBoolean("pref_enable_anonymous_analytics", true);
		if (analyticsEnabled) {
			Log.i(getClass().getSimpleName(), "Analytics enabled.");
			startSession();
			sessionStarted = true;
		} else {
			sessionStarted = false;
			Log.i(getClass().getSimpleName(), "All analytics disabled at user request.");
		}
	}

	private void startSession() {
		try {
			// the key is stored in encoded pieces
			String apiKey = "";
			for (String keyPart : keyParts) {
				apiKey += keyPart;
			}
			// If decoding or the UTF-8 conversion fails, the stack trace is printed and
			// FlurryAgent.onStartSession is not called.
			String key = new String(StringCodec.decode(apiKey), "UTF-8");

			FlurryAgent.onStartSession(context, key);
			sessionStarted = true;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (BillingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Later calls ignore their context argument, so the first caller's context is the one kept.
	 */
	public static Analytics getInstance(Context context) {
		if (instance == null) {
			instance = new Analytics(context);
		}
		return instance;
	}

	public void enable() {
		Log.i(getClass().getSimpleName(), "Enabling analytics");
		if (!sessionStarted) {
			startSession();
		}
		analyticsEnabled = true;
	}

	public void disable() {
		Log.i(getClass().getSimpleName(), "Disabling analytics");
		if (sessionStarted) {
			// endSession must run while analyticsEnabled is still true, because it does nothing
			// once the flag is false.
			endSession();
			sessionStarted = false;
		}
		analyticsEnabled = false;
	}

	public void logEvent(String eventId, Map mapParams) {
		if (analyticsEnabled) {
			// While disabled, events are dropped without any log.
			FlurryAgent.logEvent(eventId, mapParams);
		}
	}

	public void endSession() {
		if (analyticsEnabled) {
			FlurryAgent.onEndSession(context);
		}
	}

}
