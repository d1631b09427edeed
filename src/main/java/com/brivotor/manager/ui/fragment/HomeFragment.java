/*
 * Runs the home screen: a list of recent contacts, companies and opportunities plus upcoming
 * items, with an optional Recent header, a map footer and a settings footer. onCreateView first
 * fills the list from the cached "HomeData.p" file, then posts a home-data request whose reply
 * rebuilds the list and rewrites that cache. Pull-to-refresh and three app broadcasts both reload
 * through loadTaskData. A location client is also set up; once fine-location permission is held,
 * it takes one fix into Constants.myLocationLatLng and stops. The map footer and the registered
 * receiver outlive a view recreation, and onDestroyView and onDestroy release them.
 */
package com.brivotor.manager.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.HomeDataBean;
import com.brivotor.manager.bean.NextBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.google.PermissionUtils;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.adapter.HomeDataAdapter;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.fragment.base.BaseSwipeFragment;
import com.brivotor.manager.ui.view.header.GoogleMapView;
import com.brivotor.manager.ui.view.header.RecentView;
import com.brivotor.manager.ui.view.header.SearchHeaderView;
import com.brivotor.manager.ui.view.header.SettingBottomView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.ui.view.swipe.SwipeLayout;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.FileUtil;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

/**
 * Members used below but not declared here, such as mRecyclerView, onTouchListener, callBack, TAG,
 * initSwipeRecyclerView, dismissProgressDialog and intent2Activity, are inherited from
 * BaseSwipeFragment.
 */
public class HomeFragment extends BaseSwipeFragment {
    public static final int API_UNAVAILABLE = 16;
    public static final int CANCELED = 13;
    public static final int DEVELOPER_ERROR = 10;
    public static final int INTERNAL_ERROR = 8;
    public static final int INTERRUPTED = 15;
    public static final int INVALID_ACCOUNT = 5;
    public static final int LICENSE_CHECK_FAILED = 11;
    public static final int NETWORK_ERROR = 7;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int RESTRICTED_PROFILE = 20;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_MISSING_PERMISSION = 19;
    public static final int SERVICE_UPDATING = 18;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SIGN_IN_FAILED = 17;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 14;

    /**
     * Bundle keys shared by newInstance(String, String), which writes them, and onCreate, which
     * reads them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    /**
     * Carries the delayed reloads and the UI steps that finish each request; as a field
     * initializer it binds to the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler();
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Created once on the first registration and reused, so every view recreation registers the
     * same instance again.
     */
    private BroadcastReceiver receiver;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    SearchHeaderView search_bar;

    /**
     * Created once per fragment and kept across view recreations; initView moves it into each new
     * proxy, and onDestroy stops its timer.
     */
    GoogleMapView mapView;
    SettingBottomView settingBottomView;
    /**
     * Non-null only while the Recent header sits in the current proxy; the row handlers subtract
     * one from a touch position while it is set.
     */
    RecentView recentView;

    /**
     * Wraps mAdapter so headers and footers can be placed around its rows; touch positions
     * therefore count the header before they reach mAdapter's list.
     */
    ProxyAdapter proxyAdapter;
    HomeDataAdapter mAdapter;

    @BindView(R.id.sample2)
    SwipeLayout sample2;

    /**
     * Sets the bound SwipeLayout to lay its bottom view, the child tagged "Bottom2", under the
     * surface while it is dragged from the right edge; each button and the surface only shows a
     * short toast.
     */
    private void simple2() {
        sample2.setShowMode(SwipeLayout.ShowMode.LayDown);
        sample2.addDrag(SwipeLayout.DragEdge.Right, sample2.findViewWithTag("Bottom2"));
        sample2.findViewById(R.id.star).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Star", Toast.LENGTH_SHORT).show();
            }
        });
        sample2.findViewById(R.id.trash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Trash Bin", Toast.LENGTH_SHORT).show();
            }
        });
        sample2.findViewById(R.id.magnifier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Magnifier", Toast.LENGTH_SHORT).show();
            }
        });
        sample2.findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Yo", Toast.LENGTH_SHORT).show();
            }
        });
        sample2.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Click on surface", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle, so they are restored by onCreate after
        // the system recreates the fragment.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves arguments unset, so onCreate keeps mParam1 and mParam2 null.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment came from the no-argument newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        // The map may never have been created, for example when Play services were missing, so the
        // timer is stopped only when it exists.
        if (mapView != null) {
            mapView.uninitTimer();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_home, container, false);


        // Registered on every view creation; onDestroyView unregisters it, so the pair stays
        // balanced across recreations.
        regitserReceiver();

        // Binding must come before initView and the refresh calls, since they use
        // swipeRefreshLayout and sample2.
        ButterKnife.bind(this, mView);

        initActionBar(mView);

        // Must run before parseHomeCacheData, which fills mAdapter and adds the Recent header to
        // proxyAdapter.
        initView(mView);

        // Set before the cache parse so that an empty or absent cache shows the header's loading
        // state rather than its no-data state.
        swipeRefreshLayout.setRefreshing(true);
        parseHomeCacheData();
        loadTaskData();
        // Builds the location client, request and callback, which enableMyLocation needs;
        // reversing these two calls would reach requestLocationUpdates with null fields.
        locationMyAddress();

        enableMyLocation();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here balances regitserReceiver in onCreateView, and removing the location
        // updates balances the request that onCreateView makes.
        unRegisterReceiver();
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void initActionBar(View mView) {
        // The search entry is first reset, then shown again with a listener that asks the host
        // callback, when one is set, to open search with 0.
        search_bar.setTv_searchVisiable(false, null);
        search_bar.hideAddView();
        search_bar.setTv_searchVisiable(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) callBack.actionSearch(0);
            }
        });
    }

    private void initView(View mView) {
        mAdapter = new HomeDataAdapter(getActivity());
        // The plain adapter is set first and replaced by the proxy below, once its footers have
        // been added.
        mRecyclerView.setAdapter(mAdapter);

        proxyAdapter = new ProxyAdapter(mAdapter);
        // A recreated view gets a new proxy: the old one's recent header is dropped, to be made
        // anew, and the map, made once per fragment, moves from the old list to this one.
        recentView = null;
        if (mapView != null) {
            if (mapView.getParent() != null) {
                ((ViewGroup) mapView.getParent()).removeView(mapView);
            }
            proxyAdapter.addFooterView(mapView);
        }

        // On a first view this creates the map and appends it as a footer; on a recreated view the
        // map is already in the proxy and is only made visible.
        initMapView();

        settingBottomView = new SettingBottomView(getActivity());
        // Added after the map, so the settings footer sits below it.
        proxyAdapter.addFooterView(settingBottomView);

        mRecyclerView.setAdapter(proxyAdapter);
        // Swiping on the touch listener goes off during each home request and back on when it
        // ends.
        initSwipeRecyclerView();

        initTouchListener();


        initSwipeRefreshLayout();

        mAdapter.setOnTouchListener(onTouchListener);
        onTouchListener.setScrollRefreshListener(new RecyclerTouchListener.OnScrollRefreshListener() {
            @Override
            public void onSwipeMove(boolean canRefresh) {
                // While a row is being swiped, pull-to-refresh follows the listener's canRefresh
                // flag, and lifting the finger turns it back on.
                swipeRefreshLayout.setEnabled(canRefresh);
            }

            @Override
            public void onSwipeUp() {
                swipeRefreshLayout.setEnabled(true);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // Once scrolling stops, any row left open on its swipe background is closed.
                    onTouchListener.closeVisibleBG();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }


    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_green_light,
                R.color.colorAccent,
                android.R.color.holo_blue_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 200 ms after the pull; the spinner stays on until the
                // request's closing step turns it off.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTaskData();
                    }
                }, 200);
            }
        });
        // Enabled at the start; the row-swipe callbacks switch it off and on later.
        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * rowButton is handled apart from the row and fades during a swipe; rowFG slides over rowBG to
     * expose the email, call, location and calender options, and row taps open a detail screen
     * chosen by the row's model type.
     */
    private void initTouchListener() {
        // Set independent views

        onTouchListener
                .setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {

                            // The touch position is shifted past the Recent header, when it is
                            // shown, before indexing mAdapter's list. Any exception, an
                            // out-of-range index included, is caught below and only logged, so the
                            // tap then does nothing.
                            Object model = mAdapter.getList().get(position - (recentView != null ? 1 : 0));
                            // mAdapter's list holds recent contacts, then companies, then
                            // opportunities, then upcoming NextBean items, so the type decides the
                            // screen; for example, with the header shown, a tap at position 3
                            // opens the item at index 2.
                            if (model instanceof ContactsBean) {
                                intent2Activity(ContactDetailNewActivity.class, model);

                            } else if (model instanceof OpportunitiesBean) {
                                intent2Activity(OpportunityDetailActivity.class, model);
                            } else if (model instanceof NextBean) {
                                NextBean nb = (NextBean) model;
                                // An upcoming item opens the opportunity screen only when it names
                                // an opportunity; a new OpportunitiesBean carrying just that id is
                                // passed, and an item without an id does nothing.
                                if (!TextUtils.isEmpty(nb.getOpportunityId())) {
                                    OpportunitiesBean ob = new OpportunitiesBean();
                                    ob.setOpportunityId(nb.getOpportunityId());
                                    intent2Activity(OpportunityDetailActivity.class, ob);
                                }
                            } else if (model instanceof CompaniesBean) {
                                // Companies go through CompanyDetailNewActivity's own static
                                // launcher rather than intent2Activity.
                                CompanyDetailNewActivity.intent2Activity(getActivity(), model);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
                        // The viewID says which of the four option views was tapped, and
                        // ContactUtil acts on it for the row's model.
                        try {
                            // Uses the same header offset as row clicks. If the menu action
                            // throws, its message is shown as a toast, but only when the message
                            // is non-empty.
                            ContactUtil.getInstance().intentMenuClick(getActivity(), viewID, position, mAdapter.getList().get(position - (recentView != null ? 1 : 0)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (!TextUtils.isEmpty(ex.getMessage())) {
                                ToastUtil.show(ex.getMessage());
                            }
                        }
                    }
                });
    }


    public boolean checkGooglePlayService() {
        // Returns true only for ConnectionResult.SUCCESS; for any other code it returns false, and
        // first shows Google's error dialog when the user can resolve the problem.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode,
                        2404).show();
            }
            return false;
        }
        return true;
    }

    private void initMapView() {
        // Without Play services no map is created, so initView's later footers are the only ones.
        if (!checkGooglePlayService()) {
            Logger.e(TAG, "checkGooglePlayService = false");
            return;
        }

        // The map is created once and added as a footer (initView adds it to a recreated view's
        // proxy). Later calls, such as the one from the broadcast receiver, only make it visible
        // again, so the footer is never added twice.
        if (mapView == null) {
            try {
                mapView = new GoogleMapView(getActivity());
                proxyAdapter.addFooterView(mapView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            mapView.setVisibility(View.VISIBLE);
        }

        // After 100 ms the map's root height follows the Show_Nearby setting: 1 px when it is off,
        // so the footer stays in the list but collapsed, or 424 dp converted to pixels when it is
        // on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isShowNearby = SharePreferceTool.getInstance().getBoolean("Show_Nearby", true);
                    if (mapView != null) {
                        if (!isShowNearby) {
                            // mapView may still be null here when its creation above threw.
                            mapView.setLayoutRootHeight(1);
                        } else {
                            mapView.setLayoutRootHeight(DisplayUtil.dp2px(424));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * load data
     */
    private void loadTaskData() {
        // The single entry point used on creation, on pull-to-refresh and on broadcasts.
        getHomeDataJsonTask();
    }


    private String buildJsonParams() {
        // Each flag defaults to true when the setting was never stored.
        boolean isShowRecent = SharePreferceTool.getInstance().getBoolean("Show_Recent", true);
        boolean isShowUpcoming = SharePreferceTool.getInstance().getBoolean("Show_Upcoming", true);
        boolean isShowNearby = SharePreferceTool.getInstance().getBoolean("Show_Nearby", true);


        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("showRecent", isShowRecent);
        jsonObject.put("showUpcoming", isShowUpcoming);
        jsonObject.put("showNearby", isShowNearby);

        // This request always sends 0 for both coordinates; only buildNearByParams sends a real
        // position.
        jsonObject.put("longitude", 0);
        jsonObject.put("latitude", 0);
        return jsonObject.toString();
    }


    /**
     * get HomeData JSON task
     */
    private void getHomeDataJsonTask() {

        // Row swiping stays off until the request ends, and both callbacks turn it back on.
        if (onTouchListener != null) {
            onTouchListener.setSwipeable(false);
        }

        final boolean isShowRecent = SharePreferceTool.getInstance().getBoolean("Show_Recent", true);
        final boolean isShowUpcoming = SharePreferceTool.getInstance().getBoolean("Show_Upcoming", true);
        boolean isShowNearby = SharePreferceTool.getInstance().getBoolean("Show_Nearby", true);


        String urlPath = UrlConfig.getInstance().HTTP_HomeData;
        // The body is the JSON from buildJsonParams, and the reply is a BaseTaskBean whose data
        // field holds the home JSON.
        HttpTaskUtil.getInstance().postJsonTask(urlPath, buildJsonParams(), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(e != null ? e.getMessage() : "error");
                if (onTouchListener != null) {
                    onTouchListener.setSwipeable(true);
                }
            }

            @Override
            public void onResponse(String respone) {
                boolean bSuccess = false;
                String message = "";
                try {
                    BaseTaskBean baseBean = JSONObject.parseObject(respone, BaseTaskBean.class);
                    // Only code 200 counts as success; any other code keeps the server's message
                    // for the toast.
                    if (baseBean != null && baseBean.getCode() == 200) {
                        bSuccess = true;

                        String jsonData = baseBean.getData();

                        try {
                            // The raw data is cached before parsing so that the next onCreateView
                            // can show it at once; a failed save is only logged and parsing goes
                            // on.
                            FileUtil.saveFile(getActivity(), "HomeData.p", jsonData);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        HomeDataBean homeDataBean = JSONObject.parseObject(jsonData, HomeDataBean.class);
                        // The list is rebuilt from nothing on each successful reply, so repeated
                        // refreshes do not pile up rows.
                        mAdapter.clearData();
                        if (homeDataBean != null) {
                            // With Recent on but no recent block in the reply, the header is left
                            // as it was and no recent rows are added.
                            if (isShowRecent) {
                                if (homeDataBean.getRecent() != null) {
                                    if (recentView == null) {
                                        recentView = new RecentView(getActivity());
                                        proxyAdapter.addHeaderView(recentView);
                                    }


                                    List<ContactsBean> contactList = homeDataBean.getRecent().getContacts();
                                    List<CompaniesBean> companiesList = homeDataBean.getRecent().getCompanies();
                                    List<OpportunitiesBean> opportunitiesList = homeDataBean.getRecent().getOpportunities();


                                    // The header shows its no-data view only when all three lists
                                    // are null or empty; for example 0 contacts, 2 companies and
                                    // null opportunities hide it.
                                    if ((contactList != null && contactList.size() != 0) || (companiesList != null && companiesList.size() != 0) || (opportunitiesList != null && opportunitiesList.size() != 0)) {
                                        recentView.showNoDataView(false);
                                    } else {
                                        recentView.showNoDataView(true);
                                    }
                                    // Added in this order, which is the order the row handlers
                                    // index into.
                                    mAdapter.addCList(contactList);
                                    mAdapter.addCompanyList(companiesList);
                                    mAdapter.addOList(opportunitiesList);
                                }
                            } else {
                                // Turning Recent off removes the header, so positions line up with
                                // mAdapter again.
                                if (recentView != null) {
                                    proxyAdapter.removeHeaderView(recentView);
                                }
                                recentView = null;
                            }
                            // Upcoming items go after all recent rows.
                            if (isShowUpcoming) {
                                mAdapter.addNList(homeDataBean.getNext());
                            }
                        }
                        // The proxy is notified too, in the posted step below, because its header
                        // set may have changed.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        message = baseBean.getMessage();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    message = ex.getMessage();
                } finally {
                    final boolean finalSuccess = bSuccess;
                    final String finalMessage = message;
                    // The closing UI work runs on handler's looper and runs on every reply,
                    // whether it succeeded, failed or threw.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!finalSuccess) {
                                ToastUtil.show(finalMessage);
                            }
                            // Refreshes the wrapped list together with the header and footers.
                            proxyAdapter.notifyDataSetChanged();
                            dismissProgressDialog();
                            swipeRefreshLayout.setRefreshing(false);
                            if (onTouchListener != null) {
                                onTouchListener.setSwipeable(true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * parse cache data
     */
    private void parseHomeCacheData() {
        try {
            // The same settings as the network path decide which sections to rebuild from the
            // cache.
            boolean isShowRecent = SharePreferceTool.getInstance().getBoolean("Show_Recent", true);
            boolean isShowUpcoming = SharePreferceTool.getInstance().getBoolean("Show_Upcoming", true);


            // readFile's result is cast to String; a missing cache leaves jsonData null and takes
            // the empty branch below.
            String jsonData = (String) FileUtil.readFile(getActivity(), "HomeData.p");
            HomeDataBean homeDataBean = null;
            if (jsonData != null) {
                homeDataBean = JSONObject.parseObject(jsonData, HomeDataBean.class);
            }

            // Clears before the null check, so a cache that cannot be read still leaves the list
            // empty.
            mAdapter.clearData();
            if (homeDataBean != null) {
                if (isShowRecent) {
                    if (homeDataBean.getRecent() != null) {
                        if (recentView == null) {
                            recentView = new RecentView(getActivity());
                            proxyAdapter.addHeaderView(recentView);
                        }
                        List<ContactsBean> contactList = homeDataBean.getRecent().getContacts();
                        List<CompaniesBean> companiesList = homeDataBean.getRecent().getCompanies();
                        List<OpportunitiesBean> opportunitiesList = homeDataBean.getRecent().getOpportunities();

                        if ((contactList != null && contactList.size() != 0) || (companiesList != null && companiesList.size() != 0) || (opportunitiesList != null && opportunitiesList.size() != 0)) {
                            recentView.showNoDataView(false);
                        } else {
                            // Empty recent lists show a loading state while the spinner runs,
                            // since the network reply may still fill them; otherwise they show no
                            // data.
                            if (swipeRefreshLayout.isRefreshing()) {
                                recentView.showViewLoad(true);
                            } else {
                                recentView.showNoDataView(true);
                            }
                        }
                        mAdapter.addCList(contactList);
                        mAdapter.addCompanyList(companiesList);
                        mAdapter.addOList(opportunitiesList);
                    }
                } else {
                    if (recentView != null) {
                        proxyAdapter.removeHeaderView(recentView);
                    }
                    recentView = null;
                }
                if (isShowUpcoming) {
                    mAdapter.addNList(homeDataBean.getNext());
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // With no cache at all, the Recent header is still created when enabled, so the
                // first reply has a place to show its state.
                if (isShowRecent) {
                    if (recentView == null) {
                        recentView = new RecentView(getActivity());
                        proxyAdapter.addHeaderView(recentView);
                    }
                    if (swipeRefreshLayout.isRefreshing()) {
                        recentView.showViewLoad(true);
                    } else {
                        recentView.showNoDataView(true);
                    }
                } else {
                    if (recentView != null) {
                        proxyAdapter.removeHeaderView(recentView);
                    }
                    recentView = null;
                }
            }
        } catch (Exception ex) {
            // Any failure, such as malformed cached JSON, is only logged, and the list keeps
            // whatever was built before the exception.
            ex.printStackTrace();
        }
    }

    /**
     * Lets only one nearby request run at a time; both callbacks clear it before anything else.
     */
    boolean isLoadingNearBy = false;

    private String buildNearByParams(LatLng latLng) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        try {
            boolean isShowRecent = SharePreferceTool.getInstance().getBoolean("Show_Recent", true);
            boolean isShowUpcoming = SharePreferceTool.getInstance().getBoolean("Show_Upcoming", true);
            boolean isShowNearby = SharePreferceTool.getInstance().getBoolean("Show_Nearby", true);

            jsonObject.put("showRecent", isShowRecent);
            jsonObject.put("showUpcoming", isShowUpcoming);
            jsonObject.put("showNearby", isShowNearby);
            // If latLng is null this throws, and the catch returns the JSON with only the three
            // flags, without coordinates.
            jsonObject.put("longitude", latLng.longitude);
            jsonObject.put("latitude", latLng.latitude);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void getNearByTask(LatLng latLng) {
        // A call made while a request is still running returns at once and does nothing.
        if (isLoadingNearBy) {
            return;
        }
        isLoadingNearBy = true;
        String urlPath = UrlConfig.getInstance().HTTP_GetNearbyData;
        HttpTaskUtil.getInstance().postJsonTask(urlPath, buildNearByParams(latLng), new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // Cleared first so that a later call can start a new request even if the steps
                // below throw.
                isLoadingNearBy = false;
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String respone) {
                isLoadingNearBy = false;
                boolean bSuccess = false;
                String message = "";
                try {
                    BaseTaskBean baseBean = JSONObject.parseObject(respone, BaseTaskBean.class);
                    // On code 200 the data's "nearby" field is parsed as an array of company
                    // details.
                    if (baseBean != null && baseBean.getCode() == 200) {
                        bSuccess = true;
                        com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(baseBean.getData());
                        String nearbyJson = jsonObject.getString("nearby");

                        List<CompanyDetailBean> list = JSONObject.parseArray(nearbyJson, CompanyDetailBean.class);

                    } else {
                        message = baseBean.getMessage();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    message = ex.getMessage();
                } finally {
                    // The failure toast shows the server message, or the exception's message when
                    // parsing threw.
                    if (!bSuccess) {
                        ToastUtil.show(message);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * reloads the home data when related data changes
     */
    private void regitserReceiver() {
        // Any of these three actions triggers the same reload.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_home_model");
        filter.addAction("action_save_contact_success");
        filter.addAction("action_save_opportunity_success");

        // Kept across view recreations, so a repeated registration reuses one receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The spinner starts at once, the map is shown again, and the reload starts
                    // 600 ms later.
                    swipeRefreshLayout.setRefreshing(true);
                    initMapView();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadTaskData();
                        }
                    }, 600);
                }
            };
        }

        // Registered on the activity, so it must be unregistered before the view goes away, as
        // onDestroyView does.
        getActivity().registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        // Skips the call when no receiver was ever created.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Callback for Activities#requestPermissions(). Handles permissions callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the location request made by enableMyLocation is handled here.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // When granted, enableMyLocation runs again; its own check now passes, and updates start.
        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableMyLocation();
        }
    }

    private void enableMyLocation() {
        // Without fine-location permission it only asks for it, and the result returns through
        // onRequestPermissionsResult; with permission it starts updates.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing, request it
            PermissionUtils.requestPermission(getActivity(), LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else {
            requestLocationUpdate();
        }
    }

    FusedLocationProviderClient fusedLocationClient;
    LocationRequest locationRequest;
    LocationCallback locationCallback;

    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdate() {
        // Needs locationMyAddress to have run first; callbacks arrive on the calling thread's
        // looper, here the main one from onCreateView or the permission result.
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback, Looper.myLooper());
    }

    @SuppressWarnings("MissingPermission")
    private void locationMyAddress() {
        // Only builds the client, request and callback; no updates start until
        // requestLocationUpdate.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        locationRequest = LocationRequest.create();
        // Asks for high-accuracy fixes every 10 s, taking them as often as every 5 s, though
        // handleLocation stops updates after the first one.
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Log.e("onLocationResult", "onLocationResult = " + locationResult);
                // A null result is skipped, and updates keep running until a real fix arrives.
                if (locationResult == null) {
                    return;
                }
                handleLocation(locationResult.getLastLocation());
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                // When the fused provider reports no location available, the network provider's
                // last known position is tried instead.
                if (!locationAvailability.isLocationAvailable()) {
                    getLocation(getActivity());
                }
            }
        };
    }

    private void handleLocation(Location location) {
        // Stored in a static shared by the app's other classes rather than in this fragment.
        Constants.myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Stops updates after a single fix; this runs for both fused and network results.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }


    /**
     * 获取定位的经纬度，返回字符串。
     */
    public String getLocation(Context context) {
        //1.获取位置管理器
        LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setCostAllowed(false);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);


        locationManager.getAllProviders();

        // Only the network provider is read; the Criteria above do not change which provider is
        // used.
        String providerName = LocationManager.NETWORK_PROVIDER;

        // Reads the last cached network position and does not request a new fix.
        Location location = locationManager.getLastKnownLocation(providerName);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Logger.e("onLocationResult", "providerName = NETWORK_PROVIDER     " + latitude + "," + longitude);
            handleLocation(location);
            // Joins latitude and longitude with a comma; for example, 1.5 and 2.25 give
            // "1.5,2.25".
            return latitude + "," + longitude;
        }
        // Returned when the provider has no cached position, and Constants.myLocationLatLng is
        // then left unchanged.
        return "";
    }

}
