/*
 * Lists team members with a selection mark on each, using one RecyclerView layout. Selection lives
 * in checkTeamMap, keyed by team user ID. Callers change it through getCheckTeamMap, and bindData
 * reads it each time a row is bound to choose the selected or unselected icon. The logged-in
 * user's ID, read from shared preferences, dims that user's mark when it is selected.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.util.ImageLoaderOptions;
import com.brivotor.manager.util.SharePreferceTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerUsersAdapter extends RecyclerView.Adapter<RecyclerUsersAdapter.MyViewHolder> {
	private List<TeamBean> list = new ArrayList<TeamBean>();

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Selected members keyed by team user ID; only the keys are checked when drawing rows.
	 */
	private Map<String, TeamBean> checkTeamMap = new HashMap<String, TeamBean>();

	public RecyclerUsersAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	public List<TeamBean> getList() {
		return list;
	}

	/**
	 * Replaces the rows; null or empty input leaves the list empty, and the selection map is left
	 * unchanged.
	 */
	public void setList(List<TeamBean> datas) {
		this.list.clear();
		if (datas != null && datas.size() > 0) {
			this.list.addAll(datas);
		}
	}

	public Map<String, TeamBean> getCheckTeamMap() {
		return checkTeamMap;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv_name, tv_desc, tv_email, tv_call;
		RoundAngleImageView iv_contact;
		ImageView iv_check;

		public MyViewHolder(View view) {
			super(view);

			tv_name = view.findViewById(R.id.tv_name);
			tv_desc = view.findViewById(R.id.tv_desc);
			tv_email = view.findViewById(R.id.tv_email);
			tv_call = view.findViewById(R.id.tv_call);

			iv_contact = view.findViewById(R.id.iv_contact);
			iv_check = view.findViewById(R.id.iv_check);
		}

		public void bindData(TeamBean bean) {
			ImageLoader.getInstance().displayImage(bean.getTeamUserAvatar(), iv_contact, ImageLoaderOptions.optionsUserHeader);
			
			tv_name.setText(bean.getTeamUserName());
			tv_email.setText(bean.getEmail());
			tv_call.setText(bean.getPhone());

			// The empty default means that no row is treated as the logged-in user's.
			String userId = SharePreferceTool.getInstance().getString("LOGIN_UID", "");
			// Reset first, because a recycled holder may still carry the dimmed alpha from an
			// earlier row.
			iv_check.setAlpha(1.0f);
			if (checkTeamMap.containsKey(bean.getTeamUserId())) {
				iv_check.setImageResource(R.drawable.icon_selected);
				// the logged-in user's own entry is shown dimmed
				if (!TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(bean.getTeamUserId())) {
					iv_check.setAlpha(0.5f);
				}
			} else {
				iv_check.setImageResource(R.drawable.icon_select_nomal);
			}
			
		}
	}

	/**
	 * Every row uses the same layout, matching the single view type returned by getItemViewType.
	 */
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = inflater.inflate(R.layout.adapter_recycler_users, parent, false);

		MyViewHolder holder = new MyViewHolder(view);

		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.bindData(list.get(position));
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

}
