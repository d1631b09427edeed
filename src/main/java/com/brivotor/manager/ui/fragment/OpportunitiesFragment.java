/*
 * Shows a paged list of opportunities fetched from the server, with the last unfiltered first page
 * read from a file so rows appear before the network answers. Becoming visible with an empty list,
 * pull-to-refresh, picking a filter, a save broadcast and scrolling to the footer all end in
 * getOpportunitiesHomeDataTask, which builds the URL from PageSize, PageStart and the optional
 * filter. Its response callback checks the envelope code, caches the unfiltered first page and
 * hands the data to parseData. parseData replaces or appends rows, advances PageStart after a full
 * page and shows or hides the footer spinner that gates the next scroll load. PageStart,
 * isLoadingMore and viewSettingItemBean are shared by all these paths, and row swiping is switched
 * off while a request runs.
 */
package com.brivotor.manager.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.bean.ViewSettingItemBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerOpportuntiesAdapter;
import com.brivotor.manager.ui.fragment.base.BaseSwipeFragment;
import com.brivotor.manager.ui.view.header.FilterRecentView;
import com.brivotor.manager.ui.view.header.PlaceHolderView;
import com.brivotor.manager.ui.view.header.SearchHeaderView;
import com.brivotor.manager.ui.view.loadMore.LoadMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.FileUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class OpportunitiesFragment extends BaseSwipeFragment {

    /**
     * Bundle keys written by the two-argument newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * These three views are assigned by OpportunitiesFragment_ViewBinding during ButterKnife.bind
     * and set back to null on unbind.
     */
    SearchHeaderView search_bar;
    SwipeRefreshLayout swipeRefreshLayout;
    FilterRecentView view_filter_recent;

    /**
     * One-based page index sent as pageIndex. Refresh, filter change and the save broadcast reset
     * it to 1, and parseData adds one after each full page.
     */
    int PageStart = 1;
    /**
     * Rows asked for per request; a response with at least this many rows counts as a full page.
     */
    int PageSize = 20;
    /** True from a scroll's load-more request until its response or failure is handled. */
    boolean isLoadingMore = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; used to post UI updates from
     * callbacks and to delay reloads.
     */
    private Handler handler = new Handler();

    RecyclerOpportuntiesAdapter mAdapter;
    LoadMoreView loadMoreView;
    /**
     * Placeholder header added to proxyAdapter at most once, on the first successful response or
     * cache read; the null checks prevent adding it twice.
     */
    PlaceHolderView recentView;
    ProxyAdapter proxyAdapter;
    /**
     * Filter chosen in view_filter_recent; when set, its ID goes out as settingID and the response
     * is not written to the cache file.
     */
    ViewSettingItemBean viewSettingItemBean;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OpportunitiesFragment.
     */
    public static OpportunitiesFragment newInstance(String param1, String param2) {
        OpportunitiesFragment fragment = new OpportunitiesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves the arguments unset, so onCreate keeps mParam1 and mParam2 null.
     */
    public static OpportunitiesFragment newInstance() {
        OpportunitiesFragment fragment = new OpportunitiesFragment();
        return fragment;
    }

    public OpportunitiesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // ButterKnife.bind must run before initActionBar and initView, which use the bound
        // search_bar, swipeRefreshLayout and view_filter_recent.
        View view = inflater.inflate(R.layout.fragment_opportunities, container, false);
        regitserReceiver();
        ButterKnife.bind(this, view);

        initActionBar(view);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOnresume && isVisibleToUser && mAdapter.getList().size() > 0) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only while the list is empty, so becoming visible again after rows exist does not
        // refetch. Cached rows are shown first, then the spinner starts and the network request is
        // sent.
        if (isOnresume && isVisibleToUser && mAdapter.getList().size() == 0) {
            parseOpportunityCacheData();
            swipeRefreshLayout.setRefreshing(true);
            getOpportunitiesHomeDataTask();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in onCreateView, so each view lifetime registers and
        // unregisters once.
        unRegisterReceiver();
    }

    private void initActionBar(View view) {
        // Search and add taps are forwarded to callBack with 3 and ignored when no callBack is
        // set.
        search_bar.setSearchHintText(R.string.txt_search_opportunities);
        search_bar.setTv_searchVisiable(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.actionSearch(3);
                }
            }
        });
        search_bar.setAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.actionAdd(3);
                }
            }
        });
    }

    private void initView(View view) {
        mAdapter = new RecyclerOpportuntiesAdapter(getActivity());
        // One header slot is counted, which is why the row listeners below subtract one from the
        // position.
        mAdapter.setHeaderCount(1);
        mRecyclerView.setAdapter(mAdapter);

        proxyAdapter = new ProxyAdapter(mAdapter);
        loadMoreView = new LoadMoreView(getActivity());
        proxyAdapter.addFooterView(loadMoreView);
        // The proxy wraps mAdapter and adds loadMoreView as a footer; this replaces the plain
        // adapter set just above as the one the list uses.
        mRecyclerView.setAdapter(proxyAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads the next page only when scrolling has stopped, the footer spinner is
                // visible (the last page was full) and no load-more is still in flight. The last
                // item must also be fully on screen. On any exception the spinner is hidden, which
                // stops further paging until a reload.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        if (loadMoreView.getProgressbarVisiable() == View.VISIBLE && !isLoadingMore) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // The last completely visible position must equal the last index,
                            // which includes the proxy's footer; for example, with 22 items
                            // position 21 must be fully shown.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                                // Set before the request so a later idle event cannot send the
                                // same page again; it is cleared in onFailure or in the runnable
                                // posted from onResponse.
                                isLoadingMore = true;
                                getOpportunitiesHomeDataTask();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                    }
                }
            }
        });

        initSwipeRecyclerView();
        initTouchListener();
        initSwipeRefreshLayout();

        mAdapter.setOnTouchListener(onTouchListener);
        // While a row is dragged, pull-to-refresh follows canRefresh; lifting the finger always
        // enables it again.
        onTouchListener.setScrollRefreshListener(new RecyclerTouchListener.OnScrollRefreshListener() {
            @Override
            public void onSwipeMove(boolean canRefresh) {
                swipeRefreshLayout.setEnabled(canRefresh);
            }

            @Override
            public void onSwipeUp() {
                swipeRefreshLayout.setEnabled(true);
            }
        });
        view_filter_recent.setFilterType("Opportunities");
        view_filter_recent.setCallBack(new FilterRecentView.CallBack() {
            @Override
            public void filterRecent(Object item, int position) {
                // Stores the filter, resets to page 1 and sends the request, then empties the
                // list. Only position 0 refills it from the cached unfiltered page.
                OpportunitiesFragment.this.viewSettingItemBean = (ViewSettingItemBean) item;
                PageStart = 1;

                swipeRefreshLayout.setRefreshing(true);
                getOpportunitiesHomeDataTask();
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
                if (position == 0) {
                    parseOpportunityCacheData();
                }
            }
        });
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_green_light,
                R.color.colorAccent, android.R.color.holo_blue_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 200 ms, then reloads from page 1 with the current filter.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PageStart = 1;
                        getOpportunitiesHomeDataTask();
                    }
                }, 200);
            }
        });
        swipeRefreshLayout.setEnabled(true);

    }

    private void initTouchListener() {
        // rowButton reacts on its own and fades during a swipe; sliding rowFG over rowBG reveals
        // the email, call, location and calender option views.
        onTouchListener.setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {
                            // position - 1 skips the header slot, so position 1 maps to the first
                            // bean. An index outside the list throws, the exception is caught and
                            // the tap is ignored.
                            OpportunitiesBean bean = mAdapter.getList().get(position - 1);
                            intent2Activity(OpportunityDetailActivity.class, bean);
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
                            OpportunitiesBean bean = mAdapter.getList().get(position - 1);
                            // The tapped option's view ID and the row's bean are passed to
                            // ContactUtil, which acts on the chosen option.
                            ContactUtil.getInstance().intentMenuClick(getActivity(), viewID, position, bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getOpportunitiesHomeDataTask() {
        if (onTouchListener != null) {
            // Swiping stays off until onFailure or the runnable posted from onResponse turns it
            // back on.
            onTouchListener.setSwipeable(false);
        }
        // For example, PageSize 20, PageStart 2 and a filter with ID 5 add
        // "?pageSize=20&pageIndex=2&settingID=5" to the base URL.
        String url = UrlConfig.getInstance().HTTP_OpportunitiesHomeData + "?pageSize=" + PageSize + "&pageIndex=" + PageStart;
        if (viewSettingItemBean != null) {
            url += "&settingID=" + viewSettingItemBean.getViewSettingID();
        }
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // Resets the same state as the runnable in onResponse's finally block, but
                // directly rather than through the handler, and always shows a toast.
                isLoadingMore = false;
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                if (onTouchListener != null) {
                    onTouchListener.setSwipeable(true);
                }
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean isSuccess = false;
                String msg = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // Only a non-null envelope with code 200 counts as success; any other code
                    // shows the server's message.
                    if (baseTaskBean != null && baseTaskBean.getCode() == 200) {
                        isSuccess = true;
                        if (recentView == null) {
                            recentView = new PlaceHolderView(getActivity());
                            proxyAdapter.addHeaderView(recentView);
                        }
                        String data = baseTaskBean.getData();

                        try {
                            // only the unfiltered first page is cached
                            if (PageStart == 1 && viewSettingItemBean == null) {
                                FileUtil.saveFile(getActivity(), "OpportunityData.p", data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        parseData(data);

                    } else if (baseTaskBean != null) {
                        msg = baseTaskBean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                } finally {
                    // UI state and the load-more flag are reset on the handler's thread, after
                    // parseData's page advance, whether parsing succeeded or threw. The toast
                    // shows the server message or the exception message. It may be empty when
                    // the body parsed to null.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingMore = false;
                            dismissProgressDialog();
                            swipeRefreshLayout.setRefreshing(false);
                            if (onTouchListener != null) {
                                onTouchListener.setSwipeable(true);
                            }
                        }
                    });
                    // isSuccess is set before caching and parsing, so once the code is 200 no
                    // toast appears; a toast appears only for a non-200 code, a null envelope or
                    // an exception thrown before that point.
                    if (!isSuccess) {
                        ToastUtil.show(msg);
                    }
                }

            }
        });
    }

    private void parseData(final String data) {
        try {
            // Empty data returns at once: the rows, the footer spinner and PageStart are all left
            // unchanged.
            if (TextUtils.isEmpty(data)) return;
            // Page 1 replaces the list and later pages append to it. If parseArray throws, the
            // catch below leaves a page-1 list already cleared.
            if (PageStart == 1) {
                mAdapter.clearData();
            }
            final List<OpportunitiesBean> opportunitiesBeanList = JSONObject.parseArray(data, OpportunitiesBean.class);
            mAdapter.addList(opportunitiesBeanList);
            mAdapter.notifyDataSetChanged();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // PageStart is read here before the increment below, so only a first-page load
                    // scrolls back to the top.
                    if (PageStart == 1) {
                        mRecyclerView.scrollToPosition(0);
                    }
                    // a full page means more may follow
                    if (opportunitiesBeanList.size() >= PageSize) {
                        // For example, 20 rows at PageSize 20 move PageStart from 1 to 2 and show
                        // the spinner; 7 rows hide it, which stops further scroll loads until a
                        // reload.
                        PageStart = PageStart + 1;
                        loadMoreView.setProgressbarVisiable(View.VISIBLE);
                    } else {
                        loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseOpportunityCacheData() {
        try {
            // Returns without change when called before initView has created the adapters.
            if (proxyAdapter == null) return;
            if (mAdapter == null) return;
            // Reads the file that onResponse writes for an unfiltered first page; a null result
            // leaves the list as it is.
            Object data = FileUtil.readFile(getActivity(), "OpportunityData.p");
            if (data == null) {
                return;
            }
            // The stored object is treated as the raw JSON array string saved by onResponse.
            String cacheData = (String) data;
            if (recentView == null) {
                recentView = new PlaceHolderView(getActivity());
                proxyAdapter.addHeaderView(recentView);
            }
            List<OpportunitiesBean> list = JSONObject.parseArray(cacheData, OpportunitiesBean.class);
            // setList replaces the whole list, unlike addList. PageStart and the footer spinner
            // are not touched.
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******************************************************************************************************************************************************************
     * 广播接受
     ********************************************************************/
    private BroadcastReceiver receiver;

    private void regitserReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_save_opportunity_success");
        // The receiver is created once and kept, so the same instance is registered again each
        // time onCreateView runs.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // After a save broadcast, waits 600 ms and then reloads from page 1 with the
                    // current filter.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageStart = 1;
                            getOpportunitiesHomeDataTask();
                        }
                    }, 600);
                }
            };
        }
        getActivity().registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
