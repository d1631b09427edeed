/*
 * Shows a selectable list of team members in a RecyclerView, one adapter_recycler_team row per
 * TeamBean. Callers replace the contents with setList and record selections in the map from
 * getCheckMap, keyed by team user id. Binding shows the check icon only for members whose id is a
 * key there. This adapter has no swipe helper, so no setup call is needed before binding. setList
 * does not notify the RecyclerView, so callers must do that after changing data.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.util.ContactUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerAddTeamMemberAdapter extends RecyclerView.Adapter<RecyclerAddTeamMemberAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<TeamBean> list = new ArrayList<>();
    /**
     * Selected members keyed by team user id. Callers get this live map from getCheckMap, and each
     * bind reads it, so a change shows only after the affected rows are rebound.
     */
    private Map<String, TeamBean> checkMap = new HashMap<>();

    private LayoutInflater inflater;

    public RecyclerAddTeamMemberAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Returns the live backing list, so edits made through it change what the adapter shows.
     */
    public ArrayList<TeamBean> getList() {
        return list;
    }

    public void setList(List<TeamBean> list) {
        // Copies the items into the adapter's own list. Null or empty input leaves the list empty.
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    public Map<String, TeamBean> getCheckMap() {
        return checkMap;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_desc, tv_email, tv_call;
        RoundAngleImageView iv_contact;
        ImageView iv_check;

        public MyViewHolder(View view) {
            super(view);
            tv_desc = view.findViewById(R.id.tv_desc);
            tv_name = view.findViewById(R.id.tv_name);
            tv_email = view.findViewById(R.id.tv_email);
            tv_call = view.findViewById(R.id.tv_call);
            iv_contact = view.findViewById(R.id.iv_contact);
            iv_check = itemView.findViewById(R.id.iv_check);
        }

        public void bindData(TeamBean teamBean) {
            //头像
            String phoneNum = teamBean.getPhone();
            String email = teamBean.getEmail();
            ContactUtil.getInstance().setImageHeader(mContext, iv_contact, phoneNum, email);
            tv_name.setText(teamBean.getTeamUserName());
            tv_email.setText(teamBean.getEmail());
            tv_call.setText(teamBean.getPhone());
            // Visibility is set in both branches because holders are recycled. Without the else
            // branch, a reused holder would keep the previous row's check state.
            if (checkMap.containsKey(teamBean.getTeamUserId())) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerAddTeamMemberAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_recycler_team, parent, false);
        return new RecyclerAddTeamMemberAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerAddTeamMemberAdapter.MyViewHolder holder, final int position) {
        holder.bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, and onCreateViewHolder ignores the value.
        return 1;
    }

}
