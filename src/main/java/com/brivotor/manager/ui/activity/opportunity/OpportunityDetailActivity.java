/*
 * Shows one opportunity's detail screen. It reads the OpportunitiesBean from the launching intent,
 * loads the opportunity's fields and then its notes from the server, and shows them in a
 * RecyclerView. That list has two header views, a pager header and a note editor, followed by note
 * rows. Loads are chained: getOpportunitiesTask fills both headers and then calls
 * getOpportunitieNotesTask, while saving a note reloads only the notes. Pull-to-refresh and three
 * broadcast actions trigger the full chain again. The isAddNote flag is shared across these
 * callbacks and decides whether the list scrolls to the note editor or to the top after a load.
 */
package com.brivotor.manager.ui.activity.opportunity;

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

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.NotesBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.bean.TypeOfNoteBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerContactDetailAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.contact.ContactNoteView;
import com.brivotor.manager.ui.view.opportunity.OpportunityPagerHeaderView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.AnimUtil;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.TimeFormatUtils;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecyclerTouchListenerHelper so a touch listener can register itself through
 * setOnActivityTouchListener and then be handed every touch the activity dispatches.
 */
public class OpportunityDetailActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {

    /**
     * Page currently shown in the header pager, updated by both header callbacks and handed to the
     * edit screen so it can open on the same page.
     */
    private int indexPage = 0;

    CommonActionBar actionBar;

    SwipeRefreshLayout swipeRefreshLayout;

    protected RecyclerTouchListener onTouchListener;

    protected OnActivityTouchListener touchListener;

    protected RecyclerView mRecyclerView;
    RecyclerContactDetailAdapter mAdapter;
    OpportunityPagerHeaderView opportunityPagerHeaderView;
    ContactNoteView noteView;

    /**
     * Created while the activity is built on the main thread, so everything posted here runs on
     * the UI thread after the current callback returns.
     */
    Handler handler = new Handler();
    /**
     * Static, so one value is shared by every instance of this screen and is visible to other
     * classes; set true before each full reload and cleared 600 ms after a successful response.
     */
    public static boolean isRefresh = true;
    /**
     * True only until the header first reports a height, letting the first report skip the height
     * animation when the new page is taller than the other page.
     */
    boolean firstPagerScroll = true;

    //数据源
    OpportunitiesBean opportunitiesBean;
    /**
     * Stays null until the first successful detail response, so the edit button passes null before
     * that.
     */
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;
    //添加note
    boolean isAddNote = false;
    /**
     * Created once and reused; registered in onCreate and released in onDestroy.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_detail);
        // The receiver is registered before the views exist, but it only touches them from
        // broadcasts that arrive later.
        regitserReceiver();
        // The launching intent must carry extras with a serialized OpportunitiesBean under the key
        // DATA; without extras getExtras() returns null and this call throws.
        initData();
        initActionBar();
        initView();

        // Shows the spinner for the first load; the response callbacks turn it off again.
        swipeRefreshLayout.setRefreshing(true);
        getOpportunitiesTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void initData() {
        opportunitiesBean = (OpportunitiesBean) getIntent().getExtras().getSerializable("DATA");
    }

    private void initActionBar() {
        actionBar.setTitle("Opportunity");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                finish();
            }
        });
        actionBar.setEditListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                // Hands over the loaded field data and the current pager page.
                OpportunityEditActivity.intent2Activity(OpportunityDetailActivity.this, OpportunityEditActivity.class, opportunityDetailFieldsBean, indexPage);
            }
        });
    }

    private void initView() {
        mAdapter = new RecyclerContactDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The proxy wraps mAdapter, adds header views in front of its rows, and replaces it as the
        // RecyclerView's adapter.
        ProxyAdapter proxyAdapter = new ProxyAdapter(mAdapter);
        mRecyclerView.setAdapter(proxyAdapter);

        opportunityPagerHeaderView = new OpportunityPagerHeaderView(this);
        // Header order fixes positions: the pager header is position 0, the note editor is
        // position 1, and note rows start at position 2.
        proxyAdapter.addHeaderView(opportunityPagerHeaderView);
        opportunityPagerHeaderView.setCallBack(new OpportunityPagerHeaderView.CallBack() {
            // Called with the page index and its content height. The target height is the page
            // height plus 60 dp plus the name label's height, and the other page's height plus the
            // same additions is the starting height. For example, at a density where 60 dp is 120
            // px, with a 40 px label, a 500 px other page and an 800 px current page, the header
            // animates from 660 to 960 px. If it is the first report and 960 exceeds 660, no
            // animation runs and only the flag is cleared.
            @Override
            public void indexHeight(int index, int height) {
                indexPage = index;
                if (height > 0) {
                    int tvNameHeight = opportunityPagerHeaderView.getTvNameHeight();
                    int maxPagerHeight;
                    // Only two pages are handled here: the starting height is always taken from
                    // the page that is not index.
                    if (index == 0) {
                        maxPagerHeight = opportunityPagerHeaderView.getIndexViewHeight(1) + DisplayUtil.dp2px(60) + tvNameHeight;
                    } else {
                        maxPagerHeight = opportunityPagerHeaderView.getIndexViewHeight(0) + DisplayUtil.dp2px(60) + tvNameHeight;
                    }
                    int contentPagerHeight = height + DisplayUtil.dp2px(60) + tvNameHeight;
                    if (maxPagerHeight > 0) {
                        if (contentPagerHeight > maxPagerHeight && firstPagerScroll) {
                            firstPagerScroll = false;
                            return;
                        }
                        firstPagerScroll = false;
                        final int finalPreHeight = maxPagerHeight;
                        final int finalPagerHeight = contentPagerHeight;
                        // Posting defers the animation until after the current callback, so it
                        // starts from the pager's state at that point.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AnimUtil.changeHeightAnim(opportunityPagerHeaderView, finalPreHeight, finalPagerHeight, 500, 400);
                            }
                        });
                    } else {
                        // When no positive starting height exists, the target height is written
                        // straight into the header's layout params without animating.
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) opportunityPagerHeaderView.getLayoutParams();
                        lp.height = contentPagerHeight;
                        opportunityPagerHeaderView.setLayoutParams(lp);
                    }
                }
            }

            @Override
            public void indexHeight(int preIndex, int nowIndex, int height) {
                Logger.e("indexHeight", "preIndex = " + preIndex + "  nowIndex = " + nowIndex + "  height = " + height);
                indexPage = nowIndex;
                if (height > 0) {
                    int tvNameHeight = opportunityPagerHeaderView.getTvNameHeight();
                    int maxPagerHeight = opportunityPagerHeaderView.getIndexViewHeight(preIndex) + DisplayUtil.dp2px(60) + tvNameHeight;//获取上一个view的高度
                    int contentPagerHeight = height + DisplayUtil.dp2px(60) + tvNameHeight;
                    if (maxPagerHeight > 0) {
                        if (contentPagerHeight > maxPagerHeight && firstPagerScroll) {
                            firstPagerScroll = false;
                            return;
                        }
                        firstPagerScroll = false;
                        final int finalPreHeight = maxPagerHeight;
                        final int finalPagerHeight = contentPagerHeight;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AnimUtil.changeHeightAnim(opportunityPagerHeaderView, finalPreHeight, finalPagerHeight, 500, 400);
                            }
                        });
                    } else {
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) opportunityPagerHeaderView.getLayoutParams();
                        lp.height = contentPagerHeight;
                        opportunityPagerHeaderView.setLayoutParams(lp);
                    }
                }

            }
        });

        noteView = new ContactNoteView(this);
        proxyAdapter.addHeaderView(noteView);
        noteView.setCallBack(new ContactNoteView.CallBack() {
            @Override
            public void save(String note, TypeOfNoteBean noteBean) {
                hideSoftInput(noteView);
                // Hides the keyboard before posting; addNoteTask then reloads the notes and
                // scrolls back to this editor.
                addNoteTask(note, noteBean);
            }

            @Override
            public void tvNoteClick() {
                // Position 1 is the note editor header, so this brings the editor to the top of
                // the list.
                mRecyclerView.scrollToPosition(1);
            }
        });

        initSwipeRecyclerView();
        // Passes the listener created in initSwipeRecyclerView, so that call must come first.
        mAdapter.setOnTouchListener(onTouchListener);

        initSwipeRefreshLayout();
    }

    /**
     * SwipeRefreshLayout
     */
    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_green_light, R.color.colorAccent, android.R.color
                .holo_blue_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 200 ms after the pull gesture instead of immediately; it marks a
                // full refresh and refetches both fields and notes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        getOpportunitiesTask();
                    }
                }, 200);

            }
        });
        swipeRefreshLayout.setEnabled(true);
    }

    protected void initSwipeRecyclerView() {
        if (mRecyclerView == null) return;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        // Rows are not swipeable in this list, so the swipe menu set up in initTouchListener is
        // not active here.
        onTouchListener.setSwipeable(false);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag by the user hides the note input field.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { //用户正在拖动RecycleView
                    noteView.setEtNoteVisiable(false);
                }
            }
        });
    }

    /**
     * SwipeRecyclerVieww监听
     */
    private void initTouchListener() {
        //Setting on swipe options clickable and long clickable along with their onClick/LongClick methods
        onTouchListener.setIndependentViews(R.id.rowButton).setViewsToFade(R.id.rowButton).setClickable(new RecyclerTouchListener
                .OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {

            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {


            }
        }).setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
            @Override
            public void onRowLongClicked(int position) {

            }
        }).setSwipeOptionViews(R.id.email, R.id.call, R.id.location, R.id.calender).setSwipeable(R.id.rowFG, R.id.rowBG, new
                RecyclerTouchListener.OnSwipeOptionsClickListener() {

                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        try {
                            // Position counts the two header views, so subtracting 2 gives the
                            // index in the notes list; for example, row position 2 is note 0. An
                            // out-of-range index is caught and only logged.
                            NotesBean notesBean = mAdapter.getList().get(position - 2);
                            ContactUtil.getInstance().intentMenuClick(OpportunityDetailActivity.this, viewID, position, notesBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is offered to the registered listener for its coordinates before normal
        // dispatch; nothing is forwarded until a listener registers.
        if (touchListener != null) touchListener.getTouchCoordinates(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        this.touchListener = listener;
    }


    //**************************************  任务类型的方法 **********************************************************
    /**
     * getOpportunitiesTask
     */
    private void getOpportunitiesTask() {
        // Does nothing without an opportunity id, so the spinner set by the caller would stay on.
        if (opportunitiesBean == null || TextUtils.isEmpty(opportunitiesBean.getOpportunityId())) return;
        String url = UrlConfig.getInstance().HTTP_OpportunitiesDetail + "?OpportunitityId=" + opportunitiesBean.getOpportunityId();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure the add-note scroll request is dropped, the spinner stops,
                // and the error message is shown.
                isAddNote = false;
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                int code = 0;
                String msg = "";
                try {
                    BaseTaskBean taskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (taskBean != null && taskBean.getCode() == Constants.SUCCESSFUL) {
                        code = 1;
                        String data = taskBean.getData();
                        // Parsing throws if the data is malformed; the catch block below turns
                        // that into a toast.
                        opportunityDetailFieldsBean = JSONObject.parseObject(data, OpportunityDetailFieldsBean.class);
                        noteView.setTrackingTypes(opportunityDetailFieldsBean.getTrackingTypes());
                        opportunityPagerHeaderView.setData(opportunityDetailFieldsBean, opportunitiesBean);
                        opportunityPagerHeaderView.postInvalidate();

                        // Makes sure the adapter has a non-null list before it is notified; the
                        // real notes arrive in the chained call below.
                        if (mAdapter.getList() == null || mAdapter.getList().size() == 0) mAdapter.setList(new ArrayList<NotesBean>());
                        mAdapter.notifyDataSetChanged();
                        //for add note
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAddNote) {
                                    mRecyclerView.scrollToPosition(1);
                                } else {
                                    mRecyclerView.scrollToPosition(0);
                                }
                                isAddNote = false;
                            }
                        });
                        //取消刷新
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRefresh = false;
                            }
                        }, 600);
                        // Chains the notes request; the early return still runs the finally block,
                        // so the dialog and spinner are stopped now while the notes load.
                        getOpportunitieNotesTask();
                        return;
                    } else if (taskBean != null) {
                        // A non-success code shows the server's message; a null parse result
                        // leaves msg empty and still shows a toast.
                        msg = taskBean.getMessage();
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                } finally {
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    if (code == 0) {
                        isAddNote = false;
                        ToastUtil.show(msg);
                    }
                }
            }
        });

    }

    /**
     * getOpportunitieNotesTask
     */
    private void getOpportunitieNotesTask() {
        // Same guard as the detail request; without an id no notes are loaded.
        if (opportunitiesBean == null || TextUtils.isEmpty(opportunitiesBean.getOpportunityId())) return;
        String url = UrlConfig.getInstance().HTTP_OpportunitiesDetailNotes + "?OpportunitityId=" + opportunitiesBean.getOpportunityId();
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
                int code = 0;
                String msg = "";
                try {
                    BaseTaskBean taskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (taskBean != null && taskBean.getCode() == Constants.SUCCESSFUL) {
                        code = 1;
                        String data = taskBean.getData();
                        // The response data is a single string, so the list ends up with at most
                        // one note row wrapping it, or none when the data is empty.
                        List<NotesBean> notesBeans = new ArrayList<>();
                        if (!TextUtils.isEmpty(data)) {
                            NotesBean notesBean = new NotesBean();
                            notesBean.setNotes(data);
                            notesBeans.add(notesBean);
                        }
                        // Replaces the whole notes list rather than adding to it, so a reload
                        // never duplicates rows.
                        mAdapter.setList(notesBeans);
                        mAdapter.notifyDataSetChanged();
                        //for add note
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAddNote) {
                                    mRecyclerView.scrollToPosition(1);
                                } else {
                                    mRecyclerView.scrollToPosition(0);
                                }
                                isAddNote = false;
                            }
                        });
                        //取消刷新
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRefresh = false;
                            }
                        }, 600);
                        return;
                    } else if (taskBean != null) {
                        msg = taskBean.getMessage();
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                } finally {
                    // Stops the dialog and spinner on every outcome; errors also clear isAddNote
                    // so a later plain refresh scrolls to the top.
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    if (code == 0) {
                        isAddNote = false;
                        ToastUtil.show(msg);
                    }
                }
            }
        });

    }

    /**
     * A null note type falls back to type Activity with an empty typeId. The timestamp is taken
     * from the device clock when the request is built.
     */
    private String buildJson(String note, TypeOfNoteBean noteBean) {
        JSONObject json = new JSONObject();
        json.put("opportunitityId", opportunitiesBean.getOpportunityId());
        json.put("notes", note);
        json.put("type", noteBean != null ? noteBean.getTypeValue() : "Activity");
        json.put("typeId", noteBean != null ? noteBean.getUtilityId() : "");
        json.put("datetime", TimeFormatUtils.getFormatDateTime(System.currentTimeMillis()));
        return json.toString();
    }

    private void addNoteTask(String content, TypeOfNoteBean noteBean) {
        if (opportunitiesBean == null || TextUtils.isEmpty(opportunitiesBean.getOpportunityId())) return;
        // Setting the flag before posting makes the notes reload scroll to the editor; each
        // failure path below resets it.
        isAddNote = true;
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_OPPORTUNITY_AddNotes;
        HttpTaskUtil.getInstance().postJsonTask(url, buildJson(content, noteBean), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                isAddNote = false;
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                int code = 0;
                String msg = "";
                try {
                    BaseTaskBean taskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (taskBean != null && taskBean.getCode() == Constants.SUCCESSFUL) {
                        code = 1;
                        noteView.clearNotes();
                        // The spinner is switched on here because the notes reload that follows
                        // turns it off when it finishes.
                        swipeRefreshLayout.setRefreshing(true);
                        // Only the notes are refetched; the detail fields are left as they are.
                        getOpportunitieNotesTask();
                        return;
                    } else if (taskBean != null) {
                        msg = taskBean.getMessage();
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                } finally {
                    // Unlike the load requests, this does not touch the swipe spinner, because
                    // none was started for the post itself.
                    dismissProgressDialog();
                    if (code == 0) {
                        ToastUtil.show(msg);
                        isAddNote = false;
                    }
                }
            }
        });
    }

    private void regitserReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_save_opportunity_success");
        filter.addAction("action_update_contact_success");
        filter.addAction("action_update_team_success");
        // Any of the three actions triggers a full reload of fields and notes with the spinner
        // shown.
        if (receiver == null) receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                swipeRefreshLayout.setRefreshing(true);
                isRefresh = true;
                getOpportunitiesTask();
            }
        };
        // Registration happens once per onCreate and is paired with unRegisterReceiver in
        // onDestroy.
        registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        // The null check skips unregistering when no receiver was ever created.
        if (receiver != null) unregisterReceiver(receiver);
    }

}
