/*
 * Covers CompanyEditActivity in three edge cases: edit tapped on CompanyDetailActivity before the
 * company has loaded, a new-company editor destroyed while its account request is held, and the
 * primary-contact picker keeping its list across recreation. teamBeanList is a static field shared
 * by all tests, so the first test clears it.
 */
package com.brivotor.manager.ui.activity.company;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.App;
import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.team.PrimaryContactsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CompanyEditActivityTest extends AppTestBase {

    private static Intent edit(CompanyDetailBean company) {
        // PAGE 0 opens the editor on its first field page.
        return new Intent(App.getInstance(), CompanyEditActivity.class).putExtra("DATA", company).putExtra("PAGE", 0);
    }

    @Test
    public void editTappedBeforeTheCompanyHasLoadedOpensTheEditor() {
        // As in a fresh start: no editor of an earlier test still holds the shared team list.
        CompanyEditActivity.teamBeanList = null;
        signIn();
        String saved = post(UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies, "{\"companyName\":\"Oakridge Labs\"}");
        CompaniesBean company = new CompaniesBean();
        company.setCompanyId(JSONObject.parseObject(saved, BaseTaskBean.class).getData());
        CompanyDetailActivity[] detail = new CompanyDetailActivity[1];
        // Edit is tapped while the server holds its reply, so the detail has no company data yet.
        whileServerWaits(() -> {
            detail[0] = open(new Intent(App.getInstance(), CompanyDetailActivity.class).putExtra("DATA", company));
            more(detail[0], R.id.tv_edit);
        });
        Intent started = shadowOf(detail[0]).getNextStartedActivity();
        // The started intent carries no DATA extra at all.
        assertNull(started.getSerializableExtra("DATA"));
        CompanyEditActivity editor = open(started);
        // The editor must still open with the Company title and stay open.
        settle(1000);
        assertEquals("Company", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void newCompanyClosedBeforeTheAccountArrivesDoesNotCrash() {
        signIn();
        // The whole lifecycle ends in destroy while the reply is held; the settle afterwards lets
        // it arrive after destruction, and the test passes if nothing throws.
        whileServerWaits(() -> Robolectric.buildActivity(CompanyEditActivity.class, edit(new CompanyDetailBean()))
                .setup().pause().stop().destroy());
        settle(1000);
    }

    @Test
    public void primaryContactPickerKeepsItsContactsWhenRecreated() {
        signIn();
        // Fetches co-1's detail JSON through the app's HTTP task; its data field becomes the
        // editor's bean.
        String body = answer(back -> HttpTaskUtil.getInstance().getTask(UrlConfig.getInstance().HTTP_CompaniesDetail + "?mvarCompanyID=co-1", back));
        CompanyEditActivity editor = open(edit(JSONObject.parseObject(body).getObject("data", CompanyDetailBean.class)));
        View row = field(editor, 0, "Primary Contact");
        ListView rows = (ListView) row.getParent();
        // Clicks the row through its ListView as a tap would, which starts the picker for a
        // result.
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        // Built from the intent the editor started, so the picker gets the same extras.
        ActivityController<PrimaryContactsActivity> picker = Robolectric.buildActivity(PrimaryContactsActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup();
        List<String> contacts = Arrays.asList("Anna Bell", "Brian Cole", "Peter Quinn");
        assertEquals(contacts, names((RecyclerView) picker.get().findViewById(R.id.recyclerView), 1920));
        // Recreating must keep the same three contacts in the list.
        picker.recreate();
        assertEquals(contacts, names((RecyclerView) picker.get().findViewById(R.id.recyclerView), 1920));
    }
}
