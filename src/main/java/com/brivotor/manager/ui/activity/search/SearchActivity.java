/*
 * Runs a keyword search against one of three server lists (contacts, companies or opportunities),
 * chosen by the tab index passed in the launching intent, and shows the results in a swipeable
 * RecyclerView with a load-more footer. A search from the header resets PageStart to 1 and calls
 * searchTask, which posts a JSON body of key, page index and size. parseData then fills the
 * adapter and decides from the page length whether another page may follow. When scrolling comes
 * to rest while the footer's progress bar is visible, the next page is requested; isLoadingMore
 * and the stored searchKey are shared between the scroll listener and the HTTP callbacks. Tapping
 * a row opens the matching detail screen, and tapping a different bottom tab returns that tab's
 * index as the result and closes the screen.
 */
package com.brivotor.manager.ui.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerSearchAdapter;
import com.brivotor.manager.ui.view.header.SearchHeaderView;
import com.brivotor.manager.ui.view.loadMore.LoadMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class SearchActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper, View.OnClickListener {

    @BindView(R.id.search_bar)
    SearchHeaderView search_bar;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    Handler handler = new Handler();

    protected RecyclerTouchListener onTouchListener;

    /**
     * Tab index read from the intent: 1, 2 and 3 pick the contacts, companies and opportunities
     * endpoints, while 0 and 4 only highlight a tab, and searchTask then sends nothing.
     */
    private int indexTab = -1;
    RecyclerSearchAdapter mAdapter;
    protected OnActivityTouchListener touchListener;
    LoadMoreView loadMoreView;

    /**
     * Next page to request, starting at 1; parseData advances it only after a full page, and each
     * new search from the header resets it to 1.
     */
    int PageStart = 1;
    int PageSize = Constants.PAGE_SIZE;
    /** True from a scroll's load-more request until its response or failure is handled. */
    boolean isLoadingMore = false;

    /**
     * Wraps mAdapter so the LoadMoreView footer follows the result rows.
     */
    ProxyAdapter proxyAdapter;

    /**
     * Last key entered in the header, kept even when blank; the scroll listener reuses it for
     * further pages, and onResponse compares against it.
     */
    String searchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        color_nomal = getResources().getColor(R.color.color_666666);
        color_press = getResources().getColor(R.color.color_tab_press);
        // initData must run before initView, whose tab highlight reads indexTab, and the colors
        // are read first because initView applies color_press.
        initData();
        initActionBar();
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (search_bar != null && search_bar.getEt_search() != null) {

            // The keyboard is toggled only when isSHowKeyboard reports false, and the search field
            // is then focused so typing goes straight into it.
            boolean keyboardShown = isSHowKeyboard(this, search_bar.getEt_search());
            if (!keyboardShown) {
                toggleSoftInput();
            }

            search_bar.getEt_search().requestFocus();

        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Expects an Integer under DATA in the intent extras, cast directly, so the caller must
        // supply it.
        indexTab = (Integer) bundle.getSerializable("DATA");
    }

    private void initActionBar() {
        search_bar.setTv_searchVisiable(false, null);
        search_bar.hideAddView();
        search_bar.hideCancleView(0);
        search_bar.setOnEventListener(new SearchHeaderView.EventListener() {
            @Override
            public void doSearch(String keyWord) {
                // The page resets and the key is stored before the blank check, so a blank entry
                // also stops the scroll listener from loading more, since it tests the same key.
                PageStart = 1;
                searchKey = keyWord;
                if (TextUtils.isEmpty(keyWord) || TextUtils.isEmpty(keyWord.trim())) {
                    return;
                }
                searchTask(keyWord);
            }

            @Override
            public void onClear() {

            }
        });
    }

    private void initView() {

        mAdapter = new RecyclerSearchAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        proxyAdapter = new ProxyAdapter(mAdapter);
        loadMoreView = new LoadMoreView(this);
        proxyAdapter.addFooterView(loadMoreView);
        // The list ends up showing proxyAdapter; mAdapter still holds the result list that row
        // clicks and parseData use.
        mRecyclerView.setAdapter(proxyAdapter);
        // initSwipeRecyclerView creates onTouchListener, so it must come before initTouchListener
        // and before the adapter receives the listener.
        initSwipeRecyclerView();
        initTouchListener();
        mAdapter.setOnTouchListener(onTouchListener);


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {

                        int footerVisibility = loadMoreView.getProgressbarVisiable();
                        // A next page is fetched only when parseData left the footer visible after
                        // a full page, no page request is pending, and the stored key has text.
                        if (footerVisibility == View.VISIBLE && !isLoadingMore && !TextUtils.isEmpty(searchKey) && !TextUtils.isEmpty(searchKey.trim())) {
                            isLoadingMore = true;
                            searchTask(searchKey);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Hiding the footer after an error stops further automatic page requests.
                        loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);
        layout_4.setOnClickListener(this);
        layout_5.setOnClickListener(this);


        // Highlights the tab the screen was opened from; an index outside 0 to 4 leaves every tab
        // as laid out.
        switch (indexTab) {
            case 0:
                tv_1.setTextColor(color_press);
                iv_tab_1.setImageResource(R.drawable.icon_tab_main_1_1);
                break;
            case 1:
                tv_2.setTextColor(color_press);
                iv_tab_2.setImageResource(R.drawable.icon_tab_main_2_1);
                break;
            case 2:
                tv_3.setTextColor(color_press);
                iv_tab_3.setImageResource(R.drawable.icon_tab_main_3_1);
                break;
            case 3:
                tv_4.setTextColor(color_press);
                iv_tab_4.setImageResource(R.drawable.icon_tab_main_4_1);
                break;
            case 4:
                tv_5.setTextColor(color_press);
                iv_tab_5.setImageResource(R.drawable.icon_tab_main_5_1);
                break;
        }
    }

    /**
     * Sets Swipe Recycle View.
     */
    protected void initSwipeRecyclerView() {
        if (mRecyclerView == null)
            return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The listener is kept in a field because initTouchListener configures it and onDestroy
        // removes it.
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }


    private void initTouchListener() {
        // rowButton reacts on its own and fades, rows are clickable and long-clickable, and
        // swiping rowFG reveals rowBG with four option views.
        onTouchListener.setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {

                        try {
                            // The position indexes mAdapter's list and the bean's type picks the
                            // detail screen; other types are ignored, and any exception is printed
                            // and swallowed.
                            Object object = mAdapter.getList().get(position);
                            if (object instanceof ContactsBean) {
                                intent2Activity(ContactDetailNewActivity.class, object);
                            } else if (object instanceof OpportunitiesBean) {
                                intent2Activity(OpportunityDetailActivity.class, object);
                            } else if (object instanceof CompaniesBean) {
                                CompanyDetailNewActivity.intent2Activity(SearchActivity.this,object);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {

                    }
                })
                .setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
                    @Override
                    public void onRowLongClicked(int position) {

                    }
                })
                .setSwipeOptionViews(R.id.email, R.id.call, R.id.location,R.id.calender)
                .setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        try {
                            Object object = mAdapter.getList().get(position);
                            // The tapped option's view id and the row's bean go to ContactUtil,
                            // which decides the action.
                            ContactUtil.getInstance().intentMenuClick(SearchActivity.this, viewID, position, object);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecyclerView == null)
            return;
        mRecyclerView.removeOnItemTouchListener(onTouchListener);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hands each touch's coordinates to the listener registered through
        // setOnActivityTouchListener before normal dispatch; nothing is forwarded until one
        // registers.
        if (touchListener != null)
            touchListener.getTouchCoordinates(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        touchListener = listener;
    }

    private String buildJson(String keyword) {
        // For keyword abc on the second page this holds key abc, index 2 and size PageSize.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", keyword);
        jsonObject.put("index", PageStart);
        jsonObject.put("size", PageSize);
        return jsonObject.toString();
    }


    private void searchTask(String keyword) {
        // Only tabs 1 to 3 map to an endpoint; for any other indexTab the URL stays empty and the
        // method returns before any request.
        String URL = "";
        if (indexTab == 1) {
            URL = UrlConfig.getInstance().HTTP_SearchContacts;
        } else if (indexTab == 2) {
            URL = UrlConfig.getInstance().HTTP_SearchCompanies;
        } else if (indexTab == 3) {
            URL = UrlConfig.getInstance().HTTP_SearchOpportunities;
        }

        if (TextUtils.isEmpty(URL)) {
            return;
        }

        // The blocking dialog shows only for a first page; later pages rely on the footer's
        // progress bar.
        if (PageStart == 1) {
            showProgreessDialog();
        }
        HttpTaskUtil.getInstance().postJsonTask(URL, buildJson(keyword), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {

                // Clearing the flag here lets the next idle scroll retry after a failed page
                // request.
                isLoadingMore = false;
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");

            }

            @Override
            public void onResponse(String response) {
                // A late answer for an earlier key is dropped, so it cannot replace the results
                // of the key searched since.
                if (!keyword.equals(searchKey)) {
                    return;
                }
                boolean success = false;
                String message = "";
                try {

                    // A reply counts as success only when it parses to a BaseTaskBean whose code
                    // equals Constants.SUCCESSFUL; its data string then goes to parseData.
                    BaseTaskBean baseTaskBean = com.alibaba.fastjson.JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        success = true;
                        parseData(baseTaskBean.getData());
                    } else {
                        message = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                } finally {
                    // Runs for success, server error and parse failure alike, and shows a toast
                    // only when success stayed false.
                    isLoadingMore = false;
                    dismissProgressDialog();
                    if (!success) {
                        ToastUtil.show(message);
                    }
                }
            }
        });

    }

    private void parseData(String data) {
        int length = 0;
        try {
            // A first page replaces the list; later pages append to it.
            if (PageStart == 1) {
                mAdapter.clearData();
            }
            // Empty data still reaches the finally block with length 0, which hides the footer; on
            // page 1 the list is left empty.
            if (TextUtils.isEmpty(data)) {
                return;
            }

            if (indexTab == 1) {
                List<ContactsBean> contacts = com.alibaba.fastjson.JSONObject.parseArray(data, ContactsBean.class);
                length = contacts.size();
                mAdapter.addCList(contacts);
            } else if (indexTab == 2) {
                List<CompaniesBean> companies = com.alibaba.fastjson.JSONObject.parseArray(data, CompaniesBean.class);
                length = companies.size();
                mAdapter.addCompanyList(companies);
            } else if (indexTab == 3) {
                List<OpportunitiesBean> opportunities = com.alibaba.fastjson.JSONObject.parseArray(data, OpportunitiesBean.class);
                length = opportunities.size();
                mAdapter.addOList(opportunities);
            }

            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // A page as long as PageSize suggests more may follow. A first page with exactly
            // PageSize rows moves PageStart to 2 and shows the footer, while a shorter page, or a
            // parse failure that leaves length at 0, hides the footer and ends paging.
            if (length >= PageSize) {
                PageStart++;
                loadMoreView.setProgressbarVisiable(View.VISIBLE);
            } else {
                loadMoreView.setProgressbarVisiable(View.INVISIBLE);
            }
        }
    }

    /**
     * The five bottom-tab layouts, icons and labels correspond to tab indexes 0 to 4 in initView
     * and onClick.
     */
    @BindView(R.id.layout_1)
    RelativeLayout layout_1;
    @BindView(R.id.iv_tab_1)
    ImageView iv_tab_1;
    @BindView(R.id.tv_1)
    TextView tv_1;

    @BindView(R.id.layout_2)
    RelativeLayout layout_2;
    @BindView(R.id.iv_tab_2)
    ImageView iv_tab_2;
    @BindView(R.id.tv_2)
    TextView tv_2;

    @BindView(R.id.layout_3)
    RelativeLayout layout_3;
    @BindView(R.id.iv_tab_3)
    ImageView iv_tab_3;
    @BindView(R.id.tv_3)
    TextView tv_3;

    @BindView(R.id.layout_4)
    RelativeLayout layout_4;
    @BindView(R.id.iv_tab_4)
    ImageView iv_tab_4;
    @BindView(R.id.tv_4)
    TextView tv_4;

    @BindView(R.id.layout_5)
    RelativeLayout layout_5;
    @BindView(R.id.iv_tab_5)
    ImageView iv_tab_5;
    @BindView(R.id.tv_5)
    TextView tv_5;

    /**
     * Label colors, read from resources in onCreate; they stay 0 until then.
     */
    private int color_nomal = 0;

    private int color_press = 0;

    private void showAllTabsNormal() {
        tv_1.setTextColor(color_nomal);
        tv_2.setTextColor(color_nomal);
        tv_3.setTextColor(color_nomal);
        tv_4.setTextColor(color_nomal);
        tv_5.setTextColor(color_nomal);

        iv_tab_1.setImageResource(R.drawable.icon_tab_main_1_2);
        iv_tab_2.setImageResource(R.drawable.icon_tab_main_2_2);
        iv_tab_3.setImageResource(R.drawable.icon_tab_main_3_2);
        iv_tab_4.setImageResource(R.drawable.icon_tab_main_4_2);
        iv_tab_5.setImageResource(R.drawable.icon_tab_main_5_2);
    }

    @Override
    public void onClick(View v) {
        // An id outside the five layouts leaves -1, which is still returned as the result unless
        // indexTab is also -1.
        int tappedTab = -1;
        switch (v.getId()) {
            case R.id.layout_1:
                tappedTab = 0;
                break;
            case R.id.layout_2:
                tappedTab = 1;
                break;
            case R.id.layout_3:
                tappedTab = 2;
                break;
            case R.id.layout_4:
                tappedTab = 3;
                break;
            case R.id.layout_5:
                tappedTab = 4;
                break;
        }

        // Tapping the current tab does nothing; any other tab returns its index under IndexTab
        // with RESULT_OK and closes the search screen.
        if (indexTab == tappedTab) {
            return;
        }
        if (indexTab != tappedTab) {
            Intent intent = new Intent();
            intent.putExtra("IndexTab", tappedTab);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
