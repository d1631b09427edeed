/*
 * Shows search results of three kinds (contacts, opportunities and companies) in one RecyclerView
 * list. Callers fill a single mixed list through setList or the typed add methods. getItemViewType
 * picks a numeric type from each element's class, onCreateViewHolder inflates the matching layout,
 * and MyViewHolder looks up that layout's views and fills them in bindData. Swipe actions on each
 * row go through a SwipeVisiableUtil that exists only after setOnTouchListener has run, so that
 * call must come before any row is bound.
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
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.NextBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.SwipeVisiableUtil;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerSearchAdapter extends RecyclerView.Adapter<RecyclerSearchAdapter.MyViewHolder> {
	/**
	 * Combined list of every row in display order; it alone drives getItemCount, getItemViewType
	 * and binding.
	 */
	private List<Object> list = new ArrayList<Object>();
	/**
	 * Per-kind copies, filled alongside list by the typed add methods and emptied by clearData.
	 */
	private List<ContactsBean> listC = new ArrayList<ContactsBean>();
	private List<OpportunitiesBean> listO = new ArrayList<OpportunitiesBean>();
	private List<CompaniesBean> listCompany = new ArrayList<CompaniesBean>();

	private Context mContext;
	private LayoutInflater inflater;
	protected RecyclerTouchListener onTouchListener;
	private SwipeVisiableUtil swipeVisiableUtil;

	public RecyclerSearchAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The swipe helper is built only on the first call and is handed that first listener; later
	 * calls replace the field but leave the helper's listener as it was.
	 */
	public void setOnTouchListener(RecyclerTouchListener touchListener) {
		this.onTouchListener = touchListener;
		if (swipeVisiableUtil == null) {
			swipeVisiableUtil = new SwipeVisiableUtil();
			swipeVisiableUtil.setOnTouchListener(onTouchListener);
		}
	}

	public List<Object> getList() {
		return list;
	}

	/**
	 * Replaces the rows; null or empty input leaves the list empty. Nothing here notifies the
	 * RecyclerView of the change.
	 */
	public void setList(List<Object> datas) {
		this.list.clear();
		if (datas != null && datas.size() > 0) {
			this.list.addAll(datas);
		}
	}

	/**
	 * Appends after the existing rows; null or empty input is ignored.
	 */
	public void addList(List<Object> datas) {
		if (datas != null && datas.size() > 0) {
			this.list.addAll(datas);
		}
	}

	/**
	 * Appends contacts both to the combined list, after whatever rows came before, and to listC.
	 */
	public void addCList(List<ContactsBean> datas) {
		if (datas != null && datas.size() > 0) {
			this.list.addAll(datas);
			listC.addAll(datas);
		}
	}

	public void addOList(List<OpportunitiesBean> datas) {
		if (datas != null && datas.size() > 0) {
			this.list.addAll(datas);
			listO.addAll(datas);
		}
	}
	
	public void addCompanyList(List<CompaniesBean> datas) {
		if (datas != null && datas.size() > 0) {
			this.list.addAll(datas);
			listCompany.addAll(datas);
		}
	}

	/**
	 * Empties the combined and per-kind lists together, so later add calls start from no rows.
	 */
	public void clearData() {
		list.clear();
		listC.clear();
		listO.clear();
		listCompany.clear();
	}


	/**
	 * Holds the views for one row; which fields are set depends on the view type given to the
	 * constructor, and the rest stay null for that holder.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout rowBG, email, call, location, calender;
		TextView tv_next;

		// Contact
		TextView tv_name, tv_company_name, tv_desc, tv_email, tv_call, tv_update;
		RoundAngleImageView iv_contact;

		// Opportunity
		TextView tv_name_o, tv_desc_o, tv_note, tv_deal_size;

		// company
		TextView  tv_compny_name, tv_compny_contact, tv_compny_opportunities, tv_compny_deal_size, tv_compny_update;

		public MyViewHolder(View view, int viewType) {
			super(view);

			// These swipe-action views are looked up for every type, since bindData hands them to
			// the swipe helper for all three kinds.
			rowBG = view.findViewById(R.id.rowBG);
			email = view.findViewById(R.id.email);
			call = view.findViewById(R.id.call);
			location = view.findViewById(R.id.location);
			calender = view.findViewById(R.id.calender);
			tv_next = view.findViewById(R.id.tv_next);

			// Types match getItemViewType: 1 for contacts, 2 for opportunities, 4 for companies.
			if (viewType == 1) {
				tv_name = view.findViewById(R.id.tv_name);
				tv_company_name = view.findViewById(R.id.tv_company_name);
				tv_desc = view.findViewById(R.id.tv_desc);
				tv_email = view.findViewById(R.id.tv_email);
				tv_call = view.findViewById(R.id.tv_call);
				iv_contact = view.findViewById(R.id.iv_contact);
				tv_update = view.findViewById(R.id.tv_update);

				tv_name.setSingleLine(true);
				tv_company_name.setSingleLine(true);
				tv_desc.setSingleLine(true);
				tv_email.setSingleLine(true);
				tv_call.setSingleLine(true);
				tv_update.setSingleLine(true);
			} else if (viewType == 2) {
				// The opportunity layout reuses the id tv_name, so the name is found under the
				// same id as in the contact layout but is kept in its own field.
				tv_name_o = view.findViewById(R.id.tv_name);
				tv_desc_o = view.findViewById(R.id.tv_desc);
				tv_note = view.findViewById(R.id.tv_note);
				tv_deal_size = view.findViewById(R.id.tv_deal_size);
				// tv_update is shared with the contact branch, because both layouts contain it and
				// bindData sets it for either kind.
				tv_update = view.findViewById(R.id.tv_update);

				tv_name_o.setSingleLine(true);
				tv_desc_o.setSingleLine(true);
				tv_note.setSingleLine(true);
				tv_deal_size.setSingleLine(true);
				tv_update.setSingleLine(true);
			} else if (viewType == 4) {
				tv_compny_name = view.findViewById(R.id.tv_name);
				tv_compny_contact = view.findViewById(R.id.tv_contact);
				tv_compny_opportunities = view.findViewById(R.id.tv_opportunities);
				tv_compny_deal_size = view.findViewById(R.id.tv_deal_size);
				tv_compny_update = view.findViewById(R.id.tv_update);

				tv_compny_name.setSingleLine(true);
				tv_compny_contact.setSingleLine(true);
				tv_compny_opportunities.setSingleLine(true);
				tv_compny_deal_size.setSingleLine(true);
				tv_compny_update.setSingleLine(true);

			}
		}

		/**
		 * Dispatches on the item's class, which matches the view type this holder was built with,
		 * so only the fields set up for that type are touched; position is passed on to the swipe
		 * helper.
		 */
		public void bindData(Object item, int position) {

			if (item instanceof ContactsBean) {
				ContactsBean bean = (ContactsBean) item;
				ContactUtil.getInstance().setImageHeader(mContext, iv_contact, bean.getMatchPhone(), bean.getEmail());
				tv_name.setText(bean.getContactName());
				tv_company_name.setText(bean.getMainCompany());
				tv_desc.setText(bean.getJobTitle());
				tv_email.setText(bean.getEmail());
				tv_call.setText(bean.getPhone());
				tv_update.setText(TimeFormatUtils.getFormatServerDate(bean.getUpdatedDate()));

				// Needs swipeVisiableUtil, which stays null until setOnTouchListener has been
				// called.
				swipeVisiableUtil.swipeContactVisiable(position, bean, rowBG, email, call, location, calender);

			} else if (item instanceof OpportunitiesBean) {
				OpportunitiesBean bean = (OpportunitiesBean) item;
				tv_name_o.setText(bean.getOpportunityName());
				tv_desc_o.setText(bean.getCompanyName());
				tv_note.setText(bean.getNote());
				tv_deal_size.setText(bean.getDealSize());
				tv_update.setText(TimeFormatUtils.getFormatServerDate(bean.getUpdatedDate()));

				swipeVisiableUtil.swipeOpportunityVisiable(position, bean, rowBG, email, call, location, calender);

			} else if (item instanceof CompaniesBean) {
				CompaniesBean bean = (CompaniesBean) item;
				tv_compny_name.setText(bean.getCompanyName());
				tv_compny_contact.setText(bean.getPrimaryContact());
				tv_compny_opportunities.setText(bean.getAcvitieOpportunities());
				tv_compny_deal_size.setText(bean.getActiveDealSize());
				tv_compny_update.setText(TimeFormatUtils.getFormatServerDate(bean.getUpdateDate()));
				
				swipeVisiableUtil.swipeCompanyVisiable(position, bean, rowBG, email, call, location, calender);
			}
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		if (viewType == 1) {
			view = inflater.inflate(R.layout.adapter_recycler_contacts, parent, false);
		} else if (viewType == 2) {
			view = inflater.inflate(R.layout.adapter_recycler_opportunities, parent, false);
		} else if (viewType == 4) {
			view = inflater.inflate(R.layout.adapter_recycler_companies, parent, false);

		} else {
			view = null;
		}

		MyViewHolder holder = new MyViewHolder(view, viewType);

		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.bindData(list.get(position), position);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Picks the type from the element's class. For example, a list holding a ContactsBean and then
	 * a CompaniesBean gives types 1 and 4. NextBean gives 3, and any other class falls back to the
	 * default type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (list.get(position) instanceof ContactsBean) {
			return 1;
		} else if (list.get(position) instanceof OpportunitiesBean) {
			return 2;
		} else if (list.get(position) instanceof NextBean) {
			return 3;
		} else if (list.get(position) instanceof CompaniesBean) {
			return 4;
		} else {
			return super.getItemViewType(position);
		}

	}

	/**
	 * Keeps the base behaviour, which returns RecyclerView.NO_ID.
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
}
