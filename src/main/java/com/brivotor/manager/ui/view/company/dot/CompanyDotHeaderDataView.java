/*
 * Shows one group of field rows in a list under a header layout and reports that header's height
 * to a listener. setData stores the fields bean and gives the list adapter the page of the group
 * at the given index. When the adapter asks for contacts or the team, it opens
 * ContactsSearchActivity or UsersSearchActivity. It passes the company id and the serialized list
 * in a bundle. Attaching, window visibility changes and window focus changes each re-read the
 * header's measured height and pass it on when it is positive.
 */
package com.brivotor.manager.ui.view.company.dot;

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
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.ui.activity.team.ContactsSearchActivity;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.ui.adapter.OpportunityHeaderDataAdapter;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class CompanyDotHeaderDataView extends LinearLayout {
    LinearLayout layout_header;
    CustomListView list_view;

    /**
     * 全局数据信息
     */
    OpportunityDetailBean bean;
    /**
     * 是哪个分组的数据
     */
    int pageIndex = 0;

    /**
     * Last header height read by the window hooks.
     */
    int viewHeight = 0;

    OpportunityHeaderDataAdapter adapter;
    CallBack callBack;

    public CompanyDotHeaderDataView(Context context) {
        super(context);
        initView(context);
    }

    public CompanyDotHeaderDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompanyDotHeaderDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_opportunity_header_data, this);
        ButterKnife.bind(this, rootView);

        adapter = new OpportunityHeaderDataAdapter(getContext());
        list_view.setAdapter(adapter);
        adapter.setCallBack(new OpportunityHeaderDataAdapter.CallBack() {
            @Override
            public void actionContact() {
                if (bean == null) {
                    return;
                }
                // The request settings travel in one bundle under the single extra DATA, not as
                // separate extras, so they are read back from that extra.
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", ContactsSearchActivity.TYPE_COMPANY);
                bundle.putString("params_type_id", bean.getCompanyId());
                bundle.putBoolean("params_request_online", true);
                bundle.putString("params_request_data", JSON.toJSONString(bean.getContacts()));
                // With no contacts yet, the picker searches the company's name.
                if (bean.getCompanies() != null && bean.getCompanies().size() > 0) {
                    // Only the first company's name is sent; the key is left out when the company
                    // list is null or empty.
                    bundle.putString("params_request_company_name", bean.getCompanies().get(0).getCompanyName());
                }
                Intent intent = new Intent(getContext(), ContactsSearchActivity.class);
                intent.putExtra("DATA", bundle);
                getContext().startActivity(intent);
            }

            @Override
            public void actionTeam() {
                if (bean == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Same bundle layout as the contact action, but it carries the team list and no
                // company name.
                bundle.putInt("params_type", UsersSearchActivity.TYPE_COMPANY);
                bundle.putString("params_type_id", bean.getCompanyId());
                bundle.putBoolean("params_request_online", true);
                bundle.putString("params_request_data", JSON.toJSONString(bean.getTeams()));
                Intent intent = new Intent(getContext(), UsersSearchActivity.class);
                intent.putExtra("DATA", bundle);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A zero reading, as before the header is measured, is not reported. The three window
        // hooks can report the same height several times, so the listener should tolerate repeats.
        viewHeight = getlayout_headerHeight();
        if (callBack != null && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        viewHeight = getlayout_headerHeight();
        if (callBack != null && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        viewHeight = getlayout_headerHeight();
        if (callBack != null && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    /**
     * Returns the header's measured height, or 0 while the header field is unbound.
     */
    public int getlayout_headerHeight() {
        if (layout_header != null) {
            return layout_header.getMeasuredHeight();
        }
        return 0;
    }

    /**
     * 设置数据
     *
     * @param bean
     * @param pageIndex 分组编号
     */
    public void setData(OpportunityDetailFieldsBean bean, int pageIndex) {
        // The bean is stored before the null check, so passing null also turns the contact and
        // team actions into no-ops.
        this.bean = bean;
        if (this.bean == null) {
            return;
        }
        this.pageIndex = pageIndex;
        adapter.setOpportunityDetailBean(bean);
        // getFields() must not be null and pageIndex must be a valid index into it, or this
        // throws; the adapter then lists that group's page.
        adapter.setList(bean.getFields().get(this.pageIndex).getPage());
        adapter.notifyDataSetInvalidated();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void getViewHeight(int height);

        void jumpTeam();
    }
}
