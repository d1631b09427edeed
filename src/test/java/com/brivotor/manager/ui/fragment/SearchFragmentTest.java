/*
 * Drives the Search tab: it is opened from the bottom bar or from Home's search bar, keys are
 * submitted through the keyboard's search action, further pages load when the list is dragged, and
 * tapping a result row opens the detail screen of a contact, company or opportunity. openSearchTab
 * stores the activity and the list in fields that the tests and helpers read, so it runs first in
 * each test.
 */
package com.brivotor.manager.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchFragmentTest extends AppTestBase {

    private MainActivity main;
    private RecyclerView list;

    /** Signs in, opens the main screen and taps the Search tab, or Home's search bar; returns the Search tab's field. */
    private EditText openSearchTab(boolean fromHome) {
        signIn();
        main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The keyboard is checked closed before the tap, so later checks show that opening the tab
        // raised it.
        assertFalse(keyboardShown());
        (fromHome ? tab(main, HomeFragment.class).findViewById(R.id.tv_search) : main.findViewById(R.id.layout_5)).performClick();
        settle(200);
        View root = tab(main, SearchFragment.class);
        list = root.findViewById(R.id.recyclerView);
        return root.findViewById(R.id.et_search);
    }

    private boolean keyboardShown() {
        return shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    public static void search(EditText field, String key) {
        field.setText(key);
        // Submits the key through the editor action, the path the soft keyboard's search key
        // takes.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the row at the position (the list laid out tall enough to show every row); returns the screen it started. */
    public static Intent tap(Activity screen, RecyclerView list, int position) {
        // A 20000-pixel layout gives every position a view holder; without it,
        // findViewHolderForAdapterPosition returns null for rows off screen.
        tap(list, layOut(list, 20000).findViewHolderForAdapterPosition(position).itemView);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Drags the list up by a finger and lets go, as a user scrolling down. */
    public static void scroll(RecyclerView list) {
        touch(list, MotionEvent.ACTION_DOWN, 100, 300);
        // Ten moves, 20 px apart from y 280 to 100, with 30 ms between them, so the drag has a
        // finger's pace.
        for (int y = 280; y >= 100; y -= 20) {
            SystemClock.sleep(30);
            touch(list, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(list, MotionEvent.ACTION_UP, 100, 100);
    }

    public static boolean footerSpins(RecyclerView list) {
        // A visible progress bar in the footer means another page is expected.
        return list.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void searchTabListsContactsCompaniesOpportunitiesPagesAndOpensRows() {
        EditText field = openSearchTab(false);
        assertTrue(keyboardShown());
        assertTrue(field.hasFocus());

        search(field, "an");
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // Page 1: ten of the twelve contacts, then the four companies and five opportunities.
        List<String> page1 = names(list, 20000);
        // Contacts fill positions 0 to 9, companies 10 to 13 and opportunities 14 to 18, making
        // 19. The sampled positions are the first of each group.
        assertEquals(19, page1.size());
        assertEquals(Arrays.asList("Anna Bell", "Bayside Manufacturing", "Bayside Line Sensors"),
                Arrays.asList(page1.get(0), page1.get(10), page1.get(14)));
        assertTrue(footerSpins(list));

        scroll(list);
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        List<String> all = names(list, 20000);
        // Page two appends the last two contacts after the existing rows: 21 in all, with the
        // first 19 unchanged.
        assertEquals(21, all.size());
        assertEquals(page1, all.subList(0, 19));
        // Once every result is in, the footer no longer spins.
        assertFalse(footerSpins(list));

        Intent contact = tap(main, list, 0);
        assertEquals(ContactDetailNewActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("Anna Bell", ((ContactsBean) contact.getSerializableExtra("DATA")).getContactName());
        Intent company = tap(main, list, 10);
        assertEquals(CompanyDetailNewActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("Bayside Manufacturing", ((CompaniesBean) company.getSerializableExtra("DATA")).getCompanyName());
        Intent opportunity = tap(main, list, 14);
        assertEquals(OpportunityDetailActivity.class.getName(), opportunity.getComponent().getClassName());
        assertEquals("Bayside Line Sensors", ((OpportunitiesBean) opportunity.getSerializableExtra("DATA")).getOpportunityName());
    }

    @Test
    public void blankKeySendsNothing() {
        EditText field = openSearchTab(false);
        // Three spaces count as blank, so nothing is sent.
        search(field, "   ");
        settle(1000);
        // The server would answer a blank key with every record.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void homeSearchBarShowsSearchTabThatSearchesEveryType() {
        EditText field = openSearchTab(true);
        // The Search tab is pager page 4, and its bottom-bar label takes the pressed colour.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.color_tab_press), ((TextView) main.findViewById(R.id.tv_5)).getCurrentTextColor());
        assertTrue(keyboardShown());

        search(field, "bayside");
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        List<String> found = names(list, 20000);
        assertTrue(found.contains("Bayside Manufacturing") && found.contains("Bayside Line Sensors"));
        Intent contact = tap(main, list, 0);
        assertEquals(ContactDetailNewActivity.class.getName(), contact.getComponent().getClassName());
        // The first row is a contact, matched by its main company rather than by its own name.
        assertEquals("Bayside Manufacturing", ((ContactsBean) contact.getSerializableExtra("DATA")).getMainCompany());
    }

    @Test
    public void footerReachedAgainBeforeNextPageCameAddsItOnce() {
        EditText field = openSearchTab(false);
        search(field, "an");
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        layOut(list, 20000);
        // 21 is what one normal load of page two gives; reaching the footer twice before the page
        // arrives must not append it twice.
        assertEquals(21, rowsAfterFooterReachedTwice(list));
    }

    @Test
    public void keySearchedWhileEarlierSearchRunsShowsOnlyItsResults() {
        EditText field = openSearchTab(false);
        search(field, "bayside");
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        List<String> bayside = names(list, 20000);
        // Two searches are sent back to back. Only the later key's results may be shown, even
        // though the search for "an" started first.
        search(field, "an");
        search(field, "bayside");
        settle(1000);
        assertEquals(bayside, names(list, 20000));
    }
}
