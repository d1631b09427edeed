/*
 * Shows a list of notes in a RecyclerView, one row per NotesBean, each inflated from a single row
 * layout. Callers load data through setList or addList, and the RecyclerView then pulls rows
 * through onCreateViewHolder and onBindViewHolder. Each holder writes only the note text and hides
 * the contact image. setOnTouchListener stores the listener and, on its first call, creates the
 * shared SwipeVisiableUtil helper.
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
import com.brivotor.manager.bean.NotesBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.SwipeVisiableUtil;

import java.util.ArrayList;
import java.util.List;

public class RecyclerContactDetailAdapter extends
        android.support.v7.widget.RecyclerView.Adapter<RecyclerContactDetailAdapter.MyViewHolder> {

    /**
     * The adapter owns this list and never replaces it, only clears and refills it, so getList
     * returns the same live instance that drives the rows.
     */
    private List<NotesBean> list = new ArrayList<NotesBean>();

    private Context mContext;

    private LayoutInflater inflater;
    protected RecyclerTouchListener onTouchListener;
    private SwipeVisiableUtil swipeVisiableUtil;

    public RecyclerContactDetailAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only the first call creates the helper and hands it the listener; later calls update the
     * field but leave the helper with the first listener.
     */
    public void setOnTouchListener(RecyclerTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        if (swipeVisiableUtil == null) {
            swipeVisiableUtil = new SwipeVisiableUtil();
            swipeVisiableUtil.setOnTouchListener(onTouchListener);
        }
    }

    public List<NotesBean> getList() {
        return list;
    }

    /**
     * Clears the rows, then copies in the given items, so a null or empty argument leaves the
     * adapter empty. It does not notify the RecyclerView, so the caller must request a refresh.
     */
    public void setList(List<NotesBean> list) {
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    /**
     * Appends after the current items; null or empty input changes nothing.
     */
    public void addList(List<NotesBean> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                           int viewType) {
        final View view = inflater.inflate(R.layout.adapter_recycler_contact_detail, viewGroup,
                false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // RecyclerView passes a position in the range 0 to getItemCount() minus one, so the index
        // is always within the backing list.
        NotesBean data = list.get(position);
        holder.bindData(data, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so onCreateViewHolder ignores viewType and all holders
        // are interchangeable when recycled.
        return 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rowBG;
        RoundAngleImageView iv_contact;
        RelativeLayout email;
        RelativeLayout call;
        RelativeLayout location;
        RelativeLayout calender;
        TextView tv_date;
        TextView tv_type;
        TextView tv_desc;

        /**
         * Views are looked up once per holder, so rebinding a recycled row does not repeat the
         * findViewById calls.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            rowBG = itemView.findViewById(R.id.rowBG);
            email = itemView.findViewById(R.id.email);
            call = itemView.findViewById(R.id.call);
            location = itemView.findViewById(R.id.location);
            calender = itemView.findViewById(R.id.calender);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_contact = itemView.findViewById(R.id.iv_contact);

        }

        public void bindData(NotesBean data, int position) {

            tv_desc.setText(data.getNotes());
            // The image is hidden on every bind, not only at creation, so a recycled row never
            // shows it.
            iv_contact.setVisibility(View.GONE);
        }

    }
}
