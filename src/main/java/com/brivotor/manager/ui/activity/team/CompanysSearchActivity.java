/*
 * Lets the user pick at most one company for an opportunity, starting from the company passed in
 * the launching intent and searching the server for others. initData records the original
 * selection, and initView fills the list with it and wires up search, paging and row taps. The
 * Save button returns the selection only when it differs from the original. Search results arrive
 * page by page through searchCompanyTask and parseData, which share PageStart, searchKey and
 * isLoadingMore with the scroll listener that asks for the next page.
 */
package com.brivotor.manager.ui.activity.team;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerCompanysSearchAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dialog.DialogInformation;
import com.brivotor.manager.ui.view.header.SearchUsersView;
import com.brivotor.manager.ui.view.loadMore.LoadMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

/**
 * Implements the touch-listener helper so RecyclerTouchListener can register itself and receive
 * every activity touch through dispatchTouchEvent.
 */
public class CompanysSearchActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {

    private int indexTab = -1;

    RecyclerCompanysSearchAdapter mAdapter;
    ProxyAdapter proxyAdapter;
    @BindView(R.id.search_bar)
    SearchUsersView search_bar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    LoadMoreView loadMoreView;
    Handler handler = new Handler();
    /**
     * The current selection, null when nothing is selected; it is what Save returns.
     */
    CompaniesBean companiesBean;
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;
    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    /**
     * One-based page index sent as "index"; each new search resets it to 1, and parseData advances
     * it only after a full page.
     */
    int PageStart = 1;
    int PageSize = Constants.PAGE_SIZE;
    /** True from a scroll's load-more request until its response or failure is handled. */
    boolean isLoadingMore = false;
    /**
     * Empty means no active search: search requests are skipped, and tapping the selected row asks
     * for confirmation instead of deselecting at once.
     */
    String searchKey = "";

    protected OnActivityTouchListener touchListener;
    private BroadcastReceiver receiver;

    protected RecyclerTouchListener onTouchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        regitserReceiver();
        // initData must run before initView, which hands companiesBean to the adapter and lists
        // the incoming companies.
        initData();
        initActionBar();
        initView();
        getCompanysTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unRegisterReceiver();
    }

    private void initData() {
        try {
            // If the extras bundle or ACTION_TYPE is absent, the cast throws, the exception is
            // caught below, and every field keeps its default.
            indexTab = (int) getIntent().getExtras().getSerializable("ACTION_TYPE");
            opportunityDetailFieldsBean = (OpportunityDetailFieldsBean) getIntent().getExtras().getSerializable("DATA");
            if (opportunityDetailFieldsBean != null && opportunityDetailFieldsBean.getCompanies() != null && opportunityDetailFieldsBean.getCompanies().size() > 0) {
                // Only the first incoming company becomes the selection, and its id is kept in
                // companyId as the value Save compares against.
                companiesBean = opportunityDetailFieldsBean.getCompanies().get(0);
                if (companiesBean != null) {
                    companyId = companiesBean.getCompanyId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initActionBar() {
        actionBar.setTitle("Add/Remove Company");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setEditText("Save");
        actionBar.setEditListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //companyId ：换前
                //companiesBean.getCompanyId() 换后
                if (companiesBean != null && !TextUtils.isEmpty(companyId) && companyId.equalsIgnoreCase(companiesBean.getCompanyId())) {
                    finish();
                    return;
                } else if (companiesBean == null && TextUtils.isEmpty(companyId)) {
                    finish();
                    return;
                }
                // Every other case returns RESULT_OK with DATA holding the new selection. For
                // example, original "A" with current null returns null, and an empty original with
                // current "B" returns "B".
                Intent intent = new Intent();
                intent.putExtra("DATA", companiesBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {
        search_bar.setOnEventListener(new SearchUsersView.EventListener() {
            @Override
            public void onClear() {
                // Clearing the search drops the results and shows only the current selection
                // again, with the footer hidden so scrolling does not page.
                searchKey = "";
                loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                mAdapter.clearData();
                mAdapter.addData(companiesBean);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doSearch(String key) {
                // PageStart and searchKey change before the blank check, so a blank or
                // whitespace-only key still replaces the stored key while sending no request.
                PageStart = 1;
                searchKey = key;
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
                    return;
                }
                searchCompanyTask();
            }
        });

        mAdapter = new RecyclerCompanysSearchAdapter(this);
        mAdapter.setCheckCompaniesBean(companiesBean);
        // The plain adapter is attached first, then replaced by the proxy at the next setAdapter;
        // the proxy wraps it and appends the load-more footer.
        mRecyclerView.setAdapter(mAdapter);

        proxyAdapter = new ProxyAdapter(mAdapter);
        loadMoreView = new LoadMoreView(this);
        proxyAdapter.addFooterView(loadMoreView);
        mRecyclerView.setAdapter(proxyAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState 0 时是列表滑动停止的状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //判断是否需要加载更多
                    try {
                        // The footer becomes visible only after parseData receives a full page, so
                        // its visibility marks that another page may exist.
                        if (loadMoreView.getProgressbarVisiable() == View.VISIBLE) {
                            //每页的size是PageSize。当itemCount小于PageSize时，说明无更多数据。不需要加载更多。
                            if (mAdapter != null && mAdapter.getItemCount() > 0 && mAdapter.getItemCount() < PageSize)
                                return;
                            // The flag stops a second request for the same page while one is in
                            // flight; both callbacks in searchCompanyTask clear it.
                            if (!isLoadingMore) {
                                isLoadingMore = true;
                                searchCompanyTask();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // initSwipeRecyclerView creates onTouchListener, so it must run before initTouchListener
        // configures it and before the adapter receives it.
        initSwipeRecyclerView();
        initTouchListener();
        mAdapter.setOnTouchListener(onTouchListener);

        if (opportunityDetailFieldsBean != null && opportunityDetailFieldsBean.getCompanies() != null && opportunityDetailFieldsBean.getCompanies().size() > 0) {
            // Before any search, the list shows the companies passed in the intent.
            mAdapter.setList(opportunityDetailFieldsBean.getCompanies());
        }
    }

    protected void initSwipeRecyclerView() {
        if (mRecyclerView == null) {
            return;
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed as the RecyclerTouchListenerHelper, letting the listener register
        // for touch coordinates through setOnActivityTouchListener.
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }

    private void initTouchListener() {

        // Clickable Row
        onTouchListener.setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {
                            CompaniesBean checkCompaniesBean = mAdapter.getCheckCompaniesBean();
                            CompaniesBean bean = mAdapter.getList().get(position);
                            //当前选择的是原先已选中的那个，然后要去掉
                            if (checkCompaniesBean != null && bean.getCompanyId().equals(checkCompaniesBean.getCompanyId())) {
                                if (TextUtils.isEmpty(searchKey)) {//没有在搜索条件，需要弹出警示框。
                                    showDialogInfo();
                                    return;
                                }
                                companiesBean = null;
                                mAdapter.setCheckCompaniesBean(null);
                            } else {
                                // Tapping any other row makes it the single selection, replacing
                                // the previous one.
                                companiesBean = bean;
                                mAdapter.setCheckCompaniesBean(bean);
                            }
                            // The whole list is redrawn so both the old and new rows update their
                            // checked state.
                            mAdapter.notifyDataSetChanged();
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
                .setSwipeOptionViews(R.id.email, R.id.call, R.id.location, R.id.calender)
                .setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        try {
                            CompaniesBean bean = mAdapter.getList().get(position);
                            // The tapped option id, row position and that row's company are handed
                            // to ContactUtil.
                            ContactUtil.getInstance().intentMenuClick(CompanysSearchActivity.this, viewID, position, bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showDialogInfo() {
        DialogInformation dialogInformation = new DialogInformation(this);
        dialogInformation.setOnEventListener(new DialogInformation.OnEventListener() {
            @Override
            public void result(boolean isOK) {
                // On confirmation the selection is cleared and the list emptied; cancelling leaves
                // both unchanged.
                if (isOK) {
                    companiesBean = null;
                    mAdapter.setCheckCompaniesBean(null);
                    mAdapter.clearData();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        dialogInformation.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates go to the registered listener before normal dispatch, so it sees every event
        // the activity receives.
        if (touchListener != null)
            touchListener.getTouchCoordinates(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        this.touchListener = listener;
    }

    private String buildJson(String searchKey) {
        JSONObject jsonObject = new JSONObject();
        // For example, key "acme" on the second page with PageSize 20 produces key "acme", index 2
        // and size 20.
        jsonObject.put("key", searchKey);
        jsonObject.put("index", PageStart);
        jsonObject.put("size", PageSize);
        return jsonObject.toString();
    }

    /**
     * Id of the company selected when the screen opened, empty if none; Save compares the current
     * selection against it.
     */
    private String companyId = "";

    private void getCompanysTask() {
    }

    private void searchCompanyTask() {
        // Without a stored key, no request is sent.
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        String url = UrlConfig.getInstance().HTTP_SearchCompanies;
        // Only the first page shows the blocking progress dialog; later pages rely on the list
        // footer.
        if (PageStart == 1)
            showProgreessDialog();
        HttpTaskUtil.getInstance().postJsonTask(url, buildJson(searchKey), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Both failure and response clear isLoadingMore and dismiss the dialog, so paging
                // can resume after either outcome.
                isLoadingMore = false;
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean success = false;
                String message = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // Only a parsed body whose code equals Constants.SUCCESSFUL counts as success.
                    // Otherwise the server's message is shown, or "error" when no bean was parsed.
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        success = true;
                        String data = baseTaskBean.getData();
                        parseData(data);
                    } else {
                        message = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                } finally {
                    isLoadingMore = false;
                    dismissProgressDialog();
                    if (!success) ToastUtil.show(message);
                }
            }
        });
    }

    private void parseData(String data) {
        try {
            // An empty payload leaves the current rows, PageStart and the footer untouched.
            if (TextUtils.isEmpty(data)) {
                return;
            }

            if (PageStart == 1) {
                // A first page replaces previous results; later pages append to them.
                mAdapter.clearData();
            }

            List<CompaniesBean> companies = JSONObject.parseArray(data, CompaniesBean.class);
            mAdapter.addList(companies);
            mAdapter.notifyDataSetChanged();
            // A full page suggests more exist, so PageStart advances and the footer shows, letting
            // the next idle scroll load it. For example, 20 rows with PageSize 20 moves to page 2,
            // while 7 rows hides the footer and ends paging.
            if (companies.size() >= PageSize) {
                PageStart++;
                loadMoreView.setProgressbarVisiable(View.VISIBLE);
            } else {
                loadMoreView.setProgressbarVisiable(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void regitserReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_contact_success");
        // The receiver is created once and reused; it listens for the contact-update action until
        // onDestroy unregisters it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getCompanysTask();
                }
            };
        }
        registerReceiver(receiver, intentFilter);
    }

    private void unRegisterReceiver() {
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
