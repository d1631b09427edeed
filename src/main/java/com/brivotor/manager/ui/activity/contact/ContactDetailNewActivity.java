/*
 * Shows one contact's detail screen. It reads the contact passed in the launching intent, requests
 * the contact's detail fields, and after that succeeds it requests the contact's notes. The
 * results fill a RecyclerView in which a paged header and a note-entry view sit above the notes
 * adapter. Saving a note posts JSON and then reloads only the notes. A pull-to-refresh gesture or
 * one of three broadcasts reloads the detail, which then chains to the notes again. Several fields
 * tie the callbacks together: isAddNote picks the scroll target after a reload, isRefresh marks a
 * reload in progress, and indexPage tracks the header page that is handed to the edit screen.
 */
package com.brivotor.manager.ui.activity.contact;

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
import com.brivotor.manager.bean.ContactsBean;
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
import com.brivotor.manager.ui.view.contact.dot.ContactDotPagerHeaderView;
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

public class ContactDetailNewActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {
    /**
     * Static, so every instance of this screen shares it and other classes can read it. It is set
     * true when a detail reload starts and cleared 600 ms after a successful detail or notes
     * response.
     */
    public static boolean isRefresh = true;
    CommonActionBar actionBar;

    /**
     * Stores dataBean under the "DATA" extra, so it must be Serializable or the cast throws
     * ClassCastException. initData casts it back to ContactsBean, so callers must pass a
     * ContactsBean.
     */
    public static void intent2Activity(Context mContext, Object dataBean) {
        Intent intent = new Intent(mContext,
                ContactDetailNewActivity.class);
        intent.putExtra("DATA", (Serializable) dataBean);
        mContext.startActivity(intent);
    }

    PopActionbarMoreView popActionbarMoreView;
    /**
     * Built in initPopupWindow, shown from the action bar's more button and dismissed after every
     * menu action.
     */
    CustomPopupWindow mCategoryPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_detail);
        // The receiver is registered first, so broadcasts that arrive while the screen exists
        // trigger a detail reload; onDestroy removes it.
        regitserReceiver();
        initData();
        initActionBar();
        initView();
        // The spinner is switched on before the first request and switched off in the request's
        // failure or finally path.
        swipeRefreshLayout.setRefreshing(true);
        getContactsDetailTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate so it does not outlive the activity.
        unRegisterReceiver();
    }

    ContactsBean contactsBean;

    private void initData() {
        // Expects the extra written by intent2Activity. If it holds no DATA, contactsBean is null
        // and every request method returns without doing anything.
        contactsBean = (ContactsBean) getIntent().getExtras().getSerializable("DATA");
    }

    private void initActionBar() {
        actionBar.setTitle("Contact");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                ContactDetailNewActivity.this.finish();
            }
        });
        actionBar.showMoreView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads mCategoryPopupWindow only when clicked, so the popup can be
                // created later in initView.
                showPopupWindow(mCategoryPopupWindow, v);
            }
        });
    }

    private void initPopupWindow() {
        popActionbarMoreView = new PopActionbarMoreView(this);
        popActionbarMoreView.setCallBack(new PopActionbarMoreView.CallBack() {
            @Override
            public void actionViewOpportunities() {
                // Every action hides the keyboard, navigates, and dismisses the popup in finally,
                // so the menu closes even when navigation throws.
                try {
                    hideSoftInput(mRecyclerView);
                    if (contactsBean != null && !TextUtils.isEmpty(contactsBean.getContactId())) {
                        // Navigates only when a non-empty contact id is loaded, passing the
                        // literal "CONTACT" along with the id.
                        ViewOpportunitiesActivity.startViewOpportunitiesActivity(ContactDetailNewActivity.this, contactsBean.getContactId(), "CONTACT");
                    }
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
                    // Pre-fills the new opportunity with this contact as a one-element list, or an
                    // empty list when no contact is loaded.
                    List<ContactsBean> contacts = new ArrayList<ContactsBean>();
                    if (contactsBean != null)
                        contacts.add(contactsBean);
                    OpportunityEditActivity.intent2Activity(ContactDetailNewActivity.this, OpportunityEditActivity.class, new OpportunityDetailBean(), contacts, null);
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
                    // Passes the detail fields from the last successful detail response, which are
                    // null before the first one, together with the header page currently shown.
                    ContactEditNewActivity.intent2Activity(ContactDetailNewActivity.this, ContactEditNewActivity.class, ContactDetailNewActivity.this.opportunityDetailFieldsBean, indexPage);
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
        mCategoryPopupWindow = new CustomPopupWindow(popActionbarMoreView);
        // The popup closes on the back key and on a tap outside it.
        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    /**
     * 隐藏PopupWindow
     */
    private boolean hidePopupWindow(PopupWindow popupWindow) {
        // Returns whether a showing popup was actually dismissed, and resets showPopupWindowIndex
        // to -1 in every case.
        boolean dismissed = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            dismissed = true;
        }
        showPopupWindowIndex = -1;
        return dismissed;
    }

    private boolean showPopupWindow(PopupWindow popupWindow, View parent) {
        boolean shown = false;
        // Shows the popup below the anchor only when it is not already showing, so repeated taps
        // do not re-show it; returns whether it was shown.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(parent);
            shown = true;
        }
        return shown;
    }

    //swiperecyclerview
    protected RecyclerView mRecyclerView;
    RecyclerContactDetailAdapter mAdapter;

    ContactDotPagerHeaderView contactDotPagerHeaderView;
    ContactNoteView noteView;

    private void initView() {
        mAdapter = new RecyclerContactDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The recycler ends up using the ProxyAdapter that wraps mAdapter. The pager header is
        // added first and the note view second, and tvNoteClick and the reloads use position 1 to
        // reach the note view.
        ProxyAdapter proxyAdapter = new ProxyAdapter(mAdapter);
        mRecyclerView.setAdapter(proxyAdapter);
        contactDotPagerHeaderView = new ContactDotPagerHeaderView(this);
        proxyAdapter.addHeaderView(contactDotPagerHeaderView);
        contactDotPagerHeaderView.setCallBack(new ContactDotPagerHeaderView.CallBack() {
            @Override
            public void indexHeight(int preIndex, int nowIndex, int height) {
                Logger.e("indexHeight", "preIndex = " + preIndex + "  nowIndex = " + nowIndex + "  height = " + height);
                indexPage = nowIndex;
                if (height > 0) {
                    int nameHeight = contactDotPagerHeaderView.getTvNameHeight();

                    int preHeight = contactDotPagerHeaderView.getIndexViewHeight(preIndex) + DisplayUtil.dp2px(60) + nameHeight;

                    int nowHeight = height + DisplayUtil.dp2px(60) + nameHeight;
                    if (preHeight > 0) {
                        // On the first page change only, a growing height skips the animation and
                        // just clears the flag; a shrinking height still animates. The flag is
                        // shared by both callbacks.
                        if (nowHeight > preHeight && firstPagerScroll) {
                            firstPagerScroll = false;
                            return;
                        }
                        firstPagerScroll = false;
                        int finalPreHeight = preHeight;
                        int finalNowHeight = nowHeight;
                        // Posting to the handler starts the animation on a later main-thread pass
                        // instead of inside the pager callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AnimUtil.changeHeightAnim(contactDotPagerHeaderView, finalPreHeight, finalNowHeight, 500, 400);
                            }
                        });
                    } else {
                        // When there is no usable previous height, the header is resized at once
                        // through its layout params, without animation.
                        RecyclerView.LayoutParams ll = (RecyclerView.LayoutParams) contactDotPagerHeaderView.getLayoutParams();
                        ll.height = nowHeight;
                        contactDotPagerHeaderView.setLayoutParams(ll);
                    }
                }
            }

            @Override
            public void indexHeight(int index, int height) {
                indexPage = index;
                if (height > 0) {
                    int preHeight = 0;

                    int nameHeight = contactDotPagerHeaderView.getTvNameHeight();

                    if (index == 0) {
                        preHeight = contactDotPagerHeaderView.getIndexViewHeight(1) + DisplayUtil.dp2px(60) + nameHeight;
                    } else {
                        preHeight = contactDotPagerHeaderView.getIndexViewHeight(0) + DisplayUtil.dp2px(60) + nameHeight;
                    }

                    int nowHeight = height + DisplayUtil.dp2px(60) + nameHeight;
                    if (preHeight > 0) {
                        if (nowHeight > preHeight && firstPagerScroll) {
                            firstPagerScroll = false;
                            return;
                        }
                        firstPagerScroll = false;
                        int finalPreHeight = preHeight;
                        int finalNowHeight = nowHeight;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AnimUtil.changeHeightAnim(contactDotPagerHeaderView, finalPreHeight, finalNowHeight, 500, 400);
                            }
                        });
                    } else {
                        RecyclerView.LayoutParams ll = (RecyclerView.LayoutParams) contactDotPagerHeaderView.getLayoutParams();
                        ll.height = nowHeight;
                        contactDotPagerHeaderView.setLayoutParams(ll);
                    }
                }
            }
        });
        noteView = new ContactNoteView(this);
        proxyAdapter.addHeaderView(noteView);
        noteView.setCallBack(new ContactNoteView.CallBack() {
            @Override
            public void save(String content, TypeOfNoteBean bean) {
                // Hides the keyboard, then posts the note; a null bean makes buildJson send type
                // "Activity" with an empty typeId.
                hideSoftInput(noteView);
                addNoteTask(content, bean);
            }

            @Override
            public void tvNoteClick() {
                // Scrolls the note-entry header, added second, into view.
                mRecyclerView.scrollToPosition(1);
            }
        });
        // Order matters: initSwipeRecyclerView creates onTouchListener, which must exist before it
        // is handed to mAdapter on the next line.
        initSwipeRecyclerView();
        mAdapter.setOnTouchListener(onTouchListener);
        initSwipeRefreshLayout();
        initPopupWindow();
    }

    int showPopupWindowIndex = -1;

    SwipeRefreshLayout swipeRefreshLayout;

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_green_light, R.color.colorAccent, android.R.color.holo_blue_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 200 ms after the pull gesture, with isRefresh set just before
                // the detail request.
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

    /**
     * Init a swipe RecyclerView
     */
    protected void initSwipeRecyclerView() {
        // Returns early when the view is not bound, which leaves onTouchListener null.
        if (mRecyclerView == null) return;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        // Swiping is turned off, but the listener still receives item touches.
        onTouchListener.setSwipeable(false);
        mRecyclerView.addOnItemTouchListener(onTouchListener);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting to drag the list hides the note edit field.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    noteView.setEtNoteVisiable(false);
                }
            }
        });
    }

    protected OnActivityTouchListener touchListener;
    protected RecyclerTouchListener onTouchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds every touch's coordinates to the listener registered through
        // setOnActivityTouchListener before normal dispatch, as the RecyclerTouchListenerHelper
        // contract needs.
        if (touchListener != null) {
            touchListener.getTouchCoordinates(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Last successfully parsed detail response, used by the edit action.
     */
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;

    /**
     * True until the first page change, shared by both indexHeight callbacks.
     */
    boolean firstPagerScroll = true;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    Handler handler = new Handler();

    /**
     * Loads the detail fields. It returns silently without a contact id, and appends the id
     * directly as the mvarContactID query parameter.
     */
    private void getContactsDetailTask() {

        if (contactsBean == null || TextUtils.isEmpty(contactsBean.getContactId()))
            return;
        String url = UrlConfig.getInstance().HTTP_ContactsByIdDetail + "?mvarContactID=" + contactsBean.getContactId();

        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // Failure clears isAddNote, closes the dialog and spinner, and toasts the
                // exception message, or "error" when there is no exception.
                isAddNote = false;
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean success = false;
                String errorMessage = "";
                try {
                    BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // Only a code equal to Constants.SUCCESSFUL counts as success. The data string
                    // is parsed a second time, into OpportunityDetailFieldsBean.
                    if (bean != null && bean.getCode() == Constants.SUCCESSFUL) {
                        success = true;

                        String data = bean.getData();

                        opportunityDetailFieldsBean = JSONObject.parseObject(data, OpportunityDetailFieldsBean.class);
                        // The tracking types from the response feed the note view's type choices,
                        // and the same bean fills the pager header.
                        noteView.setTrackingTypes(opportunityDetailFieldsBean.getTrackingTypes());
                        contactDotPagerHeaderView.setData(opportunityDetailFieldsBean);
                        contactDotPagerHeaderView.postInvalidate();
                        // Makes sure the adapter holds a non-null list before notifying; existing
                        // notes stay until the notes response replaces them.
                        if (mAdapter.getList() == null || mAdapter.getList().size() == 0)
                            mAdapter.setList(new ArrayList<NotesBean>());

                        mAdapter.notifyDataSetChanged();

                        // Runs after the current pass. It scrolls to the note view (position 1) if
                        // this load follows a note save, otherwise to the top, and then clears the
                        // flag.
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

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRefresh = false;
                            }
                        }, 600);

                        // Notes are requested only after a successful detail response, so fields
                        // are in place before notes load.
                        getContactsNotesTask();
                    } else {
                        errorMessage = bean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } finally {
                    // Runs on every outcome and clears the dialog and spinner; the toast and the
                    // isAddNote reset happen only when success stayed false.
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    if (!success) {
                        isAddNote = false;
                        ToastUtil.show(errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Loads the notes. The server data is a single string wrapped into one NotesBean, and empty
     * data gives an empty list. Either way the adapter's list is replaced entirely.
     */
    private void getContactsNotesTask() {
        if (contactsBean == null || TextUtils.isEmpty(contactsBean.getContactId()))
            return;
        String url = UrlConfig.getInstance().HTTP_ContactsDetailNotes + "?mvarContactID=" + contactsBean.getContactId();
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
                boolean success = false;
                String errorMessage = "";
                try {
                    BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (bean != null && bean.getCode() == Constants.SUCCESSFUL) {
                        success = true;

                        String data = bean.getData();
                        List<NotesBean> notesBeans = new ArrayList<NotesBean>();
                        if (!TextUtils.isEmpty(data)) {
                            NotesBean notesBean = new NotesBean();
                            notesBean.setNotes(data);
                            notesBeans.add(notesBean);
                        }
                        mAdapter.setList(notesBeans);
                        mAdapter.notifyDataSetChanged();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // After a note save this is where isAddNote is used, because
                                // addNoteTask calls this request directly.
                                if (isAddNote) {
                                    mRecyclerView.scrollToPosition(1);
                                } else {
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
                        errorMessage = bean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } finally {
                    dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    if (!success) {
                        isAddNote = false;
                        ToastUtil.show(errorMessage);
                    }
                }
            }
        });
    }


    /**
     * Set when a save starts; cleared by whichever response or failure handler finishes the flow.
     */
    boolean isAddNote = false;

    /**
     * Builds the save body. For content "Called" and a null bean it gives ContactId, notes
     * "Called", type "Activity", typeId "" and datetime set to the current formatted time. It
     * needs a non-null contactsBean, which addNoteTask checks first.
     */
    private String buildJson(String content, TypeOfNoteBean trackingTypeBean) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("ContactId", contactsBean.getContactId());
        json.put("notes", content);
        json.put("type", trackingTypeBean != null ? trackingTypeBean.getTypeValue() : "Activity");
        json.put("typeId", trackingTypeBean != null ? trackingTypeBean.getUtilityId() : "");
        json.put("datetime", TimeFormatUtils.getFormatDateTime(System.currentTimeMillis()));
        return json.toString();
    }

    private void addNoteTask(String notes, TypeOfNoteBean trackingTypeBean) {
        if (contactsBean == null || TextUtils.isEmpty(contactsBean.getContactId()))
            return;
        // Set before posting so the notes reload that follows a successful save scrolls to the
        // note view.
        isAddNote = true;
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_CONTACT_AddNotes;
        HttpTaskUtil.getInstance().postJsonTask(url, buildJson(notes, trackingTypeBean), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                isAddNote = false;
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean success = false;
                String errorMessage = "";
                try {
                    BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (bean != null && bean.getCode() == Constants.SUCCESSFUL) {
                        success = true;
                        // On success the input is cleared and only the notes are reloaded, with
                        // the spinner showing; the detail fields are not re-fetched.
                        noteView.clearNotes();
                        swipeRefreshLayout.setRefreshing(true);
                        getContactsNotesTask();
                    } else {
                        errorMessage = bean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } finally {
                    // The progress dialog closes on every outcome; on failure isAddNote is cleared
                    // so later reloads scroll to the top.
                    dismissProgressDialog();
                    if (!success) {
                        ToastUtil.show(errorMessage);
                        isAddNote = false;
                    }
                }
            }
        });
    }


    private void regitserReceiver() {
        IntentFilter filter = new IntentFilter();
        // Any of these three actions triggers a full detail reload, which then chains to the
        // notes.
        filter.addAction("action_save_contact_success");
        filter.addAction("action_update_contact_success");
        filter.addAction("action_update_team_success");
        // The receiver is created once and reused on later calls.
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
        registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private BroadcastReceiver receiver;
    /**
     * Current header page, updated by both indexHeight callbacks and passed to the edit screen;
     * starts at 0.
     */
    private int indexPage = 0;
}
