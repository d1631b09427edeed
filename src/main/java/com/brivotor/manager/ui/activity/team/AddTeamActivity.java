/*
 * Lets the user pick team members from a server-side search and either posts the selection to the
 * server or hands it back to the calling edit screen. onCreate reads the type, linked id and
 * online flag from the "DATA" bundle, wires the action bar and the RecyclerView touch listener,
 * then loads candidates with getTeamTask. Row taps toggle entries in the adapter's check map,
 * keyed by team user id, and the static checkTeamBeanList pre-seeds that map when the search
 * returns. Save either calls addTeamMemberTask, which broadcasts and finishes on success, or
 * stores the selection in a static list on CompanyEditActivity or OpportunityEditActivity and
 * finishes with RESULT_OK.
 */
package com.brivotor.manager.ui.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.brivotor.manager.ui.activity.company.CompanyEditActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerAddTeamMemberAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.BroadCastUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.TimeFormatUtils;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;

import butterknife.BindView;

public  class AddTeamActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {
    /**
     * Keys the caller puts into the "DATA" bundle extra; initData reads the type, linked id and
     * online flag through them.
     */
    public static final String PARAMS_TYPE = "params_type";
    public static final String PARAMS_TYPE_ID = "params_type_id";
    public static final String PARAMS_REQUEST_ONLINE = "params_request_online";
    public static final String PARAMS_REQUEST_DATA_LIST = "params_request_data_list";
    @BindView(R.id.recyclerView)
    protected RecyclerView mRecyclerView;
    /**
     * Created in initSwipeRecyclerView and configured in initTouchListener, so
     * initSwipeRecyclerView has to run first.
     */
    protected RecyclerTouchListener onTouchListener;
    RecyclerAddTeamMemberAdapter mAdapter;
    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    /**
     * One of the TYPE_ constants, or 0 when the bundle lacks it; it picks the search type in
     * buildTeamJson and the endpoint or target screen on save.
     */
    public int type;
    /**
     * Id of the company or opportunity being edited, sent as includeId in the search and as
     * mvarIncludeID in the add request.
     */
    public String TYPE_ID = "";
    /**
     * When true, Save posts to the server; when false, the selection goes back through a static
     * field on the calling edit screen.
     */
    public boolean requestOnline = true;
    public static final int TYPE_COMPANY=101;
    public static final int TYPE_OPPORTUNITY=102;
    public static final int TYPE_CONTACT=103;
    /**
     * Static, so it outlives this instance: whatever it holds when the search returns is marked
     * checked and put into the check map, and onDestroy empties it so the next opening starts with
     * no preselection.
     */
    public static ArrayList<TeamBean> checkTeamBeanList = new ArrayList<>();
    ArrayList<TeamBean> teamBeanList;
    /**
     * Set by setOnActivityTouchListener; dispatchTouchEvent forwards every touch's coordinates to
     * it.
     */
    protected OnActivityTouchListener touchListener;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before getTeamTask because buildTeamJson reads type and TYPE_ID, and
        // initView must create mAdapter before the search response fills it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        initData();
        initActionBar();
        initView();
        getTeamTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkTeamBeanList != null)
            checkTeamBeanList.clear();
    }

    private void initData() {
        // The caller must supply a "DATA" bundle; without it bundle is null and the next line
        // throws.
        Bundle bundle = getIntent().getBundleExtra("DATA");
        type = bundle.getInt(PARAMS_TYPE, 0);
        TYPE_ID = bundle.getString(PARAMS_TYPE_ID, "");
        // getBoolean defaults to false, so a caller that omits this key gets the offline path even
        // though the field starts as true.
        requestOnline = bundle.getBoolean(PARAMS_REQUEST_ONLINE);
    }

    private void initActionBar() {
        actionBar.setTitle("Add Contacts");
        actionBar.setBackText("Cancle");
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
                // Copies the current selection out of the adapter's check map; with nothing
                // checked the list is empty.
                ArrayList<TeamBean> teamBeanArrayList = new ArrayList<>(mAdapter.getCheckMap().values());
                if(requestOnline){
                    // Joins the ids with commas and cuts the trailing one: users 7 and 9 give
                    // "7,9," then "7,9"; a single user 5 gives "5," then "5"; nothing checked
                    // leaves it empty.
                    StringBuffer sb = new StringBuffer();
                    for (TeamBean teamBean : teamBeanArrayList) {
                        sb.append(teamBean.getTeamUserId()).append(",");
                    }
                    if (sb.length() > 1)
                        sb.setLength(sb.length() - 1);
                    String ids = sb.toString();
                    addTeamMemberTask(ids);
                }else{
                    // For a type other than company or opportunity no list is stored, yet the
                    // activity still finishes with RESULT_OK.
                    if(type==TYPE_COMPANY){
                        CompanyEditActivity.teamBeanList=teamBeanArrayList;
                    }else if(type==TYPE_OPPORTUNITY){
                        OpportunityEditActivity.teamBeanList=teamBeanArrayList;
                    }

                    // The result intent carries no extras; the caller reads the selection from the
                    // static field set above.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }


            }
        });
    }

    private void initView() {
        mAdapter = new RecyclerAddTeamMemberAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // The proxy replaces mAdapter as the RecyclerView's adapter, but mAdapter stays the object
        // that holds the list and the check map used everywhere else.
        ProxyAdapter proxyAdapter = new ProxyAdapter(mAdapter);
        mRecyclerView.setAdapter(proxyAdapter);
        initSwipeRecyclerView();
        initTouchListener();
    }

    protected void initSwipeRecyclerView() {
        // Skips setup when the view binding has not filled the field.
        if (mRecyclerView == null)
            return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }

    private void initTouchListener() {
        // rowButton is kept out of row clicks and faded; swipe option views and the row foreground
        // and background are registered, but swiping is then switched off at the end of this
        // method.
        onTouchListener.setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {
                            TeamBean teamBean = mAdapter.getList().get(position);
                            // Selection is decided by the check map rather than the bean's own
                            // flag, so a preselected bean with the same team user id counts as
                            // checked and a tap unchecks it.
                            boolean reverse = !mAdapter.getCheckMap().containsKey(teamBean.getTeamUserId());
                            teamBean.setCheck(reverse);
                            mAdapter.notifyDataSetChanged();
                            if (reverse)
                                mAdapter.getCheckMap().put(teamBean.getTeamUserId(), teamBean);
                            else mAdapter.getCheckMap().remove(teamBean.getTeamUserId());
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
                        // Stays empty for an unmatched view id; with swiping disabled this only
                        // runs if swiping is re-enabled.
                        String message = "";
                        switch (viewID) {

                            case R.id.call:
                                message += "call";
                                break;
                            case R.id.email:
                                message += "email";
                                break;
                            case R.id.calender:
                                message += "calender";
                                break;
                            case R.id.location:
                                message += "location";
                                break;
                        }

                        ToastUtil.show( message);
                    }
                });
        onTouchListener.setSwipeable(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Null until setOnActivityTouchListener is called; the event is passed on to super either
        // way.
        if (touchListener != null)
            touchListener.getTouchCoordinates(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Search body: for TYPE_COMPANY with TYPE_ID "42" it holds key "", type 1 and includeId "42";
     * every other type, opportunity and contact included, sends type 2.
     */
    private String buildTeamJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", "");
        jsonObject.put("type", type==TYPE_COMPANY?1:2);
        jsonObject.put("includeId", TYPE_ID);
        return jsonObject.toString();
    }

    private void getTeamTask() {
        // Both callbacks dismiss this dialog in their finally blocks and toast the message unless
        // result was set.
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_SearchTeam;
        HttpTaskUtil.getInstance().postJsonTask(url, buildTeamJson(), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Never set true here, so a network failure always toasts the exception message or
                // "error".
                boolean result = false;
                String message = "";
                try {
                    message = e != null ? e.getMessage() : "error";

                } finally {
                    dismissProgressDialog();
                    if (!result)
                        ToastUtil.show( message);
                }

            }

            @Override
            public void onResponse(String response) {
                boolean result = false;
                String message = "";
                try {

                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // A null parse or non-success code returns early; the finally still runs,
                    // closing the dialog and toasting the server message.
                    if (baseTaskBean == null || baseTaskBean.getCode() != Constants.SUCCESSFUL) {
                        message = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                        return;
                    }
                    String data = baseTaskBean.getData();
                    // An unparsable data string is caught below before result is set, so the
                    // dialog closes with the error toast.
                    teamBeanList = (ArrayList<TeamBean>) JSONObject.parseArray(data, TeamBean.class);
                    // Seeded beans go into the check map even if the search did not return them,
                    // so they are included when saving.
                    if(checkTeamBeanList!=null && checkTeamBeanList.size()>0){
                        for(TeamBean teamBean:checkTeamBeanList) {
                            teamBean.setCheck(true);
                            mAdapter.getCheckMap().put(teamBean.getTeamUserId(),teamBean);
                        }

                    }
                    // Runs after seeding so the first redraw already reflects the preselection.
                    mAdapter.setList(teamBeanList);
                    mAdapter.notifyDataSetChanged();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();

                } finally {
                    dismissProgressDialog();
                    if (!result)
                        ToastUtil.show(message);

                }

            }
        });
    }

    /**
     * Body lists each checked member as teamUserID and userName, plus mvarIncludeID and the
     * current time formatted by TimeFormatUtils.
     */
    private String buildAddTeamMemberJson(String ids) {
        JSONObject jsonObject = new JSONObject();
        try {

            ArrayList<TeamBean> teamBeanArrayList = new ArrayList<>(mAdapter.getCheckMap().values());
            JSONArray jsonArray = new JSONArray();
            for (TeamBean teamBean : teamBeanArrayList) {
                JSONObject memberJson = new JSONObject();
                memberJson.put("teamUserID", teamBean.getTeamUserId());
                memberJson.put("userName", teamBean.getTeamUserName());
                jsonArray.add(memberJson);
            }
            jsonObject.put("lists", jsonArray);
            jsonObject.put("mvarIncludeID", TYPE_ID);
            jsonObject.put("datetime", TimeFormatUtils.getFormatDateTime(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    //增加团队成员
    private void addTeamMemberTask(String ids) {
        // For the contact type or any unknown type this returns before showing the dialog, so Save
        // has no visible effect.
        String url = "";
        if(type==TYPE_COMPANY){
            url = UrlConfig.getInstance().HTTP_AddCompaniesTeam;
        }else if (type==TYPE_OPPORTUNITY){
            url = UrlConfig.getInstance().HTTP_AddOpportunitiesTeam;
        }else{
            return;
        }
        showProgreessDialog();
        HttpTaskUtil.getInstance().postJsonTask(url, buildAddTeamMemberJson(ids), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                boolean result = false;
                String message = "";
                try {
                    message = e != null ? e.getMessage() : "error";

                } finally {
                    dismissProgressDialog();
                    if (!result)
                        ToastUtil.show( message);
                }

            }

            @Override
            public void onResponse(String response) {
                boolean result = false;
                String message = "";
                try {

                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // Only a parsed response with the success code counts; a null parse or other
                    // code keeps result false and uses the server message or "error".
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        result = true;
                        message = "更新成功";
                    } else {
                        message = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();

                } finally {
                    // On success the "action_update_team_success" broadcast goes out to receivers
                    // of that action and the screen closes; on failure it stays open with a toast.
                    dismissProgressDialog();
                    if (!result)
                        ToastUtil.show( message);
                    else {
                        BroadCastUtil.sendActionBroadCast(AddTeamActivity.this, "action_update_team_success");
                        finish();
                    }

                }

            }
        });
    }

}
