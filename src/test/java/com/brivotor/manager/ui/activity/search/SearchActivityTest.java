/*
 * Tests the search screen that the main screen's bottom-bar tabs open. searchFrom shows a tab,
 * taps its search bar and stores the start-for-result request in the shared request field, then
 * opens it. The bottom-bar test later hands the screen's result back against that same request.
 * find types a key and waits for a page of rows plus one extra item. The tests cover paging, a
 * second scroll while a page is pending, a late page for an older key, and rows opening the
 * matching detail screen.
 */
package com.brivotor.manager.ui.activity.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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
import com.brivotor.manager.ui.fragment.CompaniesFragment;
import com.brivotor.manager.ui.fragment.ContactsFragment;
import com.brivotor.manager.ui.fragment.OpportunitiesFragment;
import com.brivotor.manager.ui.fragment.SearchFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

import static com.brivotor.manager.ui.fragment.SearchFragmentTest.footerSpins;
import static com.brivotor.manager.ui.fragment.SearchFragmentTest.scroll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {

    /**
     * The i-th layout and the i-th text belong to the same tab, and searchFrom indexes both arrays
     * by one tab number, so their orders must match.
     */
    private static final int[] LAYOUTS = {R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5};
    private static final int[] TEXTS = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5};

    private MainActivity main;
    /**
     * Set by each searchFrom call, so it holds the last search opened; the bottom-bar test
     * delivers the finished screen's result against it.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void openMain() {
        signIn();
        main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Shows the tab and taps its search bar; the search screen it asked for, opened. */
    private SearchActivity searchFrom(int tab, Class<? extends Fragment> type) {
        main.findViewById(LAYOUTS[tab]).performClick();
        settle(200);
        tab(main, type).findViewById(R.id.tv_search).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        // The tab index travels as the int extra DATA; the -1 default only appears when the extra
        // is missing, and that fails the check.
        assertEquals(tab, request.intent.getIntExtra("DATA", -1));
        SearchActivity screen = open(request.intent);
        int press = main.getResources().getColor(R.color.color_tab_press);
        // Only the tab's own text may take the pressed colour: for tab 1, tv_2 must be pressed and
        // tv_1, tv_3, tv_4 and tv_5 must not.
        for (int i = 0; i < 5; i++) {
            assertEquals(i == tab, ((TextView) screen.findViewById(TEXTS[i])).getCurrentTextColor() == press);
        }
        return screen;
    }

    private static RecyclerView find(SearchActivity screen, String key, int rows) {
        SearchFragmentTest.search((EditText) screen.findViewById(R.id.et_search), key);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The adapter counts one item beyond the rows, so a 20-row page gives a count of 21.
        waitFor(() -> list.getAdapter().getItemCount() == rows + 1);
        return list;
    }

    @Test
    public void searchBarOfEachTabSearchesItsTypeWithPagingAndOpensRows() {
        SearchActivity contacts = searchFrom(1, ContactsFragment.class);
        RecyclerView found = find(contacts, "a", 20);
        assertEquals("Anna Bell", names(found, 20000).get(0));
        assertTrue(footerSpins(found));
        scroll(found);
        // 24 items is 23 rows plus the extra item; the asserts that follow expect the last row at
        // index 22 and a footer that no longer spins.
        waitFor(() -> found.getAdapter().getItemCount() == 24);
        assertEquals("Xena Zimmer", names(found, 20000).get(22));
        assertFalse(footerSpins(found));
        Intent contact = SearchFragmentTest.tap(contacts, found, 0);
        assertEquals(ContactDetailNewActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("Anna Bell", ((ContactsBean) contact.getSerializableExtra("DATA")).getContactName());

        SearchActivity companies = searchFrom(2, CompaniesFragment.class);
        RecyclerView list = find(companies, "north", 1);
        assertEquals(Collections.singletonList("Northwind Analytics"), names(list, 20000));
        Intent company = SearchFragmentTest.tap(companies, list, 0);
        assertEquals(CompanyDetailNewActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("Northwind Analytics", ((CompaniesBean) company.getSerializableExtra("DATA")).getCompanyName());

        SearchActivity opportunities = searchFrom(3, OpportunitiesFragment.class);
        list = find(opportunities, "north", 1);
        assertEquals(Collections.singletonList("Northwind Reporting Add-on"), names(list, 20000));
        Intent opportunity = SearchFragmentTest.tap(opportunities, list, 0);
        assertEquals(OpportunityDetailActivity.class.getName(), opportunity.getComponent().getClassName());
        assertEquals("Northwind Reporting Add-on",
                ((OpportunitiesBean) opportunity.getSerializableExtra("DATA")).getOpportunityName());
    }

    @Test
    public void secondScrollWhileTheNextPageLoadsAsksForItOnce() {
        RecyclerView found = find(searchFrom(1, ContactsFragment.class), "a", 20);
        // Both scrolls run while the server holds its reply, so the second lands while the first
        // page request is still pending.
        whileServerWaits(() -> {
            scroll(found);
            settle(300);
            scroll(found);
            settle(300);
        });
        waitFor(() -> found.getAdapter().getItemCount() >= 24);
        // waitFor already passes at 24, so this pause gives a doubled page time to arrive before
        // the exact count is checked.
        settle(500);
        assertEquals(24, found.getAdapter().getItemCount());
    }

    @Test
    public void pageOfAnEarlierKeyArrivingAfterABlankSearchLeavesTheList() {
        SearchActivity contacts = searchFrom(1, ContactsFragment.class);
        RecyclerView found = find(contacts, "a", 20);
        List<String> shown = names(found, 20000);
        // The scroll asks for page two under key "a", and a blank key is typed before that page
        // can arrive.
        whileServerWaits(() -> {
            scroll(found);
            settle(300);
            SearchFragmentTest.search((EditText) contacts.findViewById(R.id.et_search), " ");
        });
        settle(1000);
        // The names must equal the first page exactly, so neither the late page nor the blank
        // search changed the list.
        assertEquals(shown, names(found, 20000));
    }

    @Test
    public void bottomBarTabClosesSearchAndMainShowsThatTab() {
        SearchActivity screen = searchFrom(1, ContactsFragment.class);
        // layout_2 is the tab the search came from, and tapping it keeps the screen open.
        screen.findViewById(R.id.layout_2).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.layout_4).performClick();
        assertTrue(screen.isFinishing());
        // Robolectric does not pass results back by itself, so the finished screen's result code
        // and intent are delivered to main by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // layout_4 is tab index 3, so the pager must be on page 3 with tv_4 pressed.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.color_tab_press), ((TextView) main.findViewById(R.id.tv_4)).getCurrentTextColor());
    }
}
