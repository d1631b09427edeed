/*
 * Presents one page of a company's editable fields as a list and sends each kind of field edit to
 * its own picker. The adapter's CallBack drives everything. Drop-down and category rows open one
 * of two popups anchored at the tapped row, and date rows open a shared date picker. Company,
 * contact and team rows start search activities whose results return to the host Activity. The row
 * being edited is kept in showPopupWindowIndex for popups, and in selectPage and selectPosition
 * for the date picker, because the choice arrives later through a separate callback.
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
import com.brivotor.manager.ui.activity.base.BaseDataActivity;
import com.brivotor.manager.ui.activity.company.CompanyEditNewActivity;
import com.brivotor.manager.ui.activity.team.CompanysSearchActivity;
import com.brivotor.manager.ui.activity.team.ContactsSearchActivity;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.ui.adapter.CompanyEditFieldsAdapter;
import com.brivotor.manager.ui.view.datepicker.CustomDatePicker;
import com.brivotor.manager.ui.view.datepicker.DateFormatUtils;
import com.brivotor.manager.ui.view.listview.CustomListView;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopCategorysView;
import com.brivotor.manager.ui.view.popup.PopMoreView;

import java.io.Serializable;
import java.util.List;

/**
 * Shows one page of an OpportunityDetailFieldsBean as an editable list. Fields that need a choice
 * open a drop-down popup, the date picker or a search screen. A chosen value is written both to
 * the field bean and to CompanyEditNewActivity.companyJsonObject under the field id.
 */
public class EditCompanyNewListView extends LinearLayout {

    CustomListView list_view;

    private Handler handler;
    CompanyEditFieldsAdapter adapter;
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;

    private CustomDatePicker mDatePicker;

    PopMoreView<CustomPopupWindow, OpportunityDropItemBean, Boolean> popMoreView;
    CustomPopupWindow mMorePopupWindow;

    PopCategorysView<CustomPopupWindow, String, Boolean> popCategorysView;
    CustomPopupWindow mCategorysPopupWindow;

    /**
     * Page and row of the field being dated; set by actionCalendar and read back in
     * onTimeSelected, -1 until the first date edit.
     */
    int selectPage = -1;
    int selectPosition = -1;
    /**
     * Which entry of the bean's field pages this view shows; set by loadData.
     */
    private int indexPage;

    /**
     * Set only once a popup has been shown, and reset to -1 by hidePopupWindow or when opening
     * fails; the popups' selection callbacks index the adapter list with it.
     */
    int showPopupWindowIndex = -1;  //显示popuowindow的item下标

    public EditCompanyNewListView(Context context) {
        super(context);

        initView(context);
    }

    public EditCompanyNewListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public EditCompanyNewListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        handler = new Handler(Looper.getMainLooper());

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates the shared edit layout into this view and binds list_view through the generated
        // binding, so list_view is usable only after this line.
        View view = layoutInflater.inflate(R.layout.view_mylistview_edit, this, true);
        ButterKnife.bind(this, view);

        adapter = new CompanyEditFieldsAdapter(getContext());
        list_view.setAdapter(adapter);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Tells the adapter whether the list is moving: any state other than idle counts
                // as scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setScroll(false);
                } else {
                    adapter.setScroll(true);
                }

                // Only a finger drag hides the keyboard; the fling state alone does not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftInput(list_view);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adapter.setCallBack(new CompanyEditFieldsAdapter.CallBack() {
            @Override
            public void clickItem(final int selectPage, final int selectPosition, String type, final View view) {
                try {
                    // Reads the options of the tapped row from the adapter's current list; a bad
                    // index lands in the catch, which leaves no popup row recorded.
                    final List<OpportunityDropItemBean> lists = adapter.getList().get(selectPosition).getLists();

                    popMoreView.setData(lists);
                    //放到消息队列最后
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The popup is shown from a posted task so it opens after the current
                            // click handling has finished; the count is the number of options, 0
                            // when the row has no list.
                            showPopupWindow(mMorePopupWindow, view, popMoreView, lists != null ? lists.size() : 0);
                            // The row index is recorded only when the task runs, after the show
                            // call.
                            showPopupWindowIndex = selectPosition;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showPopupWindowIndex = -1;
                }
            }

            @Override
            public void actionCompany(final OpportunityDropItemBean opportunityDropItemBean) {
                //搜索公司
                Intent intent = new Intent(getContext(), CompanysSearchActivity.class);
                // Starts company search in action type 2 with the whole field bean; the result
                // arrives in the host Activity under REQUEST_ACTION_TYPE_COMPANY, and the cast
                // requires this view's context to be an Activity.
                intent.putExtra("ACTION_TYPE", Integer.valueOf(2));
                intent.putExtra("DATA", opportunityDetailFieldsBean);
                ((Activity) EditCompanyNewListView.this.getContext()).startActivityForResult(intent, BaseDataActivity.REQUEST_ACTION_TYPE_COMPANY);
            }

            @Override
            public void actionContact() {
                //联系人
                Bundle bundle = new Bundle();
                // Contact search gets the company id, params_request_online set to false and the
                // current contacts as a JSON string.
                bundle.putInt("params_type", ContactsSearchActivity.TYPE_COMPANY);
                bundle.putString("params_type_id", opportunityDetailFieldsBean.getCompanyId());
                bundle.putBoolean("params_request_online", false);
                bundle.putString("params_request_data", JSON.toJSONString(opportunityDetailFieldsBean.getContacts()));
                // Only the first company's name is passed, and only when that company is present
                // and its name is non-empty.
                if (opportunityDetailFieldsBean.getCompanies() != null
                        && opportunityDetailFieldsBean.getCompanies().size() > 0) {
                    //把公司名称传给联系人搜索界面
                    final CompaniesBean companiesBean = opportunityDetailFieldsBean.getCompanies().get(0);
                    if (companiesBean != null
                            && !TextUtils.isEmpty(companiesBean.getCompanyName())) {
                        bundle.putString("params_request_company_name", companiesBean.getCompanyName());
                    }
                }
                Intent intent = new Intent(EditCompanyNewListView.this.getContext(), ContactsSearchActivity.class);
                intent.putExtra("DATA", bundle);

                ((Activity) EditCompanyNewListView.this.getContext()).startActivityForResult(intent, BaseDataActivity.REQUEST_ACTION_TYPE_CONTACT);
            }

            @Override
            public void actionOpportunity() {
                //机会
            }

            @Override
            public void actionTeam() {
                //团队
                Bundle bundle = new Bundle();
                // Team search gets the same bundle shape as contact search, with the bean's
                // current teams serialized to JSON; its result returns under
                // REQUEST_ACTION_TYPE_TEAM.
                bundle.putInt("params_type", UsersSearchActivity.TYPE_COMPANY);
                bundle.putString("params_type_id", opportunityDetailFieldsBean.getCompanyId());
                bundle.putBoolean("params_request_online", false);
                bundle.putString("params_request_data", JSON.toJSONString(opportunityDetailFieldsBean.getTeams()));
                Intent intent = new Intent(EditCompanyNewListView.this.getContext(), UsersSearchActivity.class);
                intent.putExtra("DATA", bundle);

                ((Activity) EditCompanyNewListView.this.getContext()).startActivityForResult(intent, BaseDataActivity.REQUEST_ACTION_TYPE_TEAM);
            }

            @Override
            public void actionCalendar(int selectPage, int selectPosition, FieldsBean fieldsBean) {
                // The position is stored on the view because the chosen date arrives later in
                // onTimeSelected, which looks the field up again from these two values.
                EditCompanyNewListView.this.selectPage = selectPage;
                EditCompanyNewListView.this.selectPosition = selectPosition;

                // Opens at the field's current value; a null field or an empty value falls back to
                // today, formatted the same way the picker writes dates back.
                String dateStr = fieldsBean != null ? fieldsBean.getValue() : "";
                if (TextUtils.isEmpty(dateStr)) {
                    dateStr = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
                }

                mDatePicker.show(dateStr);
            }

            @Override
            public void actionCategories(int selectPage, final int selectPosition, String type, final View view) {
                try {
                    // Unlike clickItem, the category popup is given the whole FieldsBean as well
                    // as its option list.
                    FieldsBean fieldsBean = adapter.getList().get(selectPosition);

                    final List<OpportunityDropItemBean> lists = fieldsBean.getLists();

                    popCategorysView.setData(fieldsBean, lists);
                    //放到消息队列最后
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showPopupWindow(mCategorysPopupWindow, view, popCategorysView, lists != null ? lists.size() : 0);
                            showPopupWindowIndex = selectPosition;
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

    @Override
    protected void onDetachedFromWindow() {
        // Releases the date picker when the view leaves the window.
        super.onDetachedFromWindow();
        if (mDatePicker != null) {
            mDatePicker.onDestroy();
        }
    }

    /**
     * Starts clazz with data under the "DATA" extra using plain startActivity, so no result comes
     * back.
     */
    protected void intent2Activity(Class clazz, Bundle data) {
        Intent intent = new Intent(getContext(), clazz);
        intent.putExtra("DATA", data);
        getContext().startActivity(intent);
    }

    protected void intent2Activity(Class clazz, Object data) {
        Intent intent = new Intent(getContext(), clazz);
        // The object overload casts data to Serializable, so the argument must implement it or a
        // ClassCastException is thrown.
        intent.putExtra("DATA", (Serializable) data);
        getContext().startActivity(intent);
    }

    private void initDatePicker() {
        // The picker range runs from 1 January 1990 to 31 December 2050, converted with the same
        // formatter used for field values.
        long beginTimestamp = DateFormatUtils.str2Long("01/01/1990", false);

        long endTimestamp = DateFormatUtils.str2Long("12/31/2050", false);

        // 通过时间戳初始化日期，毫秒级别
        mDatePicker = new CustomDatePicker(getContext(), new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                try {
                    // The timestamp becomes a date string, stored both as the field's display
                    // value and under the field id in the activity's shared JSON object; a stale
                    // page or row index ends in the catch and the choice is dropped.
                    String time = DateFormatUtils.long2Str(timestamp, false);
                    FieldsBean fieldsBean = opportunityDetailFieldsBean.getFields().get(selectPage).getPage().get(selectPosition);
                    fieldsBean.setValue(time);
                    CompanyEditNewActivity.companyJsonObject.put(fieldsBean.getId(), time);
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

    public void loadData(int indexPage, final OpportunityDetailFieldsBean bean) {
        //加载数据
        this.indexPage = indexPage;

        this.opportunityDetailFieldsBean = bean;

        // Picks the page at indexPage from the bean. A null page leaves the adapter with its
        // previous rows, even though indexPage and the bean have already been replaced.
        List<FieldsBean> dtoList = bean.getFields().get(indexPage).getPage();
        if (dtoList == null) {
            return;
        }
        // The adapter is told the page index before it receives the rows.
        adapter.setIndexPage(indexPage);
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

    private void initPopupWindow() {
        popMoreView = new PopMoreView<CustomPopupWindow, OpportunityDropItemBean, Boolean>(getContext());

        popMoreView.setCallBack(new PopMoreView.CallBack<OpportunityDropItemBean>() {
            @Override
            public void selectOne(OpportunityDropItemBean bean, int position) {
                try {
                    // An option with an empty value is ignored, but the popup is still dismissed
                    // in finally. The row shows the option's value text while the JSON stores its
                    // id; picking value "Retail" with id "12" shows Retail and puts "12" under the
                    // field id.
                    if (!TextUtils.isEmpty(bean.getValue())) {
                        FieldsBean fieldsBean = adapter.getList().get(showPopupWindowIndex);
                        fieldsBean.setValue(bean.getValue());
                        fieldsBean.setValueid(bean.getId());

                        adapter.notifyDataSetChanged();

                        CompanyEditNewActivity.companyJsonObject.put(fieldsBean.getId(), bean.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mMorePopupWindow);
                }
            }
        });
        // The drop-down popup closes on the back key or on an outside tap.
        mMorePopupWindow = new CustomPopupWindow(popMoreView);

        mMorePopupWindow.enableKeyBackDismiss();
        mMorePopupWindow.enablOutsideClickDismiss();
    }

    private void initCategorysPopupWindow() {
        popCategorysView = new PopCategorysView<CustomPopupWindow, String, Boolean>(getContext());

        popCategorysView.setCallBack(new PopCategorysView.CallBack() {
            @Override
            public void selectOne(String value, String valueId, int position, JSONArray array) {

                try {
                    try {
                        // A category choice updates the row's value and value id but leaves the
                        // popup open.
                        FieldsBean fieldsBean = adapter.getList().get(showPopupWindowIndex);
                        fieldsBean.setValue(value);
                        fieldsBean.setValueid(valueId);

                        try {
                            //客户分类根据PopCategorysView界面变化而变化
                            View layoutView = mCategorysPopupWindow.getLayoutView();
                            // The popup's layout text is updated in place only when that layout is
                            // a RelativeLayout with exactly two children whose second child is a
                            // TextView.
                            if (layoutView != null
                                    && layoutView instanceof RelativeLayout
                                    && ((RelativeLayout) layoutView).getChildCount() == 2) {
                                View child = ((RelativeLayout) layoutView).getChildAt(1);
                                if (child instanceof TextView) {
                                    ((TextView) child).setText(value);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {

                }
            }
        });
        mCategorysPopupWindow = new CustomPopupWindow(popCategorysView);

        mCategorysPopupWindow.enableKeyBackDismiss();
        mCategorysPopupWindow.enablOutsideClickDismiss();

        // The list is redrawn only when the category popup closes, so the new category appears in
        // its row after dismissal.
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
     * Dismisses the popup only if it is showing and returns whether it did; showPopupWindowIndex
     * is reset to -1 in every case.
     */
    private boolean hidePopupWindow(PopupWindow popupWindow) {
        boolean result = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();

            result = true;
        }
        showPopupWindowIndex = -1;
        return result;
    }

    /**
     * Shows contentView in the popup below anchor with the item count, unless the popup is null or
     * already showing; returns true only when it was shown.
     */
    private boolean showPopupWindow(CustomPopupWindow popWindow, View anchor, View contentView, int count) {
        boolean result = false;
        if (popWindow != null && !popWindow.isShowing()) {

            popWindow.showDropDown(anchor, contentView, count);
            result = true;
        }
        return result;
    }

    /**
     * The two-argument form uses the platform showAsDropDown with the popup's existing content.
     */
    private boolean showPopupWindow(CustomPopupWindow popWindow, View anchor) {
        boolean result = false;
        if (popWindow != null && !popWindow.isShowing()) {
            popWindow.showAsDropDown(anchor);
            result = true;
        }
        return result;
    }
}
