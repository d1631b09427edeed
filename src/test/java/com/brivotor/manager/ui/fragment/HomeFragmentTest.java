/*
 * Tests the home tab of the main screen. HOME is the full expected list, and shown reads one label
 * from each laid-out child in that order. The tests cover the cached list while offline, and a
 * reload with upcoming rows hidden after the server restarts. They check which record a row tap
 * opens with and without the Recent header, reloads on three broadcasts, and a destroyed main
 * screen under location changes.
 */
package com.brivotor.manager.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import crmstub.CrmServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {

    /**
     * Index 0 is the header, 1–5 contacts, 6–10 companies, 11–15 opportunities, 16–21 the upcoming
     * ones and 22–23 the footers; the other tests slice at 16 on this layout.
     */
    private static final List<String> HOME = Arrays.asList("Recent",
            "Anna Bell", "Jack Klein", "Vera White", "Emma Fischer", "Samuel Stone",
            "Cascade Software", "Granite Health Partners", "Summit Financial", "Northwind Analytics", "Evergreen Foods",
            "Northwind Reporting Add-on", "Cascade Partner Bundle", "Granite Patient Portal", "Summit Risk Dashboard", "Evergreen Loyalty App",
            "Summit Risk Dashboard", "Northwind Reporting Add-on", "Bayside Line Sensors", "Cascade Partner Bundle", "Evergreen Loyalty App", "Granite Patient Portal",
            "Map", "Settings");

    private static MainActivity openMain() {
        return open(new Intent(RuntimeEnvironment.application, MainActivity.class));
    }

    private static RecyclerView list(MainActivity main) {
        // An 8000-pixel height lets all 24 rows be laid out at once, so shown sees every child.
        return layOut(tab(main, HomeFragment.class).findViewById(R.id.recyclerView), 8000);
    }

    /** The list as shown: the header's title, each row's name or title, then the map and settings footers. */
    private static List<String> shown(MainActivity main) {
        RecyclerView rv = list(main);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // A child holding a map view is labelled Map; otherwise it takes the first text found
            // among recent, name, title and setting, in that order.
            String text = row.findViewById(R.id.map) != null ? "Map" : null;
            for (int id : new int[]{R.id.tv_recent, R.id.tv_name, R.id.tv_title, R.id.tv_setting}) {
                if (text == null && row.findViewById(id) != null) text = ((TextView) row.findViewById(id)).getText().toString();
            }
            out.add(text);
        }
        return out;
    }

    private static void waitShown(MainActivity main, int rows) {
        // The refresh must also be over, because the row count alone can match before a reload has
        // finished.
        waitFor(() -> shown(main).size() == rows && !((SwipeRefreshLayout) tab(main, HomeFragment.class).findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    private static Intent tap(MainActivity main, int position) {
        RecyclerView rv = list(main);
        // Clearing first makes a null result mean this tap started nothing, rather than reading an
        // older start.
        shadowOf(main).clearNextStartedActivities();
        tap(rv, rv.getLayoutManager().findViewByPosition(position));
        return shadowOf(main).getNextStartedActivity();
    }

    /** The screen a tap on the row opened, with the id of the record it was handed. */
    private static String opened(MainActivity main, int position) {
        Intent intent = tap(main, position);
        if (intent == null) return "nothing";
        Object data = intent.getSerializableExtra("DATA");
        String id = data instanceof ContactsBean ? ((ContactsBean) data).getContactId()
                : data instanceof CompaniesBean ? ((CompaniesBean) data).getCompanyId()
                : ((OpportunitiesBean) data).getOpportunityId();
        // The class name is cut to what follows its last dot, giving e.g.
        // "ContactDetailNewActivity ct-1".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + id;
    }

    private static List<String> withoutUpcoming() {
        // Rows 0–15 keep the header, contacts, companies and opportunities; the six upcoming rows
        // are dropped and the two footers added, 18 in all.
        List<String> rows = new ArrayList<>(HOME.subList(0, 16));
        rows.addAll(Arrays.asList("Map", "Settings"));
        return rows;
    }

    @Test
    public void showsCachedPageWhenOfflineAndPullToRefreshReloads() throws Exception {
        signIn();
        waitShown(openMain(), HOME.size());
        int port = server.getPort();
        // With the server stopped, the second main screen must still show all of HOME.
        server.stop();

        MainActivity main = openMain();
        waitShown(main, HOME.size());
        assertEquals(HOME, shown(main));

        // The server restarts on the same port and the user signs in again before the pull.
        server = CrmServer.start(port);
        signIn();
        SharePreferceTool.getInstance().setCache("Show_Upcoming", false);
        pull(tab(main, HomeFragment.class).findViewById(R.id.swipe_refresh));
        waitShown(main, 18);
        assertEquals(withoutUpcoming(), shown(main));
    }

    @Test
    public void tapUnderRecentHeaderOpensThatRecord() {
        signIn();
        MainActivity main = openMain();
        waitShown(main, HOME.size());
        assertEquals(HOME, shown(main));
        // Position 1 is the first contact, 6 the first company, 11 the first opportunity and 16
        // the first upcoming one, op-5.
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
        // Without the header the upcoming rows start at 0, so position 0 opens op-5 and position 1
        // opens op-1.
        assertEquals("OpportunityDetailActivity op-5", opened(main, 0));
        assertEquals("OpportunityDetailActivity op-1", opened(main, 1));
    }

    @Test
    public void reloadsOnUpdateAndSaveBroadcasts() {
        signIn();
        MainActivity main = openMain();
        waitShown(main, HOME.size());
        boolean upcoming = true;
        // Show_Upcoming flips before each broadcast, going false, true, false, so the list must go
        // 18, 24 and 18 rows; each action has to cause its own reload.
        for (String action : new String[]{"action_update_home_model", "action_save_contact_success", "action_save_opportunity_success"}) {
            upcoming = !upcoming;
            SharePreferceTool.getInstance().setCache("Show_Upcoming", upcoming);
            BroadCastUtil.sendActionBroadCast(main, action);
            waitShown(main, upcoming ? HOME.size() : 18);
            assertEquals(upcoming ? HOME : withoutUpcoming(), shown(main));
        }
    }

    @Test
    public void closedBeforeAFixHearsNoMoreOfLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle(300);
        screen.pause().stop().destroy();
        // The location settings are switched on and off: the screen is gone and must not hear of it.
        ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Both providers go on and then off, with time to settle each time; the test passes if
        // nothing fails once the screen is gone.
        for (boolean on : new boolean[]{true, false}) {
            location.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
            location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
            settle(200);
        }
    }
}
