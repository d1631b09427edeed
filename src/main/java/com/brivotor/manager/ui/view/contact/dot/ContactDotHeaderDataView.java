/*
 * Inflates a header layout with a list and shows one page of fields from an opportunity detail
 * bean, chosen by the page index given to setData. The adapter's callbacks open the team or
 * contact search screen for the stored bean, passing an id and the teams or contacts list as JSON
 * in a bundle stored under "DATA". When the view is attached, changes window visibility or gains
 * or loses focus, it rereads the measured height of the header layout. It reports that height
 * through CallBack only when it is positive, so a parent pager can size itself to the page.
 */
package com.brivotor.manager.ui.view.contact.dot;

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

public class ContactDotHeaderDataView extends LinearLayout {

    OpportunityHeaderDataAdapter adapter;


    LinearLayout layout_header;
    CustomListView list_view;


    int viewHeight=0;
    int pageIndex=0;
    OpportunityDetailBean bean;

    public ContactDotHeaderDataView(Context context) {
        super(context);
        initView(context);
    }

    public ContactDotHeaderDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactDotHeaderDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflation must come before ButterKnife.bind, and binding must come before the adapter setup,
     * because list_view stays null until it is bound.
     */
    private void initView(Context context){
        View view= LayoutInflater.from(context).inflate(R.layout.view_opportunity_header_data,this,true);
        ButterKnife.bind(this,view);

        adapter=new OpportunityHeaderDataAdapter(getContext());
        list_view.setAdapter(adapter);

        adapter.setCallBack(new OpportunityHeaderDataAdapter.CallBack() {

            // Does nothing until setData has stored a bean; the team search receives the contact
            // id and is told to request online data.
            @Override
            public void actionTeam() {
                if (bean == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", UsersSearchActivity.TYPE_CONTACT);//相关团队
                bundle.putString("params_type_id", bean.getContactId());
                bundle.putBoolean("params_request_online", true);//是否请求线上数据
                bundle.putString("params_request_data", JSON.toJSONString(bean.getTeams()));
                Intent intent = new Intent(getContext(), UsersSearchActivity.class);
                intent.putExtra("DATA", bundle);
                getContext().startActivity(intent);
            }

            // Follows the same pattern as actionTeam, but is keyed by the company id and opens the
            // contact search with the bean's contacts.
            @Override
            public void actionContact() {
                if (bean == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", ContactsSearchActivity.TYPE_CONTACT);//相关客户
                bundle.putString("params_type_id", bean.getCompanyId());
                bundle.putBoolean("params_request_online", true);//是否请求线上数据
                bundle.putString("params_request_data", JSON.toJSONString(bean.getContacts()));
                Intent intent = new Intent(getContext(), ContactsSearchActivity.class);
                intent.putExtra("DATA", bundle);
                getContext().startActivity(intent);
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The height is 0 until the header layout has been measured, so early events are dropped
        // rather than reported as 0.
        viewHeight=getlayout_headerHeight();
        if (callBack != null && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        viewHeight=getlayout_headerHeight();
        if (callBack != null && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        viewHeight=getlayout_headerHeight();
        if (callBack != null && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    /**
     * Returns 0 when the header layout is unbound or not yet measured; callers treat 0 as an
     * unknown height.
     */
    public int getlayout_headerHeight(){
        int layout_headerHeight=0;

        if (layout_header!= null) {
            layout_headerHeight= layout_header.getMeasuredHeight();
        }

        return layout_headerHeight;
    }


    /**
     * A null bean is still stored, which clears the bean the search actions use, but the list
     * keeps its old rows. pageIndex selects an entry of getFields and must be below that list's
     * size, or get throws; for example, pageIndex 1 with two fields shows the second field's page.
     */
    public void setData(OpportunityDetailFieldsBean bean,int pageIndex) {
        this.bean=bean;
        if (bean == null) {
            return;
        }
        this.pageIndex=pageIndex;
        adapter.setOpportunityDetailBean(bean);
        adapter.setList(bean.getFields().get(pageIndex).getPage());
        adapter.notifyDataSetInvalidated();
    }


    public interface  CallBack{
      void getViewHeight(int height);
      void jumpTeam();
	}

    CallBack callBack;


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
