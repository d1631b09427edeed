package com.brivotor.manager.ui.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import static org.robolectric.Shadows.shadowOf;

public class ContactEditActivityTest extends AppTestBase {

    private CompanyDetailNewActivity company;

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

    private static View row(View root, String label) {
        return (View) find(root, R.id.tv_title, label).getParent();
    }

    private static TextView field(Activity form, String label, int id) {
        return row(form.getWindow().getDecorView(), label).findViewById(id);
    }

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
        company.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_add_contact).performClick();
        ContactEditActivity form = next(company);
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
        assertEquals("First Name cannot be empty.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        field(form, "First Name", R.id.et_content).setText("Zoe");
        save(form);

        openCompany();
        ViewPager pages = company.findViewById(R.id.viewpager);
        waitFor(() -> pages.getAdapter().getCount() > 2);
        pages.setCurrentItem(2);
        settle(200);
        RecyclerView rv = company.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        String contacts = ((TextView) row(rv, "Contacts").findViewById(R.id.tv_content)).getText().toString();
        assertTrue(contacts, contacts.endsWith(",Zoe"));
    }

    @Test
    public void teamPickedOnOlderFormIsSaved() {
        ContactEditActivity form = openForm();
        View teamRow = row(form.getWindow().getDecorView(), "Team");
        ListView list = (ListView) teamRow.getParent();
        list.performItemClick(teamRow, list.getPositionForView(teamRow), 0);
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity users = open(request);
        ((TextView) users.findViewById(R.id.et_search)).setText("Priya");
        users.findViewById(R.id.tv_search).performClick();
        RecyclerView rv = users.findViewById(R.id.recyclerView);
        waitFor(() -> find(rv, R.id.tv_name, "Priya Shah") != null);
        View row = find(rv, R.id.tv_name, "Priya Shah");
        while (row.getParent() != rv) {
            row = (View) row.getParent();
        }
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, row.getTop() + 20, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, row.getTop() + 20, 0));
        users.findViewById(R.id.tv_edit).performClick();
        shadowOf(form).receiveResult(request, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        waitFor(() -> field(form, "Team", R.id.tv_content).getText().toString().equals("Alex Morgan, Priya Shah"));
        field(form, "First Name", R.id.et_content).setText("Zoe");
        save(form);

        String id = ask(UrlConfig.getInstance().HTTP_SearchContacts, "{\"key\":\"Zoe\"}").getJSONArray("data").getJSONObject(0).getString("contactId");
        JSONObject sheet = ask(UrlConfig.getInstance().HTTP_ContactsDetail + "?mvarContactID=" + id, null).getJSONObject("data");
        List<String> team = new ArrayList<>();
        for (Object member : sheet.getJSONArray("teams")) {
            team.add(((JSONObject) member).getString("teamUserName"));
        }
        assertEquals(Arrays.asList("Alex Morgan", "Priya Shah"), team);
    }

    /** The server's answer to the app's own client: json is POSTed, or null for a GET. */
    private static JSONObject ask(String url, String json) {
        return JSONObject.parseObject(answer(back -> {
            if (json == null) {
                HttpTaskUtil.getInstance().getTask(url, back);
            } else {
                HttpTaskUtil.getInstance().postJsonTask(url, json, back);
            }
        }));
    }
}
