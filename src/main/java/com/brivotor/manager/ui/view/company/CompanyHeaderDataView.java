/*
 * Shows one page of company fields in a list fed by CompanyHeaderDataAdapter and turns the
 * adapter's contact and team actions into launches of ContactsSearchActivity and
 * UsersSearchActivity. setData stores the company, which the actions need, and hands the chosen
 * page to the adapter. The measured height of layout_header is sent to a registered CallBack when
 * the view is attached, when its window visibility changes and when window focus changes, but only
 * once that height is above 0. The height is recomputed each time, so the callback can receive the
 * same value more than once.
 */
package com.brivotor.manager.ui.view.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.ui.activity.team.ContactsSearchActivity;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.ui.adapter.CompanyHeaderDataAdapter;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class CompanyHeaderDataView extends LinearLayout {

    LinearLayout layout_header;
    CustomListView list_view;
    public CompanyHeaderDataView(Context context) {
        super(context);
        initView(context);
    }

    public CompanyHeaderDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompanyHeaderDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflate = LayoutInflater.from(context);
        View view = mInflate.inflate(R.layout.view_opportunity_header_data, this);
        ButterKnife.bind(this, view);
        // Created after the bind because list_view is only assigned by it.
        adapter = new CompanyHeaderDataAdapter(getContext());
        list_view.setAdapter(adapter);
        // Both actions return early until setData has stored a company, then build the same Bundle
        // layout under the "DATA" extra, differing in the type constant, the target activity and
        // which list is serialized.
        adapter.setCallBack(new CompanyHeaderDataAdapter.CallBack() {
            @Override
            public void actionContact() {
                if(null == companyDetailBean) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putInt("params_type", ContactsSearchActivity.TYPE_COMPANY);
                bundle.putString("params_type_id", companyDetailBean.getCompanyId());
                bundle.putBoolean("params_request_online", true);
                // The contact list is turned into a JSON string with fastjson so it travels as a
                // plain string extra.
                bundle.putString("params_request_data", JSON.toJSONString(companyDetailBean.getContacts()));
                Intent intent = new Intent(getContext(), ContactsSearchActivity.class);
                intent.putExtra("DATA",bundle);
                getContext().startActivity(intent);
            }

            @Override
            public void actionTeam() {
                if(null == companyDetailBean) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putInt("params_type", UsersSearchActivity.TYPE_COMPANY);
                bundle.putString("params_type_id", companyDetailBean.getCompanyId());
                bundle.putBoolean("params_request_online", true);
                // Same shape as actionContact, but carrying the team list.
                bundle.putString("params_request_data", JSON.toJSONString(companyDetailBean.getTeams()));
                Intent intent = new Intent(getContext(), UsersSearchActivity.class);
                intent.putExtra("DATA",bundle);
                getContext().startActivity(intent);

            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getMeasuredHeight is 0 before the first measure pass, which is why the callback waits
        // for a positive height and these three window events each give it another chance.
        viewHeight = getlayout_headerHeight();

        if(null != callBack && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        viewHeight = getlayout_headerHeight();

        if(null != callBack && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        viewHeight = getlayout_headerHeight();

        if(null != callBack && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    public int getlayout_headerHeight(){
        if(null != layout_header) {
            // This is the measured height, not the laid-out height, and reflects only the last
            // measure pass.
            return layout_header.getMeasuredHeight();
        }
        return 0;
    }

    OpportunityDetailBean bean;
    CompanyDetailBean companyDetailBean;
    /**
     * Index into bean.getFields() of the page currently shown; it keeps its old value when setData
     * gets a null bean.
     */
    int pageIndex = 0;

    CompanyHeaderDataAdapter adapter;
    /**
     * The company is stored even when bean is null. In that case the method returns without
     * touching the list. pageIndex must index bean.getFields(), otherwise this throws.
     */
    public void setData(CompanyDetailBean companyDetailBean ,OpportunityDetailFieldsBean bean, int pageIndex) {
        this.bean = bean;
        this.companyDetailBean = companyDetailBean;
        if (null == bean){
            return;
        }

        this.pageIndex = pageIndex;
        // Example: with pageIndex 1 the adapter gets the company and
        // bean.getFields().get(1).getPage().
        adapter.setList(companyDetailBean, bean.getFields().get(pageIndex).getPage());
        // Invalidated tells the list its previous rows no longer apply, so it rebuilds them from
        // the new page.
        adapter.notifyDataSetInvalidated();
    }

    CallBack callBack;
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Last measured header height, refreshed on each of the three window events.
     */
    int viewHeight = 0;

    /**
     * Implemented by the host screen; getViewHeight is only ever called with a positive height.
     */
    public interface CallBack {
        void jumpTeam();
        void getViewHeight(int height);
    }
}
