/*
 * Shows a paged, single-select list of companies from a JSON search request and returns the chosen
 * company to the caller. onCreate reads the intent extras, sets up the action bar and the list,
 * then requests the first page. Each response goes through parseData, which appends rows to the
 * adapter and advances PageStart only when a full page arrives. Scrolling to rest while the footer
 * progress bar is visible asks for the next page, with isLoadingMore blocking overlapping
 * requests. Row taps keep at most one company checked in the adapter, and Save returns that
 * company under "DATA".
 */
package com.brivotor.manager.ui.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerCompanyListAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.loadMore.LoadMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import butterknife.BindView;

public class CompanyListActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {

    Handler handler = new Handler();

    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    RecyclerCompanyListAdapter mAdapter;
    ProxyAdapter proxyAdapter;
    LoadMoreView loadMoreView;

    /**
     * Stays -1 when the ACTION_TYPE extra is missing or is not an Integer, because initData
     * catches the exception.
     */
    private int indexTab = -1;
    /**
     * Taken from the DATA extra and handed to the adapter in initView. The first row tap resets it
     * to null.
     */
    private OpportunityDropItemBean opportunityDropItemBean;
    /**
     * One-based page number sent as "index". While it is 1, searchTask shows the blocking dialog
     * and parseData clears old rows first.
     */
    int PageStart = 1;
    /**
     * Sent as "size", and also the count a response must reach before another page is requested.
     */
    int PageSize = Constants.PAGE_SIZE;
    /** True from a scroll's load-more request until its response or failure is handled. */
    boolean isLoadingMore = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        // initData must run before initView, which passes opportunityDropItemBean to the adapter.
        // initView must run before searchTask, whose response handling uses mAdapter and
        // loadMoreView.
        initData();
        initActionBar();
        initView();
        // Loads page 1 with an empty key. Later pages reuse the same empty key.
        searchTask("");
    }

    private void initData() {
        try {
            // A missing extras bundle, a missing key (null unboxed to int) or a wrong type throws
            // here. When this line throws, the DATA extra is not read either.
            indexTab = (Integer) getIntent().getExtras().getSerializable("ACTION_TYPE");
            opportunityDropItemBean = (OpportunityDropItemBean) getIntent().getExtras().getSerializable("DATA");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initActionBar() {
        actionBar.setTitle("Company");
        actionBar.setBackText("Back");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar.setEditText("Save");
        actionBar.setEditListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Puts the adapter's checked company in the result, or null when no row is
                // checked.
                intent.putExtra("DATA", mAdapter!=null?mAdapter.getCheckCompaniesBean():null);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    protected OnActivityTouchListener touchListener;
    protected RecyclerTouchListener onTouchListener;

    private void initView() {
        mAdapter = new RecyclerCompanyListAdapter(this);

        mAdapter.setOpportunityDropItemBean(opportunityDropItemBean);
        mRecyclerView.setAdapter(mAdapter);
        // ProxyAdapter wraps mAdapter so the LoadMoreView footer sits after the rows. The
        // setAdapter call below replaces the plain adapter that was set just above.
        proxyAdapter = new ProxyAdapter(mAdapter);
        loadMoreView = new LoadMoreView(this);
        proxyAdapter.addFooterView(loadMoreView);

        mRecyclerView.setAdapter(proxyAdapter);
        initSwipeRecyclerView();
        // Must follow initSwipeRecyclerView, which creates the onTouchListener that this call
        // configures.
        initTouchListener();
        mAdapter.setOnTouchListener(onTouchListener);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // The footer is visible only after parseData received a full page, so a
                        // hidden footer means there is nothing more to load.
                        if (loadMoreView.getProgressbarVisiable() != View.VISIBLE) {
                        } else {
                            // With PageSize 20, a list of 1 to 19 rows is a short first page and
                            // sends no request. An empty list, or one with 20 or more rows,
                            // requests page PageStart unless a load is already running.
                            if (mAdapter != null && mAdapter.getItemCount() > 0 && mAdapter.getItemCount() < PageSize) {
                            } else if (!isLoadingMore) {
                                isLoadingMore = true;
                                searchTask("");//load more
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Hiding the footer after an error stops further load-more attempts.
                        loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    protected void initSwipeRecyclerView() {
        if (mRecyclerView == null) {
            return;
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The touch listener is kept in onTouchListener so initTouchListener and onDestroy can
        // reach it.
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }

    private void initTouchListener() {
        onTouchListener
                .setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        // The first tap drops the preselected item, so from then on the selection
                        // comes only from the rows' check flags.
                        opportunityDropItemBean = null;
                        mAdapter.setOpportunityDropItemBean(opportunityDropItemBean);
                        try {
                            CompaniesBean companiesBean = mAdapter.getList().get(position);
                            // Toggle with single selection: keep the tapped row's old state,
                            // uncheck every row, then invert the tapped row. Tapping a checked row
                            // leaves nothing checked and the selection null. Tapping an unchecked
                            // row leaves only that row checked.
                            boolean check = companiesBean.isCheck();
                            for (CompaniesBean bean : mAdapter.getList()) {
                                bean.setCheck(false);
                            }
                            companiesBean.setCheck(check == true ? false : true);
                            if (check==true){
                                mAdapter.setCheckCompaniesBean(null);
                            }else{
                                mAdapter.setCheckCompaniesBean(companiesBean);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // An out-of-range position or a null list lands here, and the
                            // selection stays unchanged.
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
                        // Each swipe option only shows its name in a toast. An id not in the
                        // switch shows an empty string.
                        String side = "";
                        switch (viewID) {
                            case R.id.email:
                                side = "email";
                                break;
                            case R.id.call:
                                side = "call";
                                break;
                            case R.id.location:
                                side = "location";
                                break;
                            case R.id.calender:
                                side = "calender";
                                break;

                        }
                        ToastUtil.show(side);

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips the removal when the recycler view was never bound.
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.removeOnItemTouchListener(onTouchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            // Every touch in the activity reaches the registered listener before normal dispatch,
            // so it can record coordinates.
            touchListener.getTouchCoordinates(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        // Stored for dispatchTouchEvent. A null value stops the forwarding.
        touchListener = listener;
    }

    private String buildJson(String key) {
        // Builds a body with the search key, the current PageStart as "index" and PageSize as
        // "size". Page 1 with size 20 and an empty key gives key "", index 1, size 20.
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("index", PageStart);
        json.put("size", PageSize);
        return json.toString();
    }

    /**
     * search companies task, one page at a time
     */
    private void searchTask(String key) {
        String url = UrlConfig.getInstance().HTTP_SearchCompanies;
        // Only the first page blocks with a dialog. Later pages show progress in the footer
        // instead.
        if (PageStart == 1) {
            showProgreessDialog();
        }
        //search company list
        HttpTaskUtil.getInstance().postJsonTask(url, buildJson(key), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Clearing the flag allows a new scroll to retry. PageStart is unchanged, so the
                // retry asks for the same page.
                isLoadingMore = false;
                dismissProgressDialog();
                String errorMessage = e != null ? e.getMessage() : "error";
                ToastUtil.show(errorMessage);
            }

            @Override
            public void onResponse(String response) {
                boolean isresponse = false;
                String errorInfo = "";
                try {
                    BaseTaskBean commonTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // Success needs a parsed body whose code equals Constants.SUCCESSFUL. Its data
                    // string is the JSON array of companies.
                    if (null != commonTaskBean && Constants.SUCCESSFUL == commonTaskBean.getCode()) {
                        isresponse = true;
                        String data = commonTaskBean.getData();
                        parseData(data);
                    } else {
                        errorInfo = commonTaskBean != null ? commonTaskBean.getMessage() : "error";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorInfo = ex.getMessage();
                } finally {
                    // Runs on every outcome, so the loading flag and the dialog are always reset.
                    // A toast appears only when the response did not succeed. Exceptions inside
                    // parseData are caught there and count as success.
                    isLoadingMore = false;
                    dismissProgressDialog();
                    if (!isresponse) {
                        ToastUtil.show(errorInfo);
                    }
                }

            }
        });

    }

    private void parseData(String datas) {
        try {
            // Empty data returns early, so the existing rows and the footer state stay as they
            // were.
            if (TextUtils.isEmpty(datas)) return;
            if (PageStart == 1) {
                // Page 1 replaces the list. Later pages append to it.
                mAdapter.clearData();
            }
            List<CompaniesBean> list = JSONObject.parseArray(datas, CompaniesBean.class);
            mAdapter.addList(list);
            mAdapter.notifyDataSetChanged();
            // 20 rows received moves PageStart to 2 and shows the footer. 7 rows leave PageStart
            // unchanged and hide the footer, which ends paging.
            if (list.size() >= PageSize) {
                PageStart++;
                loadMoreView.setProgressbarVisiable(View.VISIBLE);
            } else {
                loadMoreView.setProgressbarVisiable(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
