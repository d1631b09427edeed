/*
 * Drives the contact detail screen for contact ct-1: its header pager of field groups with dots,
 * its notes, its reloads on change broadcasts, the newer edit form and the team picker. Each test
 * starts with openDetail, which fills the shared detail field. The helpers then read row values by
 * label after laying the list out tall. A save counts as done when the editing screen finishes,
 * and the detail must later show the new values.
 */
package com.brivotor.manager.ui.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.ui.view.datepicker.DateFormatUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactDetailNewActivityTest extends AppTestBase {

    /**
     * Set by openDetail. Every helper that reads values or notes uses it, so each test calls
     * openDetail first.
     */
    private ContactDetailNewActivity detail;

    /** Opens Anna Bell's detail as her row in the contacts list does. */
    private void openDetail() {
        signIn();
        ContactsBean bean = new ContactsBean();
        bean.setContactId("ct-1");
        Intent intent = new Intent(RuntimeEnvironment.application, ContactDetailNewActivity.class);
        intent.putExtra("DATA", bean);
        detail = open(intent);
        // Waits for the seeded note so that later reads start from loaded data.
        waitFor(() -> notes().contains("Asked for a demo"));
    }

    /**
     * A layout height of 20000 pixels lets the recycler bind every row, so rows far down the list
     * can be found by label.
     */
    private static RecyclerView laidOut(Activity a) {
        return layOut(a.findViewById(R.id.recyclerView), 20000);
    }

    /**
     * Lays the list out on each call, so the value comes from rows bound after the latest data
     * change.
     */
    private String value(String label) {
        laidOut(detail);
        return field(detail, label, R.id.tv_content).getText().toString();
    }

    private String notes() {
        TextView notes = (TextView) laidOut(detail).findViewById(R.id.tv_desc);
        // Gives an empty string while the notes row is not bound, so waitFor predicates that use
        // it return false instead of throwing.
        return notes == null ? "" : notes.getText().toString();
    }

    private void showHeaderPage(int page) {
        ((ViewPager) detail.contactDotPagerHeaderView.findViewById(R.id.viewpager)).setCurrentItem(page);
        // The pause lets the page change update the header title and rows before anything is read.
        settle(200);
    }

    /** More → Edit: the edit form at the header page shown, loaded. */
    private ContactEditNewActivity openForm() {
        more(detail, R.id.tv_edit);
        ContactEditNewActivity form = next(detail);
        // The form is ready once its header pager has all three field-group pages.
        waitFor(() -> ((ViewPager) form.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
        settle(200);
        return form;
    }

    private static String formValue(ContactEditNewActivity form, String label) {
        return field(form, label, R.id.tv_content).getText().toString();
    }

    private static void save(Activity form) {
        form.findViewById(R.id.tv_edit).performClick();
        waitFor(form::isFinishing);
    }

    /** A note added by another client, straight to the server. */
    private static void noteFromElsewhere(String text) {
        // The text goes into the JSON body as is, so it must contain no double quote or backslash.
        post(UrlConfig.getInstance().HTTP_CONTACT_AddNotes, "{\"ContactId\":\"ct-1\",\"notes\":\"" + text + "\"}");
    }

    @Test
    public void showsFieldPagesWithDotsAndNotesAndReloadsOnSaves() {
        openDetail();
        TextView title = detail.contactDotPagerHeaderView.findViewById(R.id.tv_opportunity_name);
        assertEquals("Contact", title.getText().toString());
        Canvas canvas = new Canvas();
        detail.findViewById(R.id.dot_circle_view).draw(canvas);
        // Three circles are drawn, one dot per field-group page.
        assertEquals(3, shadowOf(canvas).getCirclePaintHistoryCount());
        assertEquals("CTO", value("Job Title"));
        assertEquals("Northwind Analytics", value("Company"));
        assertTrue(detail.contactDotPagerHeaderView.getHeight() > 300);
        showHeaderPage(1);
        assertEquals("Business Address", title.getText().toString());
        assertEquals("Customer", value("Categories"));

        // Each of the three change actions must make the detail reload on its own.
        for (String action : new String[]{"action_save_contact_success", "action_update_contact_success", "action_update_team_success"}) {
            // The note text names the action, so the wait can only pass after the reload that this
            // broadcast causes, not one from an earlier round.
            noteFromElsewhere("after " + action);
            detail.sendBroadcast(new Intent(action));
            waitFor(() -> notes().contains("after " + action));
        }
    }

    @Test
    public void reloadShowsTheFieldGroupsTheServerNowHas() {
        openDetail();
        TextView title = detail.contactDotPagerHeaderView.findViewById(R.id.tv_opportunity_name);
        ViewPager pager = detail.contactDotPagerHeaderView.findViewById(R.id.viewpager);
        showHeaderPage(2);
        // Removes the third field group from the server's contact groups while page 2 is shown,
        // then reloads. The removed group is kept so it can be put back.
        Object more = fieldGroups("contact").remove(2);
        reload("action_save_contact_success", () -> detail.opportunityDetailFieldsBean);
        assertEquals(2, pager.getAdapter().getCount());
        // With page 2 gone, the header falls back to the first group's title.
        assertEquals("Contact", title.getText().toString());
        assertEquals("CTO", value("Job Title"));
        fieldGroups("contact").add(more);
        reload("action_save_contact_success", () -> detail.opportunityDetailFieldsBean);
        assertEquals(3, pager.getAdapter().getCount());
        showHeaderPage(2);
        // The restored third group comes back under the title More.
        assertEquals("More", title.getText().toString());
    }

    @Test
    public void addsNoteOfChosenType() {
        openDetail();
        TextView type = detail.findViewById(R.id.tv_type_of_note);
        assertEquals("Phone", type.getText().toString());
        type.performClick();
        // Option 2 of the type picker is Meeting, as the note line below shows.
        choose(2);
        laidOut(detail).findViewById(R.id.tv_note).performClick();
        ((TextView) detail.findViewById(R.id.et_note)).setText("Called about the renewal");
        detail.findViewById(R.id.tv_save).performClick();
        // A note renders as its type, a middle dot and the author, then a line break and the text.
        // After saving, the input is cleared for the next note.
        waitFor(() -> notes().contains("Meeting · Alex Morgan\nCalled about the renewal"));
        assertEquals("", ((TextView) detail.findViewById(R.id.et_note)).getText().toString());
    }

    @Test
    public void editsFieldsFromPageShownAndDetailShowsThem() {
        openDetail();
        showHeaderPage(1);
        ContactEditNewActivity form = openForm();
        // The form opens at the header page the detail showed, which is page 1 here.
        assertEquals("Business Address", ((TextView) form.findViewById(R.id.tv_opportunity_name)).getText().toString());

        field(form, "Job Title", R.id.et_content).setText("VP Engineering");
        field(form, "Categories", R.id.tv_content).performClick();
        // Categories is a multi-choice popup. Option 1 is added beside the existing Customer,
        // giving Customer,Partner, and the popup has to be dismissed by hand.
        choose(1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        field(form, "Preferred Contact", R.id.tv_content).performClick();
        // Option 0 of Preferred Contact is Phone, which is read back on page 2 after the save.
        choose(0);
        field(form, "Birthday", R.id.tv_content).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        datePicker.findViewById(R.id.tv_done).performClick();
        // Done keeps the picker's starting date, which the detail must show as today's date
        // formatted by DateFormatUtils.long2Str.
        String today = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        pick(form, "Team", "Priya", "Priya Shah");
        settle(200);
        assertEquals("Customer,Partner", formValue(form, "Categories"));
        // The picked user is added after the existing member rather than replacing it.
        assertEquals("Alex Morgan,Priya Shah", formValue(form, "Team"));
        save(form);

        // Waits because the detail shows the new values only after it has fetched them again.
        waitFor(() -> value("Job Title").equals("VP Engineering"));
        assertEquals("Customer,Partner", value("Categories"));
        assertEquals("Alex Morgan,Priya Shah", value("Team"));
        showHeaderPage(2);
        assertEquals(today, value("Birthday"));
        assertEquals("Phone", value("Preferred Contact"));
    }

    @Test
    public void companyPickedOnFormIsSaved() {
        openDetail();
        ContactEditNewActivity form = openForm();
        pick(form, "Company", "Bayside", "Bayside Manufacturing");
        assertEquals("Bayside Manufacturing", formValue(form, "Company"));
        save(form);
        waitFor(() -> value("Company").equals("Bayside Manufacturing"));
    }

    @Test
    public void contactsPickedOnFormAreSaved() {
        openDetail();
        ContactEditNewActivity form = openForm();
        pick(form, "Related Contacts", "Brian", "Brian Cole");
        assertEquals("Brian Cole", formValue(form, "Related Contacts"));
        save(form);
        waitFor(() -> value("Related Contacts").equals("Brian Cole"));
    }

    @Test
    public void teamRowAddsAndRemovesMembersOnline() {
        openDetail();
        showHeaderPage(1);
        // The team row is on page 1, and its member strip opens the user search screen.
        field(laidOut(detail), "Team").findViewById(R.id.layout_team).performClick();
        UsersSearchActivity users = next(detail);
        searchAndTap(users, "Priya", "Priya Shah");
        searchAndTap(users, "Tom", "Tom Becker");
        ((TextView) users.findViewById(R.id.et_search)).setText("");
        RecyclerView rows = users.findViewById(R.id.recyclerView);
        waitFor(() -> names(rows, 1920).contains("Alex Morgan"));
        // Tapping an existing member asks for confirmation before removing it, and Done on the
        // dialog confirms.
        tapRow(rows, "Alex Morgan");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Remove this user", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.tv_done).performClick();
        // Saving here writes the team change from the user screen without going through the edit
        // form.
        save(users);

        waitFor(() -> value("Team").equals("Priya Shah,Tom Becker"));
        // The team strip holds one child view per member.
        assertEquals(2, ((ViewGroup) field(laidOut(detail), "Team").findViewById(R.id.layout_team)).getChildCount());
    }
}
