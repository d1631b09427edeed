/*
 * Shows a selectable list of contacts in a RecyclerView, one adapter_recycler_contacts row per
 * ContactsBean in the backing list. Callers fill the list with setList or addList and record
 * selections by putting beans into the map from getCheckMap, keyed by contact id. Each bind shows
 * the check icon only for contacts whose id is a key there. Binding also hands the row's action
 * views to a SwipeVisiableUtil, which exists only after setOnTouchListener has run, so that call
 * must come before the first bind. None of the list methods notify the RecyclerView, so callers
 * must do that after changing data.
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
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.SwipeVisiableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerAddContactMemberAdapter extends RecyclerView.Adapter<RecyclerAddContactMemberAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ContactsBean> list = new ArrayList<ContactsBean>();
    /**
     * Selected contacts keyed by contact id. Callers share this map through getCheckMap and every
     * bind reads it, so a change shows only after the affected rows are rebound.
     */
    private Map<String, ContactsBean> checkMap = new HashMap<>();

    private LayoutInflater inflater;

    /**
     * Created lazily in setOnTouchListener and used without a null check in bindData.
     */
    private SwipeVisiableUtil swipeVisiableUtil;
    protected RecyclerTouchListener onTouchListener;

    public RecyclerAddContactMemberAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }


    /**
     * @param onTouchListener the onTouchListener to set
     */
    public void setOnTouchListener(RecyclerTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        // Only the first call creates the helper and wires it to a listener. Later calls replace
        // onTouchListener but leave the helper bound to the first listener it was given.
        if (swipeVisiableUtil == null) {
            swipeVisiableUtil = new SwipeVisiableUtil();
            swipeVisiableUtil.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Returns the live backing list, so edits made through it change what the adapter shows.
     */
    public ArrayList<ContactsBean> getList() {
        return list;
    }

    public void setList(List<ContactsBean> list) {
        // Copies the given items into the adapter's own list rather than keeping the caller's
        // reference. Null or empty input leaves the list empty.
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    /**
     * Appends after the existing items without clearing them. Null or empty input changes nothing.
     */
    public void addList(List<ContactsBean> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    public void clearData() {
        list.clear();
    }

    public Map<String, ContactsBean> getCheckMap() {
        return checkMap;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_desc, tv_email, tv_call;
        RoundAngleImageView iv_contact;
        ImageView iv_check;

        RelativeLayout rowBG, email, call, location, calender;

        public MyViewHolder(View view) {
            super(view);
            rowBG=view.findViewById(R.id.rowBG);
            email= view.findViewById(R.id.email);
            call= view.findViewById(R.id.call);
            location= view.findViewById(R.id.location);
            calender= view.findViewById(R.id.calender);

            tv_name = view.findViewById(R.id.tv_name);
            tv_desc = view.findViewById(R.id.tv_desc);
            tv_email = view.findViewById(R.id.tv_email);
            tv_call = view.findViewById(R.id.tv_call);
            iv_contact = view.findViewById(R.id.iv_contact);
            iv_check = itemView.findViewById(R.id.iv_check);
        }

        public void bindData(ContactsBean contactsBean, int position) {
            //头像
            String phoneNum = contactsBean.getMatchPhone();
            String emailAddress = contactsBean.getEmail();
            ContactUtil.getInstance().setImageHeader(mContext, iv_contact, phoneNum, emailAddress);
            tv_name.setText(contactsBean.getContactName());
            tv_desc.setText(contactsBean.getJobTitle());
            tv_email.setText(contactsBean.getEmail());
            tv_call.setText(contactsBean.getPhone());
            // A contact counts as checked when its id is a key in checkMap, whatever value is
            // stored against it. INVISIBLE keeps the icon's space, so the row layout does not
            // shift when the selection changes.
            if (checkMap.containsKey(contactsBean.getContactId())) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.INVISIBLE);
            }
            // Passes the adapter position and the five action views to the helper for this
            // contact. This needs setOnTouchListener to have been called first, because that is
            // the only place the helper is created.
            swipeVisiableUtil.swipeContactVisiable(position, contactsBean, rowBG, email, call, location, calender);
        }
    }

    @Override
    public RecyclerAddContactMemberAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_recycler_contacts, parent, false);
        return new RecyclerAddContactMemberAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerAddContactMemberAdapter.MyViewHolder holder, final int position) {
        holder.bindData(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, so onCreateViewHolder ignores viewType and always
        // inflates the same layout.
        return 1;
    }

}
