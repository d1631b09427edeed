/*
 * Checks that adding a team member on a contact or company detail screen shows the new member
 * there, after an opportunity detail screen has been opened and destroyed. One helper drives both
 * cases. It loads the opportunity, tears it down, opens the given detail and moves to its second
 * page. It then counts the team entries, adds Tom Becker through the users search and expects the
 * count to rise by exactly one.
 */
package com.brivotor.manager.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityTestBase;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class OpportunityHeaderDataAdapterTest extends OpportunityTestBase {

    /**
     * shown runs first because it lays the screen's list out at screen height, so the Team field's
     * views exist before layout_team's children are counted.
     */
    private static int teamShown(Activity detail) {
        shown(detail);
        return ((ViewGroup) field(detail.getWindow().getDecorView(), "Team").findViewById(R.id.layout_team)).getChildCount();
    }

    /** Views an opportunity and leaves it, then adds Tom to the team of the contact or company detail. */
    private static void viewOpportunityThenAddToTeam(Intent detailIntent, String loaded, int teamBefore) {
        signIn();
        OpportunitiesBean opportunity = new OpportunitiesBean();
        opportunity.setOpportunityId("op-1");
        // Built through a controller rather than open so the test can pause, stop and destroy it
        // before the contact or company screen is opened.
        ActivityController<OpportunityDetailActivity> viewed = Robolectric.buildActivity(OpportunityDetailActivity.class,
                new Intent(app(), OpportunityDetailActivity.class).putExtra("DATA", opportunity)).setup();
        waitFor(() -> shown(viewed.get()).contains("[Northwind Reporting Add-on]"));
        settle(700);
        viewed.pause().stop().destroy();

        Activity detail = open(detailIntent);
        waitFor(() -> shown(detail).contains(loaded));
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle(700);
        assertEquals(teamBefore, teamShown(detail));
        field(detail.getWindow().getDecorView(), "Team").findViewById(R.id.layout_team).performClick();
        UsersSearchActivity users = next(detail);
        search(users, "Tom");
        waitFor(() -> shown(users).contains("[Tom Becker]"));
        tapRow(users.findViewById(R.id.recyclerView), 0);
        users.findViewById(R.id.tv_edit).performClick();
        waitFor(users::isFinishing);
        settle(700);
        assertEquals(teamBefore + 1, teamShown(detail));
    }

    @Test
    public void contactTeamRowShowsNewTeam() {
        ContactsBean anna = new ContactsBean();
        anna.setContactId("ct-1");
        // Anna starts with one team entry and, in the company case, Northwind with two; each must
        // end with one more.
        viewOpportunityThenAddToTeam(new Intent(app(), ContactDetailNewActivity.class).putExtra("DATA", anna), "[Anna]", 1);
    }

    @Test
    public void companyTeamRowShowsNewTeam() {
        CompaniesBean northwind = new CompaniesBean();
        northwind.setCompanyId("co-1");
        viewOpportunityThenAddToTeam(new Intent(app(), CompanyDetailNewActivity.class).putExtra("DATA", northwind), "[Northwind Analytics]", 2);
    }
}
