/*
 * Shows one contact's detail screen. A header pager with the contact's fields, a note-entry header
 * and a list of notes all sit in one RecyclerView. The contact passed in the launching Intent
 * drives two GET requests: the detail request fills the header and its reply then starts the notes
 * request that replaces the list. Adding a note POSTs it and then reruns only the notes request. A
 * pull-to-refresh gesture, two broadcast actions and the overflow menu restart the load or open
 * related opportunity and edit screens. The public static isRefresh flag is raised whenever a
 * reload starts and cleared 600 ms after a load succeeds.
 */
package com.brivotor.manager.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.ContactsDetailBean;
import com.brivotor.manager.bean.NotesBean;
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.bean.TypeOfNoteBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.activity.opportunity.ViewOpportunitiesActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerContactDetailAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.contact.ContactNoteView;
import com.brivotor.manager.ui.view.contact.ContactPagerHeaderView;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopActionbarMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.AnimUtil;
import com.brivotor.manager.util.AssetsManager;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.TimeFormatUtils;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecyclerTouchListenerHelper so the row touch listener can register an
 * OnActivityTouchListener that receives every touch event the activity dispatches.
 */
public class ContactDetailActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {

    SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    RecyclerContactDetailAdapter mAdapter;
    CommonActionBar actionBar;
    PopActionbarMoreView popActionbarMoreView;
    CustomPopupWindow mCategoryPopupWindow;
    ContactPagerHeaderView contactPagerHeaderView;
    ContactNoteView contactNoteView;
    /**
     * Contact taken from the "DATA" extra; its id is required by every request, and each task
     * returns early when the bean or its id is missing.
     */
    ContactsBean contactsBean;
    /**
     * Full detail parsed from the detail response; it stays null until the first successful load,
     * and the edit and add-opportunity actions read it.
     */
    ContactsDetailBean contactsDetailBean;

    protected RecyclerTouchListener onTouchListener;
    protected OnActivityTouchListener touchListener;
    /**
     * Page index last reported by the header pager; it is forwarded to ContactEditActivity when
     * editing.
     */
    private int indexPage = 0;
    /**
     * Main-thread handler used for delayed and posted UI work, kept apart from mHandler, which
     * only dispatches response messages.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // The receiver is registered before any view exists, but it only touches views when a
        // broadcast arrives.
        regitserReceiver();
        initData();
        initActionBar();
        initView();

        // Shows the spinner at once because the first detail load starts right after it; every
        // response path turns it off again.
        swipeRefreshLayout.setRefreshing(true);
        getContactsDetailTask();
        getStateTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as needing a refresh each time it returns to the foreground; the flag
        // is cleared only after a later successful load.
        isRefresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();

    }

    private void initData() {
        // Throws if the Intent has no extras; a missing or wrongly typed "DATA" value leaves the
        // bean null or fails the cast.
        contactsBean = (ContactsBean) getIntent().getExtras().getSerializable("DATA");
    }

    private void initActionBar() {
        actionBar.setTitle("Contact");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(view);
                finish();
            }
        });

        actionBar.showMoreView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the overflow menu under the tapped view; showPopupWindow ignores the tap
                // while the menu is already open.
                showPopupWindow(mCategoryPopupWindow, v);
            }
        });
    }

    /**
     * Builds the overflow menu once. Each action hides the keyboard, is wrapped so an exception is
     * only logged, and dismisses the popup in finally whether or not the navigation succeeded.
     */
    private void initPopupWindow() {

        popActionbarMoreView = new PopActionbarMoreView(this);
        popActionbarMoreView.setCallBack(new PopActionbarMoreView.CallBack() {

            @Override
            public void actionViewOpportunities() {
                try {
                    hideSoftInput(mRecyclerView);
                    if(contactsBean != null && !TextUtils.isEmpty(contactsBean.getContactId())){
                        ViewOpportunitiesActivity.startViewOpportunitiesActivity(ContactDetailActivity.this,
                                contactsBean.getContactId()
                                , "CONTACT");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }

            @Override
            public void actionAddOpportunity() {

                try {
                    hideSoftInput(mRecyclerView);
                    // The new opportunity starts with the current contact preselected; the list
                    // stays empty when no contact was passed.
                    List<ContactsBean> list = new ArrayList<ContactsBean>();
                    if (contactsBean != null) {
                        list.add(contactsBean);
                    }
                    // Reads the company summary from the loaded detail; before the first detail
                    // load this throws, the catch logs it, no screen opens, and finally still
                    // closes the menu.
                    OpportunityEditActivity.intent2Activity(ContactDetailActivity.this, OpportunityEditActivity.class, new OpportunityDetailBean(), list, contactsDetailBean.getCompanysummary());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }

            @Override
            public void actionEdit() {
                try {
                    hideSoftInput(mRecyclerView);
                    // Passes the loaded detail and the header page currently shown, so the edit
                    // screen can open on the same page.
                    ContactEditActivity.intent2Activity(ContactDetailActivity.this, ContactEditActivity.class, contactsDetailBean, indexPage);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }

            @Override
            public void actionAddContact() {

            }
        });

        // The popup can be dismissed with the back key or by a tap outside it.
        mCategoryPopupWindow = new CustomPopupWindow(popActionbarMoreView);
        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    /**
     * Reset to -1 on every hide; nothing else in this class reads or writes it.
     */
    int showPopupWindowIndex = -1;

    /**
     * Returns true only when a visible popup was actually dismissed; the index reset happens in
     * every case.
     */
    private boolean hidePopupWindow(PopupWindow mCategoryPopupWindow) {
        boolean result = false;
        if (mCategoryPopupWindow != null && mCategoryPopupWindow.isShowing()) {
            mCategoryPopupWindow.dismiss();
            result = true;
        }
        this.showPopupWindowIndex = -1;
        return result;
    }

    /**
     * Returns true only when the popup was not showing and has now been dropped down below the
     * anchor view.
     */
    private boolean showPopupWindow(PopupWindow mCategoryPopupWindow, View v) {
        boolean result = false;
        if (mCategoryPopupWindow != null && !mCategoryPopupWindow.isShowing()) {
            mCategoryPopupWindow.showAsDropDown(v);
            result = true;
        }
        return result;
    }


    private void initView() {
        mAdapter = new RecyclerContactDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        //wrap adapter to support header views
        ProxyAdapter proxyAdapter = new ProxyAdapter(mAdapter);

        mRecyclerView.setAdapter(proxyAdapter);

        //set header view
        contactPagerHeaderView = new ContactPagerHeaderView(this);
        // Headers are added in order, so the pager header sits at adapter position 0 and the note
        // view at position 1, with notes following from position 2.
        proxyAdapter.addHeaderView(contactPagerHeaderView);
        contactPagerHeaderView.setCallBack(new ContactPagerHeaderView.CallBack() {
            @Override
            public void indexHeight(int index, int height) {

                // Each height report is for the page just selected, and the other page's height is
                // taken as the header's current size. Example: if dp2px(50) gives 100 and the name
                // row is 40 px, then selecting page 1 reported at 300 px while page 0 measures 200
                // px gives currentHeight 340 and finalHeight 440.
                indexPage = index;
                if (height > 0) {
                    int tvNameHeight = contactPagerHeaderView.getTvNameHeight();
                    final int currentHeight;
                    if (index == 0) {
                        currentHeight = contactPagerHeaderView.getIndexViewHeight(1) + DisplayUtil.dp2px(50) + tvNameHeight;
                    } else {
                        currentHeight = contactPagerHeaderView.getIndexViewHeight(0) + DisplayUtil.dp2px(50) + tvNameHeight;
                    }
                    final int finalHeight = height + DisplayUtil.dp2px(50) + tvNameHeight;
                    // A zero currentHeight means the other page has no height yet, so the header
                    // height is set directly without any animation.
                    if (currentHeight > 0) {
                        // On the first report only, a header that would grow is left as it is; the
                        // flag is cleared on either path, so every later change animates from
                        // current to final height.
                        if (finalHeight > currentHeight && firstPagerScroll) {
                            firstPagerScroll = false;
                            return;
                        }
                        firstPagerScroll = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AnimUtil.changeHeightAnim(contactPagerHeaderView, currentHeight, finalHeight, 500, 400);
                            }
                        });
                    } else {
                        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams)
                                contactPagerHeaderView.getLayoutParams();
                        param.height = finalHeight;
                        contactPagerHeaderView.setLayoutParams(param);
                    }
                }
            }
        });

        //set header view
        contactNoteView = new ContactNoteView(this);
        // Saving from the note view posts the note; tapping its label scrolls so the note-entry
        // header is at the top.
        proxyAdapter.addHeaderView(contactNoteView);
        contactNoteView.setCallBack(new ContactNoteView.CallBack() {
            @Override
            public void save(String content, TypeOfNoteBean typeOfNoteBean) {
                addNoteTask(content, typeOfNoteBean);
            }

            @Override
            public void tvNoteClick() {
                mRecyclerView.scrollToPosition(1);
            }
        });


        initSwipeRecyclerView();
        // Hands the row touch listener to the adapter; initSwipeRecyclerView must run first or
        // null is passed.
        mAdapter.setOnTouchListener(onTouchListener);
        initSwipeRefreshLayout();

        initPopupWindow();
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_green_light, R.color.colorAccent, android.R.color.holo_blue_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 200 ms after the pull gesture and also raises isRefresh; the
                // spinner is stopped by the detail response handlers.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        getContactsDetailTask();
                    }
                }, 200);
            }
        });
        swipeRefreshLayout.setEnabled(true);
    }

    protected void initSwipeRecyclerView() {
        if (mRecyclerView == null) return;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        // Row swiping is turned off here; swipe options exist only through initTouchListener.
        onTouchListener.setSwipeable(false);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the note input as soon as the user starts dragging the list.
                if (newState == recyclerView.SCROLL_STATE_DRAGGING) {
                    contactNoteView.setEtNoteVisiable(false);
                }
            }
        });
    }

    /**
     * Sets rowButton as an independent, fading view, enables long click, and makes rows swipe
     * rowFG over rowBG to reveal email, call, location and calendar options. A tapped option's
     * view id and the matching note go to ContactUtil; a position inside the headers gives an
     * index below zero, which the catch only logs.
     */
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
                            NotesBean notesBean = mAdapter.getList().get(position - 2);//skip the two header views
                            ContactUtil.getInstance().intentMenuClick(ContactDetailActivity.this, viewID, position, notesBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Passes touch coordinates to the OnActivityTouchListener so it can handle activity touch events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.getTouchCoordinates(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stores the listener that dispatchTouchEvent feeds; passing null stops forwarding.
     */
    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        this.touchListener = listener;
    }


    ///////////////////////////////////////////////////////////////////////////


    private BroadcastReceiver receiver;

    /**
     * Listens for the contact-saved and team-updated actions. Either one shows the spinner, raises
     * isRefresh and reloads the detail, which then reloads the notes.
     */
    private void regitserReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_save_contact_success");
        intentFilter.addAction("action_update_team_success");
        // The receiver object is created once and reused if this method is called again.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    getContactsDetailTask();
                }
            };
        }
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Called from onDestroy to pair with the registration made in onCreate.
     */
    private void unRegisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity. Message 1 carries the detail
     * JSON string and message 2 closes the progress dialog.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Parsing failures here are not caught; the response handler has already posted
                // the message and returned.
                case 1:
                    String data = (String) msg.obj;
                    contactsDetailBean = JSONObject.parseObject(data, ContactsDetailBean.class);
                    //set choice type
                    contactNoteView.setTrackingTypes(contactsDetailBean.getTrackingTypes());
                    //parse field layout from assets
                    final OpportunityDetailFieldsBean detailFieldsBean = AssetsManager.getInstance().parseContactDetailFieldsAssets();
                    contactPagerHeaderView.setData(contactsDetailBean, detailFieldsBean);
                    // The detail's own notes fill the list at first; the notes request started
                    // below replaces this list when it succeeds.
                    mAdapter.setList(contactsDetailBean.getNotes());
                    mAdapter.notifyDataSetChanged();
                    // Closes the dialog 200 ms later, after the adapter refresh has been queued.
                    sendEmptyMessageDelayed(2, 200);

                    // Clears isRefresh 600 ms after the detail loads; a notes success schedules
                    // the same clear again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = false;
                        }
                    }, 600);
                    // Notes load only after the detail succeeds, so a failed detail request never
                    // refreshes the list.
                    getContactsNotesTask();
                    break;
                case 2:
                    //end refresh
                    dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * Builds the add-note body from the contact id, the note text, the chosen type and the current
     * time formatted by TimeFormatUtils.
     */
    private String buildJson(String content, TypeOfNoteBean typeOfNoteBean) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ContactId", contactsBean.getContactId());
        jsonObject.put("notes", content);
        // With no type chosen, the note is sent as type "Activity" with an empty typeId.
        jsonObject.put("type", typeOfNoteBean != null ? typeOfNoteBean.getTypeValue() : "Activity");
        jsonObject.put("typeId", typeOfNoteBean != null ? typeOfNoteBean.getUtilityId() : "");
        jsonObject.put("datetime", TimeFormatUtils.getFormatDateTime(System.currentTimeMillis()));
        return jsonObject.toString();
    }

    /**
     * True until the header pager first reports a height; it controls only the first resize.
     */
    boolean firstPagerScroll = true;
    /**
     * Public and static, so one value is shared by every instance of this activity and can be read
     * by other classes.
     */
    public static boolean isRefresh = true;
    /**
     * Set when a note is posted; it makes the next notes load scroll to the note-entry header
     * instead of the top, and it is cleared on every failure path and after that scroll.
     */
    boolean isAddNote = false;

    ///////////////////////////////////////////////////////////////////////////
    // network
    ///////////////////////////////////////////////////////////////////////////

    private void getContactsDetailTask() {
        if (contactsBean == null || TextUtils.isEmpty(contactsBean.getContactId())) return;
        // The contact id is appended to the URL as the mvarContactID query parameter.
        String url = UrlConfig.getInstance().HTTP_ContactsDetail + "?" + "mvarContactID=" + contactsBean.getContactId();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean isSuccess = false;
                String showErrorMsg = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // Only a parsed body whose code equals Constants.SUCCESSFUL counts as success;
                    // its data string goes to mHandler as message 1 for parsing.
                    if (baseTaskBean != null && (baseTaskBean.getCode() == Constants.SUCCESSFUL)) {
                        isSuccess = true;
                        String data = baseTaskBean.getData();
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = data;
                        mHandler.sendMessage(msg);
                    } else {
                        showErrorMsg = baseTaskBean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorMsg = e.getMessage();
                } finally {
                    // Runs on every response, so the dialog and spinner are always closed and a
                    // toast appears only when the call did not succeed.
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    if (!isSuccess) {
                        ToastUtil.show(showErrorMsg);
                    }
                }
            }
        });
    }

    private void getContactsNotesTask() {
        // Uses the same contact-id query as the detail request but a different endpoint.
        if (contactsBean == null || TextUtils.isEmpty(contactsBean.getContactId())) return;
        String url = UrlConfig.getInstance().HTTP_ContactsDetailNotes + "?" + "mvarContactID=" + contactsBean.getContactId();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                isAddNote = false;
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean isSuccess = false;
                String showErrorMsg = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && (baseTaskBean.getCode() == Constants.SUCCESSFUL)) {
                        isSuccess = true;
                        String data = baseTaskBean.getData();
                        // The whole data string becomes the text of a single NotesBean, so the
                        // list holds one row, or none when the data is empty.
                        List<NotesBean> list = new ArrayList<>();
                        //set first notes
                        if (!TextUtils.isEmpty(data)) {
                            NotesBean notesBean = new NotesBean();
                            notesBean.setNotes(data);
                            list.add(notesBean);
                        }
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();
                        // Scrolls after the adapter update: position 1 brings the note-entry
                        // header to the top after adding a note, and position 0 shows the top of
                        // the header otherwise.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(isAddNote){
                                    mRecyclerView.scrollToPosition(1);
                                }else{
                                    mRecyclerView.scrollToPosition(0);
                                }
                                isAddNote = false;
                            }
                        });

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRefresh = false;
                            }
                        }, 600);
                    } else {
                        showErrorMsg = baseTaskBean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorMsg = e.getMessage();
                } finally {
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    if (!isSuccess) {
                        isAddNote = false;
                        ToastUtil.show(showErrorMsg);
                    }
                }
            }
        });
    }

    /**
     * Does nothing without a contact id. Otherwise it marks the add, shows the progress dialog and
     * POSTs the JSON from buildJson.
     */
    private void addNoteTask(String content, TypeOfNoteBean typeOfNoteBean) {
        if (contactsBean == null || TextUtils.isEmpty(contactsBean.getContactId())) return;

        // Set before the request so the notes reload started on success knows to scroll to the
        // note-entry header.
        isAddNote = true;

        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_CONTACT_AddNotes;
        HttpTaskUtil.getInstance().postJsonTask(url, buildJson(content, typeOfNoteBean), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                isAddNote = false;
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean isSuccess = false;
                String showErrorMsg = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && (baseTaskBean.getCode() == Constants.SUCCESSFUL)) {
                        isSuccess = true;
                        // On success the input is cleared and only the notes list reloads; the
                        // header data is not fetched again.
                        contactNoteView.clearNotes();
                        swipeRefreshLayout.setRefreshing(true);
                        getContactsNotesTask();
                    } else {
                        showErrorMsg = baseTaskBean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorMsg = e.getMessage();
                } finally {
                    dismissProgressDialog();
                    // Failure here resets isAddNote at once because no notes reload will follow to
                    // clear it.
                    if (!isSuccess) {
                        isAddNote = false;
                        ToastUtil.show(showErrorMsg);
                    }

                }
            }

        });
    }

}
