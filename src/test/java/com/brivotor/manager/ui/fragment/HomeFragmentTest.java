package com.brivotor.manager.ui.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.util.BroadCastUtil;
import com.brivotor.manager.util.SharePreferceTool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import crmstub.CrmServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {

    private static final List<String> HOME = Arrays.asList("Recent",
            "Anna Bell", "Jack Klein", "Vera White", "Emma Fischer", "Samuel Stone",
            "Cascade Software", "Granite Health Partners", "Summit Financial", "Northwind Analytics", "Evergreen Foods",
            "Northwind Reporting Add-on", "Cascade Partner Bundle", "Granite Patient Portal", "Summit Risk Dashboard", "Evergreen Loyalty App",
            "Summit Risk Dashboard", "Northwind Reporting Add-on", "Bayside Line Sensors", "Cascade Partner Bundle", "Evergreen Loyalty App", "Granite Patient Portal",
            "Map", "Settings");

    private static MainActivity openMain() {
        return open(new Intent(RuntimeEnvironment.application, MainActivity.class));
    }

    private static View home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return f.getView();
        }
        throw new AssertionError("no home tab");
    }

    private static RecyclerView list(MainActivity main) {
        RecyclerView rv = home(main).findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    /** The list as shown: the header's title, each row's name or title, then the map and settings footers. */
    private static List<String> shown(MainActivity main) {
        RecyclerView rv = list(main);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            String text = row.findViewById(R.id.map) != null ? "Map" : null;
            for (int id : new int[]{R.id.tv_recent, R.id.tv_name, R.id.tv_title, R.id.tv_setting}) {
                if (text == null && row.findViewById(id) != null) text = ((TextView) row.findViewById(id)).getText().toString();
            }
            out.add(text);
        }
        return out;
    }

    private static void waitShown(MainActivity main, int rows) {
        waitFor(() -> shown(main).size() == rows && !((SwipeRefreshLayout) home(main).findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    private static void touch(View v, int action, float x, float y, long down, long at) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static Intent tap(MainActivity main, int position) {
        RecyclerView rv = list(main);
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        shadowOf(main).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        touch(rv, MotionEvent.ACTION_DOWN, x, y, t, t);
        touch(rv, MotionEvent.ACTION_UP, x, y, t, t + 50);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void pull(MainActivity main) {
        View srl = home(main).findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        touch(srl, MotionEvent.ACTION_DOWN, 100, 10, t, t);
        for (int y = 40; y <= 400; y += 30) {
            touch(srl, MotionEvent.ACTION_MOVE, 100, y, t, t + y);
        }
        touch(srl, MotionEvent.ACTION_UP, 100, 400, t, t + 450);
        // The refresh starts when the spinner's view animation ends, which Robolectric never tells
        // the spinner; tell it as a drawn frame would.
        settle(300);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(srl, "mCircleView"), "onAnimationEnd");
    }

    /** The screen a tap on the row opened, with the id of the record it was handed. */
    private static String opened(MainActivity main, int position) {
        Intent intent = tap(main, position);
        if (intent == null) return "nothing";
        Object data = intent.getSerializableExtra("DATA");
        String id = data instanceof ContactsBean ? ((ContactsBean) data).getContactId()
                : data instanceof CompaniesBean ? ((CompaniesBean) data).getCompanyId()
                : ((OpportunitiesBean) data).getOpportunityId();
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + id;
    }


    private static List<String> withoutUpcoming() {
        List<String> rows = new ArrayList<>(HOME.subList(0, 16));
        rows.addAll(Arrays.asList("Map", "Settings"));
        return rows;
    }

    @Test
    public void showsCachedPageWhenOfflineAndPullToRefreshReloads() throws Exception {
        signIn();
        waitShown(openMain(), HOME.size());
        int port = server.getPort();
        server.stop();

        MainActivity main = openMain();
        waitShown(main, HOME.size());
        assertEquals(HOME, shown(main));

        server = CrmServer.start(port);
        signIn();
        SharePreferceTool.getInstance().setCache("Show_Upcoming", false);
        pull(main);
        waitShown(main, 18);
        assertEquals(withoutUpcoming(), shown(main));
    }

    @Test
    public void tapUnderRecentHeaderOpensThatRecord() {
        signIn();
        MainActivity main = openMain();
        waitShown(main, HOME.size());
        assertEquals(HOME, shown(main));
        assertEquals("ContactDetailNewActivity ct-1", opened(main, 1));
        assertEquals("CompanyDetailNewActivity co-6", opened(main, 6));
        assertEquals("OpportunityDetailActivity op-1", opened(main, 11));
        assertEquals("OpportunityDetailActivity op-5", opened(main, 16));
    }

    @Test
    public void tapWithoutRecentHeaderOpensTheRowTapped() {
        SharePreferceTool.getInstance().setCache("Show_Recent", false);
        signIn();
        MainActivity main = openMain();
        waitShown(main, 8);
        assertEquals(HOME.subList(16, 24), shown(main));
        assertEquals("OpportunityDetailActivity op-5", opened(main, 0));
        assertEquals("OpportunityDetailActivity op-1", opened(main, 1));
    }

    @Test
    public void reloadsOnUpdateAndSaveBroadcasts() {
        signIn();
        MainActivity main = openMain();
        waitShown(main, HOME.size());
        boolean upcoming = true;
        for (String action : new String[]{"action_update_home_model", "action_save_contact_success", "action_save_opportunity_success"}) {
            upcoming = !upcoming;
            SharePreferceTool.getInstance().setCache("Show_Upcoming", upcoming);
            BroadCastUtil.sendActionBroadCast(main, action);
            waitShown(main, upcoming ? HOME.size() : 18);
            assertEquals(upcoming ? HOME : withoutUpcoming(), shown(main));
        }
    }
}
