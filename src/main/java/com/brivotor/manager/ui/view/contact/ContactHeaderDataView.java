/*
 * Shows one page of a contact's detail fields in a list, under a header whose measured height it
 * reports to its owner. setData stores the contact, takes the page at pageIndex from the fields
 * bean and hands both to ContactHeaderDataAdapter, then invalidates the list so it is rebuilt.
 * Each time the view is attached, its window visibility changes or its window focus changes, it
 * reads the header's measured height again and passes it to the CallBack, but only once that
 * height is above zero. The adapter's team action opens UsersSearchActivity with the contact's id
 * and its teams serialized as JSON.
 */
package com.brivotor.manager.ui.view.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsDetailBean;
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.ui.activity.team.UsersSearchActivity;
import com.brivotor.manager.ui.adapter.ContactHeaderDataAdapter;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class ContactHeaderDataView extends LinearLayout {

    @BindView(R.id.layout_header)
    LinearLayout layout_header;
    @BindView(R.id.list_view)
    CustomListView list_view;
    ContactHeaderDataAdapter adapter;
    OpportunityDetailBean bean;
    /**
     * Last header height read by the window callbacks, in pixels; stays 0 until the header has
     * been measured.
     */
    int viewHeight = 0;
    int pageIndex = 0;
    /**
     * Contact from the latest setData call; the team action does nothing while this is null.
     */
    ContactsDetailBean mContactsDetailBean;

    /**
     * getViewHeight only ever receives a positive header height, because every caller checks for a
     * value above zero first.
     */
    public interface CallBack {
        void getViewHeight(int height);

        void jumpTeam();
    }

    CallBack callBack;

    public ContactHeaderDataView(Context context) {
        super(context);
        initView(context);
    }

    public ContactHeaderDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactHeaderDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating into this view must come before ButterKnife.bind, which looks the bound views up
     * in the inflated layout; list_view has to be bound before the adapter is attached to it.
     */
    private void initView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_opportunity_header_data, this, true);
        ButterKnife.bind(this);

        adapter = new ContactHeaderDataAdapter(this.getContext());
        list_view.setAdapter(adapter);
        adapter.setCallBack(new ContactHeaderDataAdapter.CallBack() {
            @Override
            public void actionContact() {
            }

            @Override
            public void actionTeam() {
                // No contact has been set yet, so a team tap is ignored.
                if (mContactsDetailBean == null) {
                    return;
                }
                // The parameters travel as one Bundle under the "DATA" extra, not as separate
                // top-level extras.
                Bundle bundle = new Bundle();
                bundle.putInt("params_type", UsersSearchActivity.TYPE_CONTACT);
                bundle.putString("params_type_id", mContactsDetailBean.getContactId());
                bundle.putBoolean("params_request_online", true);
                // fastjson turns the team list into a String so it fits into the Bundle.
                bundle.putString("params_request_data", JSON.toJSONString(mContactsDetailBean.getTeams()));
                Intent intent = new Intent(getContext(), UsersSearchActivity.class);
                intent.putExtra("DATA", bundle);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * On first attach the header is often not measured yet and reads 0, so nothing is reported;
     * the later visibility and focus callbacks try again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        viewHeight = getlayout_headerHeight();
        if (callBack != null && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        viewHeight = getlayout_headerHeight();
        if (callBack != null && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        viewHeight = getlayout_headerHeight();
        if (callBack != null && viewHeight > 0) {
            callBack.getViewHeight(viewHeight);
        }
    }

    /**
     * Gives 0 when the header is unbound, and also before the first measure pass, since
     * getMeasuredHeight is 0 until then.
     */
    public int getlayout_headerHeight() {
        return layout_header != null ? layout_header.getMeasuredHeight() : 0;
    }

    /**
     * The contact and fields bean are stored before the null check, so a null fields bean still
     * replaces the contact used by the team action but leaves the list unchanged. pageIndex must
     * be a valid index into bean.getFields(): for example pageIndex 1 shows
     * fields.get(1).getPage().
     */
    public void setData(ContactsDetailBean contactsDetailBean, OpportunityDetailFieldsBean bean, int pageIndex) {
        this.bean = bean;
        this.mContactsDetailBean = contactsDetailBean;
        if (bean == null) {
            return;
        }
        this.pageIndex = pageIndex;
        adapter.setList(contactsDetailBean, bean.getFields().get(pageIndex).getPage());
        // Invalidating, rather than only notifying a change, makes the list drop its old rows and
        // rebuild them all.
        adapter.notifyDataSetInvalidated();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
