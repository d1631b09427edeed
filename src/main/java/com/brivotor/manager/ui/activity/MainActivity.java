/*
 * Hosts the main screen: a five-page pager of tab fragments kept in step with a hand-built bottom
 * bar, plus the glue those fragments need from their activity. Tab taps, swipes and SearchActivity
 * results all move the pager, and its page listener repaints the bar. The activity also relays
 * search and add actions from the fragments and forwards location permission results to the home
 * fragment and the map view. It passes every touch to the registered list listeners and, at start,
 * loads saved view settings into UserManager.
 */
package com.brivotor.manager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ViewSettingBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.company.CompanyEditNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactEditNewActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.activity.search.SearchActivity;
import com.brivotor.manager.ui.fragment.CompaniesFragment;
import com.brivotor.manager.ui.fragment.ContactsFragment;
import com.brivotor.manager.ui.fragment.HomeFragment;
import com.brivotor.manager.ui.fragment.OpportunitiesFragment;
import com.brivotor.manager.ui.fragment.SearchFragment;
import com.brivotor.manager.ui.fragment.base.BaseSwipeFragment;
import com.brivotor.manager.ui.view.header.GoogleMapView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.ui.view.viewpager.FixBugViewpager;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.UserManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen after sign-in: five tabs (home, contacts, companies, opportunities, search) in a
 * pager with a bottom bar. The home tab's map view finds its map fragment through activity.
 */
public class MainActivity extends BaseUIActivity implements View.OnClickListener, BaseSwipeFragment.CallBack,
        RecyclerTouchListener.RecyclerTouchListenerHelper {

    /**
     * Static handle to the live instance, read by the home tab's map view; onDestroy clears it
     * only while it still points at this instance.
     */
    public static MainActivity activity;

    /**
     * Request code that ties SearchActivity's result back to onActivityResult.
     */
    private static final int REQUEST_SEARCH = 1010;

    /**
     * These five arrays, like iv_tabs and tv_tabs, are indexed by tab position and must keep the
     * same order as the pages returned by getItem.
     */
    private static final int[] LAYOUT_IDS = {R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5};
    private static final int[] ICON_IDS = {R.id.iv_tab_1, R.id.iv_tab_2, R.id.iv_tab_3, R.id.iv_tab_4, R.id.iv_tab_5};
    private static final int[] TEXT_IDS = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5};
    private static final int[] ICON_PRESS = {R.drawable.icon_tab_main_1_1, R.drawable.icon_tab_main_2_1,
            R.drawable.icon_tab_main_3_1, R.drawable.icon_tab_main_4_1, R.drawable.icon_tab_main_5_1};
    private static final int[] ICON_NOMAL = {R.drawable.icon_tab_main_1_2, R.drawable.icon_tab_main_2_2,
            R.drawable.icon_tab_main_3_2, R.drawable.icon_tab_main_4_2, R.drawable.icon_tab_main_5_2};

    FixBugViewpager viewpager;
    ImageView[] iv_tabs = new ImageView[5];
    TextView[] tv_tabs = new TextView[5];

    /**
     * Text colours for idle and selected tabs, resolved in onCreate before selectTab first uses
     * them.
     */
    private int color_nomal = 0;
    private int color_press = 0;

    /**
     * Every tab's list registers here; touches outside a list close its open row.
     */
    private List<OnActivityTouchListener> touchListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the tabs are built, since the home tab's map view reads it.
        activity = this;
        // The layout must be in place before initView looks up the tab views and the pager.
        setContentView(R.layout.activity_main);
        color_nomal = getResources().getColor(R.color.color_666666);
        color_press = getResources().getColor(R.color.color_tab_press);
        initView();
        // Runs on each creation; its result only updates UserManager, and a failure is only
        // logged.
        getViewSettingTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer MainActivity may already have replaced the static handle; clearing it then would
        // cut that instance off from the map view.
        if (activity == this) {
            activity = null;
        }
    }

    private void initView() {
        for (int i = 0; i < 5; i++) {
            findViewById(LAYOUT_IDS[i]).setOnClickListener(this);
            iv_tabs[i] = findViewById(ICON_IDS[i]);
            tv_tabs[i] = findViewById(TEXT_IDS[i]);
        }
        viewpager = findViewById(R.id.viewpager);
        // All tabs stay created and resumed, so each one loads when it becomes visible.
        viewpager.setOffscreenPageLimit(4);
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 3 map one to one; position 4, and any other value, gives the
                // search tab.
                switch (position) {
                    case 0:
                        return HomeFragment.newInstance();
                    case 1:
                        return ContactsFragment.newInstance();
                    case 2:
                        return CompaniesFragment.newInstance();
                    case 3:
                        return OpportunitiesFragment.newInstance();
                    default:
                        return SearchFragment.newInstance();
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Also reached for fragments restored by the fragment manager.
                BaseSwipeFragment fragment = (BaseSwipeFragment) super.instantiateItem(container, position);
                // The cast means each tab fragment must extend BaseSwipeFragment, or the pager
                // fails with a ClassCastException.
                fragment.setCallBack(MainActivity.this);
                return fragment;
            }

            @Override
            public int getCount() {
                return 5;
            }
        });
        // Keeps the bar in step with swipes and with each setCurrentItem call below.
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The page listener does not fire for the starting page, so tab 0 is highlighted by hand.
        selectTab(0);
    }

    private void selectTab(int index) {
        for (int i = 0; i < 5; i++) {
            // Exactly one tab, the one at index, gets the pressed colour and icon; an index
            // outside 0 to 4 leaves all five idle.
            tv_tabs[i].setTextColor(i == index ? color_press : color_nomal);
            iv_tabs[i].setImageResource(i == index ? ICON_PRESS[i] : ICON_NOMAL[i]);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 5; i++) {
            if (v.getId() == LAYOUT_IDS[i]) {
                // false switches pages without the scroll animation; the page listener then
                // repaints the bar.
                viewpager.setCurrentItem(i, false);
            }
        }
    }

    @Override
    public void actionSearch(int index) {
        // Home spans every record type, so its search bar leads to the Search tab.
        if (index == 0) {
            // Jumps to tab 4, the search page, instead of opening SearchActivity.
            viewpager.setCurrentItem(4, false);
            return;
        }
        // Any other tab opens SearchActivity with its index as the DATA extra and waits for a
        // result under REQUEST_SEARCH.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("DATA", index);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * Opens an empty editor for a new contact (1), company (2) or opportunity (3).
     */
    @Override
    public void actionAdd(int index) {
        // Any other index, including the home tab's 0, does nothing.
        switch (index) {
            case 1:
                ContactEditNewActivity.intent2Activity(this, ContactEditNewActivity.class, null, 0);
                break;
            case 2:
                CompanyEditNewActivity.intent2Activity(this, CompanyEditNewActivity.class, null, 0);
                break;
            case 3:
                OpportunityEditActivity.intent2Activity(this, OpportunityEditActivity.class, null, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SearchActivity returns the bottom tab tapped there.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            // -1 marks a missing extra; the range check then rejects it along with any index past
            // the last tab.
            int index = data.getIntExtra("IndexTab", -1);
            if (index >= 0 && index < 5) {
                viewpager.setCurrentItem(index, false);
            }
        }
    }

    /**
     * Location requests are made through this activity by HomeFragment and by the map view, so
     * the result is handed on to both.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each attached HomeFragment gets the result whatever the request code, so it must filter
        // the codes itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // The map view is not a fragment, so it is reached from the fragment with id map by
        // climbing its view's parents to the first GoogleMapView.
        Fragment map = getSupportFragmentManager().findFragmentById(R.id.map);
        ViewParent parent = map != null && map.getView() != null ? map.getView().getParent() : null;
        while (parent != null && !(parent instanceof GoogleMapView)) {
            parent = parent.getParent();
        }
        // If the map fragment, its view or a GoogleMapView ancestor is missing, the map view gets
        // no result.
        if (parent != null) {
            ((GoogleMapView) parent).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each registered list sees every touch before normal dispatch, so it can close an open
        // row; none of them can consume the event.
        for (OnActivityTouchListener listener : touchListeners) {
            listener.getTouchCoordinates(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        // The contains check keeps a listener that registers again, for example from a recreated
        // fragment, to a single entry.
        if (!touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    /**
     * Loads the saved views offered by the list filters into UserManager.
     */
    private void getViewSettingTask() {
        HttpTaskUtil.getInstance().getTask(UrlConfig.getInstance().HTTP_SearchGetViewSetting, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.e(TAG, "getViewSettingTask " + (e != null ? e.getMessage() : "error"));
            }

            @Override
            public void onResponse(String response) {
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // Only a response with code Constants.SUCCESSFUL updates UserManager; a
                    // failure code or a transport error is logged and a parse error is printed,
                    // and the app carries on without view settings.
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        // The envelope's data is itself JSON text, so it is parsed a second time,
                        // into ViewSettingBean.
                        UserManager.getInstance().setViewSettingBean(JSONObject.parseObject(baseTaskBean.getData(), ViewSettingBean.class));
                    } else if (baseTaskBean != null) {
                        Logger.e(TAG, "getViewSettingTask " + baseTaskBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
