/*
 * Shows contact fields in a list. Tapping a row whose id contains "state" opens a popup of
 * Constants.stateBeanList, and tapping a "team" row opens user search for a result in the host
 * Activity. The tapped position is kept in showPopupWindowIndex until the popup's selection
 * callback reads it. A chosen state is written to the contact bean and to
 * ContactEditActivity.contactJsonObject under "businessState" only when indexPage is 1. loadData
 * supplies the bean and rows before taps are handled.
 */
package com.brivotor.manager.ui.view.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsDetailBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.StateBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.ui.activity.base.BaseDataActivity;
import com.brivotor.manager.ui.activity.contact.ContactEditActivity;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.ui.adapter.ContactEditAdapter;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopMoreView;
import com.brivotor.manager.ui.view.scrollview.MyScrollView;
import com.brivotor.manager.util.Logger;

import java.lang.reflect.Field;
import java.util.List;

public class EditContactListView extends LinearLayout {

    ListView list_view;

    MyScrollView scrollview;

    private MyScrollView.OnMyScrollListener listener;

    ContactEditAdapter adapter;
    ContactsDetailBean bean;

    PopMoreView<CustomPopupWindow, StateBean, Boolean> popMoreView;
    CustomPopupWindow mCategoryPopupWindow;

    private int indexPage;

    int showPopupWindowIndex = -1;  //显示popuowindow的item下标

    public EditContactListView(Context context) {
        super(context);

        initView(context);
    }

    public EditContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public EditContactListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * 判断ScrollView是否滚动完成
     */
    public static boolean isScrollOver(ScrollView scrollView) {
        // A null view counts as not finished.
        if(null == scrollView) {
            return false;
        }
        try {
            // Reads ScrollView's private mScroller field by reflection and reports whether that
            // OverScroller has finished; a missing or inaccessible field, or a scroller of another
            // type, gives false.
            Field scrollerField = ScrollView.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Object scroller = scrollerField.get(scrollView);
            if (scroller instanceof OverScroller) {
                return ((OverScroller) scroller).isFinished();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_mylistview_edit, this, true);
        ButterKnife.bind(this, view);

        adapter = new ContactEditAdapter(getContext());
        list_view.setAdapter(adapter);

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setScroll(false);
                } else {
                    adapter.setScroll(true);
                }

                // Only a finger drag hides the keyboard; every state change is also logged.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftInput(list_view);
                }

                Logger.e("onScrollStateChanged", "onScrollStateChanged scrollState = " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // "state" is tested before "team", so an id containing both opens the state popup.
                FieldsBean fieldsBean = adapter.getItem(position);
                if (fieldsBean != null) {
                    if (fieldsBean.getId().contains("state")) {
                        try {
                            // With no states loaded nothing opens and the recorded index is left
                            // unchanged.
                            if (Constants.stateBeanList != null && Constants.stateBeanList.size() > 0) {
                                popMoreView.setData(Constants.stateBeanList);
                                showPopupWindow(mCategoryPopupWindow, view);
                                // The row index is recorded after the show call, for the selection
                                // callback to read.
                                showPopupWindowIndex = position;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showPopupWindowIndex = -1;
                        }
                    } else if (fieldsBean.getId().contains("team")) {
                        //团队
                        //新建/编辑，团队
                        Bundle bundle = new Bundle();
                        bundle.putInt("params_type", UsersSearchActivity.TYPE_CONTACT);
                        bundle.putString("params_type_id", bean.getContactId());
                        bundle.putBoolean("params_request_online", false);
                        // A null team list is sent as "[]" so the search screen always receives a
                        // JSON array string; the cast below requires an Activity context.
                        bundle.putString("params_request_data", bean.getTeams() == null?  "[]" : JSON.toJSONString(bean.getTeams()));
                        Intent intent = new Intent(EditContactListView.this.getContext(), UsersSearchActivity.class);
                        intent.putExtra("DATA", bundle);

                        ((Activity) EditContactListView.this.getContext()).startActivityForResult(intent, BaseDataActivity.REQUEST_ACTION_TYPE_TEAM);
                    }
                }
            }
        });

        initPopupWindow();

        listener = new MyScrollView.OnMyScrollListener() {
            @Override
            public void onScrollToBottom() {

            }

            @Override
            public void onScrollToTop() {

            }

            @Override
            public void onScroll(MyScrollView scrollView, int scrollY) {

            }

            @Override
            public void onScrollStateChanged(MyScrollView scrollView, int scrollState) {

            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void loadData(int indexPage, final ContactsDetailBean bean, List<FieldsBean> dtoList) {
        //加载数据
        this.indexPage = indexPage;

        // The bean is stored before the null checks, so a null bean or list replaces the stored
        // bean but leaves the adapter's rows untouched.
        this.bean = bean;

        if (bean == null || dtoList == null) {
            return;
        }
        if (adapter != null) {
            adapter.setContactsBean(bean);
        }
        adapter.setList(dtoList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears focus from the view before hiding the keyboard through its window token; nothing
     * happens when there is no input service or the view is null.
     */
    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the state popup, which closes on the back key or an outside tap.
     */
    private void initPopupWindow() {
        popMoreView = new PopMoreView<CustomPopupWindow, StateBean, Boolean>(getContext());

        popMoreView.setCallBack(new PopMoreView.CallBack<StateBean>() {
            @Override
            public void selectOne(StateBean bean, int position) {
                try {
                    if (bean != null) {
                        // The state is saved only on page 1 and only when the row at
                        // showPopupWindowIndex is a state row; otherwise the adapter is simply
                        // rebound to the bean and redrawn.
                        if(indexPage == 1) {
                            if(adapter.getList().get(showPopupWindowIndex).getId().contains("state")) {
                                // The state's long name is both shown through the bean and stored
                                // under "businessState".
                                EditContactListView.this.bean.setBusinessState(bean.getLongName());
                                ContactEditActivity.contactJsonObject.put("businessState", bean.getLongName());
                            }
                        }
                        adapter.setContactsBean(EditContactListView.this.bean);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Dismissal and the index reset happen even when the choice was null or an
                    // exception was thrown.
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });
        mCategoryPopupWindow = new CustomPopupWindow(popMoreView);

        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    private boolean hidePopupWindow(PopupWindow popupWindow) {
        boolean result = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();

            result = true;
        }
        // Reset in every case, so a row index from an earlier tap is not reused.
        showPopupWindowIndex = -1;
        return result;
    }

    /**
     * Shows the popup with its own content below anchor unless it is null or already showing;
     * returns whether it was shown.
     */
    private boolean showPopupWindow(PopupWindow popWindow, View anchor) {
        boolean result = false;
        if (popWindow != null && !popWindow.isShowing()) {
            popWindow.showAsDropDown(anchor);
            result = true;
        }
        return result;
    }
}
