/*
 * Drives the Opportunities tab of the main screen: records are posted to the opportunity-save URL,
 * the tab is opened, and the tests read both the adapter's list and the rendered rows. The first
 * test follows one run from cached rows through live pages, pull-to-refresh, a filter and a row
 * tap; the second checks that a page is appended only once.
 */
package com.brivotor.manager.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityTestBase;
import com.brivotor.manager.util.FileUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpportunitiesFragmentTest extends OpportunityTestBase {

    /**
     * Reads names straight from the adapter's list, so assertions see loaded data rather than what
     * is laid out.
     */
    private static List<String> names(OpportunitiesFragment tab) {
        List<String> names = new ArrayList<>();
        for (OpportunitiesBean bean : tab.mAdapter.getList()) {
            names.add(bean.getOpportunityName());
        }
        return names;
    }

    private static void addOpportunity(String name) {
        // The name is concatenated into the JSON unescaped, so it must hold no quote or backslash.
        post(UrlConfig.getInstance().HTTP_OPPORTUNITY_SaveOpportunities, "{\"opportunityName\":\"" + name + "\",\"companies\":[{\"companyId\":\"co-1\"}]}");
    }

    /** Adds 13 opportunities to the 8 seeded (21 in all), then starts the main screen and shows the Opportunities tab. */
    private static OpportunitiesFragment openTabOf21() {
        // i runs 10 to 22: thirteen records, Zeta 10 to Zeta 22. With the 8 seeded that makes 21,
        // one past the 20-row first page, so page two holds exactly one row.
        for (int i = 10; i < 23; i++) {
            addOpportunity("Zeta " + i);
        }
        MainActivity main = open(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.layout_4).performClick();
        return fragment(main, OpportunitiesFragment.class);
    }

    @Test
    public void showsCachedThenLivePagesRefreshesFiltersAndOpensRow() throws Exception {
        signIn();
        // The cache is written before the screen opens, so the tab has a row to show before any
        // response arrives.
        FileUtil.saveFile(app(), "OpportunityData.p", "[{\"opportunityId\":\"op-1\",\"opportunityName\":\"Cached Deal\"}]");
        OpportunitiesFragment tab = openTabOf21();
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        row(list, 0);
        assertTrue(shown(list).contains("[Cached Deal]"));

        waitFor(() -> names(tab).size() == 20);
        assertEquals("Bayside Line Sensors", names(tab).get(0));
        row(list, 0);
        // Reaching the last row loads page two, whose only row is Zeta 22 at index 20.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> names(tab).size() == 21);
        assertEquals("Zeta 22", names(tab).get(20));

        // This record sorts first; the refresh reloads only the first page, so the list drops back
        // to 20 rows led by it.
        addOpportunity("Aardvark Deal");
        list.scrollToPosition(0);
        settle(300);
        pull(tab.swipeRefreshLayout);
        waitFor(() -> names(tab).get(0).equals("Aardvark Deal"));
        assertEquals(20, names(tab).size());

        tab.getView().findViewById(R.id.tv_recent).performClick();
        choose(2);
        waitFor(() -> names(tab).toString().equals("[Harbor POS Upgrade]"));
        row(list, 0);
        assertTrue(shown(list).contains("[Harbor POS Upgrade][Harbor Retail Group]"));

        tapRow(list, 1);
        // The detail screen gets the tapped bean as the serializable extra DATA.
        Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(OpportunityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("op-4", ((OpportunitiesBean) detail.getSerializableExtra("DATA")).getOpportunityId());
    }

    @Test
    public void footerReachedAgainBeforeNextPageCameAddsItOnce() {
        signIn();
        OpportunitiesFragment tab = openTabOf21();
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        waitFor(() -> names(tab).size() == 20);
        // A 20000-pixel layout gives every row a view, footer included, so no scrolling is needed.
        layOut(list, 20000);
        rowsAfterFooterReachedTwice(list);
        // 20 plus page two's single row; 22 would mean the page was appended twice.
        assertEquals(21, names(tab).size());
    }
}
