/*
 * Lists company search results in a RecyclerView, using the adapter_recycler_company_list row
 * layout. The selected company is the bean last passed to setCheckCompaniesBean. Binding shows the
 * check icon on every row whose company id equals that bean's, without touching the beans' own
 * check flags. Each row's action views go to a SwipeVisiableUtil, which exists only after
 * setOnTouchListener has been called. Changes made through setList, addList, addData and clearData
 * do not notify the RecyclerView.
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

public class RecyclerCompanysSearchAdapter extends RecyclerView.Adapter<RecyclerCompanysSearchAdapter.MyViewHolder> {

    private Context mContext;
    private List<CompaniesBean> list = new ArrayList<CompaniesBean>();

    private LayoutInflater inflater;
    private OpportunityDropItemBean opportunityDropItemBean;

    private SwipeVisiableUtil swipeVisiableUtil;
    /**
     * The company selected by callers. Rows are compared by company id, so a different bean
     * instance with the same id also shows as selected.
     */
    private CompaniesBean checkCompaniesBean;

    protected RecyclerTouchListener onTouchListener;

    public RecyclerCompanysSearchAdapter(Context mContext) {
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

    /**
     * A new selection appears only after the affected rows are rebound, because this setter does
     * not notify the RecyclerView.
     */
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
        // Appends after the existing items without clearing them. Null or empty input changes
        // nothing.
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }

    }

    public void addData(CompaniesBean bean) {
        // Appends one bean and ignores null.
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

            // Each text field is forced to a single line, so long values do not wrap.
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

            // Called with the raw adapter position. This needs the helper that setOnTouchListener
            // creates.
            swipeVisiableUtil.swipeCompanyVisiable(position, companiesBean, rowBG, email, call, location, calender);

            // With no selection, every icon is hidden. With a selection, each row compares ids
            // using equals on its own company id, which must therefore be non-null. For example,
            // if the selected id is "c7", only rows whose id is "c7" show the mark.
            if (checkCompaniesBean != null) {
                if (companiesBean.getCompanyId().equals(checkCompaniesBean.getCompanyId())) {
                    iv_check.setVisibility(View.VISIBLE);
                } else {
                    iv_check.setVisibility(View.INVISIBLE);
                }
            } else {
                // The icon is hidden explicitly because a recycled holder may still show it from
                // its previous row.
                iv_check.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerCompanysSearchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_recycler_company_list, parent, false);
        return new RecyclerCompanysSearchAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerCompanysSearchAdapter.MyViewHolder holder, final int position) {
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
