/*
 * Opens a company's contacts list with three members and goes on to the add-member screen. There
 * it unticks Anna Bell on the first page, loads the next page and saves. The company list must
 * then drop Anna and keep the other two, which shows that loading a page does not tick her again.
 */
package com.brivotor.manager.ui.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.brivotor.manager.App;
import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.ui.activity.company.ContactsListActivity;

import org.junit.Test;

import java.util.Arrays;

import static com.brivotor.manager.ui.fragment.SearchFragmentTest.scroll;

public class AddMemberActivityTest extends AppTestBase {

    @Test
    public void uncheckedContactOfTheCompanyStaysUncheckedAfterTheNextPage() {
        signIn();
        Bundle company = new Bundle();
        company.putInt(ContactsListActivity.PARAMS_TYPE, ContactsListActivity.TYPE_COMPANY);
        company.putString(ContactsListActivity.PARAMS_TYPE_ID, "co-1");
        ContactsListActivity contacts = open(new Intent(App.getInstance(), ContactsListActivity.class).putExtra("DATA", company));
        RecyclerView listed = contacts.findViewById(R.id.recyclerView);
        waitFor(() -> names(listed, 1920).equals(Arrays.asList("Anna Bell", "Brian Cole", "Peter Quinn")));
        contacts.findViewById(R.id.tv_edit).performClick();
        AddMemberActivity add = next(contacts);
        RecyclerView rows = add.findViewById(R.id.recyclerView);
        // 21 items is the 20-row first page plus one; after the scroll, 24 shows that the next
        // page's rows were added.
        waitFor(() -> rows.getAdapter().getItemCount() == 21);
        tapRow(rows, "Anna Bell");
        scroll(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 24);
        add.findViewById(R.id.tv_edit).performClick();
        waitFor(add::isFinishing);
        waitFor(() -> names(listed, 1920).equals(Arrays.asList("Brian Cole", "Peter Quinn")));
    }
}
