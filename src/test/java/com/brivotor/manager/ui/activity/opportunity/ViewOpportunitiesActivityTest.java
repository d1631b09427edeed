/*
 * Drives a contact's detail screen to its opportunities list. It checks that the list was opened
 * for a contact and shows that contact's one opportunity with its company and amount. It then taps
 * the row and checks that the opportunity detail names the contact and the opportunity.
 */
package com.brivotor.manager.ui.activity.opportunity;

import android.content.Intent;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ViewOpportunitiesActivityTest extends OpportunityTestBase {

    @Test
    public void listsContactsOpportunitiesAndOpensOne() {
        signIn();
        ContactsBean carla = new ContactsBean();
        carla.setContactId("ct-3");
        ContactDetailNewActivity contact = open(new Intent(app(), ContactDetailNewActivity.class).putExtra("DATA", carla));
        more(contact, R.id.tv_view_opportunities);
        ViewOpportunitiesActivity list = next(contact);
        assertEquals("CONTACT", list.type);
        // The bracketed pair only matches when the opportunity name and its company are adjacent
        // texts, in that order.
        waitFor(() -> shown(list).contains("[Bayside Line Sensors][Bayside Manufacturing]"));
        assertTrue(shown(list).contains("[120,000]"));
        // Exactly one record in the adapter means the row checked above is the contact's only
        // opportunity.
        assertEquals(1, list.mAdapter.getList().size());

        tapRow(list.mRecyclerView, 0);
        OpportunityDetailActivity detail = next(list);
        waitFor(() -> "Carla M Diaz".equals(value(detail, "Contacts")));
        assertEquals("Bayside Line Sensors", value(detail, "Opportunity Name"));
    }
}
