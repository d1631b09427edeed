/*
 * Lists contacts for choosing primary contacts in a RecyclerView, marking a row as selected when
 * its contact id is a key in a shared map. It reuses the contact row layout, shows the check
 * image, and binds avatar, name, job title, email, phone and a formatted update time. Rows come
 * from an adapter-owned list, while selection lives separately in checkMap, which callers read or
 * replace through its accessors. Binding uses the SwipeVisiableUtil created by setOnTouchListener,
 * so that call must come first.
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
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerPrimaryContactsAdapter extends
        RecyclerView.Adapter<RecyclerPrimaryContactsAdapter.MyViewHolder> {

    /**
     * The backing list is only cleared or refilled, never replaced, so getList hands out the live
     * rows.
     */
    private List<ContactsBean> list = new ArrayList<ContactsBean>();
    private Context mContext;
    private LayoutInflater inflater;
    protected RecyclerTouchListener onTouchListener;
    private SwipeVisiableUtil swipeVisiableUtil;
    /**
     * Selected contacts keyed by contact id; a row shows the selected icon when its id is a key.
     * Replacing a bean under the same id does not add a second entry.
     */
    private Map<String, ContactsBean> checkMap = new HashMap<String, ContactsBean>();

    public RecyclerPrimaryContactsAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * The helper is made on the first call only; later calls do not reach it.
     */
    public void setOnTouchListener(RecyclerTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        if (swipeVisiableUtil == null) {
            swipeVisiableUtil = new SwipeVisiableUtil();
            swipeVisiableUtil.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Returns the live map, so entries a caller adds or removes change which rows show as selected
     * once rebound.
     */
    public Map<String, ContactsBean> getCheckMap() {
        return checkMap;
    }

    /**
     * Stores the caller's map itself, so both sides then share one instance. It must not be null,
     * because bindData calls containsKey on it.
     */
    public void setCheckMap(Map<String, ContactsBean> checkMap) {
        this.checkMap = checkMap;
    }

    public List<ContactsBean> getList() {
        return list;
    }

    /**
     * Clears, then copies the items; null or empty yields no rows. checkMap is left untouched, so
     * selections can refer to ids no longer listed.
     */
    public void setList(List<ContactsBean> list) {
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    /**
     * Appends; null or empty input is ignored, and the caller must notify the view.
     */
    public void addList(List<ContactsBean> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    /**
     * Empties the rows but keeps checkMap as it is.
     */
    public void clearData() {
        list.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                           int viewType) {
        final View view = inflater.inflate(R.layout.adapter_recycler_contacts, viewGroup,
                false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ContactsBean data = list.get(position);
        holder.bindData(data, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One constant type puts every row in the same recycling pool.
        return 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rowBG;
        TextView tv_name;
        TextView tv_desc;
        TextView tv_email;
        RelativeLayout email;
        RelativeLayout call;
        TextView tv_call;
        RelativeLayout location;
        RelativeLayout calender;
        RoundAngleImageView iv_contact;
        ImageView iv_check;
        TextView tv_update;

        public MyViewHolder(View itemView) {
            super(itemView);

            rowBG = itemView.findViewById(R.id.rowBG);
            email = itemView.findViewById(R.id.email);
            call = itemView.findViewById(R.id.call);
            location = itemView.findViewById(R.id.location);
            calender = itemView.findViewById(R.id.calender);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_call = itemView.findViewById(R.id.tv_call);
            iv_contact = itemView.findViewById(R.id.iv_contact);
            iv_check = itemView.findViewById(R.id.iv_check);
            // The check image is shown once per holder, so every row displays a selection state.
            iv_check.setVisibility(View.VISIBLE);
            tv_update = itemView.findViewById(R.id.tv_update);
            tv_update.setSingleLine(true);

        }

        /**
         * Returns early for null or a non-ContactsBean item, leaving a recycled row showing its
         * previous content.
         */
        public void bindData(Object item, int position) {
            if (item == null || !(item instanceof ContactsBean)) {
                return;
            }
            ContactsBean data = (ContactsBean) item;
            ContactUtil.getInstance()
                    .setImageHeader(mContext, iv_contact, data.getMatchPhone(), data.getEmail());
            tv_name.setText(data.getContactName());
            tv_desc.setText(data.getJobTitle());
            tv_email.setText(data.getEmail());
            tv_call.setText(data.getPhone());
            // The position is passed unchanged; position 3 reaches the helper as 3.
            swipeVisiableUtil.swipeContactVisiable(position, data, rowBG, email, call,
                    location, calender);
            // Selection is looked up by contact id, not by position, so it follows the contact
            // when the list is reordered. Both branches set an icon, so a recycled row never keeps
            // a stale one.
            if (checkMap.containsKey(data.getContactId())) {
                iv_check.setImageResource(R.drawable.icon_selected);
            } else {
                iv_check.setImageResource(R.drawable.icon_select_nomal);
            }
            // The server date is reformatted before display.
            tv_update.setText(TimeFormatUtils.getFormatServerDate(data.getUpdatedDate()));
        }

    }
}
