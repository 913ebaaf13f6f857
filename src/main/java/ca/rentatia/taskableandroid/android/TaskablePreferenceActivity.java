/*
 * Shows the app's settings screen from an XML resource and keeps the vibration setting's summary
 * in step with its stored value. While the screen is resumed it listens to shared preference
 * changes. Each change to a known key logs an analytics event, the analytics opt-in is also
 * relayed as a local broadcast, and notifications are then rescheduled for any key. The vibration
 * option is disabled when the device reports no vibrator.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.analytics.Analytics;

@SuppressWarnings("deprecation")
public class TaskablePreferenceActivity
    extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    private boolean vibrationSupported;
    private ListPreference vibrationPreference;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vibrationSupported = hasVibrator();

        addPreferencesFromResource(R.xml.preferences);

        vibrationPreference =
            (ListPreference) getPreferenceScreen().findPreference("pref_enable_notification_vibration");

        if (vibrationSupported) {
            // The stored value is a 1-based index held as a string into the options array; the
            // default "1" selects the first entry and "3" would select index 2. It must be numeric
            // and within the array's length.
            String vibrationPreferenceValue =
                getPreferenceScreen().getSharedPreferences().getString(
                    "pref_enable_notification_vibration",
                    "1"
                );
            String vibrationPreferenceSummary =
                getResources().getStringArray(
                    R.array.pref_enable_notification_vibration_options
                )[Integer.parseInt(vibrationPreferenceValue) - 1];
            vibrationPreference.setSummary(vibrationPreferenceSummary);
        } else {
            // On devices without a vibrator the option is disabled and its summary is left unset.
            vibrationPreference.setEnabled(false);
        }

        Preference aboutPreference =
            getPreferenceScreen().findPreference("pref_about_taskable");
        // If the package lookup fails, the summary stays as defined in the XML. The preference is
        // disabled in both cases, so it shows information but cannot be tapped.
        try {
            String versionLabel = getResources().getString(R.string.about_taskable_version);
            PackageInfo pInfo =
                getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            aboutPreference.setSummary(
                versionLabel + " " + version
            );
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore it
        }
        aboutPreference.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so changes are handled only while the screen is
        // in the foreground; the two calls must stay paired.
        getPreferenceScreen()
            .getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        getPreferenceScreen()
            .getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The summary is recomputed from the new value with the same index rule used in onCreate.
        if (key.equals("pref_enable_notification_vibration")) {
            String vibrationPreferenceValue =
                sharedPreferences
                    .getString(
                        "pref_enable_notification_vibration",
                        "1"
            );
            String vibrationPreferenceSummary =
                getResources().getStringArray(
                    R.array.pref_enable_notification_vibration_options
                )[Integer.parseInt(vibrationPreferenceValue) - 1];
            vibrationPreference.setSummary(vibrationPreferenceSummary);
            // The values "1" and "2" count as vibration enabled, and any other value counts as
            // disabled.
            if (vibrationPreferenceValue.equals("1") || vibrationPreferenceValue.equals("2")) {
                Analytics.getInstance(this).logEvent("Settings_Enabled_Vibration", null);
            } else {
                Analytics.getInstance(this).logEvent("Settings_Disabled_Vibration", null);
            }
        } else if (key.equals("pref_enable_anonymous_analytics")) {
            // Uses the same default of true as the check below, so the broadcast and the logged
            // event always agree.
            Intent localIntent = new Intent("ca.rentatia.taskableandroid.android.TaskableActivity#shouldCollectAnalytics");
            localIntent.putExtra(
                "enabled",
                sharedPreferences.getBoolean("pref_enable_anonymous_analytics", true)
            );
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);

            if (sharedPreferences.getBoolean("pref_enable_anonymous_analytics", true)) {
                Analytics.getInstance(this).logEvent("Settings_Enabled_Analytics", null);
            } else {
                Analytics.getInstance(this).logEvent("Settings_Disabled_Analytics", null);
            }
        } else if (key.equals("pref_enable_notifications")) {
            if (sharedPreferences.getBoolean("pref_enable_notifications", true)) {
                Analytics.getInstance(this).logEvent("Settings_Enabled_Notifications", null);
            } else {
                Analytics.getInstance(this).logEvent("Settings_Disabled_Notifications", null);
            }
        } else if (key.equals("pref_enable_notification_light")) {
            if (sharedPreferences.getBoolean("pref_enable_notification_light", true)) {
                Analytics.getInstance(this).logEvent("Settings_Enabled_LED", null);
            } else {
                Analytics.getInstance(this).logEvent("Settings_Disabled_LED", null);
            }
        }
        // Runs after every change, including keys not matched above, so any setting change
        // reschedules notifications.
        NotificationScheduler.getInstance(getApplicationContext()).scheduleNotifications();
    }

    public boolean hasVibrator() {
        // Vibrator.hasVibrator exists only from Honeycomb on, so older devices are assumed to have
        // a vibrator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            return (vibrator.hasVibrator());
        } else {
            return true;
        }
    }

}
