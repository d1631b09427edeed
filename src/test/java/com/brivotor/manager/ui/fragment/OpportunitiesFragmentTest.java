package com.brivotor.manager.ui.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityTestBase;
import com.brivotor.manager.util.FileUtil;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpportunitiesFragmentTest extends OpportunityTestBase {

    private static List<String> names(OpportunitiesFragment tab) {
        List<String> names = new ArrayList<>();
        for (OpportunitiesBean bean : tab.mAdapter.getList()) {
            names.add(bean.getOpportunityName());
        }
        return names;
    }

    private static void addOpportunity(String name) {
        post(UrlConfig.getInstance().HTTP_OPPORTUNITY_SaveOpportunities, "{\"opportunityName\":\"" + name + "\",\"companies\":[{\"companyId\":\"co-1\"}]}");
    }

    /** Pulls the list down; Robolectric draws nothing, so the spinner's animation end is reported here. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 10 + 80 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 810, 0));
        assertTrue(layout.isRefreshing());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    @Test
    public void showsCachedThenLivePagesRefreshesFiltersAndOpensRow() throws Exception {
        signIn();
        FileUtil.saveFile(app(), "OpportunityData.p", "[{\"opportunityId\":\"op-1\",\"opportunityName\":\"Cached Deal\"}]");
        for (int i = 10; i < 23; i++) {
            addOpportunity("Zeta " + i);
        }
        MainActivity main = open(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.layout_4).performClick();
        OpportunitiesFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof OpportunitiesFragment ? (OpportunitiesFragment) fragment : tab;
        }
        final OpportunitiesFragment opportunities = tab;
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        row(list, 0);
        assertTrue(shown(list).contains("[Cached Deal]"));

        waitFor(() -> names(opportunities).size() == 20);
        assertEquals("Bayside Line Sensors", names(tab).get(0));
        row(list, 0);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> names(opportunities).size() == 21);
        assertEquals("Zeta 22", names(tab).get(20));

        addOpportunity("Aardvark Deal");
        list.scrollToPosition(0);
        settle(300);
        pullDown(tab.swipeRefreshLayout);
        waitFor(() -> names(opportunities).get(0).equals("Aardvark Deal"));
        assertEquals(20, names(tab).size());

        tab.getView().findViewById(R.id.tv_recent).performClick();
        pick(2);
        waitFor(() -> names(opportunities).toString().equals("[Harbor POS Upgrade]"));
        row(list, 0);
        assertTrue(shown(list).contains("[Harbor POS Upgrade][Harbor Retail Group]"));

        tapRow(list, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OpportunityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("op-4", ((OpportunitiesBean) detail.getSerializableExtra("DATA")).getOpportunityId());
    }
}
