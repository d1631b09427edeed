/*
 * Lets the user pick a primary contact from a list handed in by the caller, and returns that
 * choice. A caller uses startActivityResult, which copies the list into the shared static field
 * and packs the current primary contact into a bundle. onCreate then builds the action bar and the
 * list with its touch listener, and finally reads the bundle and pre-checks the current primary
 * contact. Row taps toggle the single entry in the adapter's check map and keep primaryContact in
 * step, and Save hands primaryContact back through setResult. dispatchTouchEvent passes raw
 * touches to whichever listener registered through setOnActivityTouchListener.
 */
package com.brivotor.manager.ui.activity.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.adapter.ProxyAdapter;
import com.brivotor.manager.ui.adapter.RecyclerPrimaryContactsAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;

import java.util.ArrayList;
import java.util.List;

public class PrimaryContactsActivity extends BaseUIActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper{
    /**
     * Keys inside the "DATA" bundle that startActivityResult writes and initData reads.
     */
    public static final String PARAMS_REQUEST_ONLINE = "params_request_online";  //是否在线请求
    public static final String PARAMS_REQUEST_PRIMARY_CONTACT = "params_request_primary_contact";  //primary contact

    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    /**
     * The true default is overwritten in initData by the bundle value, and startActivityResult
     * always stores false there.
     */
    public boolean requestOnline =  true;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * mAdapter holds the rows and the check map of the selected contact; proxyAdapter wraps it and
     * is what the RecyclerView actually shows.
     */
    RecyclerPrimaryContactsAdapter mAdapter;
    ProxyAdapter proxyAdapter;
    /**
     * Created in initSwipeRecyclerView and configured in initTouchListener, so it must exist
     * before initTouchListener runs.
     */
    protected RecyclerTouchListener onTouchListener;
    /**
     * Null until setOnActivityTouchListener is called; dispatchTouchEvent checks for that.
     */
    protected OnActivityTouchListener touchListener;
    /**
     * Static so startActivityResult can fill it before the activity exists; initData reads it and
     * onDestroy clears it (unless the screen is only being recreated), so it is shared by every
     * instance.
     */
    static List<ContactsBean> beanList;
    /**
     * Current selection, with null meaning none; Save returns whatever it holds at that moment.
     */
    ContactsBean primaryContact;

    Handler handler = new Handler();

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException.
     * isRequestLine is not read: the bundle always carries false, so Save takes the branch that
     * returns the selection. A null or empty list leaves the shared list empty.
     */
    public static void startActivityResult(Context context , boolean isRequestLine,List<ContactsBean> list,ContactsBean primaryContact){
        if(beanList == null)
            beanList = new ArrayList<>();
        // Clearing first keeps contacts from an earlier launch out of this one.
        beanList.clear();
        if(list != null && list.size() > 0)
            beanList.addAll(list);
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAMS_REQUEST_ONLINE,false);
        bundle.putSerializable(PARAMS_REQUEST_PRIMARY_CONTACT,primaryContact);
        Intent intent = new Intent(context,PrimaryContactsActivity.class);
        // Everything is nested under "DATA", which initData fetches with getBundleExtra.
        intent.putExtra("DATA",bundle);
        ((Activity)context).startActivityForResult(intent, REQUEST_ACTION_TYPE_PRIMARY_CONTACT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primary_contacts);

        // initView must come before initData, because initData writes into mAdapter's check map
        // and list.
        initActionBar();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared list; a later launch rebuilds it in startActivityResult. A screen
        // recreated for a configuration change reads it again, so it is kept then.
        if(beanList != null && !isChangingConfigurations()) {
            beanList.clear();
            beanList = null;
        }
    }

    private void initData(){
        // Expects the DATA bundle from startActivityResult; if it is missing, bundle is null and
        // the next line throws NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("DATA");
        requestOnline = bundle.getBoolean(PARAMS_REQUEST_ONLINE);
        primaryContact = (ContactsBean)bundle.getSerializable(PARAMS_REQUEST_PRIMARY_CONTACT);
        // When the list is null or empty, the adapter is left untouched and nothing is
        // pre-checked.
        if(beanList != null && beanList.size() > 0){

            //预先勾选已有的primary contact
            if(primaryContact != null){
                // Pre-checks only when the primary contact's id is found in the list. For example,
                // ids A, B, C with primary B give the map {B}. The value stored is the passed-in
                // primaryContact object, not the list's own bean.
                for(ContactsBean bean : beanList){
                    if(bean.getContactId().equals(primaryContact.getContactId())){
                        mAdapter.getCheckMap().clear();
                        mAdapter.getCheckMap().put(primaryContact.getContactId(),primaryContact);
                    }
                }
            }

            mAdapter.setList(beanList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initActionBar(){
        actionBar.setTitle("Contacts");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setEditText("Save");
        actionBar.setEditListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the ids with commas. For example, ids 7 and 9 give "7,9," and the trim
                // turns that into "7,9". With no ids the length stays 0 and no trim happens.
                if(requestOnline){
                    StringBuffer stringBuffer = new StringBuffer();
                    for(ContactsBean bean : beanList){
                        stringBuffer.append(bean.getContactId()).append(",");
                    }
                    if(stringBuffer.length() > 1){
                        stringBuffer.setLength(stringBuffer.length() -1 );
                    }
                }else{
                    // Returns the selection under "PrimaryContact"; it is null if the user
                    // unchecked every row.
                    Intent intent = new Intent();
                    intent.putExtra("PrimaryContact",primaryContact);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    private void initView(){
        mAdapter = new RecyclerPrimaryContactsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // Row data and change notifications go through mAdapter, which the proxy wraps.
        proxyAdapter = new ProxyAdapter(mAdapter);
        mRecyclerView.setAdapter(proxyAdapter);

        initSwipeRecyclerView();
        initTouchListener();

        // Gives the adapter the listener only after initTouchListener has configured it.
        mAdapter.setOnTouchListener(onTouchListener);
    }

    /**
     * 初始化RecyclerView
     */
    protected void initSwipeRecyclerView() {
        // Without a bound RecyclerView, it returns before a layout manager or touch listener is
        // created.
        if(mRecyclerView == null)
            return;

        //设置布局显示类型 单列
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        /** 设置滑动监听器 */
        onTouchListener = new RecyclerTouchListener(this, mRecyclerView);
        // As an item touch listener it sees row gestures before the row's child views do.
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }

    private void initTouchListener(){
        //setIndependentViews：设置可以点击的视图的id
        onTouchListener
                .setIndependentViews(R.id.rowButton)
                .setViewsToFade(R.id.rowButton)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        //列表行点击：切换选中的primary contact
                        try {
                            ContactsBean bean = mAdapter.getList().get(position);
                            // Toggle with a single selection. If the map is {A}, tapping B clears
                            // it, checks B and sets primaryContact to B. Tapping B again finds it
                            // checked, clears the map and sets primaryContact to null.
                            boolean check = false;
                            if(mAdapter.getCheckMap().containsKey(bean.getContactId()))
                                check = true;

                            mAdapter.getCheckMap().clear();
                            if(!check){
                                mAdapter.getCheckMap().put(bean.getContactId(),bean);
                                primaryContact = bean;
                            }else {
                                primaryContact = null;
                            }
                            mAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                        //行内组件如button点击
                    }
                })
                .setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
                    @Override
                    public void onRowLongClicked(int position) {
                        //长按
                    }
                })
                .setSwipeOptionViews(R.id.email,R.id.call, R.id.location,R.id.calender)
                .setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        //菜单点击
                        try {
                            // ContactUtil acts on the clicked option id for this row's contact; a
                            // bad position is caught and logged.
                            ContactsBean contactsBean = mAdapter.getList().get(position);
                            ContactUtil.getInstance().intentMenuClick(PrimaryContactsActivity.this,viewID,position,contactsBean);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch reaches the registered listener before normal dispatch; until one registers,
        // this only dispatches.
        if (touchListener != null) touchListener.getTouchCoordinates(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        // Reached through the RecyclerTouchListenerHelper interface; stores the listener that
        // dispatchTouchEvent feeds.
        this.touchListener = listener;
    }
}
