/*
 * Tests the companies tab of the main screen. openTab signs in, opens main and shows the tab,
 * keeping main and the tab view in fields that addForm and the other steps read, so it must run
 * first. The list test seeds a cached file and 17 extra companies. It checks the cached row before
 * the server page, paging by drag, pull to refresh, the recent filter and opening a row. The form
 * tests check that contacts are required and that a picked contact fills the parent company.
 */
package com.brivotor.manager.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompaniesFragmentTest extends AppTestBase {
    private MainActivity main;
    private View tab;

    /** Signs in, opens the main screen and taps its companies tab; answers the tab's list. */
    private RecyclerView openTab() {
        signIn();
        main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.layout_3).performClick();
        tab = tab(main, CompaniesFragment.class);
        return (RecyclerView) tab.findViewById(R.id.recyclerView);
    }

    /**
     * Down time and event time are both at, with meta state 0; the event is recycled after
     * dispatch because obtain takes it from a shared pool.
     */
    private static void touch(View v, int action, float x, float y, long at) {
        MotionEvent e = MotionEvent.obtain(at, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drag from y0 to y1, held still before it lifts. */
    private static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 540, y0, t);
        // Ten moves 20 ms apart cover the distance in equal steps, e.g. from 1800 to 100 each step
        // is 170 px; the last move is at 200 ms and the lift at 600 ms, so the finger rests 400 ms
        // first.
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, 540, y0 + (y1 - y0) * i / 10, t + 20 * i);
        }
        touch(v, MotionEvent.ACTION_UP, 540, y1, t + 600);
    }

    private Activity addForm() {
        tab.findViewById(R.id.tv_add).performClick();
        Activity form = next(main);
        // Waiting for all 4 pages ensures the name field on page 0 exists before it is filled;
        // later steps also read page 2.
        waitFor(() -> ((ViewPager) form.findViewById(R.id.viewpager)).getAdapter().getCount() == 4);
        ((EditText) field(form, 0, "Company Name").findViewById(R.id.et_content)).setText("Oakridge Labs");
        return form;
    }

    /** Opens the form's contacts picker, searches the key, marks the contact and saves. */
    private static void pickContact(Activity form, String key, String name) {
        field(form, 2, "Contacts").findViewById(R.id.tv_content).performClick();
        pick(form, key, name);
    }

    private static void saveCompany(String name) {
        // The name is placed into the JSON as is, so it must contain no quotes or backslashes.
        post(UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies, "{\"companyName\":\"" + name + "\"}");
    }

    @Test
    public void listShowsCacheThenPagesRefreshesFiltersAndOpensCompany() throws Exception {
        FileUtil.saveFile(RuntimeEnvironment.getApplication(), "CompanyData.p", "[{\"companyId\":\"co-x\",\"companyName\":\"Cached Co\"}]");
        signIn();
        // Zeta 10 to Zeta 26 add 17 companies, enough for a second page: the first load gives 22
        // items, paging gives 27 and Zeta 26 ends the list.
        for (int i = 10; i < 27; i++) {
            saveCompany("Zeta " + i);
        }
        RecyclerView list = openTab();
        // Before any reply, only the cached file's company shows; the wait then sees server rows,
        // and the file is rewritten with them.
        assertEquals(Arrays.asList("Cached Co"), names(list, 1920));
        waitFor(() -> names(list, 1920).contains("Bayside Manufacturing"));
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(((String) FileUtil.readFile(main, "CompanyData.p")).contains("Bayside Manufacturing"));

        drag(list, 1800, 100);
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        drag(list, 1800, 100);
        assertEquals("Zeta 26", names(list, 1920).get(names(list, 1920).size() - 1));

        saveCompany("Aardvark Inc");
        // Two downward drags take the list back to its top before the pull, after which Aardvark
        // Inc, saved in the meantime, must come first.
        drag(list, 100, 1800);
        drag(list, 100, 1800);
        pull(layOut(tab.findViewById(R.id.swipe_refresh), 1920));
        waitFor(() -> names(list, 1920).get(0).equals("Aardvark Inc"));

        tab.findViewById(R.id.tv_recent).performClick();
        // choose(1) picks the second entry of the recent menu, and the list narrows to three
        // companies.
        choose(1);
        waitFor(() -> names(list, 1920).equals(Arrays.asList("Cascade Software", "Granite Health Partners", "Northwind Analytics")));

        tapRow(list, "Granite Health Partners");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanyDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row's record goes in the DATA extra; Granite Health Partners has id co-3.
        assertEquals("co-3", ((CompaniesBean) detail.getSerializableExtra("DATA")).getCompanyId());
    }

    @Test
    public void footerReachedAgainBeforeNextPageCameAddsItOnce() {
        signIn();
        for (int i = 10; i < 27; i++) {
            saveCompany("Zeta " + i);
        }
        RecyclerView list = openTab();
        waitFor(() -> names(list, 20000).size() == 20);
        assertEquals(25, rowsAfterFooterReachedTwice(list));
    }

    @Test
    public void plusAddsCompanyWithContactsAndListShowsIt() {
        RecyclerView list = openTab();
        waitFor(() -> names(list, 1920).size() == 8);
        Activity form = addForm();
        // A fresh form leaves Phone and Parent Company on page 0 and Contacts on page 2 blank.
        assertEquals("", value(form, 0, "Phone"));
        assertEquals("", value(form, 0, "Parent Company"));
        assertEquals("", value(form, 2, "Contacts"));
        pickContact(form, "Walter", "Walter Young");
        assertEquals("Walter Young", value(form, 2, "Contacts"));
        form.findViewById(R.id.tv_edit).performClick();
        waitFor(form::isFinishing);
        waitFor(() -> names(list, 1920).contains("Oakridge Labs"));
    }

    @Test
    public void saveWithoutContactsIsRefused() {
        openTab();
        Activity form = addForm();
        form.findViewById(R.id.tv_edit).performClick();
        settle(300);
        assertEquals("Please select a contact name(s)", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void pickedContactFillsCompanyFromTheirMainCompany() {
        openTab();
        Activity form = addForm();
        pickContact(form, "Anna", "Anna Bell");
        waitFor(() -> value(form, 0, "Parent Company").equals("Northwind Analytics"));
        assertEquals("Anna Bell", value(form, 2, "Contacts"));
    }
}
