/*
 * Shows a paged list of companies from a server endpoint in a RecyclerView, where a ProxyAdapter
 * wraps the company adapter with a placeholder header and a load-more footer. When the fragment
 * becomes visible with an empty list, it shows the cached unfiltered first page and then requests
 * page PageStart. The response goes to parseData, which replaces or appends rows and advances
 * PageStart when a full page arrives. Pull-to-refresh, a filter pick and the
 * "action_save_company_success" broadcast reset PageStart to 1 and reload. Scrolling to the footer
 * while its progress bar is visible fetches the next page, and row swiping stays off while any
 * request is in flight.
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
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ViewSettingItemBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerCompaniesAdapter;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CompaniesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CompaniesFragment extends BaseSwipeFragment {

  // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  /**
   * Set by CompaniesFragment_ViewBinding when ButterKnife.bind runs in onCreateView, and nulled
   * again by its unbind.
   */
  FilterRecentView view_filter_recent;
  SwipeRefreshLayout swipeRefreshLayout;
  SearchHeaderView search_bar;
  RecyclerCompaniesAdapter mAdapter;
  ProxyAdapter proxyAdapter;
  //placeHolder
  PlaceHolderView recentView;
  /**
   * One-based page index sent as pageIndex; refresh, filter and broadcast reset it to 1, and only
   * parseData raises it, by one per full page (20 rows on page 1 make it 2).
   */
  int PageStart = 1;
  /**
   * Page size sent to the server, and also the row count at which parseData treats a page as full
   * and expects more.
   */
  int PageSize = 20;
  /** True from a scroll's load-more request until its response or failure is handled. */
  boolean isLoadingMore = false;
  /**
   * Null means unfiltered; otherwise its ID is added as settingID and the first page is not
   * cached.
   */
  ViewSettingItemBean viewSettingItemBean;
  /**
   * Footer whose progress-bar visibility tells the scroll listener whether another page may exist.
   */
  LoadMoreView loadMoreView;
  private String mParam1;
  private String mParam2;
  /**
   * Runs UI updates from request callbacks and the delayed reloads; it is bound to the looper of
   * the thread that constructs the fragment.
   */
  private Handler handler = new Handler();
  /**
   * Created once and kept, so each new view registers the same receiver instance again.
   */
  private BroadcastReceiver receiver;

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment CompaniesFragment.
   */
  public static CompaniesFragment newInstance(String param1, String param2) {
    // The arguments are read back into mParam1 and mParam2 in onCreate.
    CompaniesFragment fragment = new CompaniesFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * No arguments are set, so onCreate leaves mParam1 and mParam2 null.
   */
  public static CompaniesFragment newInstance() {
    CompaniesFragment fragment = new CompaniesFragment();
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }
  }


  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_companies, container, false);
    // Registered with each new view and unregistered in onDestroyView, so reloads from the
    // broadcast only happen while a view exists.
    regitserReceiver();
    // Binding must come before initActionBar and initView, because both use the bound views.
    ButterKnife.bind(this, view);
    initActionBar(view);
    initView(view);
    return view;
  }

  @Override public void onResume() {
    super.onResume();
    if (isOnresume && isVisibleToUser && mAdapter.getList().size() > 0) {

    }
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Loads only when the list is empty, so returning to a filled tab does not reload; cached rows
    // appear at once and the network response replaces them.
    if (isOnresume && isVisibleToUser && mAdapter.getList().size() == 0) {
      parseCompanyCacheData();
      swipeRefreshLayout.setRefreshing(true);
      getCompaniesHomeDataTask();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unRegisterReceiver();
  }

  private void initActionBar(View view) {
    search_bar.setSearchHintText(R.string.txt_search_companies);
    search_bar.setTv_searchVisiable(true, new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (callBack != null) {
          // Search and add are delegated to the hosting callBack, and nothing happens if none is
          // set.
          callBack.actionSearch(2);
        }
      }
    });

    search_bar.setAddListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (callBack != null) {
          callBack.actionAdd(2);
        }
      }
    });
  }

  private void initView(View view) {
    mAdapter = new RecyclerCompaniesAdapter(getActivity());
    // The plain adapter is replaced a few steps later by proxyAdapter, so the RecyclerView shows
    // the header and footer around the company rows.
    mRecyclerView.setAdapter(mAdapter);
    proxyAdapter = new ProxyAdapter(mAdapter);
    loadMoreView = new LoadMoreView(getActivity());
    proxyAdapter.addFooterView(loadMoreView);
    mRecyclerView.setAdapter(proxyAdapter);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          try {
            // The footer progress bar doubles as the "more pages exist" flag set in parseData; no
            // second page is asked for while one is still in flight.
            if (loadMoreView.getProgressbarVisiable() == View.VISIBLE && !isLoadingMore) {
              LinearLayoutManager layoutManager =
                  (LinearLayoutManager) recyclerView.getLayoutManager();
              // The footer is the last adapter item, so with 20 companies, a header and a footer
              // (22 items) this fires once position 21 is fully visible.
              if ((newState == RecyclerView.SCROLL_STATE_IDLE) &&
                  layoutManager.findLastCompletelyVisibleItemPosition() ==
                      layoutManager.getItemCount() - 1) {
                // Set before the request, so a second idle scroll cannot start a duplicate page;
                // onFailure and the posted reset in onResponse clear it.
                isLoadingMore = true;
                getCompaniesHomeDataTask();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            // Hiding the footer stops further load-more attempts until parseData shows it again.
            loadMoreView.setProgressbarVisiable(View.INVISIBLE);
          }
        }
      }
    });
    initSwipeRecyclerView();
    initTouchListener();
    initSwipeRefreshLayout();

    // The adapter and the refresh listener share the same onTouchListener that initTouchListener
    // configures.
    mAdapter.setOnTouchListener(onTouchListener);
    onTouchListener.setScrollRefreshListener(new RecyclerTouchListener.OnScrollRefreshListener() {
      @Override public void onSwipeMove(boolean canRefresh) {
        // Pull-to-refresh follows the row listener while a row is being swiped and is turned back
        // on when the finger lifts.
        swipeRefreshLayout.setEnabled(canRefresh);
      }

      @Override public void onSwipeUp() {
        swipeRefreshLayout.setEnabled(true);
      }
    });

    view_filter_recent.setFilterType("Companies");
    view_filter_recent.setCallBack(new FilterRecentView.CallBack() {
      @Override public void filterRecent(Object object, int position) {
        viewSettingItemBean = (ViewSettingItemBean) object;
        // A new filter restarts at page 1, and the old rows are cleared while the request runs.
        PageStart = 1;
        swipeRefreshLayout.setRefreshing(true);
        getCompaniesHomeDataTask();
        mAdapter.clearData();
        mAdapter.notifyDataSetChanged();

        // The cache holds only the unfiltered first page, so it can stand in while the position 0
        // request runs.
        if (position == 0) {
          parseCompanyCacheData();
        }
      }
    });
  }

  private void initSwipeRefreshLayout() {
    swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
    swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
        android.R.color.holo_green_light, R.color.colorAccent, android.R.color.holo_blue_light);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override public void onRefresh() {
        // PageStart is reset inside the delayed run, 200 ms after the gesture; the spinner started
        // by the gesture is stopped by the request callbacks.
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            PageStart = 1;

            getCompaniesHomeDataTask();
          }
        }, 200L);
      }
    });

    swipeRefreshLayout.setEnabled(true);
  }

  private void initTouchListener() {
    onTouchListener.setIndependentViews(R.id.rowButton)
        .setViewsToFade(R.id.rowButton)
        .setClickable(new RecyclerTouchListener.OnRowClickListener() {
          @Override public void onRowClicked(int position) {
            try {
              // Adapter position 0 is the placeholder header once it is added, so row positions
              // are shifted down by one; an out-of-range position is caught and the click ignored.
              CompaniesBean item = mAdapter.getList().get(position - 1);
              CompanyDetailNewActivity.intent2Activity(getContext(), item);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override public void onIndependentViewClicked(int independentViewID, int position) {
          }
        })
        .setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
          @Override public void onRowLongClicked(int position) {
          }
        })
        .setSwipeOptionViews(R.id.email, R.id.call, R.id.location, R.id.calender)
        .setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
          @Override public void onSwipeOptionClicked(int viewID, int position) {
            try {
              CompaniesBean model = mAdapter.getList().get(position - 1);
              // The tapped option's view ID (email, call, location or calendar) and the row's
              // company decide the action in ContactUtil.
              ContactUtil.getInstance().intentMenuClick(getActivity(), viewID, position, model);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
  }

  private void getCompaniesHomeDataTask() {
    if (onTouchListener != null) {
      // Swiping stays off until onFailure or the reset posted from onResponse turns it back on.
      onTouchListener.setSwipeable(false);
    }
    String url = UrlConfig.getInstance().HTTP_CompaniesHomeData;
    // With no filter the query is "?pageSize=20&pageIndex=1"; a filter appends "&settingID=" and
    // its ID.
    url = url + "?pageSize=" + PageSize;
    url = url + "&pageIndex=" + PageStart;
    if (viewSettingItemBean != null) {
      url = url + "&settingID=" + viewSettingItemBean.getViewSettingID();
    }
    HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
      @Override public void onFailure(Request request, IOException e) {
        // PageStart and the footer are left as they were, so the next scroll to the footer retries
        // the same page.
        isLoadingMore = false;
        dismissProgressDialog();
        swipeRefreshLayout.setRefreshing(false);
        if (onTouchListener != null) {
          onTouchListener.setSwipeable(true);
        }

        ToastUtil.show(e != null ? e.getMessage() : "error");
      }

      @Override public void onResponse(String response) {
        boolean isSuccess = true;
        String message = "";
        try {
          BaseTaskBean baseTaskBean =
              JSONObject.parseObject(response, BaseTaskBean.class);
          // A missing body or any code other than 200 returns early; the finally block still
          // restores the UI and shows the server message, or an empty one.
          if (baseTaskBean == null || baseTaskBean.getCode() != 200) {
            isSuccess = false;
            message = baseTaskBean == null ? "" : baseTaskBean.getMessage();
            return;
          }
          // The header is added once, here or when the cache is read; from then on row positions
          // are offset by one.
          if (recentView == null) {
            recentView = new PlaceHolderView(getActivity());
            proxyAdapter.addHeaderView(recentView);
          }

          String data = baseTaskBean.getData();

          // cache the unfiltered first page
          try {
            // Only the unfiltered first page is cached, matching the views in which
            // parseCompanyCacheData shows it.
            if (PageStart == 1 && viewSettingItemBean == null) {
              FileUtil.saveFile(getActivity(), "CompanyData.p", data);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          // parseData catches its own exceptions, so the outer catch only covers parsing the
          // envelope and reading the data.
          parseData(data);
        } catch (Exception e) {

          e.printStackTrace();
          isSuccess = false;
          message = e.getMessage();
        } finally {
          // Refresh spinner, swiping and the load-more flag are restored on every response
          // outcome, including early return and parse failure, after parseData's page advance.
          handler.post(new Runnable() {
            @Override public void run() {
              isLoadingMore = false;
              dismissProgressDialog();
              swipeRefreshLayout.setRefreshing(false);
              if (onTouchListener != null) {
                onTouchListener.setSwipeable(true);
              }
            }
          });
          // isSuccess is false only on failure, so success shows no toast.
          if (!isSuccess) {
            ToastUtil.show(message);
          }
        }
      }
    });
  }

  private void parseData(final String data) {
    try {
      // Empty data leaves the rows, PageStart and the footer unchanged.
      if (TextUtils.isEmpty(data)) {
        return;
      }
      // Page 1 replaces the rows; later pages append to them.
      if (PageStart == 1) {
        mAdapter.clearData();
      }

      final List<CompaniesBean> companiesBeanList =
          JSONObject.parseArray(data, CompaniesBean.class);
      mAdapter.addList(companiesBeanList);
      mAdapter.notifyDataSetChanged();
      handler.post(new Runnable() {
        @Override public void run() {
          if (PageStart == 1) {
            mRecyclerView.scrollToPosition(0);
          }
          // A full page means more may follow: 20 of 20 rows move PageStart from 1 to 2 and show
          // the footer, while 7 rows hide it and end loading more.
          if (companiesBeanList.size() >= PageSize) {
            PageStart++;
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

  private void parseCompanyCacheData() {
    try {
      // Returns without effect when called before initView has created the adapters.
      if (proxyAdapter != null && mAdapter != null) {
        Object object = FileUtil.readFile(getActivity(), "CompanyData.p");
        if (object == null) {
          return;
        }
        // The cast relies on readFile returning the String saved by the unfiltered first-page
        // response.
        String data = (String) object;
        if (recentView == null) {
          recentView = new PlaceHolderView(getActivity());
          proxyAdapter.addHeaderView(recentView);
        }

        final List<CompaniesBean> companiesBeanList =
            JSONObject.parseArray(data, CompaniesBean.class);
        // setList replaces all rows; PageStart and the footer are not touched, so the following
        // network response decides paging.
        mAdapter.setList(companiesBeanList);
        mAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void regitserReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_save_company_success");
    if (receiver == null) {
      receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
          // After 600 ms, page 1 is reloaded with the current filter.
          handler.postDelayed(new Runnable() {
            @Override public void run() {
              PageStart = 1;
              getCompaniesHomeDataTask();
            }
          }, 600L);
        }
      };
    }
    // Registered on the activity, so the receiver depends on unRegisterReceiver running in
    // onDestroyView.
    getActivity().registerReceiver(receiver, filter);
  }

  private void unRegisterReceiver() {
    if (receiver != null) {
      getActivity().unregisterReceiver(receiver);
    }
  }
}
