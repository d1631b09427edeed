/*
 * Checks the opportunity detail screen opened by openDetail from the base class. It covers field
 * values read by label, notes, and reloads on three change broadcasts and on a changed set of
 * field groups. It also covers adding a note and editing the team and linked contacts through the
 * search screens, whose saves must appear in the detail that is still open.
 */
package com.brivotor.manager.ui.activity.opportunity;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.ui.activity.team.ContactsSearchActivity;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.util.BroadCastUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OpportunityDetailActivityTest extends OpportunityTestBase {

    @Test
    public void showsFieldPagesAndNotesAndReloadsOnChangeBroadcasts() {
        signIn();
        OpportunityDetailActivity detail = openDetail("op-1", "Sent the proposal; decision expected in January.");
        assertEquals("Northwind Analytics", value(detail, "Company"));
        assertEquals("Anna Bell,Brian Cole", value(detail, "Contacts"));
        // Revenue is shown grouped by thousands.
        assertEquals("48,000", value(detail, "Total Revenue"));
        assertEquals("Proposal", value(detail, "Stage"));
        // In shown's output each text sits in brackets. A note line is its time stamp, type and
        // author, then a line break and the text.
        assertTrue(shown(detail).contains("[2026-12-09 15:25  Phone · Alex Morgan\nSent the proposal"));

        String[] actions = {"action_save_opportunity_success", "action_update_contact_success", "action_update_team_success"};
        for (int i = 0; i < actions.length; i++) {
            // Each round stores a different revenue: 1234560, then 1234561, then 1234562, shown as
            // 1,234,560 and so on. Each wait therefore needs the reload that its own broadcast
            // causes.
            post(UrlConfig.getInstance().HTTP_OPPORTUNITY_SaveOpportunities, "{\"opportunityId\":\"op-1\",\"totalRevenue\":\"123456" + i + "\"}");
            BroadCastUtil.sendActionBroadCast(app(), actions[i]);
            String expected = "1,234,56" + i;
            waitFor(() -> expected.equals(value(detail, "Total Revenue")));
        }
    }

    @Test
    public void reloadShowsTheFieldGroupsTheServerNowHas() {
        signIn();
        OpportunityDetailActivity detail = openDetail("op-1", "Sent the proposal");
        TextView title = detail.opportunityPagerHeaderView.findViewById(R.id.tv_opportunity_name);
        ViewPager pager = detail.opportunityPagerHeaderView.findViewById(R.id.viewpager);
        // Page 2 is shown before its group is removed from the server data.
        pager.setCurrentItem(2);
        Object more = fieldGroups("opportunity").remove(2);
        reload("action_save_opportunity_success", () -> detail.opportunityDetailFieldsBean);
        assertEquals(2, pager.getAdapter().getCount());
        // With only two groups left, the header returns to the first group's title.
        assertEquals("Opportunity", title.getText().toString());
        assertEquals("Proposal", value(detail, "Stage"));
        fieldGroups("opportunity").add(more);
        reload("action_save_opportunity_success", () -> detail.opportunityDetailFieldsBean);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals("More", title.getText().toString());
    }

    @Test
    public void addsNote() {
        signIn();
        OpportunityDetailActivity detail = openDetail("op-2", "[Bayside Line Sensors]");
        detail.noteView.findViewById(R.id.tv_note).performClick();
        ((EditText) detail.noteView.findViewById(R.id.et_note)).setText("Asked for a second sensor quote.");
        detail.noteView.findViewById(R.id.tv_save).performClick();
        // The closing bracket makes the new note the end of a shown text. With no type chosen, the
        // note is filed as Phone.
        waitFor(() -> shown(detail).contains("Phone · Alex Morgan\nAsked for a second sensor quote.]"));
        assertEquals("", ((EditText) detail.noteView.findViewById(R.id.et_note)).getText().toString());
    }

    @Test
    public void changesTeamAndLinkedContacts() {
        signIn();
        OpportunityDetailActivity detail = openDetail("op-1", "Sent the proposal");
        settle(700);
        ViewGroup team = field(detail.mRecyclerView, "Team").findViewById(R.id.layout_team);
        // The strip has one child per team member, and op-1 starts with one.
        assertEquals(1, team.getChildCount());
        team.performClick();
        UsersSearchActivity users = next(detail);
        search(users, "Priya");
        waitFor(() -> shown(users).contains("[Priya Shah]"));
        // Row 0 holds the searched user once the search shows them, and tv_edit saves the choice
        // and closes the search screen.
        tapRow(users.findViewById(R.id.recyclerView), 0);
        users.findViewById(R.id.tv_edit).performClick();
        waitFor(users::isFinishing);
        waitFor(() -> {
            // shown is called for its effect on the detail's views; its text is not used.
            shown(detail);
            return ((ViewGroup) field(detail.mRecyclerView, "Team").findViewById(R.id.layout_team)).getChildCount() == 2;
        });

        field(detail.mRecyclerView, "Contacts").findViewById(R.id.tv_content).performClick();
        ContactsSearchActivity contacts = next(detail);
        search(contacts, "Peter");
        waitFor(() -> shown(contacts).contains("[Peter Quinn]"));
        tapRow(contacts.findViewById(R.id.recyclerView), 0);
        contacts.findViewById(R.id.tv_edit).performClick();
        waitFor(contacts::isFinishing);
        // The picked contact is added at the end of the linked contacts.
        waitFor(() -> "Anna Bell,Brian Cole,Peter Quinn".equals(value(detail, "Contacts")));
    }
}
