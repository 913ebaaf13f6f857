/*
 * Tests for the premium limit on lists and for the analytics switch, run under Robolectric through
 * the real activity. Each test resets the app with freshApp and stores lists directly through the
 * store. It then launches TaskableActivity with start and drives it by clicks, pager moves and
 * local broadcasts. Results are read from view visibility, the store, the static PurchaseManager
 * flags and the log lines the agent writes. Every action is followed by idle(), so work posted to
 * the main looper has run before anything is asserted.
 */
package ca.rentatia.taskableandroid.android;

import static ca.rentatia.taskableandroid.android.TaskableTestSupport.agentGot;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.agentLogged;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.click;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.dialogView;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.idle;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.lists;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.start;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.storedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.billing.BillingResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 3 (premium limit) and job 18 (analytics).
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumAnalyticsTest {

    /**
     * freshApp clears the process-wide singletons and the static PurchaseManager fields, so
     * purchase state and stored lists from an earlier test cannot leak into this one.
     */
    @Before
    public void setUp() throws Exception {
        TaskableTestSupport.freshApp();
    }

    @Test
    public void unpaidWithTwoListsTheLastPageOffersPremiumAndBuyingLeavesItUnpaid() {
        // The pager has one page per list plus a last page, so with these two lists index 2 is
        // that last page, where an unpaid user at the list limit is offered premium instead of the
        // new-list form.
        storedList("HOME", "Blue");
        storedList("WORK", "Red");
        TaskableActivity activity = start(new Intent()).get();
        // Passing false jumps to the page without smooth scrolling, and the idle after it lets the
        // page-change callbacks run.
        activity.pager.setCurrentItem(2, false);
        idle();

        View content = activity.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, content.findViewById(R.id.buyPremiumContainer).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.newTaskListContainer).getVisibility());

        // Pressing buy without any completed purchase must leave everything as it was: the flag
        // stays false, the premium offer stays shown and no list is added.
        click(content, R.id.buyPremiumButton);

        assertFalse(PurchaseManager.purchased);
        assertEquals(View.VISIBLE, content.findViewById(R.id.buyPremiumContainer).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.newTaskListContainer).getVisibility());
        assertEquals(2, lists().size());

        // The billing service answers that billing is unavailable: the page says so, with no buy
        // button.
        new PurchaseSetupListener(activity.billing).onSetupFinished(new BillingResult(3));
        // Lets any work the listener posts to the main looper run before the page text is read.
        idle();
        assertEquals(activity.getString(R.string.premium_unavailable),
                ((TextView) content.findViewById(R.id.buyPremiumText)).getText().toString());
        assertEquals(View.GONE, content.findViewById(R.id.buyPremiumButton).getVisibility());
    }

    @Test
    public void anOpenNewListDialogClosesOnThePurchaseBroadcastOnceTwoListsExist() {
        // With one stored list, index 1 is the last page, which holds the new-list button.
        storedList("HOME", "Blue");
        TaskableActivity activity = start(new Intent()).get();
        activity.pager.setCurrentItem(1, false);
        idle();
        click(activity.findViewById(android.R.id.content), R.id.newTaskListButton);

        // The first purchase broadcast arrives while only one list exists, and the open dialog
        // must survive it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(PurchaseManager.broadcastAction));
        idle();
        assertNotNull(dialogView(activity));

        // The second list is written straight to the store, so only the next broadcast can make
        // the activity notice it and close the dialog.
        storedList("WORK", "Red");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(PurchaseManager.broadcastAction));
        idle();
        assertNull(dialogView(activity));
    }

    @Test
    public void eventsReachTheAgentOnlyWhileTheSettingIsOn() {
        storedList("HOME", "Blue");
        ActivityController<TaskableActivity> main = start(new Intent());
        // In a fresh app this press reaches the agent, which shows that collection starts out
        // switched on.
        click(main.get().findViewById(R.id.mainMenu), R.id.newTaskButton);
        assertTrue(agentGot("Add_Task_Pressed"));

        // The user switches analytics off on the settings screen, over the paused list screen.
        main.pause();
        // setup() takes the settings activity through create, start and resume, so its preference
        // screen is built before the checkbox is changed.
        ActivityController<TaskablePreferenceActivity> settings =
                Robolectric.buildActivity(TaskablePreferenceActivity.class).setup();
        ((CheckBoxPreference) settings.get().getPreferenceScreen()
                .findPreference("pref_enable_anonymous_analytics")).setChecked(false);
        idle();
        // Unchecking the preference ends the agent's session, and the log records it.
        assertTrue(agentLogged("Session ended"));
        settings.pause();
        main.resume();
        idle();
        // Earlier log lines are dropped here, so the following checks see only what is logged
        // after analytics was switched off.
        ShadowLog.clear();

        click(main.get().findViewById(R.id.mainMenu), R.id.clearDoneButton);
        // With collection off, the press must not reach the agent.
        assertFalse(agentGot("Cleared_Completed_Tasks_Pressed"));

        // This broadcast, with "enabled" set to true, switches collection back on without going
        // through the settings screen; the "Session started" line confirms it.
        LocalBroadcastManager.getInstance(main.get()).sendBroadcast(new Intent(
                "ca.rentatia.taskableandroid.android.TaskableActivity#shouldCollectAnalytics")
                .putExtra("enabled", true));
        idle();
        assertTrue(agentLogged("Session started"));
        click(main.get().findViewById(R.id.mainMenu), R.id.settingsButton);
        // Once collection is back on, events reach the agent again.
        assertTrue(agentGot("Task_List_Settings_Pressed"));
    }

}
