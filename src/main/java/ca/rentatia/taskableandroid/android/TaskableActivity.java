/*
 * The main screen, a TaskListPager that shows task lists as pages from TaskListPagerAdapter, with
 * a three-button menu that fades out on the last page. Fragments and dialogs steer it through
 * local broadcasts: lock or unlock the pager, show a list, open a list's new-task input, start a
 * purchase, and switch analytics. The database and billing live from onCreate to onDestroy. Launch
 * intents are handled in onCreate, while later intents wait in pendingIntent until onResume. The
 * adapter rebuilds pages, and after each change to its contents the adapter is set on the pager
 * again.
 */
package ca.rentatia.taskableandroid.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.analytics.Analytics;
import ca.rentatia.taskableandroid.api.ApiException;
import ca.rentatia.taskableandroid.api.DeletionLog;
import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskListStore;
import ca.rentatia.taskableandroid.database.DatabaseHelper;

/**
 * All broadcasts handled here arrive through the receivers below and are acted on only between
 * onResume and onPause, but for the analytics switch, which the settings screen sends while this
 * activity is paused: it is heard from onCreate to onDestroy.
 */
public class TaskableActivity extends FragmentActivity 
			implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {

	TaskListPager pager;
	private TaskListPagerAdapter adapter;
	private Button settingsButton;
	private Button clearDoneButton;
	private Button newTaskButton;
	private View menuView;
	/**
	 * Set when the fade-out starts on the last page; while true, onClick ignores all three menu
	 * buttons.
	 */
	private boolean menuHidden;
	/**
	 * Lets a scroll started by showTaskList keep a list's new-task input open; see
	 * onPageScrollStateChanged.
	 */
	private boolean keepNewTaskInput;
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;
	
	/**
	 * Each receiver gets this activity so that it can call the public methods here.
	 */
	private BroadcastReceiver lockPagerReceiver = new ActivityLockReceiver(this);
	private BroadcastReceiver unlockPagerReceiver = new ActivityUnlockReceiver(this);
	private BroadcastReceiver showTaskListReceiver = new ShowTaskListReceiver(this);
	private BroadcastReceiver showNewTaskInputReceiver = new TaskIntentReceiver(this);
	private BroadcastReceiver premiumPurchaseReceiver = new PremiumPurchaseReceiver(this);
	private BroadcastReceiver analyticsToggleReceiver = new ToggleReceiver(this);
	
	Analytics analytics;
	PurchaseManager billing;
	
	public void addTaskList(TaskList taskList) {
		adapter.updateTaskList(taskList);
		// Setting the adapter again makes the pager rebuild its pages before showTaskList looks up
		// the new index.
		pager.setAdapter(adapter);
		showTaskList(taskList, true);
	}
	
	public void createTaskList(String title, String colorSchemeName) {
		TaskList newList = adapter.createTaskList(title, colorSchemeName);
		pager.setAdapter(adapter);
		// The jump to the last page is instant, while the smooth scroll to the new list in
		// showTaskList starts at eight times the normal duration; the factor goes back to 1.0 for
		// later scrolls.
		pager.setScrollDurationFactor(8.0);
		pager.setCurrentItem(adapter.getCount()-1, false);  
		showTaskList(newList, true);
		pager.setScrollDurationFactor(1.0);
	}
	
	public void removeTaskList(TaskList taskList) {
		// The index is taken before deletion, so it is the removed list's old position. Example:
		// removing index 3 moves to 2; removing index 1 or 0 moves to 0.
		int index = adapter.indexOfTaskList(taskList);
		this.adapter.deleteTaskList(taskList);
		pager.setAdapter(adapter);
		if (index-1 > 0) {
			pager.setCurrentItem(index-1, true);
		} else {
			pager.setCurrentItem(0, true);
		}
		// Same rule as in onCreate: the menu is hidden when adapter.getCount() is 1.
		if (adapter.getCount() == 1) {
			menuView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * keepInput is stored after the move. The page-state callback onPageScrollStateChanged(int)
	 * reads it, and onPageSelected(int) clears it again.
	 */
	public void showTaskList(TaskList taskList, boolean keepInput) {
		int index = adapter.indexOfTaskList(taskList);
		this.pager.setCurrentItem(index, true);
		keepNewTaskInput = keepInput;
	}
	
	public void showTaskListFromIntent(Intent intent) {
		TaskList targetList = intent.getParcelableExtra("taskList");
		
		showTaskList(targetList, true);
		
		// The id and device id let the fragment holding that list open its input; the shared text
		// is forwarded only when the intent has it.
		Intent showNewInputIntent = new Intent("ca.rentatia.taskableandroid.android.TaskListFragment#showNewTaskInput");
		showNewInputIntent.putExtra("currentTaskListId", targetList.getId());
		showNewInputIntent.putExtra("currentTaskListDeviceId", targetList.getDeviceId());
		if (intent.hasExtra("sharedText")) {
			showNewInputIntent.putExtra("sharedText", intent.getStringExtra("sharedText"));
		}
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(showNewInputIntent);	
	}
	
	@SuppressLint("InlinedApi")
	public void applyFullscreen() {
		// dim/hide the system bars
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
	
	private Intent pendingIntent;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // open the database
        DatabaseHelper.getInstance(getApplicationContext()).open();
        
        // If this is the first Analytics.getInstance call, it may start the analytics session with
        // this activity as its context.
        analytics = Analytics.getInstance(this);
        billing = PurchaseManager.getInstance(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(analyticsToggleReceiver, 
        		new IntentFilter("ca.rentatia.taskableandroid.android.TaskableActivity#shouldCollectAnalytics"));
        
        // the deletion log is wiped clean at session start-up:
        DeletionLog.getInstance(this).clear();
        
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        // Both fades report to this activity; onAnimationEnd applies the final visibility.
        fadeOutAnimation.setAnimationListener(this);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeInAnimation.setAnimationListener(this);
        
        // hide the action bar on API 11+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	android.app.ActionBar ab = this.getActionBar();
        	// getActionBar can return null when the theme has no action bar.
        	if (ab != null) ab.hide();
        }
        // hide status bar
       applyFullscreen();
        
        adapter = new TaskListPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        setContentView(R.layout.main);
        pager = (TaskListPager) findViewById(R.id.taskListPager);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        pager.setOnTouchListener(this);
        menuView = findViewById(R.id.mainMenu);
        settingsButton = (Button) menuView.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(this);
        newTaskButton = (Button) menuView.findViewById(R.id.newTaskButton);
        newTaskButton.setOnClickListener(this);
        clearDoneButton = (Button) menuView.findViewById(R.id.clearDoneButton);
        clearDoneButton.setOnClickListener(this);
        
        Log.i("TEST", ""+adapter.getCount());
        // A single page is treated as having no lists, so the menu starts hidden.
        if (adapter.getCount() == 1) menuView.setVisibility(View.GONE); 
        
        // The launch intent is handled at once, while later intents go through onNewIntent and
        // onResume.
        handleIntent(getIntent());
    }
	
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		String type = intent.getType();

		// A text/plain share goes to handleSharedText, and other share types are ignored. An
		// intent with a "task" extra comes from a notification.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSharedText(intent);
			}
		} else if (intent.hasExtra("task")) {
			// received from notification
			Task receivedTask = intent.getParcelableExtra("task");
			try {
				TaskList parentList = TaskListStore.getInstance(getApplicationContext())
									.getTaskList(receivedTask.getTaskListId(), 
												receivedTask.getTaskListDeviceId());
				// keepInput is false, so the scroll hides any open new-task input.
				showTaskList(parentList, false);
			} catch (ApiException e) {
				// nothing to do
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// this intent will be handled in onResume()
		this.pendingIntent = intent;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics receiver is left registered here and is removed only in onDestroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(showTaskListReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(showNewTaskInputReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(lockPagerReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(unlockPagerReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(premiumPurchaseReceiver);
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		applyFullscreen();
		
		// reschedule notifications in the background
        new ScheduleNotificationsTask(this).execute();
        
        LocalBroadcastManager.getInstance(this).registerReceiver(showTaskListReceiver, 
        		new IntentFilter("ca.rentatia.taskableandroid.android.TaskableActivity#showTaskList"));
        LocalBroadcastManager.getInstance(this).registerReceiver(showNewTaskInputReceiver, 
        		new IntentFilter("ca.rentatia.taskableandroid.android.TaskableActivity#showNewTaskInputForList"));
        LocalBroadcastManager.getInstance(this).registerReceiver(lockPagerReceiver, 
        		new IntentFilter("ca.rentatia.taskableandroid.android.TaskableActivity#lockPager"));
        LocalBroadcastManager.getInstance(this).registerReceiver(unlockPagerReceiver, 
        		new IntentFilter("ca.rentatia.taskableandroid.android.TaskableActivity#unlockPager"));
        LocalBroadcastManager.getInstance(this).registerReceiver(premiumPurchaseReceiver, 
        		new IntentFilter("ca.rentatia.taskableandroid.android.TaskableActivity#startPremiumPurchase"));
        
        // The billing client is set up again on every resume and disposed only in onDestroy.
        billing.initBillingClient();
        
        // The pending intent is cleared after handling, so the next resume does not handle it
        // again.
        if (pendingIntent != null) {
			handleIntent(pendingIntent);
			pendingIntent = null;
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        DatabaseHelper.getInstance(getApplicationContext()).close();
        this.billing.dispose();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(analyticsToggleReceiver);
        // end the analytics session
        analytics.endSession();
    }
	
	/**
	 * showTaskList sets keepNewTaskInput and onPageSelected(int) clears it, so only a scroll
	 * started by showTaskList leaves the input open.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// if pager HAS NOT been scrolled to show a list's input, make sure the new task input field is hidden:
		if (!keepNewTaskInput) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ca.rentatia.taskableandroid.android.TaskListFragment#hideNewTaskInput"));
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: with 4 pages, selecting position 3 fades the menu out; then selecting 2 fades
		// it back in. menuHidden changes at the start of the fade, not at its end.
		if (position == adapter.getCount()-1) {
			// hide the menu
			menuView.startAnimation(fadeOutAnimation);
			menuHidden = true;
		} else if (menuHidden) {
			// we scrolled back, unhide the menu
			menuView.startAnimation(fadeInAnimation);
			menuHidden = false;
		}
		
		// Cleared on every selection, so only the scroll begun by showTaskList keeps the input.
		keepNewTaskInput = false;
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		// Both fades share this listener, so the animation object itself tells them apart.
		if (anim == fadeOutAnimation) {
			menuView.setVisibility(View.GONE);
		} else if (anim == fadeInAnimation) {
			menuView.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation anim) {}

	@Override
	public void onAnimationStart(Animation anim) {}
	
	@Override
	// catch touch events on the viewpager to reapply full-screen
	public boolean onTouch(View v, MotionEvent e) {
		applyFullscreen();
		// Returning false lets the pager still process the touch for swiping.
		return false;
	}
	

	@Override
	public void onClick(View v) {
		
		if (v == settingsButton) {
			// Because menuHidden is set when the fade-out starts, taps during the fade are also
			// ignored.
			if (menuHidden) {
				// don't do anything
			} else {
				Log.i(getClass().getSimpleName(), "Showing task list settings");
				Analytics.getInstance(this).logEvent("Task_List_Settings_Pressed", null);
				FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
				// Any dialog tagged "dialog" is removed in the same transaction, so only one shows
				// at a time. The back stack entry lets Back dismiss it.
				Fragment prev = this.getSupportFragmentManager().findFragmentByTag("dialog");
		        if (prev != null) {
		            ft.remove(prev);
		        }
		        ft.addToBackStack(null);
		        
		        // create and show the dialog
		        TaskListSettingsDialog listActions = TaskListSettingsDialog.newInstance(adapter.getTaskList(pager.getCurrentItem()));
		        listActions.show(ft, "dialog");
			}
		} else if (v == clearDoneButton) {
			if (menuHidden) {
				// don't do anything
			} else {
				Log.i(getClass().getSimpleName(), "Confirming removal of completed tasks");
				Analytics.getInstance(this).logEvent("Cleared_Completed_Tasks_Pressed", null);
				FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
				Fragment prev = this.getSupportFragmentManager().findFragmentByTag("dialog");
		        if (prev != null) {
		            ft.remove(prev);
		        }
		        ft.addToBackStack(null);
		        
		        // create and show the dialog
		        ClearCompletedTasksDialog clearConfirmation = ClearCompletedTasksDialog.newInstance(adapter.getTaskList(pager.getCurrentItem()));
		        clearConfirmation.show(ft, "dialog");
			}
		} else if (v == newTaskButton) {
			if (menuHidden) {
				// don't do anything
			} else {
				Analytics.getInstance(this).logEvent("Add_Task_Pressed", null);
				// This is the same broadcast as in showTaskListFromIntent, but it has no shared
				// text and targets the current page's list.
				Intent showNewInputIntent = new Intent("ca.rentatia.taskableandroid.android.TaskListFragment#showNewTaskInput");
				TaskList targetList = adapter.getTaskList(pager.getCurrentItem());
				
				showNewInputIntent.putExtra("currentTaskListId", targetList.getId());
				showNewInputIntent.putExtra("currentTaskListDeviceId", targetList.getDeviceId());
				LocalBroadcastManager.getInstance(this).sendBroadcast(showNewInputIntent);
			}
		}
		
	}	
	
	// called if the user shares text from any android text-sharing interface
	private void handleSharedText(Intent intent) {
		Log.i(getClass().getSimpleName(), "Text shared with app!");
		// adapter.getCount() of 1 is treated as having no lists, the same rule that hides the menu.
		if (adapter.getCount() == 1) {
			Log.i(getClass().getSimpleName(), "No lists to place shared text in. Switching to 'create new list' screen.");
			pager.setCurrentItem(0, true);
		} else {
			Log.i(getClass().getSimpleName(), "Asking user to choose a destination list for shared text.");
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            Fragment prev = this.getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Only the text from EXTRA_TEXT is handed to the dialog.
            ReceiveShareDialogFragment receiveDialog = ReceiveShareDialogFragment.newInstance(null, intent.getStringExtra(Intent.EXTRA_TEXT));
            receiveDialog.show(ft, "dialog");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped for every request code. An OK result is
		// forwarded to billing only when the code is PurchaseManager.requestCode.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PurchaseManager.requestCode) {
				this.billing.handleActivityResult(requestCode, resultCode, data);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
