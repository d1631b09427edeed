/*
 * Exercises the older contact form reached from company co-1's More menu. A new contact must
 * appear under that company, a team member picked on the form must reach the server, and cursor
 * edits inside a name must stay where they are made. openForm signs in, opens the company into the
 * shared company field and waits for the form's team to be filled before returning it.
 */
package com.brivotor.manager.ui.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ContactEditActivityTest extends AppTestBase {

    private CompanyDetailNewActivity company;

    private void openCompany() {
        CompaniesBean bean = new CompaniesBean();
        bean.setCompanyId("co-1");
        bean.setCompanyName("Northwind Analytics");
        Intent intent = new Intent(RuntimeEnvironment.application, CompanyDetailNewActivity.class);
        intent.putExtra("DATA", bean);
        company = open(intent);
    }

    /** Northwind Analytics → More → Add contact: the older form, with its team filled in. */
    private ContactEditActivity openForm() {
        signIn();
        openCompany();
        more(company, R.id.tv_add_contact);
        ContactEditActivity form = next(company);
        // The Team value is filled after the form opens, so reading fields earlier could race with
        // it.
        waitFor(() -> field(form, "Team", R.id.tv_content).getText().length() > 0);
        return form;
    }

    private static void save(Activity form) {
        form.findViewById(R.id.tv_edit).performClick();
        waitFor(form::isFinishing);
    }

    @Test
    public void addsContactUnderCompany() {
        ContactEditActivity form = openForm();
        assertEquals("Northwind Analytics", field(form, "Company", R.id.et_content).getText().toString());
        assertEquals("Alex Morgan", field(form, "Team", R.id.tv_content).getText().toString());
        form.findViewById(R.id.tv_edit).performClick();
        // Saving with no first name is refused with a toast, and the form stays open.
        assertEquals("First Name cannot be empty.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        field(form, "First Name", R.id.et_content).setText("Zoe");
        save(form);

        // A fresh company screen is opened so that its contact list is fetched after the save.
        openCompany();
        ViewPager pages = company.findViewById(R.id.viewpager);
        waitFor(() -> pages.getAdapter().getCount() > 2);
        pages.setCurrentItem(2);
        settle(200);
        layOut(company.findViewById(R.id.recyclerView), 20000);
        String contacts = field(company, "Contacts", R.id.tv_content).getText().toString();
        // The new contact's first name comes last in the list, and the message argument prints the
        // whole list if the check fails.
        assertTrue(contacts, contacts.endsWith(",Zoe"));
    }

    @Test
    public void teamPickedOnOlderFormIsSaved() {
        ContactEditActivity form = openForm();
        View teamRow = field(form.getWindow().getDecorView(), "Team");
        ListView list = (ListView) teamRow.getParent();
        // The older form uses a ListView, so the row is opened by an item click on the list rather
        // than a click on the row view.
        list.performItemClick(teamRow, list.getPositionForView(teamRow), 0);
        pick(form, "Priya", "Priya Shah");
        // This form joins team names with a comma and a space.
        waitFor(() -> field(form, "Team", R.id.tv_content).getText().toString().equals("Alex Morgan, Priya Shah"));
        field(form, "First Name", R.id.et_content).setText("Zoe");
        save(form);

        // The saved contact is found by searching its first name and taking the first hit, so the
        // data must hold no other matching contact.
        String id = JSONObject.parseObject(post(UrlConfig.getInstance().HTTP_SearchContacts, "{\"key\":\"Zoe\"}"))
                .getJSONArray("data").getJSONObject(0).getString("contactId");
        String url = UrlConfig.getInstance().HTTP_ContactsDetail + "?mvarContactID=" + id;
        // The team is read from the server's detail reply, so the check does not depend on any
        // screen. The member order must match as well.
        JSONObject sheet = JSONObject.parseObject(answer(back -> HttpTaskUtil.getInstance().getTask(url, back))).getJSONObject("data");
        List<String> team = new ArrayList<>();
        for (Object member : sheet.getJSONArray("teams")) {
            team.add(((JSONObject) member).getString("teamUserName"));
        }
        assertEquals(Arrays.asList("Alex Morgan", "Priya Shah"), team);
    }

    @Test
    public void typingInsideANameKeepsTheCursorThere() {
        ContactEditActivity form = openForm();
        EditText first = (EditText) field(form, "First Name", R.id.et_content);
        first.setText("Jn");
        first.setSelection(1);
        // Each insert at the cursor leaves the cursor after the new letter. Jn with the cursor at
        // 1 becomes Jon with it at 2, then John. A cursor that jumped to the end would give Jonh
        // instead.
        first.getText().insert(first.getSelectionStart(), "o");
        first.getText().insert(first.getSelectionStart(), "h");
        assertEquals("John", first.getText().toString());

        EditText last = (EditText) field(form, "Last Name", R.id.et_content);
        last.setText("Smyth");
        last.setSelection(3);
        // Deleting the y of Smyth leaves Smth with the cursor at 2, so inserting i gives Smith. A
        // cursor moved to the end would give Smthi.
        last.getText().delete(2, 3);
        last.getText().insert(last.getSelectionStart(), "i");
        assertEquals("Smith", last.getText().toString());
    }
}
