package com.brivotor.manager.ui.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactDetailNewActivityTest extends AppTestBase {

    private ContactDetailNewActivity detail;

    /** Opens Anna Bell's detail as her row in the contacts list does. */
    private void openDetail() {
        signIn();
        ContactsBean bean = new ContactsBean();
        bean.setContactId("ct-1");
        Intent intent = new Intent(RuntimeEnvironment.application, ContactDetailNewActivity.class);
        intent.putExtra("DATA", bean);
        detail = open(intent);
        waitFor(() -> notes().contains("Asked for a demo"));
    }

    private static RecyclerView laidOut(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private static TextView find(View v, int id, String text) {
        if (v.getId() == id && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), id, text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The row of the field with this label (detail header or edit form). */
    private static View row(View root, String label) {
        TextView title = find(root, R.id.tv_title, label);
        assertTrue("no field " + label, title != null);
        return (View) title.getParent();
    }

    private String value(String label) {
        return ((TextView) row(laidOut(detail), label).findViewById(R.id.tv_content)).getText().toString();
    }

    private String notes() {
        TextView notes = (TextView) laidOut(detail).findViewById(R.id.tv_desc);
        return notes == null ? "" : notes.getText().toString();
    }

    private void showHeaderPage(int page) {
        ((ViewPager) detail.contactDotPagerHeaderView.findViewById(R.id.viewpager)).setCurrentItem(page);
        settle(200);
    }

    private static void tapRow(RecyclerView rv, String name) {
        waitFor(() -> find(rv, R.id.tv_name, name) != null);
        View row = find(rv, R.id.tv_name, name);
        while (row.getParent() != rv) {
            row = (View) row.getParent();
        }
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + 100, y = row.getTop() + 20;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types the key in a picker's search bar, searches and taps the found row named name. */
    private static void searchAndTap(Activity picker, String key, String name) {
        ((TextView) picker.findViewById(R.id.et_search)).setText(key);
        picker.findViewById(R.id.tv_search).performClick();
        waitFor(() -> find(laidOut(picker), R.id.tv_name, name) != null);
        tapRow(laidOut(picker), name);
    }

    /** Taps an option of the popup list shown last. */
    private static void choose(String option) {
        settle(100);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), R.id.tv_name, option) != null) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** More → Edit: the edit form at the header page shown, loaded. */
    private ContactEditNewActivity openForm() {
        detail.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edit).performClick();
        ContactEditNewActivity form = next(detail);
        waitFor(() -> ((ViewPager) form.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
        settle(200);
        return form;
    }

    /** Taps the picker field, works the picker it opens, taps its Save and hands its result back. */
    private static void usePicker(ContactEditNewActivity form, String label, Consumer<Activity> work) {
        row(form.getWindow().getDecorView(), label).findViewById(R.id.tv_content).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity picker = open(request);
        work.accept(picker);
        picker.findViewById(R.id.tv_edit).performClick();
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(500);
    }

    private static String formValue(ContactEditNewActivity form, String label) {
        return ((TextView) row(form.getWindow().getDecorView(), label).findViewById(R.id.tv_content)).getText().toString();
    }

    private static void save(Activity form) {
        form.findViewById(R.id.tv_edit).performClick();
        waitFor(form::isFinishing);
    }

    /** A note added by another client, straight to the server. */
    private static void noteFromElsewhere(String text) {
        post(UrlConfig.getInstance().HTTP_CONTACT_AddNotes, "{\"ContactId\":\"ct-1\",\"notes\":\"" + text + "\"}");
    }

    @Test
    public void showsFieldPagesWithDotsAndNotesAndReloadsOnSaves() {
        openDetail();
        TextView title = detail.contactDotPagerHeaderView.findViewById(R.id.tv_opportunity_name);
        assertEquals("Contact", title.getText().toString());
        Canvas canvas = new Canvas();
        detail.findViewById(R.id.dot_circle_view).draw(canvas);
        assertEquals(3, shadowOf(canvas).getCirclePaintHistoryCount());
        assertEquals("CTO", value("Job Title"));
        assertEquals("Northwind Analytics", value("Company"));
        assertTrue(detail.contactDotPagerHeaderView.getHeight() > 300);
        showHeaderPage(1);
        assertEquals("Business Address", title.getText().toString());
        assertEquals("Customer", value("Categories"));

        for (String action : new String[]{"action_save_contact_success", "action_update_contact_success", "action_update_team_success"}) {
            noteFromElsewhere("after " + action);
            detail.sendBroadcast(new Intent(action));
            waitFor(() -> notes().contains("after " + action));
        }
    }

    @Test
    public void addsNoteOfChosenType() {
        openDetail();
        TextView type = detail.findViewById(R.id.tv_type_of_note);
        assertEquals("Phone", type.getText().toString());
        type.performClick();
        choose("Meeting");
        detail.findViewById(R.id.tv_note).performClick();
        ((TextView) detail.findViewById(R.id.et_note)).setText("Called about the renewal");
        detail.findViewById(R.id.tv_save).performClick();
        waitFor(() -> notes().contains("Meeting · Alex Morgan\nCalled about the renewal"));
        assertEquals("", ((TextView) detail.findViewById(R.id.et_note)).getText().toString());
    }

    @Test
    public void editsFieldsFromPageShownAndDetailShowsThem() {
        openDetail();
        showHeaderPage(1);
        ContactEditNewActivity form = openForm();
        assertEquals("Business Address", ((TextView) form.findViewById(R.id.tv_opportunity_name)).getText().toString());

        ((TextView) row(form.getWindow().getDecorView(), "Job Title").findViewById(R.id.et_content)).setText("VP Engineering");
        row(form.getWindow().getDecorView(), "Categories").findViewById(R.id.tv_content).performClick();
        choose("Partner");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        row(form.getWindow().getDecorView(), "Preferred Contact").findViewById(R.id.tv_content).performClick();
        choose("Phone");
        row(form.getWindow().getDecorView(), "Birthday").findViewById(R.id.tv_content).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        datePicker.findViewById(R.id.tv_done).performClick();
        String today = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        usePicker(form, "Team", users -> searchAndTap(users, "Priya", "Priya Shah"));
        settle(200);
        assertEquals("Customer,Partner", formValue(form, "Categories"));
        assertEquals("Alex Morgan,Priya Shah", formValue(form, "Team"));
        save(form);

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
        usePicker(form, "Company", companies -> searchAndTap(companies, "Bayside", "Bayside Manufacturing"));
        assertEquals("Bayside Manufacturing", formValue(form, "Company"));
        save(form);
        waitFor(() -> value("Company").equals("Bayside Manufacturing"));
    }

    @Test
    public void contactsPickedOnFormAreSaved() {
        openDetail();
        ContactEditNewActivity form = openForm();
        usePicker(form, "Related Contacts", contacts -> searchAndTap(contacts, "Brian", "Brian Cole"));
        assertEquals("Brian Cole", formValue(form, "Related Contacts"));
        save(form);
        waitFor(() -> value("Related Contacts").equals("Brian Cole"));
    }

    @Test
    public void teamRowAddsAndRemovesMembersOnline() {
        openDetail();
        showHeaderPage(1);
        row(laidOut(detail), "Team").findViewById(R.id.layout_team).performClick();
        UsersSearchActivity users = next(detail);
        searchAndTap(users, "Priya", "Priya Shah");
        searchAndTap(users, "Tom", "Tom Becker");
        ((TextView) users.findViewById(R.id.et_search)).setText("");
        tapRow(laidOut(users), "Alex Morgan");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Remove this user", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.tv_done).performClick();
        save(users);

        waitFor(() -> value("Team").equals("Priya Shah,Tom Becker"));
        assertEquals(2, ((ViewGroup) row(laidOut(detail), "Team").findViewById(R.id.layout_team)).getChildCount());
    }
}
