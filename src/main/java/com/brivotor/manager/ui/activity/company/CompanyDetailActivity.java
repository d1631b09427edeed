/*
 * Shows one company's detail screen: a paged header with the company fields, a note-entry view,
 * and a list of notes below them, all in one RecyclerView. It is started with a serialized company
 * bean, and that bean's id drives every request. A detail request parses the company into
 * companyDetailBean through mHandler, fills the header and the note types, and then chains a notes
 * request that fills the list. Swipe-to-refresh, the three broadcasts and a successful note save
 * all restart that chain. The action-bar popup opens the edit, opportunity and contact screens
 * with the loaded data and the header's current page index.
 */
package com.brivotor.manager.ui.activity.company;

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
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.CompanyDetailBean;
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
import com.brivotor.manager.ui.activity.contact.ContactEditActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.activity.opportunity.ViewOpportunitiesActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerContactDetailAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.company.CompanyPagerHeaderView;
import com.brivotor.manager.ui.view.contact.ContactNoteView;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopActionbarMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.AnimUtil;
import com.brivotor.manager.util.AssetsManager;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.TimeFormatUtils;
import com.brivotor.manager.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompanyDetailActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {


    /**
     * Static, so every instance of this screen shares it. It is set true before each reload and
     * cleared 600 ms after the detail or notes arrive; nothing in this class reads it.
     */
    public static boolean isRefresh = true;

    CommonActionBar actionBar;


    /**
     * recyclerview
     */
    protected RecyclerView mRecyclerView;
    /**
     * Page the header pager last reported through indexHeight; it is passed on to the company and
     * contact edit screens.
     */
    private int indexPage = 0;
    RecyclerContactDetailAdapter mAdapter;
    /**
     * Built once by regitserReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Second header row, so it sits at adapter position 1, just after the company header at
     * position 0.
     */
    ContactNoteView noteView;
    /**
     * popupwindow
     */
    PopActionbarMoreView popActionbarMoreView;
    /**
     * Created in initPopupWindow. The action-bar "more" listener reads this field only when
     * tapped, so it already exists even though initActionBar runs before initView.
     */
    CustomPopupWindow mCategoryPopupWindow;

    /**
     * Plain handler used to post UI work and delayed flag resets; mHandler is kept apart for
     * parsed detail messages.
     */
    Handler handler = new Handler();

    /**
     * Reset to -1 every time hidePopupWindow runs.
     */
    int showPopupWindowIndex = -1;


    /**
     * DATA
     */

    CompaniesBean companiesBean;
    /**
     * Null until the first detail response is parsed in mHandler; the popup actions must cope with
     * that.
     */
    CompanyDetailBean companyDetailBean;
    CompanyPagerHeaderView companyPagerHeaderView;


    /**
     * Order matters here. The receiver is registered first, then the intent bean is read, because
     * every request needs its company id, then the views are built. The spinner is shown before
     * the requests start, so the responses have something to stop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        regitserReceiver();
        initData();
        initActionBar();
        initView();
        swipeRefreshLayout.setRefreshing(true);
        getCompaniesDetailTask();
        getStateTask();
        getCompanyDetailTask();
    }

    @Override
    protected void onDestroy() {
        // Pairs with regitserReceiver in onCreate so the receiver does not outlive the screen.
        super.onDestroy();
        unRegisterReceiver();
    }


    /**
     * The launching intent must carry extras holding a CompaniesBean under "DATA"; without extras
     * this call throws and the screen fails to start.
     */
    private void initData() {
        companiesBean = (CompaniesBean) getIntent().getExtras().getSerializable("DATA");
    }

    /**
     * Back hides the keyboard before finishing. "More" opens the action popup as a drop-down under
     * the tapped view.
     */
    private void initActionBar() {
        actionBar.setTitle("Company");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                finish();
            }
        });

        actionBar.showMoreView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(mCategoryPopupWindow, v);
            }
        });
    }


    /**
     * Each popup action hides the popup in a finally block, so it closes even when the screen
     * launch throws. The exception is only printed.
     */
    private void initPopupWindow() {
        popActionbarMoreView = new PopActionbarMoreView(this);
        popActionbarMoreView.setCompaniesBean(companiesBean);
        popActionbarMoreView.setCallBack(new PopActionbarMoreView.CallBack() {
            @Override
            public void actionEdit() {
                try {
                    hideSoftInput(mRecyclerView);
                    // companyDetailBean may still be null here if the detail request has not
                    // answered yet; it is passed on as it is.
                    CompanyEditActivity.intent2Activity(CompanyDetailActivity.this, CompanyEditActivity.class, companyDetailBean,indexPage);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }

            @Override
            public void actionViewOpportunities() {
                try {
                    hideSoftInput(mRecyclerView);
                    // The opportunity list is filtered by company id, so nothing is opened when
                    // the id is missing.
                    if (companiesBean != null && !TextUtils.isEmpty(companiesBean.getCompanyId()))
                        ViewOpportunitiesActivity.startViewOpportunitiesActivity(CompanyDetailActivity.this, companiesBean.getCompanyId(), "COMPANY");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }

            @Override
            public void actionAddOpportunity() {
                try {
                    hideSoftInput(mRecyclerView);
                    // Falls back to an empty contact list before the detail has loaded, so the
                    // opportunity editor always gets a non-null list.
                    List<ContactsBean> list = companyDetailBean != null ?companyDetailBean.getContacts():new ArrayList<ContactsBean>();
                    OpportunityEditActivity.intent2Activity(CompanyDetailActivity.this, OpportunityEditActivity.class, new OpportunityDetailBean(),list,companiesBean);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }

            @Override
            public void actionAddContact() {
                try {
                    // Unlike the other actions, this one does not hide the soft keyboard before
                    // launching.
                    ContactEditActivity.intent2Activity(CompanyDetailActivity.this, ContactEditActivity.class, new ContactsDetailBean(),companiesBean,indexPage);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });

        mCategoryPopupWindow = new CustomPopupWindow(popActionbarMoreView);
        //点击物理返回键dismiss
        mCategoryPopupWindow.enableKeyBackDismiss();
        //点击外部dismiss
        mCategoryPopupWindow.enablOutsideClickDismiss();


    }

    /**
     * Returns true only when the window was showing and got dismissed; the index is reset in every
     * case.
     */
    private boolean hidePopupWindow(PopupWindow mCategoryPopupWindow) {
        boolean isHide = false;
        if (mCategoryPopupWindow != null && mCategoryPopupWindow.isShowing()) {
            mCategoryPopupWindow.dismiss();
            isHide = true;
        }
        showPopupWindowIndex = -1;
        return isHide;
    }

    /**
     * Does nothing and returns false when the window is null or already showing, so a repeated tap
     * cannot stack a second drop-down.
     */
    private boolean showPopupWindow(PopupWindow mCategoryPopupWindow, View v) {
        boolean isShow = false;
        if (mCategoryPopupWindow != null && !mCategoryPopupWindow.isShowing()) {
            mCategoryPopupWindow.showAsDropDown(v);
            isShow = true;
        }
        return isShow;
    }

    /**
     * Builds the list as two header rows plus the adapter rows. Company header, then note view,
     * then notes. Any code that maps a list position to a note must subtract 2.
     */
    private void initView() {

        mAdapter = new RecyclerContactDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        ProxyAdapter proxyAdapter = new ProxyAdapter(mAdapter);
        // Replaces the adapter set just above with the proxy. The proxy wraps mAdapter, which
        // still holds the rows and receives notifyDataSetChanged.
        mRecyclerView.setAdapter(proxyAdapter);

        companyPagerHeaderView = new CompanyPagerHeaderView(this);
        companyPagerHeaderView.setCallBack(new CompanyPagerHeaderView.CallBack() {
            @Override
            public void indexHeight(int index, final int contentH) {
                indexPage = index;
                if (contentH > 0) {
                    final int preHeight;
                    final int height;
                    int nameH = companyPagerHeaderView.getTvNameHeight();
                    // Example at density 3: contentH 300, other page 200, name 50. That gives
                    // preHeight 200+180+50 = 430 and height 300+180+50 = 530.
                    if (index == 0) {
                        int h = companyPagerHeaderView.getIndexViewHeight(1);
                        preHeight = h + DisplayUtil.dp2px(60) + nameH;
                        height = contentH + DisplayUtil.dp2px(60) + nameH;
                    } else {
                        int h = companyPagerHeaderView.getIndexViewHeight(0);
                        preHeight = h + DisplayUtil.dp2px(60) + nameH;
                        height = contentH + DisplayUtil.dp2px(60) + nameH;
                    }
                    if (preHeight > 0) {
                        // Skips the animation only on the first callback, and only when the header
                        // would grow. Every later callback animates.
                        if (height>preHeight&&firstPagerScroll){
                            firstPagerScroll = false;
                            return;
                        }
                        firstPagerScroll = false;
                        // The height animation is posted, so it starts after the current layout
                        // pass.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AnimUtil.changeHeightAnim(companyPagerHeaderView,preHeight, height, 500, 400);
                            }
                        });
                    } else {
                        // When there is no usable starting height, the new height is applied at
                        // once without animation.
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) companyPagerHeaderView.getLayoutParams();
                        params.height =height;
                        companyPagerHeaderView.setLayoutParams(params);
                    }
                }
            }
        });

        proxyAdapter.addHeaderView(companyPagerHeaderView);

        noteView = new ContactNoteView(this);
        noteView.setCallBack(new ContactNoteView.CallBack() {
            @Override
            public void save(String note,TypeOfNoteBean typeBean) {
                hideSoftInput(noteView);
                // Saving goes through addNoteTask, which also sets isAddNote so the later notes
                // reload scrolls back to this view.
                addNoteTask(note,typeBean);
            }

            @Override
            public void tvNoteClick() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Position 1 is the note view, the second header row.
                        mRecyclerView.smoothScrollToPosition(1);
                    }
                });
            }
        });
        proxyAdapter.addHeaderView(noteView);
        initSwipeRecyclerView();
        mAdapter.setOnTouchListener(onTouchListener);

        /**
         * swipeRefreshLayout
         */
        initSwipeRefreshLayout();

        initPopupWindow();
    }

    protected OnActivityTouchListener touchListener;

    protected RecyclerTouchListener onTouchListener;

    /**
     * Needs mRecyclerView to be bound already; otherwise it returns with no layout manager or
     * listeners set. Row swiping is turned off, and a drag collapses the note input.
     */
    protected void initSwipeRecyclerView() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        onTouchListener.setSwipeable(false);
        mRecyclerView.addOnItemTouchListener(onTouchListener);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    noteView.setEtNoteVisiable(false);
                }
            }
        });
    }

    /**
     * Wires the row touch listener. Rows show the option views email, call, location and calendar
     * behind the swipe foreground, and row clicks and long clicks do nothing.
     */
    private void initTouchListener() {
        onTouchListener.setIndependentViews(R.id.rowButton)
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
                            // the two header views come before the adapter rows
                            NotesBean notesBean = mAdapter.getList().get(position - 2);
                            ContactUtil.getInstance().intentMenuClick(CompanyDetailActivity.this, viewID, position, notesBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A pull waits 200 ms, then reloads only the detail. The notes reload follows from mHandler
     * once the detail has been parsed.
     */
    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_green_light,
                R.color.colorAccent, android.R.color.holo_blue_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        getCompaniesDetailTask();
                    }
                }, 200);

            }
        });
        // Pulling is enabled here. The spinner itself is stopped by the response handlers, not by
        // this listener.
        swipeRefreshLayout.setEnabled(true);

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //派遣touch事件给接口
        if (touchListener != null) {
            touchListener.getTouchCoordinates(event);
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Fetches the company by id. On success the data is only logged; the screen is filled from
     * getCompaniesDetailTask instead. Failures stop the spinners and show a toast.
     */
    private void getCompanyDetailTask(){
        if (companiesBean!=null&&!TextUtils.isEmpty(companiesBean.getCompanyId())){
            String url = UrlConfig.getInstance().HTTP_CompaniesByIdDetail+"?mvarCompanyID="+companiesBean.getCompanyId();
            HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtil.show(e!=null?e.getMessage():"error");
                }

                @Override
                public void onResponse(String response) {

                    boolean isFlag = false;
                    String message = "";
                    try {
                        BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                        if (bean!=null&&bean.getCode()==Constants.SUCCESSFUL){
                            isFlag = true;
                            Logger.e("getCompanyDetailTask","data = "+bean.getData());
                        }else {
                            message = bean.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = e.getMessage();
                    }finally {
                        // The results are copied into final locals so the posted Runnable can read
                        // them.
                        final boolean isSuccess = isFlag;
                        final String msg = message;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isSuccess){
                                    ToastUtil.show(msg);
                                    dismissProgressDialog();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    }

                }
            });

        }
    }

    /**
     * Main load. A successful response hands its raw data string to mHandler as message 1, which
     * parses it and goes on to load the notes. An unsuccessful code or a parse exception takes the
     * finally path. That path posts a toast with the server or exception message and stops the
     * spinners.
     */
    private void getCompaniesDetailTask() {
        if (companiesBean != null && !TextUtils.isEmpty(companiesBean.getCompanyId())) {

            String url = UrlConfig.getInstance().HTTP_CompaniesDetail + "?mvarCompanyID=" + companiesBean.getCompanyId();
            HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtil.show(e != null ? e.getMessage() : "error");
                }

                @Override
                public void onResponse(String response) {
                    boolean isFlag = false;
                    String message = "";
                    try {
                        BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                        if (bean != null && bean.getCode() == Constants.SUCCESSFUL) {
                            isFlag = true;
                            String data = bean.getData();
                            // The data is passed on unparsed. Parsing and every view update happen
                            // in mHandler's handleMessage.
                            Message detailMessage = Message.obtain();
                            detailMessage.what = 1;
                            detailMessage.obj = data;
                            mHandler.sendMessage(detailMessage);
                        } else {
                            isFlag = false;
                            message = bean.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = e.getMessage();
                    } finally {
                        final boolean isSuccess = isFlag;
                        final String msg = message;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isSuccess) {
                                    ToastUtil.show(msg);
                                    dismissProgressDialog();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    }


                }
            });

        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there. A what of 1
     * carries the raw detail JSON from getCompaniesDetailTask; a what of 2 only stops the spinners.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    companyDetailBean = JSONObject.parseObject(data,CompanyDetailBean.class);
                    // Throws if the data string parses to null, because companyDetailBean is used
                    // without a check.
                    noteView.setTrackingTypes(companyDetailBean.getTrackingTypes());
                    // The header's field layout comes from a bundled asset, not from the response,
                    // and is paired with the company data in setData.
                    OpportunityDetailFieldsBean detailFieldsBean = AssetsManager.getInstance().parseCompanyDetailFieldsAssets();
                    companyPagerHeaderView.setData(companyDetailBean,detailFieldsBean);
                    mAdapter.notifyDataSetChanged();
                    // Stops the spinners 200 ms later through case 2 below, though the notes
                    // request started on the next line can stop them sooner.
                    sendEmptyMessageDelayed(2,200);
                    getCompaniesNotesTask();


                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = false;
                        }
                    },600);
                    break;

                case 2:
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Read and cleared by the header's indexHeight callback, so only its first call can skip the
     * animation.
     */
    boolean firstPagerScroll = true;

    /**
     * Loads the company's notes. The response data is one string, so the list holds at most one
     * NotesBean wrapping that whole string. Empty data gives an empty list.
     */
    private void getCompaniesNotesTask() {
        if (companiesBean != null && !TextUtils.isEmpty(companiesBean.getCompanyId())) {

            String url = UrlConfig.getInstance().HTTP_CompaniesDetailNotes + "?mvarCompanyID=" + companiesBean.getCompanyId();
            HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    isAddNote = false;
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtil.show(e != null ? e.getMessage() : "error");
                }

                @Override
                public void onResponse(String response) {
                    boolean isSuccess = false;
                    String message = "";
                    try {
                        BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                        if (bean != null && bean.getCode() == Constants.SUCCESSFUL) {
                            isSuccess = true;
                            String data = bean.getData();
                            List<NotesBean> list = new ArrayList<>();
                            if (!TextUtils.isEmpty(data)) {
                                NotesBean note = new NotesBean();
                                note.setNotes(data);
                                list.add(note);
                            }
                            // Replaces the whole list each time, so repeated reloads do not pile
                            // up rows.
                            mAdapter.setList(list);
                            mAdapter.notifyDataSetChanged();


                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After a note save the list scrolls to the note view at
                                        // position 1; after any other load it scrolls to the top.
                                        // The flag is cleared either way.
                                        if (isAddNote){
                                            mRecyclerView.scrollToPosition(1);
                                        }else {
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
                            },600);

                        } else {
                            message = bean.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = e.getMessage();
                    } finally {
                        // Spinners are stopped whether the response succeeded or not. Only a
                        // failure shows the toast and clears isAddNote.
                        dismissProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                        if (!isSuccess) {
                            isAddNote = false;
                            ToastUtil.show(message);

                        }
                    }


                }
            });

        }
    }

    /**
     * True from the start of addNoteTask until the notes reload that follows it finishes or fails;
     * it picks where that reload scrolls.
     */
    boolean isAddNote = false;

    /**
     * companiesBean must be non-null, which addNoteTask checks before calling. A null typeBean
     * posts type "Activity" with an empty typeId. The timestamp is the current time formatted by
     * TimeFormatUtils.
     */
    private String buildJson(String note, TypeOfNoteBean typeBean) {
        JSONObject parent = new JSONObject();
        parent.put("companyId", companiesBean.getCompanyId());
        parent.put("notes", note);
        parent.put("type", typeBean!=null?typeBean.getTypeValue():"Activity");
        parent.put("typeId", typeBean!=null?typeBean.getUtilityId():"");
        parent.put("datetime", TimeFormatUtils.getFormatDateTime(System.currentTimeMillis()));
        return parent.toString();
    }

    /**
     * Posts the note as JSON. Nothing is sent when there is no company id, and in that case
     * isAddNote stays unchanged.
     */
    private void addNoteTask(String note,TypeOfNoteBean typeBean) {
        if (companiesBean != null && !TextUtils.isEmpty(companiesBean.getCompanyId())) {
            // Set before the request so the success path's notes reload knows to scroll to the
            // note view.
            isAddNote = true;
            showProgreessDialog();
            String url = UrlConfig.getInstance().HTTP_COMPANY_AddNotes;
            String json = buildJson(note,typeBean);
            HttpTaskUtil.getInstance().postJsonTask(url, json, new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    isAddNote = false;
                    dismissProgressDialog();
                    ToastUtil.show(e != null ? e.getMessage() : "error");
                }

                @Override
                public void onResponse(String response) {
                    boolean isSuccess = false;
                    String message = "";
                    try {
                        BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                        if (bean != null && bean.getCode() == Constants.SUCCESSFUL) {
                            isSuccess = true;
                            // On success the input is cleared and only the notes list is reloaded;
                            // the company detail is not fetched again.
                            noteView.clearNotes();
                            swipeRefreshLayout.setRefreshing(true);
                            getCompaniesNotesTask();
                        } else {
                            isSuccess = false;
                            message = bean.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = e.getMessage();
                    } finally {
                        // The progress dialog is always dismissed. The spinner started on success
                        // is left for getCompaniesNotesTask to stop.
                        dismissProgressDialog();
                        if (!isSuccess) {
                            ToastUtil.show(message);
                            isAddNote = false;
                        }
                    }

                }
            });

        }
    }

    /**
     * Saving a company, updating a contact or updating a team elsewhere each trigger the same
     * reload as a pull-to-refresh, but without the 200 ms delay. The receiver is created only
     * once. Calling this again registers that same receiver a second time.
     */
    private void regitserReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_save_company_success");
        intentFilter.addAction("action_update_contact_success");
        intentFilter.addAction("action_update_team_success");
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    swipeRefreshLayout.setRefreshing(true);
                    isRefresh = true;
                    getCompaniesDetailTask();
                }
            };
        }
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Guarded by the null check, so nothing is unregistered if regitserReceiver never built a
     * receiver.
     */
    private void unRegisterReceiver() {
        if (receiver != null)
            unregisterReceiver(receiver);
    }


}
