/*
 * Lets the user choose contacts to attach to a company, opportunity or contact record. It starts
 * from a JSON list of already chosen contacts in the launch intent, searches the server page by
 * page as the user types or scrolls, and marks or unmarks rows on tap. beanList holds the chosen
 * set and is what Save acts on. The adapter shows either that set (no search key) or the current
 * search results, and tapped results are added to beanList as the same objects. onCreate must read
 * the bundle before building views, and the views must exist before loadDataView fills them.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.company.CompanyEditNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactEditNewActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerContactsMemberAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dialog.DialogInformation;
import com.brivotor.manager.ui.view.header.SearchUsersView;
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

/**
 * Contacts search
 */
public class ContactsSearchActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {

    /**
     * Values of the PARAMS_TYPE extra; they choose the endpoint in addTeamMemberTask and which
     * edit screen's static list receives the result when saving offline.
     */
    public static final int TYPE_COMPANY = 101;
    public static final int TYPE_OPPORTUNITY = 102;
    public static final int TYPE_CONTACT = 103;


    /**
     * Keys read from the bundle stored under the "DATA" intent extra: PARAMS_REQUEST_DATA is a
     * JSON array of ContactsBean, PARAMS_TYPE_ID is sent as mvarIncludeID, and
     * PARAMS_REQUEST_ONLINE picks a server save over handing the list back to the caller.
     */
    public static final String PARAMS_REQUEST_DATA = "params_request_data";
    public static final String PARAMS_TYPE = "params_type";
    public static final String PARAMS_TYPE_ID = "params_type_id";
    public static final String PARAMS_REQUEST_ONLINE = "params_request_online";
    public static final String PARAMS_REQUEST_COMPANY_NAME = "params_request_company_name";


    @BindView(R.id.action_bar)
    CommonActionBar actionBar;

    @BindView(R.id.search_bar)
    SearchUsersView search_bar;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Created in initView, which onCreate runs before loadDataView, because loadDataView calls
     * setList on it in its last step without a null check.
     */
    RecyclerContactsMemberAdapter mAdapter;

    /**
     * Wraps mAdapter so loadMoreView can sit as a footer below the rows.
     */
    ProxyAdapter proxyAdapter;

    LoadMoreView loadMoreView;
    String contactsData;
    /**
     * The selected contacts: filled from the intent JSON, grown by tapping unmarked search results
     * and shrunk through the remove dialog; Save reads each entry's mark flag.
     */
    List<ContactsBean> beanList = new ArrayList<>();
    public int type;
    public String TYPE_ID = "";
    /**
     * Overwritten in initData with the bundle value, which is false when the key is absent.
     */
    public boolean requestOnline = true;
    public String companyName = "";

    /**
     * Page number sent as "index"; each new search resets it to 1, and parseData advances it only
     * after a full page.
     */
    int PageStart = 1;
    int PageSize = Constants.PAGE_SIZE;
    /** True from a scroll's load-more request until its response or failure is handled. */
    boolean isLoadingMore = false;
    /**
     * Empty means the adapter shows beanList; non-empty means it shows search results, which
     * changes how taps and removals refresh the list.
     */
    String searchKey = "";

    Handler handler = new Handler();

    /**
     * Row click and swipe handler, created in initSwipeRecyclerView and configured in
     * initTouchListener.
     */
    protected RecyclerTouchListener onTouchListener;
    /**
     * Given by the swipe library through setOnActivityTouchListener; dispatchTouchEvent passes it
     * every touch.
     */
    protected OnActivityTouchListener touchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        // Paired with unRegisterReceiver in onDestroy.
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
        // The "DATA" bundle must be present, because it is used without a null check.
        Bundle bundle = getIntent().getBundleExtra("DATA");
        contactsData = bundle.getString(PARAMS_REQUEST_DATA);
        type = bundle.getInt(PARAMS_TYPE, 0);
        TYPE_ID = bundle.getString(PARAMS_TYPE_ID, "");
        // A missing key reads as false, so callers that want a server save must pass true
        // explicitly.
        requestOnline = bundle.getBoolean(PARAMS_REQUEST_ONLINE);
        if (bundle.containsKey(PARAMS_REQUEST_COMPANY_NAME)) {
            companyName = bundle.getString(PARAMS_REQUEST_COMPANY_NAME, "");
        }


    }

    /**
     * Shows the preselected contacts. When none were passed, it puts companyName in the search box
     * and calls searchMessage on the search bar.
     */
    private void loadDataView() {
        if (TextUtils.isEmpty(contactsData)) {
            if (TextUtils.isEmpty(companyName)) return;
            search_bar.setEt_searchContent(companyName);
            search_bar.searchMessage(search_bar);
            return;
        }
        // parseArray can give null, for example for the JSON text "null"; the fallback keeps
        // beanList non-null for Save and the tap handlers.
        beanList = JSONObject.parseArray(contactsData, ContactsBean.class);
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        // An empty array clears the adapter, then falls back to the company-name search.
        if (beanList == null || beanList.size() == 0) {
            if (mAdapter != null) {
                mAdapter.setList(null);
                mAdapter.notifyDataSetChanged();
            }
            if (TextUtils.isEmpty(companyName)) return;
            search_bar.setEt_searchContent(companyName);
            search_bar.searchMessage(search_bar);
            return;
        }
        mAdapter.setList(beanList);
        mAdapter.notifyDataSetChanged();
    }

    private void initActionBar() {
        actionBar.setTitle("Add/Remove Contact(s)");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar.setEditText("Save");
        // The Save button either posts the selection to the server or returns it to the calling
        // edit screen.
        actionBar.setEditListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Online path: joins the ids of marked beans with commas. For example, marked ids
                // 7 and 9 build "7,9," and trimming gives "7,9"; with nothing marked the string
                // stays empty.
                if (requestOnline) {
                    StringBuffer sb = new StringBuffer();
                    for (ContactsBean bean : beanList) {
                        if (bean.isMark()) {
                            sb.append(bean.getContactId());
                            sb.append(",");
                        }
                    }
                    if (sb.length() > 1) {
                        sb.setLength(sb.length() - 1);
                    }
                    addTeamMemberTask(sb.toString());
                } else {

                    // Offline path: passes the result through a static field on the caller.
                    // Companies get only the marked beans, while opportunities and contacts get
                    // the whole beanList.
                    if (type == TYPE_COMPANY) {
                        List<ContactsBean> list = new ArrayList<>();
                        for (ContactsBean bean : beanList) {
                            if (bean.isMark()) {
                                list.add(bean);
                            }
                        }
                        CompanyEditNewActivity.contactBeanList = (ArrayList<ContactsBean>) list;
                    } else if (type == TYPE_OPPORTUNITY) {
                        OpportunityEditActivity.contactBeanList = (ArrayList<ContactsBean>) beanList;
                    } else if (type == TYPE_CONTACT) {
                        ContactEditNewActivity.contactBeanList = (ArrayList<ContactsBean>) beanList;
                    }

                    // The result intent carries no extras; the caller reads the static field after
                    // RESULT_OK.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }


    private void initView() {
        search_bar.setOnEventListener(new SearchUsersView.EventListener() {
            @Override
            public void onClear() {
                // Clearing the search shows beanList again and hides the footer spinner, so the
                // scroll listener stops asking for pages.
                searchKey = "";
                loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                mAdapter.setList(beanList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doSearch(String key) {
                // PageStart and searchKey are updated even for a blank key, but only a non-blank
                // key sends a request.
                PageStart = 1;
                searchKey = key;
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) return;
                searchContactTask();
            }
        });
        mAdapter = new RecyclerContactsMemberAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        proxyAdapter = new ProxyAdapter(mAdapter);
        loadMoreView = new LoadMoreView(this);
        proxyAdapter.addFooterView(loadMoreView);
        // Installing the proxy replaces the plain adapter set above, so the footer is shown after
        // the rows.
        mRecyclerView.setAdapter(proxyAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load more: when scrolling stops while the footer spinner is visible (parseData
                // shows it only after a full page), the next page is requested. No request is made
                // if the adapter holds fewer than PageSize items, and isLoadingMore blocks repeats
                // until a callback clears it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        if (loadMoreView.getProgressbarVisiable() == View.VISIBLE) {
                            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                                if (mAdapter.getItemCount() < PageSize) {
                                    return;
                                }
                            }
                            if (!isLoadingMore) {
                                isLoadingMore = true;
                                searchContactTask();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Hiding the spinner after an error disarms further load-more attempts.
                        loadMoreView.setProgressbarVisiable(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // initSwipeRecyclerView must run first, because initTouchListener and the adapter use the
        // onTouchListener it creates.
        initSwipeRecyclerView();
        initTouchListener();

        mAdapter.setOnTouchListener(onTouchListener);

    }

    protected void initSwipeRecyclerView() {
        // Does nothing if the bound view is missing, which leaves onTouchListener null.
        if (mRecyclerView == null) return;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }

    private void initTouchListener() {
        // rowButton reacts on its own and fades during swipes; swiping rowFG over rowBG shows the
        // email, call, location and calender option views.
        onTouchListener.setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        try {
                            // Tapping an unmarked row marks it and adds it to beanList, unless a
                            // bean with the same contact id is already there. Tapping a marked row
                            // with no search key asks before removing it. During a search, the tap
                            // only clears the mark and the bean stays in beanList, so Save's mark
                            // checks skip it.
                            ContactsBean tappedBean = mAdapter.getList().get(position);
                            if (!tappedBean.isMark()) {
                                tappedBean.setMark(true);
                                boolean listed = false;
                                for (ContactsBean bean : beanList) {
                                    if (bean.getContactId().equals(tappedBean.getContactId())) {
                                        listed = true;
                                        break;
                                    }
                                }
                                if (!listed) {
                                    beanList.add(tappedBean);
                                }
                            } else {
                                if (TextUtils.isEmpty(searchKey)) {
                                    showDialogInfo(tappedBean);
                                    return;
                                } else {
                                    tappedBean.setMark(false);
                                }
                            }
                            // Only the unsearched view is rebound to beanList; search results stay
                            // in place and redraw with their new mark flags.
                            if (TextUtils.isEmpty(searchKey)) {
                                mAdapter.setList(beanList);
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
                        try {
                            // The position indexes the adapter's current list, so it points into
                            // search results or beanList, whichever is shown.
                            ContactsBean contactsBean = mAdapter.getList().get(position);
                            ContactUtil.getInstance().intentMenuClick(ContactsSearchActivity.this, viewID, position, contactsBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks before removing a chosen contact. On confirmation it removes that bean from beanList
     * and refreshes, rebinding only when the unsearched list is shown.
     */
    private void showDialogInfo(final ContactsBean contactsBean) {
        DialogInformation dialog = new DialogInformation(this);
        dialog.setData(getResources().getString(R.string.txt_remove_this_contact));
        dialog.setOnEventListener(new DialogInformation.OnEventListener() {
            @Override
            public void result(boolean isDelete) {
                if (isDelete) {
                    beanList.remove(contactsBean);
                    if (TextUtils.isEmpty(searchKey)) {
                        mAdapter.setList(beanList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        dialog.show();
    }


    /**
     * Passes the touch coordinates to the swipe touch listener before normal dispatch.
     *
     * @param ev The touch event.
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) touchListener.getTouchCoordinates(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        // Kept so dispatchTouchEvent can pass every touch position to the swipe library.
        this.touchListener = listener;
    }

    /**
     * Request body for one search page; for example, key "ann" on page 2 gives
     * {"key":"ann","index":2,"size":PageSize}.
     */
    private String buildContactJson() {
        JSONObject object = new JSONObject();
        object.put("key", searchKey);
        object.put("index", PageStart);
        object.put("size", PageSize);
        return object.toString();
    }

    private void searchContactTask() {
        // With no key this returns before any dialog or request. Only page 1 shows the blocking
        // progress dialog, so load-more requests rely on the footer spinner instead.
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        if (PageStart == 1) {
            showProgreessDialog();
        }
        String URL = UrlConfig.getInstance().HTTP_SearchContacts;
        HttpTaskUtil.getInstance().postJsonTask(URL,
                buildContactJson()
                , new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A failure must clear isLoadingMore, or scrolling could never request
                        // another page.
                        isLoadingMore = false;
                        dismissProgressDialog();
                        ToastUtil.show(e != null ? e.getMessage() : "error");
                    }

                    @Override
                    public void onResponse(String response) {
                        boolean success = false;
                        String errorMsg = "";
                        try {
                            BaseTaskBean taskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                            // Success requires a parsed response whose code equals
                            // Constants.SUCCESSFUL; its data string goes to parseData.
                            if (taskBean != null && taskBean.getCode() == Constants.SUCCESSFUL) {
                                success = true;
                                String data = taskBean.getData();
                                parseData(data);
                            } else {
                                errorMsg = taskBean != null ? taskBean.getMessage() : "error";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMsg = e.getMessage();
                        } finally {
                            // Runs even when parsing throws, so the flag and dialog are always
                            // reset and only failures show a toast.
                            isLoadingMore = false;
                            dismissProgressDialog();
                            if (!success)
                                ToastUtil.show(errorMsg);
                        }
                    }
                });
    }

    /**
     * Page 1 replaces the adapter contents and later pages append. A full page advances PageStart
     * and shows the footer spinner, which arms the scroll listener; a short page hides it and ends
     * paging. For example, if PageSize were 20, 20 results lead to a page 2 request on the next
     * scroll stop, while 12 results end paging.
     */
    private void parseData(String data) {
        try {
            // Empty data leaves the list, page number and spinner unchanged.
            if (TextUtils.isEmpty(data)) return;
            if (PageStart == 1) {
                mAdapter.clearData();
            }
            List<ContactsBean> list = JSONObject.parseArray(data, ContactsBean.class);
            mAdapter.addList(list);
            mAdapter.notifyDataSetChanged();
            if (list.size() >= PageSize) {
                PageStart++;
                loadMoreView.setProgressbarVisiable(View.VISIBLE);
            } else {
                loadMoreView.setProgressbarVisiable(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds {"lists":[{"teamUserID":id,"userName":name},…],"mvarIncludeID":TYPE_ID} from the
     * marked beans in beanList; with nothing marked, "lists" is an empty array.
     */
    private String buildAddTeamMemberJson(String contactIds) {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (ContactsBean bean : beanList) {
                if (bean.isMark()) {
                    JSONObject json = new JSONObject();
                    json.put("teamUserID", bean.getContactId());
                    json.put("userName", bean.getContactName());
                    array.add(json);
                }
            }
            object.put("lists", array);
            object.put("mvarIncludeID", TYPE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void addTeamMemberTask(String contactIds) {
        String URL = "";
        // Any other type, including TYPE_CONTACT, returns before showing a dialog or sending a
        // request, so an online Save does nothing for it.
        if (type == TYPE_COMPANY) {
            URL = UrlConfig.getInstance().HTTP_COMPANY_AddCompaniesContact;
        } else if (type == TYPE_OPPORTUNITY) {
            URL = UrlConfig.getInstance().HTTP_OPPORTUNITY_AddOpportunitiesContacts;
        } else {
            return;
        }
        showProgreessDialog();
        HttpTaskUtil.getInstance().postJsonTask(URL, buildAddTeamMemberJson(contactIds), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean success = false;
                String errorMsg = "";
                try {
                    BaseTaskBean taskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (taskBean != null && taskBean.getCode() == Constants.SUCCESSFUL) {
                        success = true;
                        // Any text set here is never shown, because the toast below runs only when
                        // success is false.
                        errorMsg = "更新成功";
                    } else {
                        errorMsg = taskBean != null ? taskBean.getMessage() : "error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                } finally {
                    dismissProgressDialog();
                    if (!success) {
                        ToastUtil.show(errorMsg);
                    } else {
                        // On success the broadcast goes out and the screen closes; failures show a
                        // toast and keep the screen open, so the user can retry.
                        BroadCastUtil.sendActionBroadCast(ContactsSearchActivity.this, "action_update_contact_success");
                        finish();
                    }
                }
            }
        });
    }


    /**
     * Created and registered for action_update_contact_success in onCreate, and released in
     * onDestroy.
     */
    private BroadcastReceiver receiver;

    private void regitserReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_contact_success");
        // Reuses the existing instance if one was already created.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                }
            };
        }
        registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        // The null check avoids unregistering a receiver that was never created.
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
