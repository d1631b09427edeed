/*
 * Shows a company's editable fields in a list and opens a picker when certain rows are tapped,
 * feeding a chosen state back into the company data. Every constructor calls initView, which
 * inflates the layout, binds the ListView, attaches the adapter and listeners, and builds the
 * state popup. loadData must then supply indexPage, the bean and the field list; the team,
 * contacts and primary-contact branches read bean, and the state callback writes to it.
 * showPopupWindowIndex links a tap on a state row to the later popup selection and returns to -1
 * whenever the popup is hidden.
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
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.StateBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.ui.activity.base.BaseDataActivity;
import com.brivotor.manager.ui.activity.company.CompanyEditActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.ui.activity.team.ContactsSearchActivity;
import com.brivotor.manager.ui.activity.team.PrimaryContactsActivity;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.ui.adapter.CompanyEditAdapter;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopMoreView;

import java.util.List;

public class EditCompanyListView extends LinearLayout {

    CompanyEditAdapter adapter;
    CompanyDetailBean bean;
    /**
     * Set by loadData; a picked state is written back only when this equals 1.
     */
    private int indexPage;

    @BindView(R.id.list_view)
    ListView list_view;

    PopMoreView popMoreView;
    CustomPopupWindow mCategoryPopupWindow;
    /**
     * Position of the row that opened the state popup, or -1 when none; selectOne reads the row's
     * id through it.
     */
    int showPopupWindowIndex = -1;

    public EditCompanyListView(Context context) {
        super(context);
        initView(context);
    }

    public EditCompanyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditCompanyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view, so the ButterKnife bind
        // that follows finds list_view inside it.
        View view = inflater.inflate(R.layout.view_mylistview_edit, this);
        ButterKnife.bind(this, view);
        adapter = new CompanyEditAdapter(getContext());
        list_view.setAdapter(adapter);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The adapter is told the list is scrolling in both the fling and touch-scroll
                // states, and only idle clears the flag.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setScroll(false);
                } else {
                    adapter.setScroll(true);
                }
                // Only finger-driven scrolling drops the keyboard, so an edit field loses focus as
                // soon as the user starts dragging.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {  //监听滑动状态
                    hideSoftInput(list_view);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FieldsBean item = adapter.getItem(position);

                if (item != null) {
                    Bundle bundle = null;
                    Class activityClass = null;

                    int index = -1;
                    // Maps a row id to an action; any other id leaves index at -1, which matches
                    // no case below, so the tap does nothing.
                    switch (item.getId()) {
                        case "team":
                            index = 0;
                            break;
                        case "contacts":
                            index = 1;
                            break;
                        case "state/province":
                            index = 2;
                            break;
                        case "primary contact":
                            index = 3;
                            break;
                    }

                    switch (index) {
                        case 0:
                            bundle = new Bundle();
                            bundle.putInt("params_type", UsersSearchActivity.TYPE_COMPANY);
                            bundle.putString("params_type_id", EditCompanyListView.this.bean.getCompanyId());
                            bundle.putBoolean("params_request_online", false);
                            // Null teams are sent as the JSON text "[]", so the search screen
                            // still receives an array string.
                            bundle.putString("params_request_data", EditCompanyListView.this.bean.getTeams() == null ? "[]" : JSON.toJSONString(EditCompanyListView.this.bean.getTeams()));

                            activityClass = UsersSearchActivity.class;

                            // The cast that follows requires the view's Context to be an Activity;
                            // the result is delivered to that activity with the request code, not
                            // to this view.
                            Intent intent = new Intent(getContext(), activityClass);
                            intent.putExtra("DATA", bundle);
                            ((Activity) getContext()).startActivityForResult(intent, BaseDataActivity.REQUEST_ACTION_TYPE_TEAM);
                            break;
                        case 1:
                            bundle = new Bundle();
                            bundle.putInt("params_type", ContactsSearchActivity.TYPE_COMPANY);
                            bundle.putString("params_type_id", EditCompanyListView.this.bean.getCompanyId());
                            bundle.putBoolean("params_request_online", false);

                            bundle.putString("params_request_data", JSON.toJSONString(EditCompanyListView.this.bean.getContacts()));
                            activityClass = ContactsSearchActivity.class;

                            intent = new Intent(getContext(), activityClass);
                            intent.putExtra("DATA", bundle);
                            ((Activity) getContext()).startActivityForResult(intent, OpportunityEditActivity.REQUEST_ACTION_TYPE_CONTACT);
                            break;

                        case 2:
                            try {
                                // The popup opens only when the shared state list is loaded and
                                // non-empty; the row position is stored after showing, and any
                                // exception clears it back to -1.
                                if (Constants.stateBeanList != null && Constants.stateBeanList.size() > 0) {
                                    popMoreView.setData(Constants.stateBeanList);
                                    showPopupWindow(mCategoryPopupWindow, view);
                                    showPopupWindowIndex = position;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showPopupWindowIndex = -1;
                            }
                            break;

                        case 3:
                            ContactsBean primaryContact;
                            // The first entry of primaryContacts counts as the current primary
                            // contact; a null or empty list passes null.
                            if (EditCompanyListView.this.bean.getPrimaryContacts() != null && EditCompanyListView.this.bean.getPrimaryContacts().size() > 0) {
                                primaryContact = EditCompanyListView.this.bean.getPrimaryContacts().get(0);
                            } else {
                                primaryContact = null;
                            }

                            PrimaryContactsActivity.startActivityResult(getContext(), false, EditCompanyListView.this.bean.getContacts(), primaryContact);
                            break;
                    }
                }
            }
        });

        //popwindow
        initPopupWindow();
    }

    /**
     * Starts an activity without expecting a result, packing the bundle under "DATA" like the
     * click handlers do.
     */
    protected void intent2Activity(Class activityClass, Bundle bundle) {
        Intent intent = new Intent(getContext(), activityClass);
        intent.putExtra("DATA", bundle);
        getContext().startActivity(intent);
    }

    /**
     * A picked state is applied only when indexPage equals 1.
     * The bean is stored even when null, but the adapter is refreshed only when both bean and
     * mDatas are non-null.
     */
    public void loadData(int indexPage, CompanyDetailBean bean, List<FieldsBean> mDatas) {
        this.indexPage = indexPage;
        this.bean = bean;
        if (bean != null && mDatas != null) {
            if (adapter != null) {
                // Bean and field list are both set before notifyDataSetChanged, so the redraw sees
                // them together.
                adapter.setCompanyDetailBean(bean);
                adapter.setList(mDatas);
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void hideSoftInput(View mView) {
        // Focus is cleared before hiding so no edit field keeps it; if the service or the view is
        // missing, nothing happens.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mView != null) {
            mView.clearFocus();
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }
    }

    private void initPopupWindow() {
        // 初始化popupWindow的view
        popMoreView = new PopMoreView(getContext());
        popMoreView.setCallBack(new PopMoreView.CallBack() {
            @Override
            public void selectOne(Object object, int position) {
                try {
                    // An object that is not a StateBean throws ClassCastException here, which the
                    // catch below absorbs.
                    StateBean mCurrentStateBean = (StateBean) object;
                    if (mCurrentStateBean != null) {

                        // A -1 index makes get throw, which is caught, so nothing is written; the
                        // row id must contain "state", as "state/province" does. The long name
                        // goes both into bean and into the shared companyJsonObject.
                        if (indexPage == 1 && adapter.getList().get(showPopupWindowIndex).getId().contains("state")) {
                            bean.setState(mCurrentStateBean.getLongName());

                            CompanyEditActivity.companyJsonObject.put("state", mCurrentStateBean.getLongName());
                        }
                        // The adapter is refreshed even when indexPage is not 1 and nothing was
                        // written.
                        adapter.setCompanyDetailBean(bean);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on any exception, so the popup always closes and the
                    // stored row position is reset.
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });

        // 创建PopupWindow对象
        mCategoryPopupWindow = new CustomPopupWindow(popMoreView);
        // Back key and outside taps close the popup on their own, without going through selectOne.
        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    /**
     * 隐藏PopupWindow
     */
    private boolean hidePopupWindow(PopupWindow popupWindow) {
        boolean handled = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            handled = true;
        }
        // The position is reset even when the popup was not showing, and the result then reports
        // false.
        showPopupWindowIndex = -1;
        return handled;
    }

    /**
     * 显示PopupWindow
     */
    private boolean showPopupWindow(PopupWindow popupWindow, View anchorView) {
        boolean handled = false;
        // Asking to show a popup that is already visible does nothing and returns false, so the
        // anchor does not change.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchorView);

            handled = true;
        }
        return handled;
    }

}
