/*
 * Lists the contacts of a company or an opportunity, chosen by a type and an id passed in the DATA
 * bundle. getContactsTask builds a GET URL for that type and replaces the whole adapter list with
 * the response. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * reloads the list whenever "action_update_contact_success" arrives. The Add button seeds
 * AddMemberActivity's static checked list with the current contacts and opens that screen with the
 * same type and id. Swipe options hand the tapped contact to ContactUtil.
 */
package com.brivotor.manager.ui.activity.company;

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

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.team.AddMemberActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerContactsMemberAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import butterknife.BindView;

/**
 * Lists the contacts of a company or an opportunity
 */
public class ContactsListActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {
    /**
     * Created once, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;
    Handler handler = new Handler();

    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    @BindView(R.id.recyclerView)
    protected RecyclerView mRecyclerView;

    RecyclerContactsMemberAdapter mAdapter;
    /**
     * Stays 0 when the bundle lacks the key, and getContactsTask then sends no request.
     */
    public int type;// Intent.getExtra(params_type)--company,opportunity
    public String TYPE_ID = "";// Intent.getExtra(params_type_id)--company or opportunity ID
    /**
     * Replaced on every successful load. Null until the first success.
     */
    List<ContactsBean> beanList;

    public static final int TYPE_COMPANY = 101;
    public static final int TYPE_OPPORTUNITY = 102;
    /**
     * getContactsTask has no URL for this type, so it returns without a request.
     */
    public static final int TYPE_CONTACT = 103;
    public static final String PARAMS_TYPE = "params_type";
    public static final String PARAMS_TYPE_ID = "params_type_id";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        // Registered before the first load, so any update broadcast from then on reloads the list.
        regitserReceiver();

        initData();
        initActionBar();
        initView();
        getContactsTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void initData() {
        // There is no null check: an intent without the DATA bundle throws on the next line.
        Bundle bundle = getIntent().getBundleExtra("DATA");
        type = bundle.getInt(PARAMS_TYPE, 0);//type是必须的
        TYPE_ID = bundle.getString(PARAMS_TYPE_ID, "");//TYPE_ID是必须的
    }

    private void initActionBar() {
        actionBar.setTitle("Contacts");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar.setEditText("Add");
        actionBar.setEditListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (beanList != null && beanList.size() > 0) {
                    // Appends to the static list without clearing it first.
                    AddMemberActivity.checkContactBeanList.addAll(beanList);
                }
                Bundle bundle = new Bundle();
                bundle.putInt(PARAMS_TYPE, type);
                bundle.putString(PARAMS_TYPE_ID, TYPE_ID);
                bundle.putBoolean("params_request_online", true);
                intent2Activity(AddMemberActivity.class, bundle);
            }
        });

    }

    protected OnActivityTouchListener touchListener;
    protected RecyclerTouchListener onTouchListener;

    private void initView() {
        mAdapter = new RecyclerContactsMemberAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // The proxy has no footer here. It replaces the plain adapter set just above.
        ProxyAdapter proxyAdapter = new ProxyAdapter(mAdapter);
        mRecyclerView.setAdapter(proxyAdapter);
        initSwipeRecyclerView();
        // Must follow initSwipeRecyclerView, which creates onTouchListener.
        initTouchListener();
        mAdapter.setOnTouchListener(onTouchListener);

    }

    protected void initSwipeRecyclerView() {
        if (mRecyclerView == null) return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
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
                            // position indexes the adapter's list. An out-of-range position or a
                            // null list is caught and ignored.
                            ContactsBean contactsBean = mAdapter.getList().get(position);
                            // The tapped option id and the contact are passed on, and ContactUtil
                            // decides what to do with them.
                            ContactUtil.getInstance().intentMenuClick(ContactsListActivity.this, viewID, position, contactsBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.getTouchCoordinates(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        touchListener = listener;
    }

    private void getContactsTask() {
        // Both a type and an id are required. Type 101 with id "42" requests the company contacts
        // URL ending in ?mvarCompanyID=42. Type 103 reaches the default branch and returns.
        if (type != 0 && !TextUtils.isEmpty(TYPE_ID)) {
            String url = "";
            switch (type) {
                case TYPE_COMPANY:
                    url = UrlConfig.getInstance().HTTP_COMPANY_GetContacts + "?mvarCompanyID=" + TYPE_ID;
                    break;
                case TYPE_OPPORTUNITY:
                    url = UrlConfig.getInstance().HTTP_OPPORTUNITY_GetContacts + "?OpportunitityId=" + TYPE_ID;
                    break;
                default:
                    return;
            }
            // Shown only after a URL was chosen, so the early return leaves no dialog open.
            showProgreessDialog();
            HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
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
                        if (null != commonTaskBean && Constants.SUCCESSFUL == commonTaskBean.getCode()) {
                            isresponse = true;
                            String data = commonTaskBean.getData();
                            // Each successful load replaces the list instead of appending to it.
                            beanList = JSONObject.parseArray(data, ContactsBean.class);
                            mAdapter.setList(beanList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A null parsed body throws here. The catch then uses that exception's
                            // message as the toast text.
                            errorInfo = commonTaskBean.getMessage();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        errorInfo = ex.getMessage();
                    } finally {
                        // The dialog is dismissed on every outcome. A toast appears only when the
                        // load did not succeed.
                        dismissProgressDialog();
                        if (!isresponse) {
                            ToastUtil.show(errorInfo);
                        }
                    }
                }
            });
        }
    }

    private void regitserReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_contact_success");
        // The existing receiver is reused, so repeated registration does not create a second
        // instance.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getContactsTask();
                }
            };
        }
        registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        // Skips unregistering when no receiver was ever created.
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
