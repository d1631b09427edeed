package com.brivotor.manager.ui.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        waitFor(() -> UserManager.getInstance().getViewSettingBean() != null);
        main.findViewById(R.id.layout_2).performClick();
        tab = tab(ContactsFragment.class);
        list = tab.findViewById(R.id.recyclerView);
    }

    private View tab(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The names in the rows of a list, all laid out. */
    private static List<String> names(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        rv.requestLayout();
        settle(100);
        return out;
    }

    private void waitForRows(int count) {
        waitFor(() -> names(list).size() == count);
    }

    @Test
    public void showsCachedThenFirstPageFiltersByViewAndOpensContact() throws Exception {
        FileUtil.saveFile(RuntimeEnvironment.application, "ContactData.p", "[{\"contactId\":\"ct-x\",\"contactName\":\"Cached Person\"}]");
        openTab();
        assertEquals(Arrays.asList("Cached Person"), names(list));
        waitForRows(20);
        assertEquals("Anna Bell", names(list).get(0));
        assertTrue(((String) FileUtil.readFile(main, "ContactData.p")).contains("Umar Vance"));

        tab.findViewById(R.id.tv_recent).performClick();
        settle(100);
        ListView views = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        assertEquals(4, views.getCount());
        views.performItemClick(null, 1, 1);
        assertEquals("Customers", ((TextView) tab.findViewById(R.id.tv_recent)).getText().toString());
        waitForRows(10);
        assertEquals(Arrays.asList("Anna Bell", "Brian Cole", "Carla M Diaz", "Grace Hall", "Henry Ito", "Maria Nguyen",
                "Noah Olsen", "Rachel Ross", "Tina Turner", "Umar Vance"), names(list));

        View row = list.getChildAt(names(list).indexOf("Brian Cole") + 1);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, row.getTop() + 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, row.getTop() + 20, 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ct-2", ((ContactsBean) next.getSerializableExtra("DATA")).getContactId());
    }

    @Test
    public void scrollingToFooterAfterFullPageLoadsNextPageAndPullRestarts() throws Exception {
        openTab();
        waitForRows(20);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // header, 23 rows and footer
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("Xena Zimmer", names(list).get(22));

        // Robolectric runs no view animations, so the pull ends by calling the listener the
        // spinner's animation would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.swipe_refresh))).onRefresh();
        waitForRows(20);
    }

    private ContactEditNewActivity openAddForm() {
        openTab();
        tab.findViewById(R.id.tv_add).performClick();
        ContactEditNewActivity form = next(main);
        ViewPager pages = form.findViewById(R.id.viewpager);
        waitFor(() -> pages.getAdapter().getCount() == 3);
        return form;
    }

    @Test
    public void addFromPlusCreatesContactShownInListAndHome() {
        ContactEditNewActivity form = openAddForm();
        assertEquals("Contact", ((TextView) form.findViewById(R.id.tv_opportunity_name)).getText().toString());
        settle(200);
        assertEquals("", field(form, "First Name").getText().toString());
        field(form, "First Name").setText("Aaron");
        field(form, "Last Name").setText("Zed");
        form.findViewById(R.id.tv_edit).performClick();
        waitFor(form::isFinishing);
        waitFor(() -> names(list).get(0).equals("Aaron Zed"));
        RecyclerView home = tab(HomeFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> names(home).contains("Aaron Zed"));
    }

    @Test
    public void saveWithoutFirstNameIsRefused() {
        ContactEditNewActivity form = openAddForm();
        settle(200);
        field(form, "Last Name").setText("Zed");
        form.findViewById(R.id.tv_edit).performClick();
        assertEquals("First Name cannot be empty.", ShadowToast.getTextOfLatestToast());
        settle(500);
        assertFalse(form.isFinishing());
    }

    /** The text box of the form's field with this label. */
    private static TextView field(ContactEditNewActivity form, String label) {
        ArrayList<View> titles = new ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(titles, label, View.FIND_VIEWS_WITH_TEXT);
        for (View title : titles) {
            if (title.getId() == R.id.tv_title && label.equals(((TextView) title).getText().toString())) {
                return ((View) title.getParent()).findViewById(R.id.et_content);
            }
        }
        throw new AssertionError("no field " + label);
    }
}
