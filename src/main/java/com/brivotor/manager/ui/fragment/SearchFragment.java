/*
 * Provides a combined search over contacts, companies and opportunities, shown in one list with a
 * load-more footer. A key from the search bar is sent by searchTask as JSON holding the key, page
 * index and page size, and the response data is parsed into RecyclerSearchAdapter, which
 * ProxyAdapter wraps to add the LoadMoreView footer. The footer's visibility doubles as the signal
 * that another page may exist: parseData shows it after a full page, and a scroll that comes to
 * rest while it is visible fetches the next page with the stored searchKey. PageStart, searchKey
 * and isLoadingMore are the state shared by these steps, and doSearch resets PageStart to 1.
 * Tapping a row opens a detail screen chosen by the row's bean type, and swipe buttons are passed
 * to ContactUtil.
 */
package com.brivotor.manager.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.bean.SearchAllBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerSearchAdapter;
import com.brivotor.manager.ui.fragment.base.BaseSwipeFragment;
import com.brivotor.manager.ui.view.header.RecentView;
import com.brivotor.manager.ui.view.header.SearchHeaderView;
import com.brivotor.manager.ui.view.loadMore.LoadMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class SearchFragment extends BaseSwipeFragment implements RecyclerTouchListener.RecyclerTouchListenerHelper {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.search_bar)
    SearchHeaderView search_bar;
    RecentView recentView;

    RecyclerSearchAdapter mAdapter;
    ProxyAdapter proxyAdapter;
    LoadMoreView loadMoreView;

    private String mParam1;
    private String mParam2;


    /**
     * Last key submitted through the search bar, reused for load-more requests and compared
     * against each response to drop stale ones.
     */
    String searchKey = "";
    private android.os.Handler handler = new Handler();

    public SearchFragment() {
    }

    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Binding must come before initActionBar, which dereferences search_bar.
        ButterKnife.bind(SearchFragment.this, view);
        initActionBar();
        initView(view);
        return view;
    }


    /**
     * Can be called before onCreateView has bound search_bar, hence the null checks; it shows the
     * keyboard and focuses the field when the tab becomes visible and hides it otherwise.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (search_bar != null && search_bar.getEt_search() != null) {
            boolean isKeyboardShown = isSHowKeyboard(getActivity(), search_bar.getEt_search());
            if (isVisibleToUser) {
                // toggleSoftInput runs only when isSHowKeyboard reports no keyboard, so an open
                // keyboard is left alone.
                if (!isKeyboardShown) {
                    toggleSoftInput();
                }
                search_bar.getEt_search().requestFocus();
            } else {
                hideSoftInput(search_bar.getEt_search());
            }
        }
    }

    private void initActionBar() {

        search_bar.setTv_searchVisiable(false, null);

        search_bar.hideAddView();


        search_bar.setOnEventListener(new SearchHeaderView.EventListener() {
            @Override
            public void onClear() {


            }

            @Override
            public void doSearch(String key) {
                // PageStart and searchKey are reset even for a blank key; for a key of "  "
                // nothing is sent, and later load-more scrolls are skipped too because the trimmed
                // key is empty.
                PageStart = 1;
                searchKey = key;
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) ;
                else {
                    searchTask(key);
                }

            }
        });


    }

    private void initView(View view) {
        mAdapter = new RecyclerSearchAdapter(getActivity());
        // The list ends up with proxyAdapter, set below; mAdapter stays the holder of the row
        // data.
        mRecyclerView.setAdapter(mAdapter);


        proxyAdapter = new ProxyAdapter(mAdapter);
        loadMoreView = new LoadMoreView(getActivity());
        proxyAdapter.addFooterView(loadMoreView);

        mRecyclerView.setAdapter(proxyAdapter);

        initSwipeRecyclerView();

        // The listener is configured before it is handed to the adapter.
        initTouchListener();
        mAdapter.setOnTouchListener(onTouchListener);


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // Load the next page only when scrolling stops, the footer spinner is visible
                    // and no load-more is still in flight. parseData shows the spinner only after
                    // a full page.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //加载更多
                        if (loadMoreView.getProgressbarVisiable() == View.VISIBLE && !isLoadingMore) {
                            if (TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(searchKey.trim())) ;
                            else {
                                // searchTask sends only while the tab is visible to the user.
                                isLoadingMore = isVisibleToUser;
                                searchTask(searchKey);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Hiding the footer stops further load-more attempts.
                    loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                }
            }
        });

    }

    private void initTouchListener() {
        onTouchListener
                .setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {
                            // Positions index mAdapter.getList(), a mixed list of beans; an
                            // out-of-range position or any other exception is caught and printed,
                            // so the tap does nothing.
                            Object object = mAdapter.getList().get(position);
                            if (object instanceof ContactsBean) {
                                intent2Activity(ContactDetailNewActivity.class, object);

                            } else if (object instanceof OpportunitiesBean) {
                                intent2Activity(OpportunityDetailActivity.class, object);
                            } else if (object instanceof CompaniesBean) {
                                CompanyDetailNewActivity.intent2Activity(getActivity(), object);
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
                .setSwipeOptionViews(R.id.email, R.id.call, R.id.location, R.id.calender)
                .setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {

                        try {
                            Object object = mAdapter.getList().get(position);
                            // The tapped button's id (email, call, location or calender) selects
                            // the action inside ContactUtil.
                            ContactUtil.getInstance().intentMenuClick(getActivity(), viewID, position, object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }


    /**
     * With key "acme", PageStart 2 and PageSize 10 the body carries key "acme", index 2 and size
     * 10.
     */
    private String buildJson(String key) {

        JSONObject jo = new JSONObject();

        jo.put("key", key);
        jo.put("index", PageStart);
        jo.put("size", PageSize);

        return jo.toString();
    }

    /**
     * One-based page index sent as "index"; a value of 1 marks a fresh search, which clears the
     * list and shows the progress dialog.
     */
    int PageStart = 1;
    int PageSize = 10;
    /** True from a scroll's load-more request until its response or failure is handled. */
    boolean isLoadingMore = false;

    private void searchTask(String key) {

        // Requests are sent only while the tab is visible; otherwise the call returns without
        // sending anything.
        if (isVisibleToUser) ;
        else return;


        String url = UrlConfig.getInstance().HTTP_ResearchAll;
        // Only the first page shows the blocking dialog; later pages rely on the footer spinner.
        if (PageStart == 1) {
            showProgreessDialog();
        }
        HttpTaskUtil.getInstance().postJsonTask(url, buildJson(key), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Resetting the flag on failure lets a later scroll retry the same page.
                isLoadingMore = false;
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                isLoadingMore = false;
                // A late answer for an earlier key is dropped, so it cannot replace the results
                // of the key searched since.
                if (!key.equals(searchKey)) {
                    return;
                }
                boolean success = false;
                String error = "";
                // Only code 200 leads to parseData; any other code keeps the server's message, and
                // a null bean leaves error at its initial value.
                try {

                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null) {
                        int code = baseTaskBean.getCode();
                        if (code == 200) {
                            success = true;
                            parseData(baseTaskBean.getData());


                        } else {
                            error = baseTaskBean.getMessage();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                } finally {
                    dismissProgressDialog();
                    if (!success) {
                        ToastUtil.show(error);
                    }
                }
            }
        });
    }


    /**
     * Appends one page of results and decides whether more pages may exist from how many items
     * arrived.
     */
    private void parseData(String result) {
        int size = 0;
        try {
            // The list is cleared on the first page before the result is checked, so an empty
            // first-page result leaves the list empty.
            if (PageStart == 1) {
                mAdapter.clearData();
            }
            if (!TextUtils.isEmpty(result)) {
                SearchAllBean searchAllBean = JSONObject.parseObject(result, SearchAllBean.class);
                if (searchAllBean != null) {
                    mAdapter.addCList(searchAllBean.getContacts());
                    mAdapter.addCompanyList(searchAllBean.getCompanis());
                    mAdapter.addOList(searchAllBean.getOpportunities());
                    mAdapter.notifyDataSetChanged();

                    // Size counts all three kinds together, matching a single page size shared by
                    // the three lists.
                    size += searchAllBean.getContacts() != null ? searchAllBean.getContacts().size() : 0;
                    size += searchAllBean.getCompanis() != null ? searchAllBean.getCompanis().size() : 0;
                    size += searchAllBean.getOpportunities() != null ? searchAllBean.getOpportunities().size() : 0;
                }
            } else {
                // The finally block still runs with size 0, which hides the footer.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // For example 4 contacts, 3 companies and 3 opportunities give 10, equal to PageSize,
            // so PageStart goes to 2 and the footer shows; 7 items hide it and stop load-more.
            if (size >= PageSize) {
                PageStart++;
                loadMoreView.setProgressbarVisiable(View.VISIBLE);
            } else {
                loadMoreView.setProgressbarVisiable(View.INVISIBLE);
            }
        }
    }
}
