/*
 * Header section that lists one page of an opportunity's detail fields and reports its header
 * height to a listener. initView inflates and binds the layout, attaches an
 * OpportunityHeaderDataAdapter and wires its contact and team actions to open the matching search
 * screens; setData then hands the adapter the bean and the chosen page's fields. Three window
 * hooks each re-read layout_header's measured height and forward it to callBack when positive, so
 * the same height can arrive more than once.
 */
package com.brivotor.manager.ui.view.opportunity;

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

public class OpportunityHeaderDataView extends LinearLayout {

    LinearLayout layout_header;
    /**
     * Measures at full content height, so every field row is laid out rather than scrolled within
     * the header.
     */
    CustomListView list_view;

    //高度
    int viewHeight = 0;
    /**
     * Set through setCallBack; while null, heights are still measured but not reported.
     */
    CallBack callBack;
    int pageIndex = 0;

    /**
     * Null until setData runs; both adapter actions return early while it is null.
     */
    OpportunityDetailBean bean;

    public OpportunityHeaderDataView(Context context) {
        super(context);
        initView(context);
    }

    public OpportunityHeaderDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OpportunityHeaderDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_opportunity_header_data, this);
        ButterKnife.bind(this,view);
        adapter = new OpportunityHeaderDataAdapter(getContext());
        list_view.setAdapter(adapter);
        adapter.setCallBack(new OpportunityHeaderDataAdapter.CallBack(){

            @Override
            public void actionContact() {
                if(bean == null){
                    return;
                }
                // The bundle carries the type constant, the opportunity id, request_online set to
                // true, and the contacts list serialized to a JSON string with fastjson; the whole
                // bundle travels under the single extra "DATA".
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", ContactsSearchActivity.TYPE_OPPORTUNITY);
                bundle.putString("params_type_id",bean.getOpportunityId());
                bundle.putBoolean("params_request_online",true);
                bundle.putString("params_request_data", JSON.toJSONString(bean.getContacts()));
                Intent intent = new Intent(getContext(),ContactsSearchActivity.class);
                intent.putExtra("DATA",bundle);
                getContext().startActivity(intent);
            }

            @Override
            public void actionTeam() {
                if(bean == null){
                    return;
                }
                // Same bundle shape as actionContact, but with the user search screen's type
                // constant and the team list as JSON.
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", UsersSearchActivity.TYPE_OPPORTUNITY);
                bundle.putString("params_type_id",bean.getOpportunityId());
                bundle.putBoolean("params_request_online",true);
                bundle.putString("params_request_data", JSON.toJSONString(bean.getTeams()));
                Intent intent = new Intent(getContext(),UsersSearchActivity.class);
                intent.putExtra("DATA",bundle);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before the first measure pass getMeasuredHeight is 0, so attaching alone can report
        // nothing; a later visibility or focus change then carries the height.
        viewHeight = getlayout_headerHeight();
        if(callBack != null && viewHeight > 0){
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        viewHeight = getlayout_headerHeight();
        if(callBack != null && viewHeight > 0){
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        viewHeight = getlayout_headerHeight();
        if(callBack != null && viewHeight > 0){
            callBack.getViewHeight(viewHeight);
        }
    }

    public int getlayout_headerHeight(){
        if(layout_header != null){
            // Measured height, so it reflects the latest onMeasure of layout_header and stays 0
            // until one has run.
            return layout_header.getMeasuredHeight();
        }else{
            return 0;
        }
    }

    public void setData(OpportunityDetailFieldsBean _bean,int _pageIndex){
        bean = _bean;
        if(bean == null){
            return;
        }
        pageIndex = _pageIndex;
        adapter.setOpportunityDetailBean(_bean);
        // pageIndex picks one entry of getFields() and must be a valid index there, e.g. 0 for the
        // first page. A null bean returns before this, leaving the adapter on its previous data.
        adapter.setList(_bean.getFields().get(pageIndex).getPage());
        adapter.notifyDataSetInvalidated();
    }

    OpportunityHeaderDataAdapter adapter;

    public void setCallBack(CallBack value) {
        callBack = value;
    }

    public interface CallBack{
        void getViewHeight(int height);
        void jumpTeam();
    }
}
