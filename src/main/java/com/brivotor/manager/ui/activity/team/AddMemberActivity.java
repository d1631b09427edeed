/*
 * Shows a paged list of contacts fetched from the contact search endpoint, lets the user tick
 * contacts, and on Save either posts the ticked contacts to a company or opportunity endpoint or
 * hands them back to the calling edit screen through its static list field. onCreate reads the
 * launch bundle, sets up the action bar and the list, then requests the first page. Later pages
 * are requested from the scroll listener, and each response advances PageStart. The adapter's
 * check map, keyed by contact id, holds the selection across pages and is what Save reads. Preset
 * contacts from checkContactBeanList are merged into that map before the first page is parsed.
 */
package com.brivotor.manager.ui.activity.team;

import android.content.Intent;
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
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.company.CompanyEditActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerAddContactMemberAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.loadMore.LoadMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.BroadCastUtil;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class AddMemberActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {
    // type
    public static final int TYPE_COMPANY = 101;
    public static final int TYPE_OPPORTUNITY = 102;
    public static final int TYPE_CONTACT = 103;
    /**
     * Selects the Save target: TYPE_COMPANY or TYPE_OPPORTUNITY pick the endpoint or the edit
     * screen that receives the list; any other value makes an online Save return without a
     * request.
     */
    public int type;
    /**
     * Sent as mvarIncludeID in the add request; stays "" when the bundle has no PARAMS_TYPE_ID.
     */
    public String TYPE_ID = "";
    /**
     * When false, Save posts nothing and instead stores the selection in the static list of the
     * edit screen that matches type.
     */
    public boolean requestOnline = true;// 是否在线获取数据
    public static final String PARAMS_TYPE = "params_type";
    public static final String PARAMS_TYPE_ID = "params_type_id";
    public static final String PARAMS_REQUEST_ONLINE = "params_request_online";
    public static final String PARAMS_REQUEST_DATA_LIST = "params_request_data_list";

    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    /**
     * Holds the loaded rows and the check map; the RecyclerView shows it through the ProxyAdapter
     * built in initView.
     */
    RecyclerAddContactMemberAdapter mAdapter;
    @BindView(R.id.recyclerView)
    protected RecyclerView mRecyclerView;
    protected RecyclerTouchListener onTouchListener;
    protected OnActivityTouchListener touchListener;
    List<ContactsBean> contactsBeanArrayList;
    /**
     * Contacts to show as already checked. They are merged into the adapter's check map when the
     * first page loads. They are cleared in onDestroy, so they never carry over to the next
     * launch.
     */
    public static List<ContactsBean> checkContactBeanList = new ArrayList<>();

    LoadMoreView loadMoreView;
    /**
     * One-based page index sent as "index"; parseData advances it only after a full page, so a
     * failed or short page is never skipped past.
     */
    int PageStart = 1;
    int PageSize = Constants.PAGE_SIZE;
    /** True from a scroll's load-more request until its response or failure is handled. */
    boolean isLoadingMore = false;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        initData();
        initActionBar();
        initView();
        getContactMemberTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkContactBeanList != null) {
            checkContactBeanList.clear();
        }
    }

    private void initData() {
        // The launch intent must carry a "DATA" bundle; it is dereferenced without a null check.
        Bundle bundle = getIntent().getBundleExtra("DATA");
        type = bundle.getInt(PARAMS_TYPE, 0);
        TYPE_ID = bundle.getString(PARAMS_TYPE_ID, "");
        // 是否在线获取数据
        requestOnline = bundle.getBoolean(PARAMS_REQUEST_ONLINE);
    }

    private void initActionBar() {
        actionBar.setTitle("Add Contacts");
        actionBar.setBackText("Cancle");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar.setEditText("Save");
        actionBar.setEditListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshot of every checked contact across all loaded pages, including presets
                // that never appeared on a page.
                ArrayList<ContactsBean> contactsBeens = new ArrayList<ContactsBean>(mAdapter.getCheckMap().values());
                if (requestOnline) {
                    StringBuffer contactIds = new StringBuffer();
                    for (ContactsBean contactsBean : contactsBeens) {
                        contactIds.append(contactsBean.getContactId());
                        contactIds.append(",");
                    }
                    // Drops the trailing comma: ids 5 and 9 give "5,9," and then "5,9"; one id 7
                    // gives "7," and then "7"; no selection leaves "".
                    if (contactIds.length() > 1) {
                        contactIds.setLength(contactIds.length() - 1);
                    }
                    addTeamMemberTask(contactIds.toString());
                } else {
                    // 添加到Activity的list中
                    if (type == TYPE_COMPANY) {
                        // The edit screen reads this static field after it receives RESULT_OK; the
                        // result intent itself carries no data.
                        CompanyEditActivity.contactBeanList = contactsBeens;
                    } else if (type == TYPE_OPPORTUNITY) {
                        OpportunityEditActivity.contactBeanList = contactsBeens;
                    }
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initView() {
        mAdapter = new RecyclerAddContactMemberAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // Replacing the plain adapter with a proxy that wraps it places the load-more footer after
        // the contact rows.
        ProxyAdapter proxyAdapter = new ProxyAdapter(mAdapter);
        loadMoreView = new LoadMoreView(this);
        proxyAdapter.addFooterView(loadMoreView);
        mRecyclerView.setAdapter(proxyAdapter);

        // initSwipeRecyclerView creates onTouchListener, so it must run before initTouchListener
        // configures it and before the adapter is given it.
        initSwipeRecyclerView();
        initTouchListener();
        mAdapter.setOnTouchListener(onTouchListener);
        // 滑动加载
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page load is only triggered once scrolling stops and the footer's progress bar
                // is visible, which parseData allows only after a full page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        if (loadMoreView.getProgressbarVisiable() == View.VISIBLE) {
                            // The flag stops repeated idle events from firing overlapping requests
                            // for the same page. With a PageSize of 20, an adapter holding 20 rows
                            // passes the count test and requests page 2.
                            if (!isLoadingMore && (mAdapter == null || mAdapter.getItemCount() <= 0 || mAdapter.getItemCount() >= PageSize)) {
                                isLoadingMore = true;
                                getContactMemberTask();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Hiding the footer after an error blocks further scroll-triggered loads.
                        loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    protected void initSwipeRecyclerView() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }

    private void initTouchListener() {
        // rowButton is handled apart from a row click and fades during a swipe; a plain row click
        // toggles that contact's checked state.
        onTouchListener
                .setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {
                            ContactsBean contactsBean = mAdapter.getList().get(position);
                            // Toggling is keyed by contact id, so two rows with the same id share
                            // one check entry.
                            if (!mAdapter.getCheckMap().containsKey(contactsBean.getContactId())) {
                                mAdapter.getCheckMap().put(contactsBean.getContactId(), contactsBean);
                            } else {
                                mAdapter.getCheckMap().remove(contactsBean.getContactId());
                            }
                            // A full refresh redraws the check marks of every row, including other
                            // rows with the same id.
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
                        try {
                            ContactsBean contactsBean = mAdapter.getList().get(position);
                            ContactUtil.getInstance().intentMenuClick(AddMemberActivity.this, viewID, position, contactsBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates go to the listener that RecyclerTouchListener registers through
        // setOnActivityTouchListener, before the event is dispatched as usual.
        if (touchListener != null) {
            touchListener.getTouchCoordinates(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        this.touchListener = listener;
    }

    private String buildContactJson() {
        // Request body: an empty search key, the current page index, and the page size.
        JSONObject object = new JSONObject();
        object.put("key", "");
        object.put("index", PageStart);
        object.put("size", PageSize);
        return object.toString();
    }

    private void getContactMemberTask() {
        // Only the first page shows the blocking dialog; later pages rely on the footer's progress
        // bar. The dialog is dismissed on every outcome.
        if (PageStart == 1) {
            showProgreessDialog();
        }
        String url = UrlConfig.getInstance().HTTP_SearchContacts;
        HttpTaskUtil.getInstance().postJsonTask(url, buildContactJson(),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Resetting the flag lets the next idle scroll retry; PageStart is
                        // unchanged, so the same page is requested again.
                        isLoadingMore = false;
                        dismissProgressDialog();
                        ToastUtil.show(e != null ? e.getMessage() : "error");
                    }

                    @Override
                    public void onResponse(String response) {
                        boolean flag = false;
                        String msg = "";
                        try {
                            BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                            if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                                flag = true;
                                String res = baseTaskBean.getData();
                                // Preset contacts are put into the check map before the first page
                                // is parsed, so a later page keeps the user's unchecks. They stay
                                // checked even when they are not on a loaded page.
                                if (PageStart == 1 && checkContactBeanList != null && checkContactBeanList.size() > 0) {
                                    for (ContactsBean contactsBean : checkContactBeanList) {
                                        contactsBean.setCheck(true);
                                        mAdapter.getCheckMap().put(contactsBean.getContactId(), contactsBean);
                                    }
                                }
                                parseData(res);
                            } else {
                                msg = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = e.getMessage();
                        } finally {
                            // The finally block clears the loading flag and the dialog on success,
                            // on an error code and on a parse exception alike. A toast appears
                            // only when the response was not successful.
                            isLoadingMore = false;
                            dismissProgressDialog();
                            if (!flag) {
                                ToastUtil.show(msg);
                            }
                        }
                    }
                });
    }

    /**
     * Parses one page of contacts into the adapter and decides whether more pages may be loaded.
     */
    private void parseData(String res) {
        try {
            if (TextUtils.isEmpty(res)) {
                // Empty data leaves the rows, the page index and the footer unchanged.
                return;
            }
            if (PageStart == 1) {
                // Page 1 replaces any earlier rows; later pages append.
                mAdapter.clearData();
            }
            List<ContactsBean> list = JSONObject.parseArray(res, ContactsBean.class);
            mAdapter.addList(list);
            mAdapter.notifyDataSetChanged();
            // With a PageSize of 20, a page of 20 moves PageStart to 2 and shows the footer, while
            // a page of 7 hides it, which ends further scroll loads.
            if (list.size() >= PageSize) {
                PageStart++;
                loadMoreView.setProgressbarVisiable(View.VISIBLE);
            } else
                loadMoreView.setProgressbarVisiable(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加团队成员
     */
    private void addTeamMemberTask(String contactIds) {
        // An unsupported type returns before any dialog or request, so Save leaves the screen
        // open.
        String url = "";
        if (type == TYPE_COMPANY) {
            url = UrlConfig.getInstance().HTTP_COMPANY_AddCompaniesContact;
        } else if (type == TYPE_OPPORTUNITY) {
            url = UrlConfig.getInstance().HTTP_OPPORTUNITY_AddOpportunitiesContacts;
        } else
            return;
        showProgreessDialog();
        HttpTaskUtil.getInstance().postJsonTask(url, buildAddTeamMemberJson(contactIds),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        dismissProgressDialog();
                        ToastUtil.show(e != null ? e.getMessage() : "error");
                    }

                    @Override
                    public void onResponse(String response) {
                        boolean flag = false;
                        String msg = "";
                        try {
                            BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                            // On success the screen broadcasts "action_update_contact_success" and
                            // closes; any other outcome keeps it open with a toast.
                            if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                                flag = true;
                                msg = "更新成功";
                            } else {
                                msg = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = e.getMessage();
                        } finally {
                            dismissProgressDialog();
                            if (!flag) {
                                ToastUtil.show(msg);
                            } else {
                                BroadCastUtil.sendActionBroadCast(AddMemberActivity.this, "action_update_contact_success");
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Builds the body from the adapter's check map rather than from the contactIds argument. Each
     * checked contact becomes {teamUserID, userName} in "lists", and TYPE_ID is sent as
     * mvarIncludeID. An exception is only logged, and whatever was built so far is returned.
     */
    private String buildAddTeamMemberJson(String contactIds) {
        JSONObject object = new JSONObject();
        try {
            ArrayList<ContactsBean> contactsBeens = new ArrayList<ContactsBean>(mAdapter.getCheckMap().values());
            JSONArray array = new JSONArray();
            for (ContactsBean contactsBean : contactsBeens) {
                JSONObject memberJson = new JSONObject();
                memberJson.put("teamUserID", contactsBean.getContactId());
                memberJson.put("userName", contactsBean.getContactName());
                array.add(memberJson);
            }
            object.put("lists", array);
            object.put("mvarIncludeID", TYPE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
