/*
 * Shows a contact screen as a ListView with two custom header views (contact header and note)
 * above rows from a ContactDetailAdapter. At startup the adapter is filled with six
 * default-constructed ContactsBean items. onCreate sets the layout, then builds the list, then
 * loads the data.
 */
package com.brivotor.manager.ui.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.adapter.ContactDetailAdapter;
import com.brivotor.manager.ui.view.contact.ContactHeaderView;
import com.brivotor.manager.ui.view.contact.ContactNoteView;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact activity
 */
public class ContactActivity extends BaseUIActivity {

    ListView        listView;
    ContactDetailAdapter    adapter;
    ContactHeaderView       contactHeaderView;
    ContactNoteView         contactNoteView;
    Handler         handler         = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
        initData();
    }

    /**
     * listView must already hold the R.id.list_view view before this runs. Headers are added
     * before setAdapter because older platform ListViews reject headers added after an adapter is
     * set.
     */
    private void initView() {
        contactHeaderView = new ContactHeaderView(this);
        contactNoteView = new ContactNoteView(this);
        listView.addHeaderView(contactHeaderView);
        listView.addHeaderView(contactNoteView);
        adapter = new ContactDetailAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initData() {
        List<ContactsBean> dataList = new ArrayList<>();
        for(int i = 0 ; i < 6 ; i ++) {
            dataList.add(new ContactsBean());
        }
        adapter.setList(dataList);
        adapter.notifyDataSetChanged();
    }
}
