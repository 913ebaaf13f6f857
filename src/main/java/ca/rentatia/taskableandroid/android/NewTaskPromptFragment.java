/*
 * Shows either a prompt to create a new task list, with a random quote, or a premium-purchase
 * panel, by switching between two containers in the inflated layout. The show methods and onResume
 * depend on the view fields that onCreateView fills. Each onResume picks a panel from the purchase
 * flag and the stored list count, then registers a PremiumStatusReceiver that picks again whenever
 * PurchaseManager broadcasts. onPause unregisters it, so updates arrive only while the fragment is
 * resumed. The two buttons either open a NewTaskListDialog or broadcast a request to start the
 * purchase.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.TaskListStore;

/**
 * Prompts the user to create a new task list, or to buy premium once two or more task lists exist.
 */
public class NewTaskPromptFragment extends Fragment implements View.OnClickListener {
    private View newTaskListContainer;
    private Button newTaskListButton;
    private TextView quoteAuthor;
    private TextView quoteText;
    private View buyPremiumContainer;
    private Button buyPremiumButton;
    private TextView buyPremiumText;
    /**
     * Created once per fragment instance, so onPause unregisters the same receiver object that
     * onResume registered.
     */
    private BroadcastReceiver premiumReceiver = new PremiumStatusReceiver(this);

    /**
     * Package-private so PremiumStatusReceiver can call the three show methods; this one hides the
     * buy button so no purchase can be started.
     */
    final void showPremiumUnavailable() {
        buyPremiumContainer.setVisibility(View.VISIBLE);
        newTaskListContainer.setVisibility(View.GONE);
        String message = getActivity().getResources().getString(R.string.premium_unavailable);
        buyPremiumText.setText(message);
        buyPremiumButton.setVisibility(View.GONE);
    }

    final void showBuyPremium() {
        buyPremiumContainer.setVisibility(View.VISIBLE);
        newTaskListContainer.setVisibility(View.GONE);
        // PurchaseManager.purchaseToken is passed as a format argument, so both string resources
        // may embed it.
        String message = getActivity().getResources().getString(R.string.buy_premium_text,PurchaseManager.purchaseToken);
        buyPremiumText.setText(message);
        String buttonText = getActivity().getResources().getString(R.string.buy_premium_button_text,PurchaseManager.purchaseToken);
        buyPremiumButton.setVisibility(View.VISIBLE);
        buyPremiumButton.setText(buttonText);
    }

    final void showNewTaskList() {
        buyPremiumContainer.setVisibility(View.GONE);
        newTaskListContainer.setVisibility(View.VISIBLE);
    }


    /** {@inheritDoc} */
    @Override public void onResume() {
        super.onResume();
        // Each quote is stored as "text#####author".
        String quotes[] = getActivity().getApplicationContext().getResources().getStringArray(R.array.quotes);
        // Math.random() lies in [0, 1), so the index stays in range: with 5 quotes, 0.99 * 5 =
        // 4.95 truncates to 4. Every entry must contain the separator, since quote[1] is read
        // unconditionally.
        String quote[] = quotes[(int)(Math.random()*quotes.length)].split("#####");
        quoteText.setText("\""+quote[0]+"\"");
        quoteAuthor.setText("- "+quote[1]);

        // Unlike PremiumStatusReceiver, this choice does not consult PurchaseManager.available.
        // Example: not purchased with 2 lists gives the buy panel, and 1 list gives the new-list
        // prompt.
        if (!PurchaseManager.purchased && TaskListStore.getInstance(getActivity().getApplicationContext()).getAllTaskLists().size() >= 2) {
            showBuyPremium();
        } else {
            showNewTaskList();
        }
        // Registered after the initial choice, so a later broadcast can override it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(premiumReceiver, new IntentFilter(PurchaseManager.broadcastAction));
    }

    /** {@inheritDoc} */
    @Override public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(premiumReceiver);
    }

    /** {@inheritDoc} */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.new_task_list_layout, container, false);
        newTaskListContainer = view.findViewById(R.id.newTaskListContainer);
        buyPremiumContainer = view.findViewById(R.id.buyPremiumContainer);
        Typeface bebasTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/bebas_neue/BebasNeue.otf");

        ((TextView)view.findViewById(R.id.newTaskListTitle)).setTypeface(bebasTypeface);
        ((TextView)view.findViewById(R.id.buyPremiumTitle)).setTypeface(bebasTypeface);
        newTaskListButton = (Button)view.findViewById(R.id.newTaskListButton);
        newTaskListButton.setOnClickListener(this);
        buyPremiumButton = (Button)view.findViewById(R.id.buyPremiumButton);
        buyPremiumButton.setOnClickListener(this);

        quoteText = (TextView)view.findViewById(R.id.quoteText);
        Typeface thinItalicTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto/Roboto-ThinItalic.ttf");
        quoteText.setTypeface(thinItalicTypeface);
        buyPremiumText = (TextView)view.findViewById(R.id.buyPremiumText);
        buyPremiumText.setTypeface(thinItalicTypeface);
        quoteAuthor = (TextView)view.findViewById(R.id.quoteAuthor);
        quoteAuthor.setTypeface(thinItalicTypeface);
        return view;
    }

    /** {@inheritDoc} */
    @Override public void onClick(View v) {
        if (v == newTaskListButton) {
            // Show the new task list dialog, replacing any dialog already shown
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // With the transaction on the back stack, popping it reverses both the removal and the
            // new dialog.
            ft.addToBackStack(null);
            NewTaskListDialog newFragment = new NewTaskListDialog();
            // show adds the dialog under the tag "dialog" and commits the transaction, so the next
            // click finds that dialog and replaces it.
            newFragment.show(ft, "dialog");
        } else if (v == buyPremiumButton ) {
            // Only receivers registered through LocalBroadcastManager for exactly this action
            // string get it; this fragment does not start the purchase itself.
            Intent buyPremiumIntent = new Intent("ca.rentatia.taskableandroid.android.TaskableActivity#startPremiumPurchase");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(buyPremiumIntent);
        }
    }
}
