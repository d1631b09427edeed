/*
 * Lets the user pick team members for a company, opportunity or contact by searching users, then
 * saves that selection. Already-joined members come in as a JSON array inside the "DATA" bundle.
 * The selection is kept in two places that must stay in step: teamBeanList and the adapter's check
 * map, keyed by team user id. Row clicks toggle membership and searches replace or extend the
 * shown rows page by page. Save either posts teamBeanList to a URL chosen by type, or hands the
 * list back through a static field on an edit activity and returns RESULT_OK. onCreate reads the
 * extras and builds the adapter before loadDataView, which needs mAdapter.
 */
package com.brivotor.manager.ui.activity.team;

import android.app.Activity;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.company.CompanyEditNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactEditActivity;
import com.brivotor.manager.ui.activity.contact.ContactEditNewActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerUsersAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dialog.DialogInformation;
import com.brivotor.manager.ui.view.header.SearchUsersView;
import com.brivotor.manager.ui.view.loadMore.LoadMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.BroadCastUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.TimeFormatUtils;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索添加团队成员
 * Member {@link TeamBean}
 * 公司团队
 * 商机团队
 * 联系人团队
 */
public class UsersSearchActivity extends BaseUIActivity implements
        RecyclerTouchListener.RecyclerTouchListenerHelper {
    /**
     * These three view fields are assigned by UsersSearchActivity_ViewBinding; initActionBar and
     * initView dereference them, so they must be bound before those run.
     */
    CommonActionBar actionBar;
    SearchUsersView search_bar;
    RecyclerView mRecyclerView;
    /**
     * Holds the shown rows (getList) and the check map that decides which rows count as selected;
     * row positions from the touch listener index into getList().
     */
    RecyclerUsersAdapter mAdapter;
    protected RecyclerTouchListener onTouchListener;
    /**
     * Footer view whose progress bar visibility doubles as the flag for whether another page may
     * exist; the scroll listener reads it before paging.
     */
    LoadMoreView loadMoreView;

    /**
     * Keys read from the Bundle passed under the "DATA" intent extra.
     */
    public static final String PARAMS_REQUEST_DATA = "params_request_data";
    public static final String PARAMS_REQUEST_ONLINE = "params_request_online";//是否请求在线添加团队成员
    public static final String PARAMS_TYPE = "params_type";// 查询那一种团队
    public static final String PARAMS_TYPE_ID = "params_type_id";//与type绑定的id
    String teamsData;//已加入的团队成员
    /**
     * type selects both the save URL and which edit activity's static list receives the result.
     * The default 0 matches none, so an online Save then sends nothing.
     */
    public static final int TYPE_COMPANY = 101;
    public static final int TYPE_OPPORTUNITY = 102;
    public static final int TYPE_CONTACT = 103;

    public int type;
    /**
     * Sent to the server as mvarIncludeID when saving online.
     */
    public String TYPE_ID = "";
    private BroadcastReceiver receiver;
    /**
     * initData overwrites this with the bundle value, and Bundle.getBoolean yields false when the
     * key is absent.
     */
    public boolean requestOnline = true;
    /**
     * Current selection sent or returned on Save; every add or remove here is mirrored in
     * mAdapter's check map.
     */
    List<TeamBean> teamBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        regitserReceiver();
        initData();
        initActionBar();
        initView();
        loadDataView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void initData() {
        // Callers must supply a Bundle under "DATA"; the next line reads from it unguarded.
        Bundle bundle = getIntent().getBundleExtra("DATA");
        teamsData = bundle.getString(PARAMS_REQUEST_DATA);
        type = bundle.getInt(PARAMS_TYPE, 0);
        TYPE_ID = bundle.getString(PARAMS_TYPE_ID, "");
        requestOnline = bundle.getBoolean(PARAMS_REQUEST_ONLINE);
    }

    private void loadDataView() {
        // With no JSON at all, the list starts empty and no search is sent; this differs from an
        // empty JSON array, handled below.
        if (TextUtils.isEmpty(teamsData)) {
            noInitData = true;
            return;
        }
        teamBeanList = JSONObject.parseArray(teamsData, TeamBean.class);
        if (teamBeanList == null) {
            teamBeanList = new ArrayList<>();
        }
        // An empty array clears the rows and sends a page-1 search with the empty key, so the
        // screen shows whatever the server returns for that.
        if (teamBeanList == null || teamBeanList.size() == 0) {
            noInitData = true;
            if (mAdapter != null) {
                mAdapter.setList(null);
                mAdapter.notifyDataSetChanged();
            }
            searchTeamTask();
        } else {
            /**为了防止唯一标示 变更 以用户ID为唯一标准*/
            for (TeamBean teamBean : teamBeanList) {
                mAdapter.getCheckTeamMap().put(teamBean.getTeamUserId(), teamBean);
            }
            mAdapter.setList(teamBeanList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initActionBar() {
        actionBar.setTitle("Add Users");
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

                // Builds a comma-joined id string, e.g. ids 7 and 9 give "7,9," trimmed to "7,9".
                // A single id "7," has length 2 and becomes "7"; an empty list stays "".
                if (requestOnline) {//请求 网络
                    StringBuffer stringBuffer = new StringBuffer();
                    for (TeamBean teamBean : teamBeanList) {
                        stringBuffer.append(teamBean.getTeamUserId());
                        stringBuffer.append(",");
                    }
                    if (stringBuffer.length() > 1) {
                        stringBuffer.setLength(stringBuffer.length() - 1);
                    }
                    addTeamMemberTask(stringBuffer.toString());
                } else {
                    // Offline mode writes the selection into the edit activity's static field,
                    // which the caller reads after RESULT_OK. For contacts, both contact edit
                    // activities get the same list instance.
                    if (type == TYPE_COMPANY) {
                        CompanyEditNewActivity.teamBeanList = (ArrayList<TeamBean>) teamBeanList;
                    } else if (type == TYPE_OPPORTUNITY) {
                        OpportunityEditActivity.teamBeanList = (ArrayList<TeamBean>) teamBeanList;
                    } else if (type == TYPE_CONTACT) {
                        ContactEditNewActivity.teamBeanList = ContactEditActivity.teamBeanList = (ArrayList<TeamBean>) teamBeanList;
                    }
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

        });
    }

    private void initView() {
        search_bar.setOnEventListener(new SearchUsersView.EventListener() {
            @Override
            public void onClear() {
                // Clearing the search shows the selection again and hides the footer, so scrolling
                // won't page. Resetting noInitData makes later removals of checked rows ask for
                // confirmation.
                noInitData = false;
                searchKey = "";
                loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                mAdapter.setList(teamBeanList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doSearch(String text) {
                // The page resets before the blank check, so a blank search only resets paging and
                // sends nothing.
                PageStart = 1;
                searchKey = text;
                if (TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(searchKey.trim())) {
                    return;
                }
                searchTeamTask();
            }
        });
        mAdapter = new RecyclerUsersAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // The wrapper replaces mAdapter as the RecyclerView adapter to add the load-more footer;
        // mAdapter still owns the rows and check state.
        proxyAdapter = new ProxyAdapter(mAdapter);
        loadMoreView = new LoadMoreView(this);
        proxyAdapter.addFooterView(loadMoreView);
        mRecyclerView.setAdapter(proxyAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A new page is requested only when the footer spinner is visible (the last
                // response was a full page), the key is non-empty and no page is in flight. With
                // PageSize 20, an adapter reporting 12 items counts as finished and sends nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        if (loadMoreView.getProgressbarVisiable() == View.VISIBLE) {
                            if (mAdapter != null && mAdapter.getItemCount() > 0 && mAdapter.getItemCount() < PageSize) {
                                //说明已经加载完
                            } else {
                                if (TextUtils.isEmpty(searchKey) || isLoadingMore) {
                                    return;
                                }
                                // Set before the request and cleared in both callbacks of
                                // searchTeamTask, so a second idle scroll can't send a duplicate
                                // page request.
                                isLoadingMore = true;
                                searchTeamTask();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while deciding hides the footer, which stops further paging
                        // until the next full page.
                        loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        initSwipeRecyclerView();
        initTouchListener();
    }

    protected void initSwipeRecyclerView() {
        if (null == mRecyclerView) {
            return;
        }
        // RecyclerTouchListener is built against this RecyclerView and registered as its item
        // touch listener, so row clicks below reach the toggling logic.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }

    private void initTouchListener() {

        // Swipe options and their toast handler are set up here, but swiping is switched off at
        // the end, so row clicks are the main interaction.
        onTouchListener
                .setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {
                            // A click toggles the row's user in or out of the selection;
                            // membership is decided by team user id through the check map.
                            TeamBean bean = mAdapter.getList().get(position);
                            if (mAdapter.getCheckTeamMap().containsKey(bean.getTeamUserId())) {
                                /**无初始化数据 或 用户带过滤搜索时 选中项，允许删除，否则直接删除提示。*/
                                if (!TextUtils.isEmpty(searchKey) || noInitData) {
                                    mAdapter.getCheckTeamMap().remove(bean.getTeamUserId());
                                    // Matches by user id because search result rows are different
                                    // objects from the ones in teamBeanList. break right after
                                    // remove stops the loop before the changed list is iterated
                                    // again.
                                    for (TeamBean teamBean : teamBeanList) {
                                        if (teamBean.getTeamUserId().equals(bean.getTeamUserId())) {
                                            teamBeanList.remove(teamBean);
                                            break;
                                        }
                                    }
                                } else {
                                    /**提示是否删除*/
                                    showDialogInfo(bean);
                                    return;
                                }
                            } else {
                                // The clicked result object itself joins both the check map and
                                // teamBeanList.
                                mAdapter.getCheckTeamMap().put(bean.getTeamUserId(), bean);
                                teamBeanList.add(bean);
                            }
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
                        String message = "";
                        switch (viewID) {
                            case R.id.call:
                                message += "call";
                                break;
                            case R.id.email:
                                message += "email";
                                break;
                            case R.id.location:
                                message += "location";
                                break;
                            case R.id.calender:
                                message += "calender";
                                break;
                        }
                        ToastUtil.show(message);
                    }
                });
        onTouchListener.setSwipeable(false);
    }

    private void showDialogInfo(TeamBean teamBean) {
        final DialogInformation dialogInformation = new DialogInformation(this);
        dialogInformation.setData("Remove this user");
        dialogInformation.setOnEventListener(new DialogInformation.OnEventListener() {
            @Override
            public void result(boolean confirm) {
                // On confirm the user leaves both the map and the list. Only with no search key
                // are the rows reset to teamBeanList; with a key the current results stay and are
                // just redrawn.
                if (confirm) {
                    mAdapter.getCheckTeamMap().remove(teamBean.getTeamUserId());
                    teamBeanList.remove(teamBean);
                    if (TextUtils.isEmpty(searchKey)) {
                        mAdapter.setList(teamBeanList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        dialogInformation.show();
    }

    protected OnActivityTouchListener touchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Forwards every touch to the listener registered through setOnActivityTouchListener
        // before normal dispatch, letting it track touch positions.
        if (touchListener != null) {
            touchListener.getTouchCoordinates(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        touchListener = listener;
    }

    ProxyAdapter proxyAdapter;
    /**
     * 1-based index of the next page to request; it advances only after a full page arrives.
     */
    int PageStart = 1;
    int PageSize = Constants.PAGE_SIZE;
    /** True from a scroll's load-more request until its response or failure is handled. */
    boolean isLoadingMore = false;
    String searchKey = "";
    Handler handler = new Handler();
    /**
     * True when the screen opened with no initial members; it lets checked rows be removed without
     * the confirm dialog.
     */
    boolean noInitData = false;

    /**
     * Reads searchKey and PageStart at call time, so callers set them before calling
     * searchTeamTask.
     */
    private String buildTeamJson() {
        JSONObject jsonObject = new JSONObject();
        // The request body carries the search key and the page, e.g. {"key":"ann","index":2,"size":20}.
        jsonObject.put("key", searchKey);
        jsonObject.put("index", PageStart);
        jsonObject.put("size", PageSize);
        return jsonObject.toString();
    }

    /**
     * 团队成员搜索
     */
    private void searchTeamTask() {
        // Shows the progress dialog; both callbacks dismiss it and clear isLoadingMore.
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_SearchTeam;
        HttpTaskUtil.getInstance().postJsonTask(url, buildTeamJson(),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        isLoadingMore = false;
                        UsersSearchActivity.this.dismissProgressDialog();
                        ToastUtil.show(e != null ? e.getMessage() : "error");
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(String result) {
                        boolean ret = false;
                        String errorMsg = "";
                        try {
                            BaseTaskBean baseTaskBean = JSONObject.parseObject(result, BaseTaskBean.class);
                            if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                                ret = true;
                                // Page 1 replaces the rows with the new list; later pages append
                                // to whatever list the adapter holds, which is the earlier
                                // results.
                                List<TeamBean> data = JSONObject.parseArray(baseTaskBean.getData(), TeamBean.class);
                                // The first page replaces the rows; later pages append to them.
                                if (PageStart == 1) {
                                    mAdapter.setList(data);
                                } else {
                                    mAdapter.getList().addAll(data);
                                }
                                // A full page (20 of PageSize 20) shows the footer spinner so
                                // scrolling can ask for more. 19 or fewer hide it.
                                if (data.size() >= PageSize) {
                                    PageStart += 1;
                                    loadMoreView.setProgressbarVisiable(View.VISIBLE);
                                } else {
                                    loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Failure text comes from the server message, or "error" when the
                                // body did not parse into a bean.
                                errorMsg = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMsg = e.getMessage();
                        } finally {
                            // finally runs on every path, so the loading flag and dialog reset
                            // even when parsing throws.
                            isLoadingMore = false;
                            UsersSearchActivity.this.dismissProgressDialog();
                            if (!ret) {
                                ToastUtil.show(errorMsg);
                            }
                        }
                    }
                }
        );
    }

    /**
     * in	参数类型	body
     * json	必选	mvarIncludeID	string	公司ID、商机ID。。。
     * json	必选	datetime	string	时间 9
     * json	必选	lists	DataList	人员列表
     */
    private String buildAddTeamMemberJson(String userIds) {
        // Builds the body from teamBeanList, e.g.
        // {"lists":[{"teamUserID":..,"userName":..}],"mvarIncludeID":TYPE_ID,"datetime":now
        // formatted by TimeFormatUtils}.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (TeamBean bean : teamBeanList) {
                JSONObject object = new JSONObject();
                object.put("teamUserID", bean.getTeamUserId());
                object.put("userName", bean.getTeamUserName());
                jsonArray.add(object);
            }

            jsonObject.put("lists", jsonArray);
            jsonObject.put("mvarIncludeID", TYPE_ID);
            jsonObject.put("datetime", TimeFormatUtils.getFormatDateTime(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void addTeamMemberTask(String userIds) {
        String url;
        // An unknown type returns before the progress dialog appears, so Save then has no visible
        // effect.
        if (type == TYPE_COMPANY) {
            url = UrlConfig.getInstance().HTTP_AddCompaniesTeam;
        } else if (type == TYPE_OPPORTUNITY) {
            url = UrlConfig.getInstance().HTTP_AddOpportunitiesTeam;
        } else if (type == TYPE_CONTACT) {
            url = UrlConfig.getInstance().HTTP_CONTACT_SaveTeams;
        } else {
            return;
        }
        showProgreessDialog();
        HttpTaskUtil.getInstance().postJsonTask(url, buildAddTeamMemberJson(userIds),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        UsersSearchActivity.this.dismissProgressDialog();
                        ToastUtil.show(e != null ? e.getMessage() : "error");
                    }

                    @Override
                    public void onResponse(String result) {
                        boolean ret = false;
                        String errorMsg = "";
                        try {
                            BaseTaskBean baseTaskBean = JSONObject.parseObject(result, BaseTaskBean.class);
                            if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                                ret = true;
                                errorMsg = "更新成功";
                            } else {
                                errorMsg = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMsg = e.getMessage();
                        } finally {
                            UsersSearchActivity.this.dismissProgressDialog();
                            if (!ret) {
                                ToastUtil.show(errorMsg);
                            } else {
                                // On success, sends the update broadcast and closes the screen;
                                // the receiver registered here also matches that action, but its
                                // onReceive does nothing.
                                BroadCastUtil.sendActionBroadCast(UsersSearchActivity.this, "action_update_team_success");
                                finish();
                            }
                        }
                    }
                }
        );
    }


    private void regitserReceiver() {
        //广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_team_success");
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
        }
        registerReceiver(receiver, intentFilter);
    }

    private void unRegisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

}
