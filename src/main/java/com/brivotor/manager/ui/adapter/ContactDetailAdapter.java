/*
 * Feeds a ListView with one contact per row. setList copies the given contacts into the adapter's
 * own list, and getCount and getItem read that list. getView inflates or reuses a row and fills
 * its avatar, name and job title from the bean at that position.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.util.ContactUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView rows of contacts: avatar, name and job title.
 */
public class ContactDetailAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter. setList replaces its contents rather than the reference, so later
     * changes to the list the caller passed do not reach the rows.
     */
    private List<ContactsBean> list = new ArrayList<>();

    public ContactDetailAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the items; the caller notifies the view.
     */
    public void setList(List<ContactsBean> list) {
        // A null argument leaves the adapter empty, so getCount returns 0.
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ContactsBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a contact's id changes when setList reorders the
        // rows.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is. Each field below is rewritten, so no value from the
        // row's previous contact stays.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_contact_detail, viewGroup, false);
        }
        ContactsBean bean = getItem(i);
        ContactUtil.getInstance().setImageHeader(mContext, (ImageView) view.findViewById(R.id.iv_contact),
                bean.getMatchPhone(), bean.getEmail());
        ((TextView) view.findViewById(R.id.tv_name)).setText(bean.getContactName());
        ((TextView) view.findViewById(R.id.tv_desc)).setText(bean.getJobTitle());
        return view;
    }
}
