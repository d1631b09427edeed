/*
 * Tests the company detail screen: its field pages in a ViewPager, its notes row in a
 * RecyclerView, reloads triggered by broadcasts, and the actions behind its more menu (edit, view
 * opportunities, add opportunity) together with the team and linked-contacts pickers. Each test
 * signs in, opens a company by id through openDetail, and reads values through the test base's
 * helpers by page index and field label. Changes are written to the test base's server, either by
 * the screens or directly through post, and the detail is expected to show them after a reload.
 */
package com.brivotor.manager.ui.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.util.OkHttpClientManager;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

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
        // The OkHttp client is a private field, read by reflection to reach its dispatcher.
        OkHttpClient client = ReflectionHelpers.getField(OkHttpClientManager.getInstance(), "client");
        // A running-call count of zero also covers requests still in flight after the fields bean
        // is set.
        waitFor(() -> detail.opportunityDetailFieldsBean != null && client.getDispatcher().getRunningCallCount() == 0);
        return detail;
    }

    /** The detail's list scrolled to the given row and laid out. */
    private static RecyclerView list(Activity a, int position) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerView);
        // Scrolling before layout puts the target row among the laid-out children.
        rv.scrollToPosition(position);
        return layOut(rv, 1920);
    }

    private static String notes(Activity detail) {
        // Notes sit at adapter position 2; rows are matched by adapter position because a child's
        // index after scrolling need not equal it.
        RecyclerView rv = list(detail, 2);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAdapterPosition(rv.getChildAt(i)) == 2) {
                return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_desc)).getText().toString();
            }
        }
        // An empty string when row 2 is not laid out, so a missing notes row reads as no notes.
        return "";
    }

    private static Activity waitForForm(Activity from) {
        Activity form = next(from);
        // The form counts as ready once its pager adapter has at least one page.
        waitFor(() -> ((ViewPager) form.findViewById(R.id.viewpager)).getAdapter().getCount() > 0);
        return form;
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
        // Each of the three actions must reload the detail; each round saves a new phone,
        // 415-555-0200, then -0201, then -0202, so a stale value cannot pass the wait.
        String[] actions = {"action_save_company_success", "action_update_contact_success", "action_update_team_success"};
        for (int i = 0; i < actions.length; i++) {
            String phone = "415-555-020" + i;
            // Written straight to the server, so only the broadcast can bring the change into the
            // detail.
            post(UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies, "{\"companyId\":\"co-1\",\"phone\":\"" + phone + "\"}");
            detail.sendBroadcast(new Intent(actions[i]));
            waitFor(() -> value(detail, 0, "Phone").equals(phone));
        }
    }

    @Test
    public void reloadShowsTheFieldGroupsTheServerNowHas() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-1", "Northwind Analytics");
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        list(detail, 0);
        // Page 3 is current before the fourth group goes away, so the reload must handle a current
        // page past the new end.
        pager.setCurrentItem(3);
        // Removes the fourth field group from the server's company groups and keeps it to add
        // back.
        Object more = fieldGroups("company").remove(3);
        reload("action_save_company_success", () -> detail.opportunityDetailFieldsBean);
        // Three pages remain, the title reads Company and page 2's data is still shown.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Company", ((TextView) detail.findViewById(R.id.tv_opportunity_name)).getText().toString());
        assertEquals("High", value(detail, 2, "Priority"));
        // Added back at the end, after the three that remain, so it is page 3 again and Founded
        // reappears there.
        fieldGroups("company").add(more);
        reload("action_save_company_success", () -> detail.opportunityDetailFieldsBean);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("03/14/2009", value(detail, 3, "Founded"));
    }

    @Test
    public void addedNoteShowsInNotes() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-2", "Bayside Manufacturing");
        // co-2 starts with no notes.
        assertEquals("", notes(detail));
        RecyclerView rv = list(detail, 1);
        // Tapping the note row opens the input; saving posts the note, which then appears with a
        // "Phone · Alex Morgan" line above its text.
        rv.findViewById(R.id.tv_note).performClick();
        ((EditText) rv.findViewById(R.id.et_note)).setText("Asked for a quote on sensors.");
        rv.findViewById(R.id.tv_save).performClick();
        waitFor(() -> notes(detail).endsWith("Phone · Alex Morgan\nAsked for a quote on sensors."));
    }

    @Test
    public void editSavesTextDateChoicesCompanyContactsAndTeam() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-1", "Northwind Analytics");
        // Moves the pager to page 1 and then 2, so the editor should open on page 2, as the form's
        // pager check confirms.
        for (int page = 1; page <= 2; page++) {
            list(detail, 0);
            ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(page);
        }
        more(detail, R.id.tv_edit);
        Activity form = waitForForm(detail);
        assertEquals(2, ((ViewPager) form.findViewById(R.id.viewpager)).getCurrentItem());

        ((EditText) field(form, 0, "Phone").findViewById(R.id.et_content)).setText("415-555-0999");
        field(form, 2, "Priority").findViewById(R.id.tv_content).performClick();
        choose(2);
        field(form, 3, "Segment").findViewById(R.id.tv_content).performClick();
        choose(2);
        field(form, 3, "Founded").findViewById(R.id.tv_content).performClick();
        // Only the year changes: 03/14/2009 becomes 03/14/2012.
        pickYear(2012);
        assertEquals("03/14/2012", value(form, 3, "Founded"));
        field(form, 0, "Parent Company").findViewById(R.id.tv_content).performClick();
        // The search term typed, then the name picked from the results.
        pick(form, "Summit", "Summit Financial");
        waitFor(() -> value(form, 0, "Parent Company").equals("Summit Financial"));
        field(form, 2, "Contacts").findViewById(R.id.tv_content).performClick();
        pick(form, "Walter", "Walter Young");
        field(form, 2, "Team").findViewById(R.id.tv_content).performClick();
        pick(form, "Tom", "Tom Becker");
        // tv_edit on the form saves and the form finishes.
        form.findViewById(R.id.tv_edit).performClick();
        waitFor(form::isFinishing);

        waitFor(() -> value(detail, 0, "Phone").equals("415-555-0999"));
        assertEquals("Summit Financial", value(detail, 0, "Parent Company"));
        // Walter Young is added after the three existing contacts, and Tom Becker joins the team.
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
        // co-3's team starts with Priya Shah only; tapping her and confirming removes her, then
        // Tom Becker is found by search and added, so the saved team is Tom Becker alone.
        assertEquals(Arrays.asList("Priya Shah"), names(rows, 1920));
        tapRow(rows, "Priya Shah");
        confirm();
        search(users, "Tom");
        waitFor(() -> names(rows, 1920).equals(Arrays.asList("Tom Becker")));
        tapRow(rows, "Tom Becker");
        users.findViewById(R.id.tv_edit).performClick();
        waitFor(users::isFinishing);
        waitFor(() -> value(detail, 2, "Team").equals("Tom Becker"));

        field(detail, 2, "Contacts").findViewById(R.id.tv_content).performClick();
        Activity contacts = next(detail);
        RecyclerView linked = (RecyclerView) contacts.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Emma Fischer", "Frank Garcia", "Samuel Stone"), names(linked, 1920));
        // Frank Garcia is removed after confirming and Walter Young added by search.
        tapRow(linked, "Frank Garcia");
        confirm();
        search(contacts, "Walter");
        waitFor(() -> names(linked, 1920).equals(Arrays.asList("Walter Young")));
        tapRow(linked, "Walter Young");
        contacts.findViewById(R.id.tv_edit).performClick();
        waitFor(contacts::isFinishing);
        waitFor(() -> value(detail, 2, "Contacts").equals("Emma Fischer,Samuel Stone,Walter Young"));

        // Creates a company named Bayside with no contacts; the reply's data field is its new id.
        String id = JSONObject.parseObject(post(UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies, "{\"companyName\":\"Bayside\"}")).getString("data");
        CompanyDetailNewActivity empty = openDetail(id, "Bayside");
        field(empty, 2, "Contacts").findViewById(R.id.tv_content).performClick();
        Activity search = next(empty);
        // With no linked contacts the picker opens with the company name already in the search
        // field.
        assertEquals("Bayside", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclerView);
        // The expected names match the contacts the add-opportunity test sees for Bayside
        // Manufacturing.
        waitFor(() -> names(found, 1920).equals(Arrays.asList("Carla M Diaz", "David Evans", "Rachel Ross")));
    }

    @Test
    public void viewOpportunitiesListsThemAndOpensOne() {
        signIn();
        CompanyDetailNewActivity detail = openDetail("co-5", "Summit Financial");
        more(detail, R.id.tv_view_opportunities);
        Activity list = next(detail);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> names(rows, 1920).equals(Arrays.asList("Summit Risk Dashboard")));
        tapRow(rows, "Summit Risk Dashboard");
        // Tapping the row starts OpportunityDetailActivity with the opportunity bean under "DATA".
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
        // The company is awaited; the contacts come preset from the company and the name starts
        // empty.
        waitFor(() -> value(form, 0, "Company").equals("Bayside Manufacturing"));
        assertEquals("Carla M Diaz,David Evans,Rachel Ross", value(form, 0, "Contacts"));
        assertEquals("", value(form, 0, "Opportunity Name"));
    }
}
