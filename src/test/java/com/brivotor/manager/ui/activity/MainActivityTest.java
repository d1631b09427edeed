/*
 * Signs in, opens the main screen and clicks each of its five tab layouts, checking three things
 * after every click: the pager moved to that tab's index, the only pager fragment with a visible
 * hint is the matching screen class, and only the clicked tab shows the pressed text colour and
 * pressed icon. It then waits for the shared UserManager to hold the view settings and checks the
 * contact view names and one opportunity view name. The five arrays are parallel, so index i in
 * each belongs to the same tab and the same pager page.
 */
package com.brivotor.manager.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ViewSettingItemBean;
import com.brivotor.manager.ui.fragment.CompaniesFragment;
import com.brivotor.manager.ui.fragment.ContactsFragment;
import com.brivotor.manager.ui.fragment.HomeFragment;
import com.brivotor.manager.ui.fragment.OpportunitiesFragment;
import com.brivotor.manager.ui.fragment.SearchFragment;
import com.brivotor.manager.util.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Clickable tab layouts; a tab's index here is also the pager item it must select.
     */
    private static final int[] TABS = {R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5};
    private static final int[] TEXTS = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5};
    private static final int[] ICONS = {R.id.iv_tab_1, R.id.iv_tab_2, R.id.iv_tab_3, R.id.iv_tab_4, R.id.iv_tab_5};
    /**
     * Pressed-state icons, matched through the resource id the shadow recorded for the drawable,
     * not by comparing images.
     */
    private static final int[] PRESSED = {R.drawable.icon_tab_main_1_1, R.drawable.icon_tab_main_2_1,
            R.drawable.icon_tab_main_3_1, R.drawable.icon_tab_main_4_1, R.drawable.icon_tab_main_5_1};
    /**
     * Fragment class expected on pager page i.
     */
    private static final Class<?>[] SCREENS = {HomeFragment.class, ContactsFragment.class, CompaniesFragment.class,
            OpportunitiesFragment.class, SearchFragment.class};

    @Test
    public void fiveTabsShowTheirScreensAndSavedViewsLoad() {
        signIn();
        MainActivity main = open(new Intent(RuntimeEnvironment.application, MainActivity.class));
        int pressed = main.getResources().getColor(R.color.color_tab_press);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The order 2, 4, 1, 3, 0 visits every tab exactly once, and after the first click each
        // one moves away from a different previous tab, so a tab left pressed would fail the next
        // round.
        for (int tab : new int[]{2, 4, 1, 3, 0}) {
            main.findViewById(TABS[tab]).performClick();
            assertEquals(tab, pager.getCurrentItem());
            List<Class<?>> shown = new ArrayList<>();
            // Only fragments hosted in the pager's container count, and only those with the
            // user-visible hint set; pages the support pager keeps alive off screen have the hint
            // cleared, so exactly one class should remain.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getId() == R.id.viewpager) shown.add(f.getClass());
            }
            assertEquals(Arrays.asList(SCREENS[tab]), shown);
            for (int i = 0; i < 5; i++) {
                // Comparing two booleans checks both ways: the clicked tab must have the pressed
                // colour and every other tab must not.
                assertEquals(i == tab, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor() == pressed);
                assertEquals(i == tab, shadowOf(((ImageView) main.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId() == PRESSED[i]);
            }
        }

        // The view settings are filled in some time after the main screen opens, so they are
        // awaited before being read.
        waitFor(() -> UserManager.getInstance().getViewSettingBean() != null);
        List<String> views = new ArrayList<>();
        for (ViewSettingItemBean v : UserManager.getInstance().getViewSettingBean().getContacts()) {
            views.add(v.getViewName());
        }
        assertEquals(Arrays.asList("All", "Customers", "Partners", "Prospects"), views);
        // Index 2 is the third opportunity view in the server's list.
        assertEquals("Won", UserManager.getInstance().getViewSettingBean().getOpportunities().get(2).getViewName());
    }
}
