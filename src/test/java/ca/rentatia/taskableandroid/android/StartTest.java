/*
 * Checks what the first screen shows, going through the real activity after a fresh app. With no
 * lists, the only page is the new-list page: a quote follows its heading and the main menu is
 * hidden. With one list, the menu fades out on the last page and fades back in on a list page. The
 * clock has to be advanced so that the fade can finish.
 */
package ca.rentatia.taskableandroid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import ca.rentatia.taskableandroid.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Resets the process-wide singletons, so the store starts with no lists.
        TaskableTestSupport.freshApp();
    }

    @Test
    public void withNoListsShowsTheNewListPageWithAQuoteAndHidesTheMenu() {
        TaskableActivity activity = TaskableTestSupport.start(new Intent()).get();

        View root = activity.findViewById(android.R.id.content);
        // visibleTexts returns the shown texts in layout order, so the entry right after "New
        // list" is the quote; the test only requires that it opens with a double quote.
        List<String> texts = TaskableTestSupport.visibleTexts(root);
        assertTrue(texts.contains("New list"));
        assertTrue(texts.get(texts.indexOf("New list") + 1).startsWith("\""));
        assertEquals(View.GONE, activity.findViewById(R.id.mainMenu).getVisibility());
    }

    @Test
    public void theMenuFadesOutOnTheLastPageAndBackInOnAListPage() {
        TaskableTestSupport.storedList("HOME", "Blue");
        TaskableActivity activity = TaskableTestSupport.start(new Intent()).get();
        View menu = activity.findViewById(R.id.mainMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // With one list, index 1 is the last page.
        activity.pager.setCurrentItem(1, false);
        // Plain idle() runs only the work due now. Advancing the main looper by one second lets
        // the fade run to its end before the visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, menu.getVisibility());

        activity.pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

}
