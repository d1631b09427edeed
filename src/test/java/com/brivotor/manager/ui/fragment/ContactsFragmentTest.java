/*
 * Tests the contacts tab. openTab waits for the signed-in user's view settings before tapping the
 * tab, and stores main, the tab view and its list in fields that every test and helper reads
 * afterwards. The tests cover the cached file before the first page, the four-entry view filter,
 * opening a contact, paging to the footer and pull to refresh, and a repeated footer reach. They
 * also cover the add form's save and its first-name check.
 */
package com.brivotor.manager.ui.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactEditNewActivity;
import com.brivotor.manager.util.FileUtil;
import com.brivotor.manager.util.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsFragmentTest extends AppTestBase {

    private MainActivity main;
    private View tab;
    private RecyclerView list;

    /** Signs in, opens the main screen and taps the Contacts tab. */
    private void openTab() {
        signIn();
        main = open(new Intent(RuntimeEnvironment.application, MainActivity.class));
        // The tab is only shown once the view settings exist, because the filter popup used later
        // lists the views.
        waitFor(() -> UserManager.getInstance().getViewSettingBean() != null);
        main.findViewById(R.id.layout_2).performClick();
        tab = tab(main, ContactsFragment.class);
        list = tab.findViewById(R.id.recyclerView);
    }

    private void waitForRows(int count) {
        // A 20000-pixel height lays out far more than a 1920 screen would, so the count covers
        // every loaded row.
        waitFor(() -> names(list, 20000).size() == count);
    }

    @Test
    public void showsCachedThenFirstPageFiltersByViewAndOpensContact() throws Exception {
        FileUtil.saveFile(RuntimeEnvironment.application, "ContactData.p", "[{\"contactId\":\"ct-x\",\"contactName\":\"Cached Person\"}]");
        openTab();
        // Right after opening, only the cached contact shows; the first page then replaces it, and
        // the file afterwards holds Umar Vance from that page.
        assertEquals(Arrays.asList("Cached Person"), names(list, 20000));
        waitForRows(20);
        assertEquals("Anna Bell", names(list, 20000).get(0));
        assertTrue(((String) FileUtil.readFile(main, "ContactData.p")).contains("Umar Vance"));

        tab.findViewById(R.id.tv_recent).performClick();
        ListView views = popup().findViewById(R.id.list_view);
        assertEquals(4, views.getCount());
        // Position 1 is the second view, shown as Customers, which leaves ten contacts.
        views.performItemClick(null, 1, 1);
        assertEquals("Customers", ((TextView) tab.findViewById(R.id.tv_recent)).getText().toString());
        waitForRows(10);
        assertEquals(Arrays.asList("Anna Bell", "Brian Cole", "Carla M Diaz", "Grace Hall", "Henry Ito", "Maria Nguyen",
                "Noah Olsen", "Rachel Ross", "Tina Turner", "Umar Vance"), names(list, 20000));

        tapRow(list, "Brian Cole");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ct-2", ((ContactsBean) next.getSerializableExtra("DATA")).getContactId());
    }

    @Test
    public void scrollingToFooterAfterFullPageLoadsNextPageAndPullRestarts() {
        openTab();
        waitForRows(20);
        // back to the screen's own height, where the list has room to scroll
        list.requestLayout();
        settle(100);
        // Scrolling to the last adapter item reaches the footer; afterwards index 22 holds the
        // last of the 23 named rows.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // header, 23 rows and footer
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("Xena Zimmer", names(list, 20000).get(22));

        // The pull brings the list back to a 20-row first page.
        pull(tab.findViewById(R.id.swipe_refresh));
        waitForRows(20);
    }

    @Test
    public void footerReachedAgainBeforeNextPageCameAddsItOnce() {
        openTab();
        waitForRows(20);
        // 23 is the same total that the paging test reaches with one extra page, so a doubled page
        // would show more.
        assertEquals(23, rowsAfterFooterReachedTwice(list));
    }

    private ContactEditNewActivity openAddForm() {
        openTab();
        tab.findViewById(R.id.tv_add).performClick();
        ContactEditNewActivity form = next(main);
        ViewPager pages = form.findViewById(R.id.viewpager);
        // The add form has 3 pages; waiting for them makes its fields reachable before they are
        // read or filled.
        waitFor(() -> pages.getAdapter().getCount() == 3);
        return form;
    }

    @Test
    public void addFromPlusCreatesContactShownInListAndHome() {
        ContactEditNewActivity form = openAddForm();
        assertEquals("Contact", ((TextView) form.findViewById(R.id.tv_opportunity_name)).getText().toString());
        settle(200);
        assertEquals("", field(form, "First Name", R.id.et_content).getText().toString());
        field(form, "First Name", R.id.et_content).setText("Aaron");
        field(form, "Last Name", R.id.et_content).setText("Zed");
        form.findViewById(R.id.tv_edit).performClick();
        waitFor(form::isFinishing);
        // The new contact must head the contacts list and also appear on the home tab, with no
        // pull on either.
        waitFor(() -> names(list, 20000).get(0).equals("Aaron Zed"));
        RecyclerView home = tab(main, HomeFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> names(home, 20000).contains("Aaron Zed"));
    }

    @Test
    public void saveWithoutFirstNameIsRefused() {
        ContactEditNewActivity form = openAddForm();
        settle(200);
        field(form, "Last Name", R.id.et_content).setText("Zed");
        form.findViewById(R.id.tv_edit).performClick();
        // The toast is read straight after the click, and the form is still open half a second
        // later.
        assertEquals("First Name cannot be empty.", ShadowToast.getTextOfLatestToast());
        settle(500);
        assertFalse(form.isFinishing());
    }
}
