/*
 * Shows one page of a contact's editable fields in a list and opens the pickers each row asks for.
 * loadData takes page indexPage out of the detail bean and hands its FieldsBean rows to a
 * ContactEditFieldsAdapter, whose callbacks open an options dropdown, a category popup, a date
 * picker, or team, company and contact search screens started for a result on the host Activity.
 * Dropdown and date choices are written back into the tapped FieldsBean and, for the first two
 * pages, into ContactEditNewActivity.contactJsonObject. The open popup's row is kept in
 * showPopupWindowIndex and the date picker's target in selectPage and selectPosition, so each
 * selection depends on the matching opening call having run first; loadData must run before any
 * callback that reads the detail bean.
 */
package com.brivotor.manager.ui.view.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;
import com.brivotor.manager.bean.PageFieldsBean;
import com.brivotor.manager.ui.activity.base.BaseDataActivity;
import com.brivotor.manager.ui.activity.contact.ContactEditNewActivity;
import com.brivotor.manager.ui.activity.team.CompanysSearchActivity;
import com.brivotor.manager.ui.activity.team.ContactsSearchActivity;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.ui.adapter.ContactEditFieldsAdapter;
import com.brivotor.manager.ui.view.datepicker.CustomDatePicker;
import com.brivotor.manager.ui.view.datepicker.DateFormatUtils;
import com.brivotor.manager.ui.view.listview.CustomListView;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopCategorysView;
import com.brivotor.manager.ui.view.popup.PopMoreView;

import java.io.Serializable;
import java.util.List;

public class EditContactNewListView extends LinearLayout {

    /**
     * Gets the current page's rows in loadData; dropdown and category selections change its items
     * by position and then refresh it.
     */
    ContactEditFieldsAdapter adapter;

    CustomListView list_view;

    public EditContactNewListView(Context context) {
        super(context);
        initView(context);
    }

    public EditContactNewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditContactNewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor ends here: the layout is inflated and list_view bound before the adapter
     * is attached, and the popups and date picker the callbacks use are built at the end of this
     * method.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_mylistview_edit, this);
        ButterKnife.bind(this);

        adapter = new ContactEditFieldsAdapter(getContext());
        list_view.setAdapter(adapter);

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any non-idle state, finger drag or fling, marks the adapter as scrolling; only
                // SCROLL_STATE_IDLE clears the flag.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {//滚动停止
                    adapter.setScroll(false);
                } else {//滚动了
                    adapter.setScroll(true);
                }
                // Only a finger drag also drops focus and hides the keyboard; a fling alone leaves
                // it.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {//验证滑动监听
                    hideSoftInput(list_view);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        adapter.setCallBack(new ContactEditFieldsAdapter.CallBack() {
            // Loads the row's options into the dropdown and shows it under the tapped view with
            // the option count, 0 for a null list. Showing and recording position in
            // showPopupWindowIndex run in a posted runnable on a later loop pass. A failure in the
            // try, such as a bad position, resets the index to -1; exceptions thrown inside the
            // runnable are not caught here.
            @Override
            public void clickItem(int part, final int position, String value, final View view) {
                try {
                    final List<OpportunityDropItemBean> lists = adapter.getList().get(position).getLists();
                    popMoreView.setData(lists);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showPopupWindow(mMorePopupWindow, view, popMoreView, lists == null ? 0 : lists.size());
                            showPopupWindowIndex = position;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showPopupWindowIndex = -1;
                }
            }

            @Override
            public void actionOpportunity() {

            }

            // Opens UsersSearchActivity for this contact id, passing the current teams as a
            // fastjson string in a Bundle under "DATA". The context is cast to Activity to start
            // it for a result, so this view must live in an Activity.
            @Override
            public void actionTeam() {
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", UsersSearchActivity.TYPE_CONTACT);
                bundle.putString("params_type_id", opportunityDetailFieldsBean.getContactId());
                bundle.putBoolean("params_request_online", false);
                bundle.putString("params_request_data", JSON.toJSONString(opportunityDetailFieldsBean.getTeams()));

                Intent intent = new Intent(getContext(), UsersSearchActivity.class);
                intent.putExtra("DATA", bundle);
                ((Activity) getContext()).startActivityForResult(intent, BaseDataActivity.REQUEST_ACTION_TYPE_TEAM);
            }

            // Unlike the other searches, puts the whole detail bean under "DATA" rather than a
            // Bundle, with ACTION_TYPE 2.
            @Override
            public void actionCompany(OpportunityDropItemBean bean) {
                Intent intent = new Intent(getContext(), CompanysSearchActivity.class);
                intent.putExtra("ACTION_TYPE", Integer.valueOf(2));
                intent.putExtra("DATA", opportunityDetailFieldsBean);
                ((Activity) getContext()).startActivityForResult(intent, BaseDataActivity.REQUEST_ACTION_TYPE_COMPANY);
            }

            // Remembers the page and row being edited, then opens the picker at the row's value,
            // or at the current time formatted by long2Str when the row is null or its value
            // empty.
            @Override
            public void actionCalendar(int selectPage, int selectPosition, FieldsBean currentBean) {
                EditContactNewListView.this.selectPage = selectPage;
                EditContactNewListView.this.selectPosition = selectPosition;
                String value = "";
                if (currentBean != null) {
                    value = currentBean.getValue();
                }
                if (TextUtils.isEmpty(value)) {
                    value = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
                }

                mDatePicker.show(value);

            }

            // Keys the contact search by company id and sends the current contacts as JSON; the
            // company name is added only when the first company exists and has a non-empty name.
            @Override
            public void actionContact() {
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", ContactsSearchActivity.TYPE_CONTACT);
                bundle.putString("params_type_id", opportunityDetailFieldsBean.getCompanyId());
                bundle.putBoolean("params_request_online", false);
                bundle.putString("params_request_data", JSON.toJSONString(opportunityDetailFieldsBean.getContacts()));
                if (opportunityDetailFieldsBean.getCompanies() != null && opportunityDetailFieldsBean.getCompanies().size() > 0) {
                    CompaniesBean companiesBean = opportunityDetailFieldsBean.getCompanies().get(0);
                    if (companiesBean != null && !TextUtils.isEmpty(companiesBean.getCompanyName())) {
                        bundle.putString("params_request_company_name", companiesBean.getCompanyName());
                    }
                }

                Intent intent = new Intent(getContext(), ContactsSearchActivity.class);
                intent.putExtra("DATA", bundle);
                ((Activity) getContext()).startActivityForResult(intent, BaseDataActivity.REQUEST_ACTION_TYPE_CONTACT);
            }

            // Same flow as clickItem, but the category popup also receives the whole FieldsBean
            // alongside its options.
            @Override
            public void actionCategories(int part, final int position, String value, final View view) {
                try {
                    FieldsBean bean = adapter.getList().get(position);
                    final List<OpportunityDropItemBean> lists = bean.getLists();
                    popCategorysView.setData(bean, lists);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showPopupWindow(mCategorysPopupWindow, view, popCategorysView, lists == null ? 0 : lists.size());
                            showPopupWindowIndex = position;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showPopupWindowIndex = -1;
                }
            }
        });

        initPopupWindow();
        initCategorysPopupWindow();

        initDatePicker();
    }

    /**
     * Null until loadData; the team, company, contact and date callbacks read it.
     */
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;

    private int indexPage;

    /**
     * indexPage must be a valid index into getFields() or get throws. A null page returns early
     * after indexPage and the bean are already stored, so the adapter keeps its old rows while
     * callbacks use the new bean.
     */
    public void loadData(int indexPage, OpportunityDetailFieldsBean bean) {
        this.indexPage = indexPage;
        this.opportunityDetailFieldsBean = bean;
        List<FieldsBean> page = opportunityDetailFieldsBean.getFields().get(indexPage).getPage();
        if (page == null) {
            return;
        }
        adapter.setIndexPage(indexPage);
        adapter.setList(page);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing if the input service or view is null; otherwise the view loses focus before its
     * window's keyboard is hidden.
     */
    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) {
            return;
        }
        view.clearFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Plain startActivity with the bundle under "DATA", so no result returns.
     */
    protected void intent2Activity(Class cls, Bundle bundle) {
        Intent intent = new Intent(getContext(), cls);
        intent.putExtra("DATA", bundle);
        getContext().startActivity(intent);
    }

    /**
     * The bean is cast to Serializable, so one that does not implement it throws
     * ClassCastException.
     */
    protected void intent2Activity(Class cls, Object bean) {
        Intent intent = new Intent(getContext(), cls);
        intent.putExtra("DATA", (Serializable) bean);
        getContext().startActivity(intent);
    }

    /**
     * Row of the open dropdown or category popup, or -1. Selection callbacks index the list with
     * it; a -1 makes that lookup throw, which they catch.
     */
    int showPopupWindowIndex = -1;
    CustomPopupWindow mCategorysPopupWindow;
    PopCategorysView popCategorysView;
    CustomPopupWindow mMorePopupWindow;
    PopMoreView popMoreView;

    private void initPopupWindow() {
        popMoreView = new PopMoreView(getContext());

        popMoreView.setCallBack(new PopMoreView.CallBack<OpportunityDropItemBean>() {
            @Override
            public void selectOne(OpportunityDropItemBean bean, int position) {
                // Options with an empty value are ignored; otherwise the row takes the option's
                // text as value and its id as valueid. The finally block closes the popup and
                // clears the index whether or not the update worked.
                try {
                    if (!TextUtils.isEmpty(bean.getValue())) {
                        FieldsBean item = adapter.getList().get(showPopupWindowIndex);
                        item.setValue(bean.getValue());
                        item.setValueid(bean.getId());
                        adapter.notifyDataSetChanged();
                        // Only pages 0 and 1 are mirrored into the shared contactJsonObject,
                        // keyed by field id and storing the option id rather than its text.
                        if (indexPage < 2) {
                            ContactEditNewActivity.contactJsonObject.put(item.getId(), bean.getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mMorePopupWindow);
                }
            }
        });

        mMorePopupWindow = new CustomPopupWindow(popMoreView);
        mMorePopupWindow.enableKeyBackDismiss();
        mMorePopupWindow.enablOutsideClickDismiss();
    }

    /**
     * A category selection does not close this popup; the list is refreshed only when it is
     * dismissed, through the listener below.
     */
    private void initCategorysPopupWindow() {
        popCategorysView = new PopCategorysView(getContext());

        popCategorysView.setCallBack(new PopCategorysView.CallBack<String>() {
            @Override
            public void selectOne(String value, String valueId, int position, JSONArray array) {
                try {
                    FieldsBean item = adapter.getList().get(showPopupWindowIndex);
                    item.setValue(value);
                    item.setValueid(valueId);
                    // If the popup's layout is a RelativeLayout with exactly two children and the
                    // second is a TextView, it shows the chosen value at once; errors here do not
                    // undo the row update.
                    try {
                        View layoutView = mCategorysPopupWindow.getLayoutView();
                        if (layoutView != null) {
                            if (layoutView instanceof RelativeLayout) {
                                if (((RelativeLayout) layoutView).getChildCount() == 2) {
                                    View childView = ((RelativeLayout) layoutView).getChildAt(1);
                                    if (childView instanceof TextView) {
                                        ((TextView) childView).setText(value);
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mCategorysPopupWindow = new CustomPopupWindow(popCategorysView);
        mCategorysPopupWindow.enableKeyBackDismiss();
        mCategorysPopupWindow.enablOutsideClickDismiss();
        mCategorysPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns true only when the window was showing and got dismissed; the index is cleared in
     * every case, including a null window.
     */
    private boolean hidePopupWindow(PopupWindow window) {
        boolean hide = false;
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
                hide = true;
            }
        }

        showPopupWindowIndex = -1;
        return hide;
    }

    /**
     * Shows the window below view unless it is null or already showing, and reports whether it
     * did.
     */
    private boolean showPopupWindow(CustomPopupWindow window, View view) {
        boolean show = false;
        if (window != null) {
            if (!window.isShowing()) {
                window.showAsDropDown(view);
                show = true;
            }
        }
        return show;
    }

    /**
     * Same check, but passes the content view and option count to showDropDown; an already open
     * popup stays put and the call returns false.
     */
    private boolean showPopupWindow(CustomPopupWindow window, View view, View contentView, int count) {
        boolean show = false;
        if (window != null) {
            if (!window.isShowing()) {
                window.showDropDown(view, contentView, count);
                show = true;
            }
        }
        return show;
    }


    private CustomDatePicker mDatePicker;

    /**
     * Releases the date picker when the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDatePicker != null) {
            mDatePicker.onDestroy();
        }
    }

    private void initDatePicker() {
        long beginTimestamp = DateFormatUtils.str2Long("01/01/1990", false);
        long endTimestamp = DateFormatUtils.str2Long("12/31/2050", false);

        mDatePicker = new CustomDatePicker(getContext(), new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Writes the formatted text, not an id, into the row at selectPage and
                // selectPosition and mirrors it for the first two pages. A lookup failure, such as
                // selectPage still -1, is caught and the row stays unchanged.
                try {
                    String newTime = DateFormatUtils.long2Str(timestamp, false);
                    FieldsBean item = opportunityDetailFieldsBean.getFields().get(selectPage).getPage().get(selectPosition);
                    item.setValue(newTime);
                    if (indexPage < 2) {
                        ContactEditNewActivity.contactJsonObject.put(item.getId(), newTime);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, beginTimestamp, endTimestamp);
        // 允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(true);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 允许滚动动画
        mDatePicker.setCanShowAnim(true);
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by actionCalendar for the date callback; -1 until then.
     */
    int selectPage = -1;
    int selectPosition = -1;
}
