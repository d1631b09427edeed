package com.brivotor.manager.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.ui.adapter.BaseViewPagerAdapter;
import com.brivotor.manager.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CompaniesFragment) {
                tab = f.getView();
            }
        }
        return (RecyclerView) tab.findViewById(R.id.recyclerView);
    }

    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The names on the rows now laid out. */
    private static List<String> names(RecyclerView list) {
        lay(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    private static void touch(View v, int action, float x, float y, long at) {
        MotionEvent e = MotionEvent.obtain(at, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drag from y0 to y1, held still before it lifts. */
    private static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 540, y0, t);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, 540, y0 + (y1 - y0) * i / 10, t + 20 * i);
        }
        touch(v, MotionEvent.ACTION_UP, 540, y1, t + 600);
    }

    private static void tapRow(RecyclerView list, String name) {
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tv = (TextView) row.findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                long t = SystemClock.uptimeMillis();
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                touch(list, MotionEvent.ACTION_DOWN, x, y, t);
                touch(list, MotionEvent.ACTION_UP, x, y, t + 50);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The row labelled so on a page of the company form. */
    private static View field(Activity form, int page, String label) {
        ViewPager pager = (ViewPager) form.findViewById(R.id.viewpager);
        ListView rows = (ListView) ((BaseViewPagerAdapter) pager.getAdapter()).getViewList().get(page).findViewById(R.id.list_view);
        lay(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static String value(Activity form, int page, String label) {
        return ((TextView) field(form, page, label).findViewById(R.id.tv_content)).getText().toString();
    }

    private Activity addForm() {
        tab.findViewById(R.id.tv_add).performClick();
        Activity form = next(main);
        waitFor(() -> ((ViewPager) form.findViewById(R.id.viewpager)).getAdapter().getCount() == 4);
        ((EditText) field(form, 0, "Company Name").findViewById(R.id.et_content)).setText("Oakridge Labs");
        return form;
    }

    /** Opens the form's contacts picker, searches the key, marks the contact and saves. */
    private static void pickContact(Activity form, String key, String name) {
        field(form, 2, "Contacts").findViewById(R.id.tv_content).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = open(started.intent);
        ((EditText) picker.findViewById(R.id.et_search)).setText(key);
        picker.findViewById(R.id.tv_search).performClick();
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.recyclerView);
        waitFor(() -> names(rows).contains(name));
        tapRow(rows, name);
        picker.findViewById(R.id.tv_edit).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void saveCompany(String name) {
        post(UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies, "{\"companyName\":\"" + name + "\"}");
    }

    @Test
    public void listShowsCacheThenPagesRefreshesFiltersAndOpensCompany() throws Exception {
        FileUtil.saveFile(RuntimeEnvironment.getApplication(), "CompanyData.p", "[{\"companyId\":\"co-x\",\"companyName\":\"Cached Co\"}]");
        signIn();
        for (int i = 10; i < 27; i++) {
            saveCompany("Zeta " + i);
        }
        RecyclerView list = openTab();
        assertEquals(Arrays.asList("Cached Co"), names(list));
        waitFor(() -> names(list).contains("Bayside Manufacturing"));
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(((String) FileUtil.readFile(main, "CompanyData.p")).contains("Bayside Manufacturing"));

        drag(list, 1800, 100);
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        drag(list, 1800, 100);
        assertEquals("Zeta 26", names(list).get(names(list).size() - 1));

        saveCompany("Aardvark Inc");
        drag(list, 100, 1800);
        drag(list, 100, 1800);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh);
        lay(swipe);
        drag(swipe, 100, 1500);
        assertTrue(swipe.isRefreshing());
        // Robolectric never draws the spinner, whose end of animation starts the refresh
        ReflectionHelpers.callInstanceMethod(swipe.getChildAt(1), "onAnimationEnd");
        waitFor(() -> names(list).get(0).equals("Aardvark Inc"));

        tab.findViewById(R.id.tv_recent).performClick();
        settle(100);
        ListView views = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        lay(views);
        views.performItemClick(views.getChildAt(1), 1, 1);
        waitFor(() -> names(list).equals(Arrays.asList("Cascade Software", "Granite Health Partners", "Northwind Analytics")));

        tapRow(list, "Granite Health Partners");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanyDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("co-3", ((CompaniesBean) detail.getSerializableExtra("DATA")).getCompanyId());
    }

    @Test
    public void plusAddsCompanyWithContactsAndListShowsIt() {
        RecyclerView list = openTab();
        waitFor(() -> names(list).size() == 8);
        Activity form = addForm();
        assertEquals("", value(form, 0, "Phone"));
        assertEquals("", value(form, 0, "Parent Company"));
        assertEquals("", value(form, 2, "Contacts"));
        pickContact(form, "Walter", "Walter Young");
        assertEquals("Walter Young", value(form, 2, "Contacts"));
        form.findViewById(R.id.tv_edit).performClick();
        waitFor(form::isFinishing);
        waitFor(() -> names(list).contains("Oakridge Labs"));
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
