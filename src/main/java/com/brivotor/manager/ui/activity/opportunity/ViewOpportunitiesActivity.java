/*
 * Shows the opportunities linked to one contact or company, chosen by the ID and TYPE extras.
 * onCreate reads the extras, sets up a swipeable list, then fetches the rows; the response
 * replaces the adapter's list. Row clicks and swipe options are handled by the touch listener,
 * which reads that list by position. The activity also forwards every touch to the listener the
 * list registers, so an open row can close.
 */
package com.brivotor.manager.ui.activity.opportunity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerOpportuntiesAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * Lists the opportunities of one contact or company; a row opens the opportunity.
 */
public class ViewOpportunitiesActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {

    CommonActionBar actionBar;
    RecyclerView mRecyclerView;
    RecyclerOpportuntiesAdapter mAdapter;
    /**
     * Handles clicks, long clicks and swipe menus for mRecyclerView; created in initView.
     */
    protected RecyclerTouchListener onTouchListener;
    /**
     * The single listener registered through setOnActivityTouchListener; a later call replaces it.
     */
    protected OnActivityTouchListener touchListener;

    /**
     * Record id from the ID extra, appended to the request URL.
     */
    String id;
    /**
     * "CONTACT" or "COMPANY".
     */
    String type;

    /**
     * Entry point: puts id under ID and type under TYPE, the keys that onCreate reads back.
     */
    public static void startViewOpportunitiesActivity(Context context, String id, String type) {
        Intent intent = new Intent(context, ViewOpportunitiesActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_team must contain the action_bar and recyclerView views looked up below.
        setContentView(R.layout.activity_team);
        actionBar = findViewById(R.id.action_bar);
        mRecyclerView = findViewById(R.id.recyclerView);
        id = getIntent().getStringExtra("ID");
        type = getIntent().getStringExtra("TYPE");

        actionBar.setTitle("Opportunities");
        // Only a back button is left in the action bar, and it just finishes the screen.
        actionBar.hideEditView();
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView must run first, because the request's callback writes into mAdapter, which
        // initView creates.
        initView();
        getOpportunitiesTask();
    }

    private void initView() {
        mAdapter = new RecyclerOpportuntiesAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // mAdapter is kept apart from the ProxyAdapter wrapper; it holds the list that the click
        // handlers read.
        mRecyclerView.setAdapter(new ProxyAdapter(mAdapter));
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
        // rowButton is both an independent click target and faded during swipes; its clicks are
        // received but ignored, as are long clicks.
        onTouchListener.setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {
                            // Sends the tapped OpportunitiesBean as the DATA extra through
                            // intent2Activity, which needs it to be Serializable; any exception,
                            // such as a position past the list, is only printed.
                            intent2Activity(OpportunityDetailActivity.class, mAdapter.getList().get(position));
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
                            // ContactUtil picks the action from viewID and the row's bean; errors
                            // are printed, not shown.
                            ContactUtil.getInstance().intentMenuClick(ViewOpportunitiesActivity.this, viewID, position, mAdapter.getList().get(position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Gives the adapter the same listener instance that is attached to mRecyclerView.
        mAdapter.setOnTouchListener(onTouchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches that arrive before any list registers are passed on unchanged.
        if (touchListener != null) {
            touchListener.getTouchCoordinates(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        touchListener = listener;
    }

    private void getOpportunitiesTask() {
        // Only the exact text COMPANY selects the company endpoint; any other type, null included,
        // asks for a contact's opportunities. id is appended as is.
        String url = "COMPANY".equals(type)
                ? UrlConfig.getInstance().HTTP_COMPANY_GetOpportunities + "?mvarCompanyID=" + id
                : UrlConfig.getInstance().HTTP_CONTACT_GetOpportunities + "?mvarContactID=" + id;
        // Each callback path ends with dismissProgressDialog.
        showProgreessDialog();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                // Stays false unless the server answered with SUCCESSFUL; it decides whether a
                // toast follows.
                boolean isSuccess = false;
                String msg = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        isSuccess = true;
                        // data holds a JSON array that replaces the whole list, which is then
                        // redrawn.
                        mAdapter.setList(JSONObject.parseArray(baseTaskBean.getData(), OpportunitiesBean.class));
                        mAdapter.notifyDataSetChanged();
                    } else if (baseTaskBean != null) {
                        msg = baseTaskBean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows the exception's message as the toast.
                    msg = e.getMessage();
                } finally {
                    // finally runs after a success, a server error or a thrown exception, so the
                    // dialog closes in each case and any failure is toasted once.
                    dismissProgressDialog();
                    if (!isSuccess) {
                        ToastUtil.show(msg);
                    }
                }
            }
        });
    }
}
