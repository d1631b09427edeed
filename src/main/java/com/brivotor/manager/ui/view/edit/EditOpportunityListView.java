/*
 * Shows one page of an opportunity's editable fields in a list and sends each field interaction to
 * an editor. loadData picks the page from the shared detail bean and hands its fields to the
 * adapter. The adapter's callbacks then open a drop-down of choices, a date picker, or a search
 * activity started for a result. Chosen items and dates are written both into the field beans and
 * into OpportunityEditActivity's static JSON object, keyed by field id, and then the list is
 * redrawn. The popup and the date picker remember which row they edit through showPopupWindowIndex
 * and selectPage/selectPosition, so that state must be set before a selection arrives.
 */
package com.brivotor.manager.ui.view.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;
import com.brivotor.manager.bean.PageFieldsBean;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.activity.team.CompanysSearchActivity;
import com.brivotor.manager.ui.activity.team.ContactsSearchActivity;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.ui.adapter.OpportunityEditFieldsAdapter;
import com.brivotor.manager.ui.view.datepicker.CustomDatePicker;
import com.brivotor.manager.ui.view.datepicker.DateFormatUtils;
import com.brivotor.manager.ui.view.listview.CustomListView;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopMoreView;

import java.io.Serializable;
import java.util.List;

/**
 * Call loadData before any callback that reads opportunityDetailFieldsBean, because that field
 * stays null until then.
 */
public class EditOpportunityListView extends LinearLayout {

    @BindView(R.id.list_view)
    CustomListView list_view;

    /**
     * Page index last passed to loadData; the adapter also receives it.
     */
    private int indexPage;
    OpportunityEditFieldsAdapter adapter;

    /**
     * A single popup serves every drop-down row, and only one can be open, because showPopupWindow
     * does nothing while it is showing.
     */
    CustomPopupWindow mCategoryPopupWindow;

    PopMoreView popMoreView;

    private CustomDatePicker mDatePicker;

    /**
     * Shared detail bean whose fields are indexed first by page and then by row. It is set by
     * loadData and read by the company, contact, team and date callbacks.
     */
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;

    public EditOpportunityListView(Context context) {
        super(context);
        initView(context);
    }

    public EditOpportunityListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public EditOpportunityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * All three constructors end here, so inflating, binding and wiring happen once per instance.
     * Binding must come before setAdapter, because list_view is only assigned by ButterKnife.bind.
     */
    private void initView(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View mView = mLayoutInflater.inflate(R.layout.view_mylistview_edit, this);
        ButterKnife.bind(this, mView);
        adapter = new OpportunityEditFieldsAdapter(getContext());
        list_view.setAdapter(adapter);

        // Every state except idle tells the adapter the list is scrolling. A finger drag also
        // clears focus and hides the keyboard, so an edited row loses focus as it scrolls away.
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setScroll(false);
                } else {
                    adapter.setScroll(true);
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftInput(list_view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter.setCallBack(new OpportunityEditFieldsAdapter.CallBack() {
            @Override
            public void clickItem(int type, int position, String key, View parent) {
                // Loads the row's choices into the shared popup view. The popup is then shown on a
                // later pass of the main looper, anchored to the tapped view, and a null list
                // gives a count of 0. The row index is stored only after the popup is shown, so
                // that selectOne knows which field to update.
                try {
                    FieldsBean fieldsBean = adapter.getList().get(position);
                    List<OpportunityDropItemBean> lists = fieldsBean.getLists();
                    popMoreView.setData(lists);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showPopupWindow(mCategoryPopupWindow, parent, popMoreView, lists == null ? 0 : lists.size());
                            showPopupWindowIndex = position;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resetting to -1 means a later selectOne lookup throws and is caught, instead
                    // of updating a stale row.
                    showPopupWindowIndex = -1;
                }
            }

            @Override
            public void actionCompany(OpportunityDropItemBean opportunityDropItemBean) {
                // Opens company search in mode 2 with the whole detail bean as DATA. The result
                // comes back to the host under its company request code, so getContext() must be
                // an Activity.
                Intent intent = new Intent(getContext(), CompanysSearchActivity.class);
                intent.putExtra("ACTION_TYPE", Integer.valueOf(2));
                intent.putExtra("DATA", opportunityDetailFieldsBean);
                ((Activity) getContext()).startActivityForResult(intent, OpportunityEditActivity.REQUEST_ACTION_TYPE_COMPANY);
            }

            @Override
            public void actionContact() {
                // Packs the opportunity id, the current contacts serialized as JSON, and an online
                // flag of false into a bundle sent as the DATA extra.
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", ContactsSearchActivity.TYPE_OPPORTUNITY);
                bundle.putString("params_type_id", opportunityDetailFieldsBean.getOpportunityId());
                bundle.putBoolean("params_request_online", false);
                bundle.putString("params_request_data", JSON.toJSONString(opportunityDetailFieldsBean.getContacts()));

                // Only the first company's name is passed, and only when the list is non-empty and
                // that name is non-empty; otherwise the key is absent.
                if (opportunityDetailFieldsBean.getCompanies() != null && opportunityDetailFieldsBean.getCompanies().size() > 0) {
                    CompaniesBean companiesBean = opportunityDetailFieldsBean.getCompanies().get(0);
                    if (companiesBean != null && !TextUtils.isEmpty(companiesBean.getCompanyName())) {
                        bundle.putString("params_request_company_name", companiesBean.getCompanyName());
                    }
                }

                Intent intent = new Intent(getContext(), ContactsSearchActivity.class);
                intent.putExtra("DATA", bundle);
                ((Activity) getContext()).startActivityForResult(intent, OpportunityEditActivity.REQUEST_ACTION_TYPE_CONTACT);
            }

            @Override
            public void actionTeam() {
                // Has the same shape as actionContact, but sends team members and no company name.
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", UsersSearchActivity.TYPE_OPPORTUNITY);
                bundle.putString("params_type_id", opportunityDetailFieldsBean.getOpportunityId());
                bundle.putBoolean("params_request_online", false);
                bundle.putString("params_request_data", JSON.toJSONString(opportunityDetailFieldsBean.getTeams()));
                Intent intent = new Intent(getContext(), UsersSearchActivity.class);
                intent.putExtra("DATA", bundle);
                ((Activity) getContext()).startActivityForResult(intent, OpportunityEditActivity.REQUEST_ACTION_TYPE_TEAM);
            }

            @Override
            public void actionCalendar(int page, int position, FieldsBean fieldsBean) {
                // Remembers the page and row for onTimeSelected. The picker opens at the field's
                // current value, or at today's date in the same format when the field is null or
                // its value is empty.
                selectPage = page;
                selectPosition = position;
                String value = fieldsBean != null ? fieldsBean.getValue() : "";
                if (TextUtils.isEmpty(value)) {
                    value = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
                }
                mDatePicker.show(value);
            }

            @Override
            public void actionOpportunity() {

            }
        });
        initPopupWindow();
        initDatePicker();
    }

    /**
     * Both stay -1 until a date action records the row being edited.
     */
    int selectPage = -1;
    int selectPosition = -1;

    @Override
    protected void onDetachedFromWindow() {
        // Releases the picker when this view leaves its window.
        super.onDetachedFromWindow();
        if (mDatePicker != null) {
            mDatePicker.onDestroy();
        }
    }

    private void initDatePicker() {
        // Fixed selectable range; both bounds are parsed with the same date-only format used for
        // field values.
        String beginTimeStr = "01/01/1990";
        long beginTimestamp = DateFormatUtils.str2Long(beginTimeStr, false);
        String endTimeStr = "12/31/2050";
        long endTimestamp = DateFormatUtils.str2Long(endTimeStr, false);
        // 通过时间戳初始化日期，毫秒级别
        mDatePicker = new CustomDatePicker(getContext(), new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Formats the timestamp without time and writes it into the field at
                // selectPage/selectPosition, then into the shared JSON under the field id, then
                // redraws. If no date action ran first, the indices are -1, so the lookup throws
                // and is logged.
                try {
                    String time = DateFormatUtils.long2Str(timestamp, false);
                    FieldsBean field = opportunityDetailFieldsBean.getFields().get(selectPage).getPage().get(selectPosition);
                    field.setValue(time);
                    OpportunityEditActivity.opportunityJsonObject.put(field.getId(), time);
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

    /**
     * An indexPage outside the bean's pages throws here. The bean is kept even when the page has
     * no field list, and in that case the adapter keeps its previous rows.
     */
    public void loadData(int indexPage, OpportunityDetailFieldsBean opportunityDetailFieldsBean) {
        this.indexPage = indexPage;
        this.opportunityDetailFieldsBean = opportunityDetailFieldsBean;
        PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(indexPage);
        List<FieldsBean> datas = pageFieldsBean.getPage();

        if (datas == null) {
            return;
        }
        adapter.setIndexPage(indexPage);
        adapter.setList(datas);
        adapter.notifyDataSetChanged();
    }

    protected void hideSoftInput(View view) {
        // Does nothing when the input service or the view is missing; otherwise it clears focus
        // before hiding the keyboard for the view's window.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initPopupWindow() {
        popMoreView = new PopMoreView(getContext());
        // A choice with an empty value is ignored. Otherwise the row gets the choice's text as its
        // value and the choice's id as valueid, and the shared JSON stores the id rather than the
        // text; for example, id 7 gives JSON[fieldId] = 7. The finally block dismisses the popup
        // in every case.
        popMoreView.setCallBack(new PopMoreView.CallBack() {
            @Override
            public void selectOne(Object o, int position) {
                try {
                    OpportunityDropItemBean opportunityDropItemBean = (OpportunityDropItemBean) o;
                    if (!TextUtils.isEmpty(opportunityDropItemBean.getValue())) {
                        FieldsBean fieldsBean = adapter.getList().get(showPopupWindowIndex);
                        fieldsBean.setValue(opportunityDropItemBean.getValue());
                        fieldsBean.setValueid(opportunityDropItemBean.getId());
                        adapter.notifyDataSetChanged();
                        OpportunityEditActivity.opportunityJsonObject.put(fieldsBean.getId(), opportunityDropItemBean.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });
        // Both a back key press and a tap outside the popup close it.
        mCategoryPopupWindow = new CustomPopupWindow(popMoreView);
        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    private boolean hidePopupWindow(PopupWindow popupWindow) {
        // Returns true only if a visible popup was dismissed; the row index is reset in every
        // case.
        boolean dismissed = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            dismissed = true;
        }
        showPopupWindowIndex = -1;
        return dismissed;
    }

    /**
     * 显示筛选框
     */
    private boolean showPopupWindow(CustomPopupWindow popupWindow, View selectView) {
        boolean shown = false;
        // Returns false without action if the popup is missing or already visible.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(selectView);
            shown = true;
        }
        return shown;
    }

    private boolean showPopupWindow(CustomPopupWindow popupWindow, View anchor, View popView, int count) {
        // Same as the two-argument variant, but passes the pop view and the choice count to
        // showDropDown, for example 0 for a null list.
        boolean shown = false;
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showDropDown(anchor, popView, count);
            shown = true;
        }
        return shown;
    }

    protected void intent2Activity(Class cls, Bundle bundle) {
        // Starts cls without waiting for a result and passes the bundle as DATA.
        Intent intent = new Intent(getContext(), cls);
        intent.putExtra("DATA", bundle);
        getContext().startActivity(intent);
    }

    protected void intent2Activity(Class cls, Object bean) {
        Intent intent = new Intent(getContext(), cls);
        // The cast throws ClassCastException when bean is not Serializable.
        intent.putExtra("DATA", (Serializable) bean);
        getContext().startActivity(intent);
    }

    /**
     * Row whose drop-down is open, or -1 for none. It is set in clickItem's posted task and reset
     * by hidePopupWindow.
     */
    int showPopupWindowIndex = -1;
}
