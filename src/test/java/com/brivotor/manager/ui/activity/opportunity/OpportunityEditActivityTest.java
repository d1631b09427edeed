/*
 * Tests the opportunity editor from each place it opens: the opportunities tab's add button, a
 * bare intent with no bean, a contact's and a company's More menus, and the detail's edit button.
 * Each test fills fields through label-based helpers and saves by waiting for the editor to
 * finish. It then checks the result where the opportunity is listed or shown: the main screen's
 * tabs, a detail screen, or the list for a contact or company opened through openListed.
 */
package com.brivotor.manager.ui.activity.opportunity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;
import com.brivotor.manager.ui.fragment.HomeFragment;
import com.brivotor.manager.ui.fragment.OpportunitiesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OpportunityEditActivityTest extends OpportunityTestBase {

    private static void type(Activity edit, String label, String text) {
        field(edit, label, R.id.et_content).setText(text);
    }

    /**
     * tap also waits briefly so the picker or dialog that the click opens is in place.
     */
    private static void tap(Activity edit, String label) {
        field(edit, label, R.id.tv_content).performClick();
        settle(100);
    }

    private static TreeSet<String> names(String list) {
        // Splits a comma-separated list into a sorted set, so contact lists compare without regard
        // to order. A null list becomes the single name null instead of throwing.
        return new TreeSet<>(Arrays.asList(String.valueOf(list).split(",")));
    }

    /** The editor as the tab's "+" opens it: no opportunity, page 0. */
    private static OpportunityEditActivity openBlank() {
        Intent intent = new Intent(app(), OpportunityEditActivity.class);
        // The cast selects the putExtra overload for the bean's type, since a bare null would
        // match several overloads. No bean and page 0 match what the tab's add button opens.
        intent.putExtra("DATA", (OpportunitiesBean) null);
        intent.putExtra("PAGE", 0);
        return loaded(open(intent));
    }

    private static OpportunityEditActivity loaded(OpportunityEditActivity edit) {
        // The editor is ready once its Opportunity Name row exists; until then field returns null.
        waitFor(() -> field(edit.getWindow().getDecorView(), "Opportunity Name") != null);
        return edit;
    }

    private static void save(OpportunityEditActivity edit) {
        edit.findViewById(R.id.tv_edit).performClick();
        waitFor(edit::isFinishing);
    }

    /** The opportunities of a contact or company, from its detail screen's More menu. */
    private static ViewOpportunitiesActivity viewOpportunities(Activity detail) {
        more(detail, R.id.tv_view_opportunities);
        return next(detail);
    }

    private static OpportunityEditActivity addOpportunity(Activity detail) {
        more(detail, R.id.tv_add_opportunity);
        return loaded(next(detail));
    }

    /** Opens the listed opportunity named name. */
    private static OpportunityDetailActivity openListed(ViewOpportunitiesActivity list, String name) {
        waitFor(() -> shown(list).contains("[" + name + "]"));
        for (int i = 0; i < list.mAdapter.getList().size(); i++) {
            // Matches rows on the adapter's data, then taps that position.
            if (name.equals(list.mAdapter.getList().get(i).getOpportunityName())) {
                tapRow(list.mRecyclerView, i);
            }
        }
        OpportunityDetailActivity detail = next(list);
        // The detail is ready when it shows the opportunity's name.
        waitFor(() -> shown(detail).contains("[" + name + "]"));
        return detail;
    }

    /** What a tab of the main screen lists, all of it laid out on a tall screen. */
    private static String listed(View tab) {
        // 5000 pixels is tall enough for every listed row to be bound.
        return shown(layOut(tab.findViewById(R.id.recyclerView), 5000));
    }

    @Test
    public void addsFromTabAndTabAndHomeShowIt() {
        signIn();
        MainActivity main = open(new Intent(app(), MainActivity.class));
        // layout_4 brings up the opportunities tab.
        main.findViewById(R.id.layout_4).performClick();
        View opportunities = tab(main, OpportunitiesFragment.class);
        waitFor(() -> listed(opportunities).contains("[Bayside Line Sensors]"));
        opportunities.findViewById(R.id.tv_add).performClick();
        OpportunityEditActivity edit = loaded(next(main));

        type(edit, "Opportunity Name", "Harbor Kiosk Rollout");
        type(edit, "Total Revenue", "250000");
        // The revenue field formats as it is typed, so 250000 reads back as 250,000.
        assertEquals("250,000", value(edit, "Total Revenue"));
        tap(edit, "Close Date");
        pickYear(2030);
        // Only the year is picked, and the date reads month/day/year, so only the ending is
        // checked.
        assertTrue(value(edit, "Close Date").endsWith("/2030"));
        tap(edit, "Stage");
        choose(1);
        assertEquals("Proposal", value(edit, "Stage"));
        pick(edit, "Contacts", "Grace", "Grace Hall");
        assertEquals("Grace Hall", value(edit, "Contacts"));
        // Picking a contact fills in that contact's company after a wait.
        waitFor(() -> "Harbor Retail Group".equals(value(edit, "Company")));
        pick(edit, "Team", "Priya", "Priya Shah");
        assertEquals("Priya Shah", value(edit, "Team"));
        save(edit);

        // The list shows the name and the company as neighbouring texts, and the revenue grouped
        // by thousands. The home tab must list the new opportunity too.
        waitFor(() -> listed(opportunities).contains("[Harbor Kiosk Rollout][Harbor Retail Group]"));
        assertTrue(listed(opportunities).contains("[250,000]"));
        waitFor(() -> listed(tab(main, HomeFragment.class)).contains("[Harbor Kiosk Rollout]"));
    }

    @Test
    public void refusesSaveWithNeitherContactsNorCompany() {
        signIn();
        OpportunityEditActivity edit = openBlank();
        type(edit, "Opportunity Name", "Loose Lead");
        edit.findViewById(R.id.tv_edit).performClick();
        settle(300);
        // A name alone is not enough: a company or at least one contact is required, and the
        // editor stays open.
        assertEquals("Please select a company name or contact name(s)", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void companyPickMergesItsContacts() {
        signIn();
        OpportunityEditActivity edit = openBlank();
        type(edit, "Opportunity Name", "Granite Staffing Pilot");
        pick(edit, "Contacts", "Walter", "Walter Young");
        pick(edit, "Company", "Granite", "Granite Health Partners");
        assertEquals("Granite Health Partners", value(edit, "Company"));
        TreeSet<String> merged = names("Emma Fischer,Frank Garcia,Samuel Stone,Walter Young");
        // Picking a company adds its contacts to those already chosen, so the contact picked first
        // stays beside the company's three. Comparing as sets makes the check independent of
        // order.
        waitFor(() -> names(value(edit, "Contacts")).equals(merged));
        save(edit);

        // co-3 is the company picked above, and its opportunity list is opened to find the saved
        // one.
        Intent intent = new Intent(app(), ViewOpportunitiesActivity.class).putExtra("ID", "co-3").putExtra("TYPE", "COMPANY");
        OpportunityDetailActivity saved = openListed(open(intent), "Granite Staffing Pilot");
        assertEquals(merged, names(value(saved, "Contacts")));
        assertEquals("Granite Health Partners", value(saved, "Company"));
    }

    @Test
    public void addsFromContactWithTheContactPreset() {
        signIn();
        ContactsBean walter = new ContactsBean();
        walter.setContactId("ct-22");
        walter.setContactName("Walter Young");
        ContactDetailNewActivity contact = open(new Intent(app(), ContactDetailNewActivity.class).putExtra("DATA", walter));
        OpportunityEditActivity edit = addOpportunity(contact);
        // Opened from a contact, the editor has that contact preset and no company.
        assertEquals("Walter Young", value(edit, "Contacts"));
        assertEquals("", value(edit, "Company"));
        type(edit, "Opportunity Name", "Young Advisory Retainer");
        save(edit);

        OpportunityDetailActivity saved = openListed(viewOpportunities(contact), "Young Advisory Retainer");
        assertEquals("Walter Young", value(saved, "Contacts"));
    }

    @Test
    public void addsFromCompanyWithTheCompanyAndItsContactsPreset() {
        signIn();
        CompaniesBean evergreen = new CompaniesBean();
        evergreen.setCompanyId("co-8");
        evergreen.setCompanyName("Evergreen Foods");
        CompanyDetailNewActivity company = open(new Intent(app(), CompanyDetailNewActivity.class).putExtra("DATA", evergreen));
        // Waits until the company's detail is loaded before its More menu is used.
        waitFor(() -> shown(company).contains("[Evergreen Foods]"));
        OpportunityEditActivity edit = addOpportunity(company);
        assertEquals("Evergreen Foods", value(edit, "Company"));
        // A company preset brings all of that company's contacts with it.
        assertEquals("Noah Olsen,Olivia Park,Xena Zimmer", value(edit, "Contacts"));
        type(edit, "Opportunity Name", "Evergreen Holiday Promo");
        save(edit);

        OpportunityDetailActivity saved = openListed(viewOpportunities(company), "Evergreen Holiday Promo");
        assertEquals("Evergreen Foods", value(saved, "Company"));
        assertEquals("Noah Olsen,Olivia Park,Xena Zimmer", value(saved, "Contacts"));
    }

    @Test
    public void editsFromTheShownPageAndDetailShowsNewValues() {
        signIn();
        OpportunityDetailActivity detail = openDetail("op-6", "[Cascade Partner Bundle]");
        ViewPager pages = detail.opportunityPagerHeaderView.findViewById(R.id.viewpager);
        pages.setCurrentItem(1, false);
        settle(300);
        pages.setCurrentItem(2, false);
        settle(300);
        detail.findViewById(R.id.tv_edit).performClick();
        OpportunityEditActivity edit = loaded(next(detail));
        // The editor must open at the page the detail shows, which is page 2 here, titled More.
        assertEquals(2, ((ViewPager) edit.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("More", ((TextView) edit.findViewById(R.id.tv_opportunity_name)).getText().toString());

        type(edit, "Competitor", "Globex");
        tap(edit, "Source");
        // Option 2 of Source is Event and option 1 of Status is Won, as they are read back below.
        choose(2);
        type(edit, "Total Revenue", "72500");
        tap(edit, "Close Date");
        pickYear(2028);
        tap(edit, "Status");
        choose(1);
        pick(edit, "Company", "Summit", "Summit Financial");
        // Picking the company brings in its contacts, and waiting for one of them shows the merge
        // is done before more contacts are picked.
        waitFor(() -> names(value(edit, "Contacts")).contains("Henry Ito"));
        pick(edit, "Contacts", "Peter", "Peter Quinn");
        pick(edit, "Team", "Tom", "Tom Becker");
        save(edit);

        // Competitor, Source and Team are read on page 2, and the remaining fields on page 0.
        waitFor(() -> "Globex".equals(value(detail, "Competitor")));
        assertEquals("Event", value(detail, "Source"));
        assertEquals(2, ((ViewGroup) field(detail.mRecyclerView, "Team").findViewById(R.id.layout_team)).getChildCount());
        pages.setCurrentItem(0, false);
        assertEquals("72,500", value(detail, "Total Revenue"));
        // Only the year was picked, so the month and day keep the picker's starting values.
        assertEquals("04/15/2028", value(detail, "Close Date"));
        assertEquals("Won", value(detail, "Status"));
        assertEquals("Summit Financial", value(detail, "Company"));
        assertEquals("Jack Klein,Peter Quinn", value(detail, "Contacts"));
    }
}
