/*
 * Shows one company's details and notes in a RecyclerView with two header views: a paged detail
 * header and a note-entry view. onCreate registers a broadcast receiver and reads the company from
 * the "DATA" intent extra. It then builds the action bar, views and popup menu before starting the
 * detail request. A successful detail response fills the headers and chains the notes request.
 * Saving a note posts JSON and then reloads only the notes. Several fields are shared between
 * callbacks: opportunityDetailFieldsBean (set by the detail response, read by the popup actions),
 * indexPage (set by the header, passed to edit screens) and isAddNote (picks the scroll target
 * after a reload).
 */
package com.brivotor.manager.ui.activity.company;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.brivotor.manager.ui.view.company.dot.CompanyDotPagerHeaderView;
import com.brivotor.manager.ui.view.contact.ContactNoteView;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopActionbarMoreView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.AnimUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.TimeFormatUtils;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecyclerTouchListenerHelper so the RecyclerTouchListener can register an
 * OnActivityTouchListener, which then receives every touch event dispatched to this activity.
 */
public class CompanyDetailNewActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {

    CommonActionBar actionBar;
    SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView mRecyclerView;

    ContactNoteView noteView;
    RecyclerContactDetailAdapter mAdapter;
    /**
     * First header in the list (adapter position 0); its page callbacks drive indexPage and the
     * animated header height.
     */
    CompanyDotPagerHeaderView companyDotPagerHeaderView;
    /**
     * Read from the intent in initData; its company id keys every request, and each network method
     * returns early when it is null or the id is empty.
     */
    CompaniesBean companiesBean;

    PopActionbarMoreView popActionbarMoreView;
    CustomPopupWindow mCategoryPopupWindow;


    /**
     * Registered through setOnActivityTouchListener and fed raw coordinates in dispatchTouchEvent;
     * stays null until something registers.
     */
    protected OnActivityTouchListener touchListener;
    /**
     * Created in initSwipeRecyclerView with swiping turned off, and the same instance is handed to
     * the adapter in initView.
     */
    protected RecyclerTouchListener onTouchListener;

    /**
     * The cast to Serializable throws ClassCastException for objects that are not Serializable,
     * before any activity starts; initData reads the value back under the same "DATA" key and
     * casts it to CompaniesBean.
     */
    public static void intent2Activity(Context context, Object obj) {
        Intent intent = new Intent(context, CompanyDetailNewActivity.class);
        intent.putExtra("DATA", (Serializable) obj);

        context.startActivity(intent);
    }

    // 进入编辑页的那个Item
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;
    /**
     * Page currently shown by the header, 0 until the header reports otherwise; passed to the
     * company edit and add-contact screens.
     */
    private int indexPage = 0;
    /**
     * Created while the activity is constructed, so posted runnables run on the main thread after
     * the current callback or layout pass finishes.
     */
    Handler handler = new Handler();

    int showPopupWindowIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The content view must be set before the receiver or any view setup runs, because those
        // steps touch the bound views.
        setContentView(R.layout.activity_opportunity_detail);

        regitserReceiver();
        initData();
        // The more-button listener reads mCategoryPopupWindow only when clicked, so it works even
        // though the popup is created later, at the end of initView.
        initActionBar();

        initView();

        // Shows the spinner by hand for the first load; the response callbacks turn it off on
        // success and on failure.
        swipeRefreshLayout.setRefreshing(true);
        getCompanyDetailTask();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Only unregisters when a receiver exists; regitserReceiver always creates one, so after
        // onCreate this always unregisters.
        unRegisterReceiver();

    }

    private BroadcastReceiver receiver;
    /**
     * Listens for three save/update actions; each one triggers a full reload (detail, then notes),
     * so edits made on other screens appear here. The null check keeps one receiver instance if
     * this runs again.
     */
    private void regitserReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_save_company_success");
        intentFilter.addAction("action_update_contact_success");
        intentFilter.addAction("action_update_team_success");

        if (receiver == null)
        {
            receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    swipeRefreshLayout.setRefreshing(true);
                    // Marks a reload in progress; a successful detail or notes response clears it
                    // 600 ms later.
                    isRefresh = true;
                    getCompanyDetailTask();
                }
            };
        }

        registerReceiver(receiver, intentFilter);
    }

    private void unRegisterReceiver()
    {
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
    }

    private void initData()
    {
        // Expects extras carrying a CompaniesBean under "DATA", as intent2Activity puts it.
        companiesBean = (CompaniesBean) this.getIntent().getExtras().getSerializable(
                "DATA");
    }

    private void initActionBar()
    {

        actionBar.setTitle("Company");
        actionBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // Hides the keyboard before finishing so it does not stay up over the previous
                // screen.
                hideSoftInput(view);
                finish();
            }
        });

        actionBar.showMoreView(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // showPopupWindow does nothing when the menu is already open, so repeated taps
                // don't stack popups.
                showPopupWindow(mCategoryPopupWindow, view);
            }
        });

    }

    /**
     * Each menu action launches another screen inside try/finally, so the popup is dismissed even
     * when the launch throws or returns early.
     */
    private void initPopupWindow()
    {
        popActionbarMoreView = new PopActionbarMoreView(this);
        popActionbarMoreView.setCompaniesBean(companiesBean);
        popActionbarMoreView.setCallBack(new PopActionbarMoreView.CallBack() {

            @Override
            public void actionEdit()
            {
                try {
                    hideSoftInput(mRecyclerView);
                    // opportunityDetailFieldsBean is null until the first detail response
                    // succeeds; indexPage tells the editor which header page was showing.
                    CompanyEditNewActivity.intent2Activity(CompanyDetailNewActivity.this,
                            CompanyEditNewActivity.class, opportunityDetailFieldsBean, indexPage);
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }

            @Override
            public void actionViewOpportunities()
            {
                try {
                    hideSoftInput(mRecyclerView);
                    if (companiesBean == null
                            || TextUtils.isEmpty(companiesBean.getCompanyId()))
                    {
                        // Returning here still runs the finally block, so the menu closes even
                        // with no company id.
                        return;
                    }

                    ViewOpportunitiesActivity.startViewOpportunitiesActivity(
                            CompanyDetailNewActivity.this, companiesBean.getCompanyId(),
                            "COMPANY");
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    hidePopupWindow(mCategoryPopupWindow);
                }

            }

            @Override
            public void actionAddOpportunity()
            {
                try {
                    hideSoftInput(mRecyclerView);

                    // Uses the contacts from the loaded detail when there is one, otherwise an
                    // empty list; a blank OpportunityDetailBean plus the company opens the editor
                    // in add mode for this company.
                    List<ContactsBean> contacts = null;
                    if (opportunityDetailFieldsBean != null)
                    {
                        contacts = opportunityDetailFieldsBean.getContacts();
                    } else
                    {
                        contacts = new ArrayList<ContactsBean>();
                    }
                    OpportunityEditActivity.intent2Activity(CompanyDetailNewActivity.this,
                            OpportunityEditActivity.class, new OpportunityDetailBean(), contacts,
                            companiesBean);
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }

            @Override
            public void actionAddContact()
            {
                try {
                    // Unlike the other actions, this one does not hide the soft keyboard before
                    // launching.
                    ContactEditActivity.intent2Activity(CompanyDetailNewActivity.this,
                            ContactEditActivity.class, new ContactsDetailBean(), companiesBean,
                            indexPage);
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });

        mCategoryPopupWindow = new CustomPopupWindow(popActionbarMoreView);
        // Lets the back key and taps outside the popup close it, in addition to the explicit
        // hidePopupWindow calls.
        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    /**
     * Returns true only if the popup was open and got dismissed; the index is reset to -1 either
     * way.
     */
    private boolean hidePopupWindow(PopupWindow mPopupWindow)
    {
        boolean dismissed = false;
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            dismissed = true;
        }

        showPopupWindowIndex = -1;
        return dismissed;
    }

    /**
     * Returns true only when it actually opened the popup, shown as a drop-down below the anchor.
     */
    private boolean showPopupWindow(PopupWindow mPopupWindow, View anchor)
    {
        boolean shown = false;
        if (mPopupWindow != null && !mPopupWindow.isShowing())
        {
            mPopupWindow.showAsDropDown(anchor);
            shown = true;
        }

        return shown;
    }

    private void initView()
    {

        // RecyclerView
        mAdapter = new RecyclerContactDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        ProxyAdapter proxyAdapter = new ProxyAdapter(mAdapter);
        // The second setAdapter replaces the first, so the list runs through the ProxyAdapter,
        // which puts headers before the note rows of mAdapter.
        mRecyclerView.setAdapter(proxyAdapter);


        companyDotPagerHeaderView = new CompanyDotPagerHeaderView(this);
        // Added first, so this header sits at adapter position 0 and noteView at position 1.
        proxyAdapter.addHeaderView(companyDotPagerHeaderView);


        companyDotPagerHeaderView.setCallBack(new CompanyDotPagerHeaderView.CallBack() {
            @Override
            public void indexHeight(int position, final int nowindexHeight) {

                indexPage = position;
                if(nowindexHeight > 0){
                    int titleHeight = companyDotPagerHeaderView.getTvNameHeight();
                    int preHeight = 0;
                    if(position == 0){
                        preHeight = companyDotPagerHeaderView.getIndexViewHeight(1) + DisplayUtil.dp2px(60) + titleHeight;
                    }else{
                        preHeight = companyDotPagerHeaderView.getIndexViewHeight(0) + DisplayUtil.dp2px(60) + titleHeight;
                    }
                    final int finalPreHeight = preHeight;

                    final int finalNowindexHeight = nowindexHeight + DisplayUtil.dp2px(60) + titleHeight;

                    if(finalPreHeight > 0){
                        // On the first callback, when the new height is taller than the previous,
                        // no animation runs and only the flag clears. Any later callback, or a
                        // shorter height, animates instead; with 530 and 630 from the example, a
                        // later call animates 530 to 630.
                        if(finalNowindexHeight > finalPreHeight && firstPagerScroll){
                            firstPagerScroll = false;

                        }else{
                            firstPagerScroll = false;

                            // Posted so the animation starts after the current callback and layout
                            // pass, not in the middle of the pager change.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AnimUtil.changeHeightAnim(companyDotPagerHeaderView, finalPreHeight, finalNowindexHeight, 500, 400);
                                }
                            });
                        }
                    }else{

                        // Fallback when the previous height is not positive: sets the final height
                        // at once through the RecyclerView layout params.
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)companyDotPagerHeaderView.getLayoutParams();
                        params.height = finalNowindexHeight;

                        companyDotPagerHeaderView.setLayoutParams(params);
                    }
                }

            }

            @Override
            public void indexHeight(int preIndex, int nowIndex, int nowindexHeight) {
                Logger.e("indexHeight","preIndex = "+preIndex +"  nowIndex = "+nowIndex+"  height = "+nowindexHeight);
                indexPage = nowIndex;
                if(nowindexHeight > 0){
                    int titleHeight = companyDotPagerHeaderView.getTvNameHeight();
                    final int finalPreHeight = companyDotPagerHeaderView.getIndexViewHeight(preIndex) + DisplayUtil.dp2px(60) + titleHeight;
                    final int finalNowindexHeight = nowindexHeight + DisplayUtil.dp2px(60) + titleHeight;

                    if(finalPreHeight > 0){
                        if(finalNowindexHeight > finalPreHeight && firstPagerScroll){
                            firstPagerScroll = false;

                        }else{
                            firstPagerScroll = false;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AnimUtil.changeHeightAnim(companyDotPagerHeaderView, finalPreHeight, finalNowindexHeight, 500, 400);
                                }
                            });
                        }
                    }else{

                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)companyDotPagerHeaderView.getLayoutParams();
                        params.height = finalNowindexHeight;

                        companyDotPagerHeaderView.setLayoutParams(params);
                    }
                }
            }
        });

        // add note
        noteView = new ContactNoteView(this);
        // Second header at adapter position 1; scrolling to position 1 in this file always targets
        // this note view.
        proxyAdapter.addHeaderView(noteView);


        noteView.setCallBack(new ContactNoteView.CallBack() {
            @Override
            public void tvNoteClick() {
                // Brings the note view to the top when its label is tapped.
                mRecyclerView.scrollToPosition(1);
            }

            @Override
            public void save(String notes, TypeOfNoteBean typeOfNote) {
                hideSoftInput(noteView);
                // Hides the keyboard first so the progress dialog and the reloaded list aren't
                // covered.
                addNoteTask(notes, typeOfNote);
            }
        });


        // initRecyclerView
        initSwipeRecyclerView();

        // The adapter gets the same touch listener the RecyclerView uses; this stays null if
        // initSwipeRecyclerView returned early.
        mAdapter.setOnTouchListener(onTouchListener);

        initSwipeRefreshLayout();

        initPopupWindow();
    }

    /**
     * True until the first header height callback with a positive height; it suppresses only that
     * first grow animation.
     */
    boolean firstPagerScroll = true;

    /**
     * Static, so it is shared by every instance of this class and visible to other classes; within
     * this file it is only written, set true when a reload starts.
     */
    public static boolean isRefresh = true;

    private void initSwipeRefreshLayout()
    {
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_green_light, R.color.colorAccent,
                android.R.color.holo_blue_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh()
            {

                // Waits 200 ms before reloading; the pull gesture has already shown the spinner,
                // which the response callbacks hide.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        isRefresh = true;
                        getCompanyDetailTask();
                    }
                }, 200);

            }
        });

        swipeRefreshLayout.setEnabled(true);
    }

    protected void initSwipeRecyclerView()
    {
        // Without a bound RecyclerView nothing is set up, and onTouchListener stays null.
        if (mRecyclerView == null)
        {
            return;
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        // Item swiping is off; the listener is kept for its touch handling.
        onTouchListener.setSwipeable(false);
        mRecyclerView.addOnItemTouchListener(onTouchListener);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Collapses the note input as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    noteView.setEtNoteVisiable(false);
                }
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Passes every event to the registered listener before normal dispatch; the listener never
        // consumes it.
        if (touchListener != null)
        {
            touchListener.getTouchCoordinates(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener)
    {
        this.touchListener = listener;

    }

    /**
     * Loads the company detail by id through the mvarCompanyID query parameter. On success it
     * fills the note types and header, then chains getCompanyNotesTask. On failure it clears
     * isAddNote, hides the dialog and spinner, and shows the error.
     */
    private void getCompanyDetailTask()
    {
        if (companiesBean == null
                || TextUtils.isEmpty(companiesBean.getCompanyId()))
        {
            return;
        }

        String url = UrlConfig.getInstance().HTTP_CompaniesByIdDetail + "?mvarCompanyID="
                + companiesBean.getCompanyId();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e)
            {
                isAddNote = false;
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);

                ToastUtil.show((e != null) ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response)
            {
                String errorMessage = "";
                boolean isSuccess = false;

                try {
                    // Responses are an envelope; only a code equal to Constants.SUCCESSFUL counts
                    // as success, and its data string holds the detail JSON.
                    BaseTaskBean taskBean = JSONObject.parseObject(response, BaseTaskBean.class);

                    if (taskBean != null && taskBean.getCode() == Constants.SUCCESSFUL)
                    {
                        isSuccess = true;

                        String data = taskBean.getData();

                        opportunityDetailFieldsBean = JSONObject.parseObject(data, OpportunityDetailFieldsBean.class);

                        noteView.setTrackingTypes(opportunityDetailFieldsBean.getTrackingTypes());
                        companyDotPagerHeaderView.setData(opportunityDetailFieldsBean);
                        companyDotPagerHeaderView.postInvalidate();

                        // Keeps notes already shown; otherwise it installs an empty list so the
                        // adapter has one before the notes response arrives.
                        if (mAdapter.getList() == null || mAdapter.getList().size() == 0)
                        {
                            mAdapter.setList(new ArrayList());
                        }
                        mAdapter.notifyDataSetChanged();
                        // Posted so the scroll runs after notifyDataSetChanged relayouts: it goes
                        // to the note view (position 1) right after a note was added, otherwise to
                        // the top.
                        handler.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                if (isAddNote)
                                {
                                    mRecyclerView.scrollToPosition(1);
                                } else
                                {
                                    mRecyclerView.scrollToPosition(0);
                                }
                                isAddNote = false;
                            }
                        });

                        // Clears the refresh flag 600 ms after success; on failure it stays true.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                isRefresh = false;
                            }
                        }, 600);

                        // Notes load only after a successful detail response, so headers are
                        // filled before note rows change.
                        getCompanyNotesTask();

                    } else
                    {
                        errorMessage = taskBean.getMessage();
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } finally
                {
                    // Runs on every path: the dialog and spinner are hidden even though the notes
                    // request may still be running, and the error is shown only when no success
                    // was recorded.
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);

                    if (isSuccess == false)
                    {
                        isAddNote = false;
                        ToastUtil.show(errorMessage);
                    }
                }
            }
        });

    }

    /**
     * Loads the notes as one string and shows it as a single row. Example: data "Called client"
     * gives a one-item list; empty data gives an empty list, which clears any notes shown. The
     * adapter list is replaced, not appended.
     */
    private void getCompanyNotesTask()
    {
        if (companiesBean == null
                || TextUtils.isEmpty(companiesBean.getCompanyId()))
        {
            return;
        }

        String url = UrlConfig.getInstance().HTTP_CompaniesDetailNotes + "?mvarCompanyID="
                + companiesBean.getCompanyId();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e)
            {
                isAddNote = false;
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);

                ToastUtil.show((e != null) ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response)
            {
                String errorMessage = "";
                boolean isSuccess = false;

                try {
                    BaseTaskBean taskBean = JSONObject.parseObject(response, BaseTaskBean.class);

                    if (taskBean != null && taskBean.getCode() == Constants.SUCCESSFUL)
                    {
                        isSuccess = true;

                        String data = taskBean.getData();

                        List<NotesBean> notesBeans = new ArrayList<>();
                        if(!TextUtils.isEmpty(data)) {
                            NotesBean notesBean = new NotesBean();
                            notesBean.setNotes(data);

                            notesBeans.add(notesBean);
                        }

                        mAdapter.setList(notesBeans);
                        mAdapter.notifyDataSetChanged();
                        handler.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                if (isAddNote)
                                {
                                    // After a note save, isAddNote is still true here, so the list
                                    // lands on the note view; the flag is then cleared for later
                                    // reloads.
                                    mRecyclerView.scrollToPosition(1);
                                } else
                                {
                                    mRecyclerView.scrollToPosition(0);
                                }
                                isAddNote = false;
                            }
                        });

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                isRefresh = false;
                            }
                        }, 600);

                    } else
                    {
                        errorMessage = taskBean.getMessage();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } finally
                {
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);

                    if (isSuccess == false)
                    {
                        isAddNote = false;
                        ToastUtil.show(errorMessage);
                    }
                }
            }
        });

    }

    /**
     * Builds the add-note body. With no note type chosen, type falls back to "Activity" and typeId
     * to an empty string. datetime is the current time as formatted by TimeFormatUtils. The caller
     * must check that companiesBean is non-null.
     */
    private String buildJson(String notes, TypeOfNoteBean bean)
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("companyId", companiesBean.getCompanyId());
        jsonObject.put("notes", notes);
        jsonObject.put("type", bean != null ? bean.getTypeValue() : "Activity");
        jsonObject.put("typeId", bean != null ? bean.getUtilityId() : "");
        jsonObject.put("datetime", TimeFormatUtils.getFormatDateTime(System.currentTimeMillis()));

        return jsonObject.toString();
    }

    /**
     * Set when a note post starts; read by the post-reload scroll runnables to pick position 1,
     * and cleared after that scroll or on any failure.
     */
    boolean isAddNote = false;
    /**
     * Posts a new note with a progress dialog. On success it clears the input, shows the spinner
     * and reloads only the notes; isAddNote stays true so that reload scrolls to the note view.
     */
    private void addNoteTask(String notes, TypeOfNoteBean bean)
    {
        if (companiesBean == null
                || TextUtils.isEmpty(companiesBean.getCompanyId()))
        {
            return;
        }

        isAddNote = true;
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_COMPANY_AddNotes;
        HttpTaskUtil.getInstance().postJsonTask(url, buildJson(notes, bean), new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e)
            {
                isAddNote = false;
                // The swipe spinner is not touched here because adding a note shows only the
                // progress dialog.
                dismissProgressDialog();

                ToastUtil.show((e != null) ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response)
            {
                String errorMessage = "";
                boolean isSuccess = false;

                try {
                    BaseTaskBean taskBean = JSONObject.parseObject(response, BaseTaskBean.class);

                    if (taskBean != null && taskBean.getCode() == Constants.SUCCESSFUL)
                    {
                        isSuccess = true;

                        // The input is cleared only after the server accepts the note, so a failed
                        // save keeps the typed text.
                        noteView.clearNotes();
                        swipeRefreshLayout.setRefreshing(true);
                        getCompanyNotesTask();

                    } else
                    {
                        errorMessage = taskBean.getMessage();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } finally
                {
                    // The dialog closes on every path; on failure the error is shown and the flag
                    // cleared, so later reloads scroll to the top.
                    dismissProgressDialog();
                    if (isSuccess == false)
                    {
                        ToastUtil.show(errorMessage);
                        isAddNote = false;
                    }
                }
            }
        });

    }

}
