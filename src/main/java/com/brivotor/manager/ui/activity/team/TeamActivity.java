/*
 * Shows the team members attached to a company or opportunity record and opens the add-member
 * screen. onCreate registers a broadcast receiver, reads the record type and id from the DATA
 * bundle, and sets up the action bar and list. It then calls getTeamTask, which fetches the team
 * from a URL chosen by type, parses the JSON reply into TeamBean items and pushes them into the
 * adapter. The same fetch runs again whenever an "action_update_team_success" broadcast arrives,
 * until onDestroy unregisters the receiver. The Add button seeds AddTeamActivity's shared checked
 * list with the current members before starting it.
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
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerAddTeamMemberAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class TeamActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper{
    public static final String PARAMS_TYPE = "params_type";//int
    public static final String PARAMS_TYPE_ID = "params_type_id";//String

    /**
     * Record type codes. Only company and opportunity build a request in getTeamTask; TYPE_CONTACT
     * and any other value return before fetching.
     */
    public static final int TYPE_COMPANY = 101;
    public static final int TYPE_OPPORTUNITY = 102;
    public static final int TYPE_CONTACT = 103;

    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    /**
     * Stays 0 when the bundle lacks the key, and getTeamTask then skips the request.
     */
    public int type;
    /**
     * Record id appended to the query string; an empty value means no request is made.
     */
    public  String TYPE_ID = "";

    @BindView(R.id.recyclerView)
    protected RecyclerView mRecyclerView;
    RecyclerAddTeamMemberAdapter mAdapter;
    protected RecyclerTouchListener onTouchListener;
    protected OnActivityTouchListener touchListener;

    /**
     * Result of the last successful fetch, null before one; Add copies it into AddTeamActivity.
     */
    List<TeamBean> teamBeanList;

    Handler handler = new Handler();

    /**
     * Created once in regitserReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        // initData must run before getTeamTask, which reads type and TYPE_ID. initView must run
        // before it too, because the response writes into mAdapter.
        regitserReceiver();
        initData();
        initActionBar();
        initView();
        getTeamTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further broadcasts from triggering fetches for this activity once it
        // is gone.
        unRegisterReceiver();
    }

    private void initData(){
        // Expects the DATA bundle; without it bundle is null and the next line throws
        // NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("DATA");
        type = bundle.getInt(PARAMS_TYPE);
        TYPE_ID = bundle.getString(PARAMS_TYPE_ID,"");
    }

    private void initActionBar(){
        actionBar.setTitle("Users");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setEditText("Add");
        actionBar.setEditListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The members are appended to whatever AddTeamActivity's static list already
                // holds.
                if(teamBeanList != null && teamBeanList.size() > 0){
                    AddTeamActivity.checkTeamBeanList.addAll(teamBeanList);
                }
                Bundle bundle = new Bundle();
                bundle.putInt(PARAMS_TYPE,type);
                bundle.putString(PARAMS_TYPE_ID,TYPE_ID);
                // This key's text matches PARAMS_REQUEST_ONLINE in PrimaryContactsActivity.
                bundle.putBoolean("params_request_online",true);
                intent2Activity(AddTeamActivity.class,bundle);
            }
        });
    }

    private void initView(){
        mAdapter = new RecyclerAddTeamMemberAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The list shows this proxy; data and notifications go through mAdapter, which it wraps.
        ProxyAdapter proxyAdapter = new ProxyAdapter(mAdapter);
        mRecyclerView.setAdapter(proxyAdapter);

        initSwipeRecyclerView();
        initTouchListener();
    }

    /**
     * 初始化RecyclerView
     */
    protected void initSwipeRecyclerView() {
        if(mRecyclerView == null)
            return;

        //设置布局显示类型 单列
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        /** 设置滑动监听器 */
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }

    private void initTouchListener(){
        //setIndependentViews：设置可以点击的视图的id
        onTouchListener
                .setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        //列表行按键
                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                        //行内组件如button点击
                    }
                })
                .setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
                    @Override
                    public void onRowLongClicked(int position) {
                        //长按
                    }
                })
                .setSwipeOptionViews(R.id.email,R.id.call, R.id.location,R.id.calender)
                .setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        //菜单点击
                        String option = "";
                        // Maps the clicked option id to a label for the toast; an unknown id shows
                        // an empty string.
                        switch (viewID){
                            case R.id.email:
                                option = "email";
                                break;
                            case R.id.call:
                                option = "call";
                                break;
                            case R.id.location:
                                option = "location";
                                break;
                            case R.id.calender:
                                option = "calender";
                                break;
                        }
                        ToastUtil.show(option);
                    }
                });
        //关闭滑动菜单
        onTouchListener.setSwipeable(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch reaches the registered listener first; until one registers, this only
        // dispatches.
        if (touchListener != null) touchListener.getTouchCoordinates(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        this.touchListener = listener;
    }

    private void getTeamTask(){
        // For example, type 101 with id "42" builds HTTP_COMPANY_TEAM + "?mvarCompanyID=42", while
        // type 103 hits the default case and returns.
        if(type == 0 || TextUtils.isEmpty(TYPE_ID))
            return;
        String url = "";
        switch (type){
            case TYPE_COMPANY:
                url += UrlConfig.getInstance().HTTP_COMPANY_TEAM + "?mvarCompanyID=" + TYPE_ID;
                break;
            case TYPE_OPPORTUNITY:
                url = UrlConfig.getInstance().HTTP_OPPORTUNITY_TEAM + "?OpportunitityId=" + TYPE_ID;
                break;
            default:
                return;
        }
        // The dialog is shown only after a URL is chosen; onFailure and the finally block both
        // dismiss it, so every outcome closes it.
        showProgreessDialog();

        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                // A null exception shows "error" instead of a message.
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean success = false;
                String failMsg = "";
                try {
                   BaseTaskBean bean = JSONObject.parseObject(response,BaseTaskBean.class);
                    // Success means the code equals Constants.SUCCESSFUL. The data field is a JSON
                    // array string, parsed into TeamBean items that replace the adapter's list.
                    if(bean != null && bean.getCode() == Constants.SUCCESSFUL){
                        success = true;
                        String dataStr = bean.getData();
                        teamBeanList = JSONObject.parseArray(dataStr,TeamBean.class);
                        mAdapter.setList(teamBeanList);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        // A null parse result makes this line throw; the catch then takes the
                        // exception's message.
                        failMsg = bean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failMsg = e.getMessage();
                }finally {
                    dismissProgressDialog();
                    if(!success)
                    ToastUtil.show(failMsg);
                }
            }
        });
    }

    private void regitserReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_team_success");
        // The receiver object is created only once and reused if this runs again.
        if(receiver == null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getTeamTask();
                }
            };

        }
        // It stays registered from onCreate until onDestroy, so each matching broadcast refetches
        // the team.
        registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver(){
        // Guards against unregistering a receiver that was never created.
        if(receiver != null)
            unregisterReceiver(receiver);
    }
}
