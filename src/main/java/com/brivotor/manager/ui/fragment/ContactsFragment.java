/*
 * Shows the server's contact list page by page in a swipeable RecyclerView, with pull-to-refresh,
 * load-more on scroll, a saved-view filter and a file cache of the unfiltered first page. Every
 * load goes through getContactsHomeDataTask, which builds its URL from PageStart, PageSize and the
 * chosen view. Its response goes to parseData, which fills RecyclerContactsAdapter and then, on
 * the handler, advances PageStart and shows or hides the load-more footer. The footer's visibility
 * and isLoadingMore together gate the next scroll request. Pull-to-refresh, a filter change or an
 * action_save_contact_success broadcast each set PageStart back to 1.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.ViewSettingItemBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerContactsAdapter;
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

public class ContactsFragment extends BaseSwipeFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.view_filter_recent)
    FilterRecentView view_filter_recent;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;                         //下拉刷新

    @BindView(R.id.search_bar)
    SearchHeaderView search_bar;

    /**
     * Wraps mAdapter so header and footer views can sit around the contact rows; the RecyclerView
     * shows this adapter, so the row positions it reports are shifted by any header.
     */
    ProxyAdapter proxyAdapter;
    RecyclerContactsAdapter mAdapter;
    LoadMoreView loadMoreView;
    /**
     * Header placeholder created once, on the first successful response or cache read, and never
     * removed; the position-1 lookups in the row and swipe-menu handlers count on it being the
     * single header.
     */
    PlaceHolderView recentView;
    /**
     * Saved view chosen in the filter bar, null until the first choice; once set, its ID is added
     * to every request URL and the first page is no longer written to the cache.
     */
    ViewSettingItemBean viewSettingItemBean;

    /**
     * Next page index to request, counted from 1. parseData advances it only after a full page,
     * and refresh, filter changes and the save broadcast set it back to 1; for example two full
     * pages of 20 leave it at 3.
     */
    int PageStart = 1;
    int PageSize = 20;
    /** True from a scroll's load-more request until its response or failure is handled. */
    boolean isLoadingMore = false;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment; posting
     * through it queues the state reset in onResponse behind parseData's own posted page update.
     */
    private Handler handler = new Handler();
    private String mParam1;
    private String mParam2;
    private BroadcastReceiver receiver;
    /**
     * The arguments go into a Bundle via setArguments so they survive the framework recreating the
     * fragment through the empty constructor; onCreate copies them into mParam1 and mParam2.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    public ContactsFragment() {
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
        // The receiver registered here is unregistered in onDestroyView, so it lives as long as
        // this view; ButterKnife must bind before initActionBar and initView touch the bound
        // views.
        View root = inflater.inflate(R.layout.fragment_contacts, container, false);
        regitserReceiver();
        ButterKnife.bind(this, root);
        initActionBar(root);
        initView(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isOnresume && isVisibleToUser && mAdapter.getList().size()>0){
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible with an empty list, cached rows are shown first and then
        // page PageStart is requested; mAdapter, created in initView, is read only after
        // isOnresume passes, since && stops at the first false.
        if(isOnresume && isVisibleToUser && mAdapter.getList().size()==0){
            parseContactCacheData();
            swipeRefreshLayout.setRefreshing(true);
            getContactsHomeDataTask();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterReceiver();
    }

    /**
     * 通讯录点击添加
     */
    private void initActionBar(View root){
        search_bar.setSearchHintText(R.string.txt_search_contacts);

        // The 1 passed to actionSearch and actionAdd goes unchanged to the inherited callBack, and
        // a click does nothing when no callBack is set.
        search_bar.setTv_searchVisiable(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null)
                    callBack.actionSearch(1);
            }
        });

        search_bar.setAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callBack!=null){
                    callBack.actionAdd(1);
                }
            }
        });
    }

    private void initView(View root){

        mAdapter = new RecyclerContactsAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // ProxyAdapter replaces mAdapter as the RecyclerView's adapter, so the footer always takes
        // the last position, which the scroll listener checks.
        proxyAdapter = new ProxyAdapter(mAdapter);
        loadMoreView = new LoadMoreView(getActivity());
        proxyAdapter.addFooterView(loadMoreView);
        mRecyclerView.setAdapter(proxyAdapter);

        //滑动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // The footer progress is visible only after a full page arrived. Loading
                        // more therefore needs that, no load-more still in flight, plus the last
                        // completely visible item being the footer.
                        if (loadMoreView.getProgressbarVisiable()==View.VISIBLE && !isLoadingMore){
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                            // With the header and 20 rows, the footer is at position 21 of 22
                            // items, so the request fires only once position 21 is fully on
                            // screen; parseData has already raised PageStart, so the next page is
                            // asked for.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == layoutManager.getItemCount() - 1) {
                                // 加载更多
                                isLoadingMore = true;
                                getContactsHomeDataTask();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while checking hides the footer, which also stops further
                        // load-more attempts until a later full page shows it again.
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

        initSwipeRecyclerView();        //初始化recycle
        initTouchListener();             //初始化滑动监听

        initSwipeRefreshLayout();
        mAdapter.setOnTouchListener(onTouchListener);
        // During a row swipe, pull-to-refresh is enabled only as far as canRefresh allows, and it
        // is turned back on when the swipe ends.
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

        this.view_filter_recent.setFilterType("Contacts");
        this.view_filter_recent.setCallBack(new FilterRecentView.CallBack() {
            @Override
            public void filterRecent(Object result, int position) {
                // Choosing a view restarts at page 1 with its settings ID and empties the list
                // until the response is handled; position 0 refills it at once from the cache,
                // which holds only the unfiltered first page.
                viewSettingItemBean = (ViewSettingItemBean) result;
                PageStart = 1;
                swipeRefreshLayout.setRefreshing(true);
                getContactsHomeDataTask();
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
                if (position == 0) {
                    //全部联系人-取缓存数据
                    parseContactCacheData();
                }
            }
        });
    }

    private void initSwipeRefreshLayout(){
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_purple,
                android.R.color.holo_green_light,
                R.color.colorAccent,
                android.R.color.holo_blue_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits 200 ms on the handler and then restarts from page 1; the
                // spinner started by the pull stays until the response handling clears it.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        PageStart = 1;
                        getContactsHomeDataTask();
                    }
                }, 200);
            }
        });
        swipeRefreshLayout.setEnabled(true);

    }
    @SuppressWarnings("rawtypes")
    private void initTouchListener() {
        // rowButton is handled apart from row clicks and fades during swipes; rowFG slides over
        // rowBG to show the email, call, location and calender option views.
        onTouchListener
                .setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {
                            // position-1 skips the PlaceHolderView header; an out-of-range index
                            // throws inside the try and the tap is ignored.
                            ContactsBean bean = mAdapter.getList().get(position-1);
                            intent2Activity(ContactDetailNewActivity.class, bean);
                        }catch (Exception e){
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
                        // Callback == long click received
                    }
                })
                .setSwipeOptionViews(R.id.email, R.id.call, R.id.location, R.id.calender)
                .setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        //滑动项的菜单点击
                        try{
                            ContactsBean bean = mAdapter.getList().get(position-1);
                            // The option's view ID, the raw adapter position and the matching bean
                            // are handed to ContactUtil.intentMenuClick with the hosting activity.
                            ContactUtil.getInstance().intentMenuClick(ContactsFragment.this.getActivity(), viewID, position, bean);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

    }


    // ------------------------------- 业务方法 -----------------------------
    private void getContactsHomeDataTask(){
        //请求期间禁止滑动
        if(onTouchListener!=null){
            onTouchListener.setSwipeable(false);
        }

        // For example, PageStart 2 with no filter gives ?pageSize=20&pageIndex=2, and a chosen
        // view appends &settingID= followed by its ID.
        String url = UrlConfig.getInstance().HTTP_ContactsHomeData + "?pageSize=" + PageSize +
                "&pageIndex=" + PageStart;
        if (viewSettingItemBean!=null){
            url = url + "&settingID=" + viewSettingItemBean.getViewSettingID();
        }
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A transport failure undoes what the request started (spinner, dialog, swipe lock
                // and load-more flag) and shows the exception message or "error"; PageStart is
                // unchanged, so the same page is asked for next time.
                isLoadingMore = false;
                ContactsFragment.this.dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                if(onTouchListener!=null){
                    onTouchListener.setSwipeable(true);
                }
                ToastUtil.show(e!=null?e.getMessage():"error");
            }

            @Override
            public void onResponse(String response) {
                boolean isSuccess = true;
                String msg = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // Only code 200 counts as success; any other code, or a null parse result,
                    // shows the server message or "error" from the finally block.
                    if (baseTaskBean!=null && baseTaskBean.getCode()==200) {
                        if(recentView==null){
                            recentView = new PlaceHolderView(getActivity());
                            proxyAdapter.addHeaderView(recentView);
                        }

                        String data = baseTaskBean.getData();

                        try {
                            //缓存联系人数据
                            if(PageStart==1 && viewSettingItemBean==null){
                                // Only a first page fetched before any filter choice is cached,
                                // overwriting ContactData.p; a failed write is logged and the list
                                // still fills.
                                FileUtil.saveFile(getActivity(), "ContactData.p", data);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        parseData(data);

                    }else {
                        isSuccess = false;
                        msg = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                    }
                }catch (Exception e){
                    isSuccess = false;
                    e.printStackTrace();
                    msg = e.getMessage();
                }finally {
                    // Runs on success and failure alike. The refresh spinner, progress dialog,
                    // swiping and the load-more flag are reset through the handler, after
                    // parseData has advanced PageStart.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingMore = false;
                            ContactsFragment.this.dismissProgressDialog();
                            swipeRefreshLayout.setRefreshing(false);
                            if(onTouchListener!=null){
                                onTouchListener.setSwipeable(true);
                            }
                        }
                    });

                    if(!isSuccess){
                        ToastUtil.show(msg);
                    }
                }
            }
        });
    }
    private void parseData(String data){
        try {
            // An empty body returns early and leaves the current rows, PageStart and footer as
            // they were.
            if (TextUtils.isEmpty(data))
                return;
            if (PageStart == 1) {
                mAdapter.clearData();
            }
            final List<ContactsBean> contactsBeanList = JSONObject.parseArray(data, ContactsBean.class);
            mAdapter.addList(contactsBeanList);
            mAdapter.notifyDataSetChanged();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PageStart == 1) {
                        mRecyclerView.scrollToPosition(0);
                    }

                    // A page of at least PageSize rows means more may exist: 20 rows move
                    // PageStart from 1 to 2 and show the footer, while 7 rows hide it and stop
                    // scroll loading. The page-1 scroll check above runs before this increment.
                    if (contactsBeanList.size() >= PageSize) {
                        PageStart++;
                        loadMoreView.setProgressbarVisiable(View.VISIBLE);
                    } else {
                        loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 联系人有数据缓存
     */
    private void parseContactCacheData(){
        try {
            // Returns when initView has not yet made the adapters, or when no cache file exists.
            if (proxyAdapter == null || mAdapter == null)
                return;
            Object data = FileUtil.readFile(getActivity(), "ContactData.p");
            if(data == null)
                return;

            // The cache is read back as the JSON string that onResponse saved; a value of any
            // other type throws and is logged.
            String cacheData = (String) data;
            if(recentView==null){
                recentView = new PlaceHolderView(getActivity());
                proxyAdapter.addHeaderView(recentView);
            }

            List<ContactsBean> contactsBeanList = JSONObject.parseArray(cacheData, ContactsBean.class);
            // setList replaces the rows instead of appending, and PageStart and the footer are
            // left alone, so the next server response still decides paging.
            mAdapter.setList(contactsBeanList);
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // ------------------------ 广播 -----------------------
    private void regitserReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_save_contact_success");
        // The receiver is created once and reused whenever the view is recreated, so every
        // registration uses the same instance that unRegisterReceiver removes.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    /**重新加载联系人**/
                    swipeRefreshLayout.setRefreshing(true);
                    // On a saved-contact broadcast the spinner shows at once, and the first page
                    // is reloaded 600 ms later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageStart = 1;
                            getContactsHomeDataTask();
                        }
                    }, 600);
                }
            };
        }
        getActivity().registerReceiver(receiver, intentFilter);
    }
    private void unRegisterReceiver(){
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
