/*
 * Lists companies in a RecyclerView, one adapter_recycler_companies row per CompaniesBean. Each
 * row shows the name, primary contact, opportunities, deal size and a formatted update date, each
 * on a single line. Data arrives through setList, addList or clearData, and none of these notify
 * the RecyclerView. Each bind also gives the row's action views to a SwipeVisiableUtil built in
 * setOnTouchListener, so that method must be called before the list is shown. This adapter keeps
 * no selection state.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.SwipeVisiableUtil;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerCompaniesAdapter extends RecyclerView.Adapter<RecyclerCompaniesAdapter.MyViewHolder> {

    private Context mContext;
    private List<CompaniesBean> list = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * Created lazily in setOnTouchListener and used without a null check in bindData.
     */
    private SwipeVisiableUtil swipeVisiableUtil;
    protected RecyclerTouchListener onTouchListener;


    public RecyclerCompaniesAdapter(Context mContext) {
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

    public List<CompaniesBean> getList() {
        return list;
    }

    public void setList(List<CompaniesBean> list) {
        // Copies the items into the adapter's own list rather than keeping the caller's reference.
        // Null or empty input leaves the list empty.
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


    public void clearData() {
        list.clear();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_contact, tv_opportunities, tv_deal_size, tv_update;
        RelativeLayout rowBG, email, call, location, calender;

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

            // Each text field is forced to a single line, so long values do not wrap and the rows
            // keep a uniform height.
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
            // The stored update date is shown only after passing through
            // TimeFormatUtils.getFormatServerDate.
            tv_update.setText(TimeFormatUtils.getFormatServerDate(companiesBean.getUpdateDate()));

            // This adapter passes position + 1 to swipeCompanyItemVisiable, so the first row
            // (position 0) is passed as 1 and the fifth row (position 4) as 5. Keep this offset if
            // the helper's numbering is relied on.
            swipeVisiableUtil.swipeCompanyItemVisiable(position + 1, companiesBean, rowBG, email, call, location, calender);
        }
    }

    @Override
    public RecyclerCompaniesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_recycler_companies, parent, false);
        return new RecyclerCompaniesAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerCompaniesAdapter.MyViewHolder holder, final int position) {
        holder.bindData(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the constant 4 for every row. onCreateViewHolder ignores viewType, so the value
        // only groups holders in RecyclerView's recycling pool.
        return 4;
    }

}
