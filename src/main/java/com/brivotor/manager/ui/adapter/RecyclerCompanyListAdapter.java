/*
 * Lists companies for single selection in a RecyclerView, one adapter_recycler_company_list row
 * per CompaniesBean, with single-line text fields and a check icon. A selection can be preset with
 * setOpportunityDropItemBean. While binding, a bean whose company id matches that item's id is
 * flagged as checked on the bean itself and stored as checkCompaniesBean, which callers read
 * through getCheckCompaniesBean. The icon then follows each bean's own check flag. Binding needs
 * setOnTouchListener to have run first so the swipe helper exists, and the list methods leave
 * notifying the RecyclerView to the caller.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.SwipeVisiableUtil;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerCompanyListAdapter extends RecyclerView.Adapter<RecyclerCompanyListAdapter.MyViewHolder> {

    private Context mContext;
    private List<CompaniesBean> list = new ArrayList<CompaniesBean>();

    private LayoutInflater inflater;
    /**
     * Item whose id preselects a company during binding. When this is null, binding preselects
     * nothing.
     */
    private OpportunityDropItemBean opportunityDropItemBean;

    private SwipeVisiableUtil swipeVisiableUtil;
    /**
     * Holds the last bean matched during binding, or one set by a caller. Binding overwrites it
     * only when it finds a match.
     */
    private CompaniesBean checkCompaniesBean;

    protected RecyclerTouchListener onTouchListener;

    public RecyclerCompanyListAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }


    /**
     * @param onTouchListener the onTouchListener to set
     */
    public void setOnTouchListener(RecyclerTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        // Only the first call creates the helper and wires it to a listener. Later calls update
        // onTouchListener but leave the helper bound to the first listener it was given.
        if (swipeVisiableUtil == null) {
            swipeVisiableUtil = new SwipeVisiableUtil();
            swipeVisiableUtil.setOnTouchListener(onTouchListener);
        }
    }

    public void setOpportunityDropItemBean(OpportunityDropItemBean opportunityDropItemBean) {
        this.opportunityDropItemBean = opportunityDropItemBean;
    }

    public CompaniesBean getCheckCompaniesBean() {
        return checkCompaniesBean;
    }

    public void setCheckCompaniesBean(CompaniesBean checkCompaniesBean) {
        this.checkCompaniesBean = checkCompaniesBean;
    }

    /**
     * Returns the live backing list, so edits made through it change what the adapter shows.
     */
    public List<CompaniesBean> getList() {
        return list;
    }

    public void setList(List<CompaniesBean> list) {
        // Copies the items into the adapter's own list. Null or empty input leaves the list empty.
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    public void addList(List<CompaniesBean> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }

    }

    /**
     * Appends one bean and ignores null.
     */
    public void addData(CompaniesBean bean) {
        if (bean != null) {
            list.add(bean);
        }
    }

    public void clearData() {
        list.clear();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_contact, tv_opportunities, tv_deal_size, tv_update;
        RelativeLayout rowBG, email, call, location, calender;

        ImageView iv_check;

        public MyViewHolder(View view) {
            super(view);
            rowBG = view.findViewById(R.id.rowBG);
            email = view.findViewById(R.id.email);
            call = view.findViewById(R.id.call);
            location = view.findViewById(R.id.location);
            calender = view.findViewById(R.id.calender);

            tv_name = view.findViewById(R.id.tv_name);
            tv_contact = view.findViewById(R.id.tv_contact);
            tv_opportunities = view.findViewById(R.id.tv_opportunities);
            tv_deal_size = view.findViewById(R.id.tv_deal_size);
            tv_update = view.findViewById(R.id.tv_update);

            iv_check = view.findViewById(R.id.iv_check);

            tv_name.setSingleLine(true);
            tv_contact.setSingleLine(true);
            tv_opportunities.setSingleLine(true);
            tv_deal_size.setSingleLine(true);
            tv_update.setSingleLine(true);
        }

        public void bindData(CompaniesBean companiesBean, int position) {
            tv_name.setText(companiesBean.getCompanyName());
            tv_contact.setText(companiesBean.getPrimaryContact());
            tv_opportunities.setText(companiesBean.getAcvitieOpportunities());
            tv_deal_size.setText(companiesBean.getActiveDealSize());
            tv_update.setText(TimeFormatUtils.getFormatServerDate(companiesBean.getUpdateDate()));

            // Called with the raw adapter position before the check logic runs. This needs the
            // helper that setOnTouchListener creates.
            swipeVisiableUtil.swipeCompanyVisiable(position, companiesBean, rowBG, email, call, location, calender);

            // Compares the item's id with the company id using equals on getId(), so getId() must
            // not be null once an item is set. The match is recorded again every time the row is
            // bound.
            if (opportunityDropItemBean != null
                    && opportunityDropItemBean.getId().equals(companiesBean.getCompanyId())) {
                //单选
                companiesBean.setCheck(true);
                setCheckCompaniesBean(companiesBean);
            }
            // The icon follows the bean's own flag, so beans checked elsewhere also show it. Both
            // branches are set because recycled holders would otherwise keep the previous row's
            // state.
            if (companiesBean.isCheck()) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerCompanyListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_recycler_company_list, parent, false);
        return new RecyclerCompanyListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerCompanyListAdapter.MyViewHolder holder, final int position) {
        holder.bindData(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns a constant view type for every row. onCreateViewHolder ignores it.
        return 4;
    }

}
