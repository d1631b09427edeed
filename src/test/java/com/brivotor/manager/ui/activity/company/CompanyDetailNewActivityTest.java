package com.brivotor.manager.ui.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.adapter.BaseViewPagerAdapter;
import com.brivotor.manager.util.OkHttpClientManager;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyDetailNewActivityTest extends AppTestBase {

    /** Opens a company as its list row does; waits for the notes too, which load after the spinner stops. */
    private static CompanyDetailNewActivity openDetail(String id, String name) {
        CompaniesBean bean = new CompaniesBean();
        bean.setCompanyId(id);
        bean.setCompanyName(name);
        CompanyDetailNewActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), CompanyDetailNewActivity.class).putExtra("DATA", bean));
        OkHttpClient client = ReflectionHelpers.getField(OkHttpClientManager.getInstance(), "client");
        waitFor(() -> detail.opportunityDetailFieldsBean != null && client.getDispatcher().getRunningCallCount() == 0);
        return detail;
    }

    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The detail's list scrolled to the given row and laid out. */
    private static RecyclerView list(Activity a, int position) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerView);
        rv.scrollToPosition(position);
        lay(rv);
        return rv;
    }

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

    private static void tapRow(RecyclerView list, String name) {
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tv = (TextView) row.findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                long t = SystemClock.uptimeMillis();
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The row labelled so on a page of a detail header or of a form, that page shown (one the pager took off keeps its old rows). */
    private static View field(Activity a, int page, String label) {
        if (a instanceof CompanyDetailNewActivity) {
            list(a, 0);
        }
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        pager.setCurrentItem(page, false);
        ListView rows = (ListView) ((BaseViewPagerAdapter) pager.getAdapter()).getViewList().get(page).findViewById(R.id.list_view);
        lay(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static String value(Activity a, int page, String label) {
        return ((TextView) field(a, page, label).findViewById(R.id.tv_content)).getText().toString();
    }

    private static String notes(Activity detail) {
        RecyclerView rv = list(detail, 2);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAdapterPosition(rv.getChildAt(i)) == 2) {
                return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_desc)).getText().toString();
            }
        }
        return "";
    }

    /** Taps the More menu's entry. */
    private static void more(Activity detail, int entry) {
        detail.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private static Activity waitForForm(Activity from) {
        Activity form = next(from);
        waitFor(() -> ((ViewPager) form.findViewById(R.id.viewpager)).getAdapter().getCount() > 0);
        return form;
    }

    private static void search(Activity picker, String key) {
        ((EditText) picker.findViewById(R.id.et_search)).setText(key);
        picker.findViewById(R.id.tv_search).performClick();
    }

    /** Taps a picker field of the form, searches the key there, taps the named row and saves. */
    private static void pick(Activity form, View picker, String key, String name) {
        picker.performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        Activity screen = open(started.intent);
        search(screen, key);
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerView);
        waitFor(() -> names(rows).contains(name));
        tapRow(rows, name);
        screen.findViewById(R.id.tv_edit).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(form).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }


    /** Taps a choice field of the form and the option at index in its drop-down. */
    private static void choose(Activity form, int page, String label, int index) {
        field(form, page, label).findViewById(R.id.tv_content).performClick();
        settle(100);
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        lay(options);
        options.performItemClick(options.getChildAt(index), index, index);
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
    }

    @Test
    public void showsFieldPagesAndNotesAndReloadsOnBroadcasts() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-1", "Northwind Analytics");
        assertEquals("Northwind Analytics", value(detail, 0, "Company Name"));
        assertEquals("Anna Bell,Brian Cole,Peter Quinn", value(detail, 2, "Contacts"));
        assertEquals("High", value(detail, 2, "Priority"));
        assertEquals("03/14/2009", value(detail, 3, "Founded"));
        assertTrue(notes(detail).endsWith("Quarterly review; they want the reporting add-on."));
        String[] actions = {"action_save_company_success", "action_update_contact_success", "action_update_team_success"};
        for (int i = 0; i < actions.length; i++) {
            String phone = "415-555-020" + i;
            post(UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies, "{\"companyId\":\"co-1\",\"phone\":\"" + phone + "\"}");
            detail.sendBroadcast(new Intent(actions[i]));
            waitFor(() -> value(detail, 0, "Phone").equals(phone));
        }
    }

    @Test
    public void addedNoteShowsInNotes() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-2", "Bayside Manufacturing");
        assertEquals("", notes(detail));
        RecyclerView rv = list(detail, 1);
        rv.findViewById(R.id.tv_note).performClick();
        ((EditText) rv.findViewById(R.id.et_note)).setText("Asked for a quote on sensors.");
        rv.findViewById(R.id.tv_save).performClick();
        waitFor(() -> notes(detail).endsWith("Phone · Alex Morgan\nAsked for a quote on sensors."));
    }

    @Test
    public void editSavesTextDateChoicesCompanyContactsAndTeam() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-1", "Northwind Analytics");
        for (int page = 1; page <= 2; page++) {
            list(detail, 0);
            ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(page);
        }
        more(detail, R.id.tv_edit);
        Activity form = waitForForm(detail);
        assertEquals(2, ((ViewPager) form.findViewById(R.id.viewpager)).getCurrentItem());

        ((EditText) field(form, 0, "Phone").findViewById(R.id.et_content)).setText("415-555-0999");
        choose(form, 2, "Priority", 2);
        choose(form, 3, "Segment", 2);
        field(form, 3, "Founded").findViewById(R.id.tv_content).performClick();
        NumberPicker year = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_year);
        // as a turn of the year wheel ends
        ReflectionHelpers.callInstanceMethod(year, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 2012), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        confirm();
        assertEquals("03/14/2012", value(form, 3, "Founded"));
        pick(form, field(form, 0, "Parent Company").findViewById(R.id.tv_content), "Summit", "Summit Financial");
        waitFor(() -> value(form, 0, "Parent Company").equals("Summit Financial"));
        pick(form, field(form, 2, "Contacts").findViewById(R.id.tv_content), "Walter", "Walter Young");
        pick(form, field(form, 2, "Team").findViewById(R.id.tv_content), "Tom", "Tom Becker");
        form.findViewById(R.id.tv_edit).performClick();
        waitFor(form::isFinishing);

        waitFor(() -> value(detail, 0, "Phone").equals("415-555-0999"));
        assertEquals("Summit Financial", value(detail, 0, "Parent Company"));
        assertEquals("Anna Bell,Brian Cole,Peter Quinn,Walter Young", value(detail, 2, "Contacts"));
        assertEquals("Alex Morgan,Priya Shah,Tom Becker", value(detail, 2, "Team"));
        assertEquals("Low", value(detail, 2, "Priority"));
        assertEquals("03/14/2012", value(detail, 3, "Founded"));
        assertEquals("Enterprise", value(detail, 3, "Segment"));
    }

    @Test
    public void teamAndLinkedContactsPickersSaveNewSets() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-3", "Granite Health Partners");
        field(detail, 2, "Team").findViewById(R.id.layout_team).performClick();
        Activity users = next(detail);
        RecyclerView rows = (RecyclerView) users.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Priya Shah"), names(rows));
        tapRow(rows, "Priya Shah");
        confirm();
        search(users, "Tom");
        waitFor(() -> names(rows).equals(Arrays.asList("Tom Becker")));
        tapRow(rows, "Tom Becker");
        users.findViewById(R.id.tv_edit).performClick();
        waitFor(users::isFinishing);
        waitFor(() -> value(detail, 2, "Team").equals("Tom Becker"));

        field(detail, 2, "Contacts").findViewById(R.id.tv_content).performClick();
        Activity contacts = next(detail);
        RecyclerView linked = (RecyclerView) contacts.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Emma Fischer", "Frank Garcia", "Samuel Stone"), names(linked));
        tapRow(linked, "Frank Garcia");
        confirm();
        search(contacts, "Walter");
        waitFor(() -> names(linked).equals(Arrays.asList("Walter Young")));
        tapRow(linked, "Walter Young");
        contacts.findViewById(R.id.tv_edit).performClick();
        waitFor(contacts::isFinishing);
        waitFor(() -> value(detail, 2, "Contacts").equals("Emma Fischer,Samuel Stone,Walter Young"));

        String id = JSONObject.parseObject(post(UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies, "{\"companyName\":\"Bayside\"}")).getString("data");
        CompanyDetailNewActivity empty = openDetail(id, "Bayside");
        field(empty, 2, "Contacts").findViewById(R.id.tv_content).performClick();
        Activity search = next(empty);
        assertEquals("Bayside", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclerView);
        waitFor(() -> names(found).equals(Arrays.asList("Carla M Diaz", "David Evans", "Rachel Ross")));
    }

    @Test
    public void viewOpportunitiesListsThemAndOpensOne() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-5", "Summit Financial");
        more(detail, R.id.tv_view_opportunities);
        Activity list = next(detail);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> names(rows).equals(Arrays.asList("Summit Risk Dashboard")));
        tapRow(rows, "Summit Risk Dashboard");
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(OpportunityDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("op-5", ((OpportunitiesBean) opened.getSerializableExtra("DATA")).getOpportunityId());
    }

    @Test
    public void addOpportunityPresetsCompanyAndContacts() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-2", "Bayside Manufacturing");
        more(detail, R.id.tv_add_opportunity);
        Activity form = waitForForm(detail);
        assertEquals(OpportunityEditActivity.class, form.getClass());
        waitFor(() -> value(form, 0, "Company").equals("Bayside Manufacturing"));
        assertEquals("Carla M Diaz,David Evans,Rachel Ross", value(form, 0, "Contacts"));
        assertEquals("", value(form, 0, "Opportunity Name"));
    }
}
