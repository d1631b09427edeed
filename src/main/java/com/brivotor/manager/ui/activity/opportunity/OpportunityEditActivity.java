/*
 * Runs a paged form for editing or creating an opportunity: it fetches the field layout from the
 * server, builds one EditOpportunityListView per page in a ViewPager, and posts the collected
 * values back on "Save". All edits gather in the public static opportunityJsonObject, keyed by
 * field id, along with opportunityFieldChangesBeanMap and the shared contactBeanList and
 * teamBeanList. onActivityResult reads those statics when a company, contact or team picker
 * returns. It then rewrites the matching fields and reloads their pages. Company lookups can pull
 * extra contacts or an implied company into page 0. initData and onDestroy both clear the statics,
 * so one screen's edits do not leak into the next.
 */
package com.brivotor.manager.ui.activity.opportunity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;
import com.brivotor.manager.bean.OpportunityFieldChangesBean;
import com.brivotor.manager.bean.PageFieldsBean;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseDataActivity;
import com.brivotor.manager.ui.adapter.BaseViewPagerAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.edit.EditOpportunityListView;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopMoreView;
import com.brivotor.manager.util.BroadCastUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpportunityEditActivity extends BaseDataActivity
{
    android.support.v4.view.ViewPager viewpager;
    TextView tv_opportunity_name;
    DotCircleView dot_circle_view;
    CommonActionBar actionBar;

    BaseViewPagerAdapter adapter;
    PopMoreView popMoreView;
    CustomPopupWindow mCategoryPopupWindow;
    /**
     * Index of the popup that is showing; -1 means none, and hidePopupWindow always resets it to
     * -1.
     */
    int showPopupWindowIndex = -1;
    OpportunityDetailBean opportunityDetailBean;
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;
    /**
     * Contacts handed in by the second intent2Activity overload; they are applied once, after the
     * field layout loads.
     */
    private List<ContactsBean> preContacts;
    CompaniesBean companiesBean;
    /**
     * Company handed in at launch; like preContacts it only pre-fills the layout response and is
     * not read again.
     */
    private CompaniesBean preCompaniesBean;
    /**
     * Page to open first, taken from the "PAGE" extra; it defaults to 0 when the launching intent
     * did not set it.
     */
    private int indexPage = 0;
    Handler handler = new Handler();


    /**
     * Request body under construction: each key is a field id (plus "opportunityId" and
     * "fieldChanges" at save time) mapped to that field's value, usually a JSONArray of id/name
     * objects. Being static, it outlives the activity instance and is reachable from other
     * classes.
     */
    public static JSONObject opportunityJsonObject = new JSONObject();
    /**
     * Per-field change records keyed by string; saveOpportunityTask sends their values as the
     * "fieldChanges" array whenever the map is non-empty.
     */
    public static Map<String,OpportunityFieldChangesBean> opportunityFieldChangesBeanMap = new HashMap<>();

    /**
     * Current contact selection read by the contact result branch and by the preContacts pre-fill;
     * this class only assigns it from preContacts and otherwise clears it.
     */
    public static ArrayList<ContactsBean> contactBeanList;
    public static ArrayList<TeamBean> teamBeanList;

    /**
     * Starts the screen with a serializable object under "DATA" and a start page under "PAGE"; ob
     * must implement Serializable or the cast throws ClassCastException.
     */
    public static void intent2Activity(Context context, Class activity, Object ob, int page)
    {
        Intent intent = new Intent(context,activity);
        intent.putExtra("DATA", (Serializable) ob);
        intent.putExtra("PAGE",page);
        context.startActivity(intent);
    }

    /**
     * Starts the screen with pre-selected contacts and a company as well as "DATA"; no "PAGE"
     * extra is set, so the form opens on page 0.
     */
    public static void intent2Activity(Context context, Class activity, Object obj, List<ContactsBean> list, CompaniesBean companiesBean)
    {
        Intent intent = new Intent(context,activity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA",(Serializable) obj);
        bundle.putSerializable(("Contacts"), (Serializable) list);
        bundle.putSerializable("CompaniesBean", companiesBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_edit);
        //绑定ButterKnife
        ButterKnife.bind(this);
        // Order matters: initData resets shared state and reads the extras, and initView must
        // create the adapter before getOpportunitiesTask, whose response fills that adapter and
        // moves the ViewPager.
        initData();
        initActionBar();
        initView();
        initPopupWindow();
        getOpportunitiesTask();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the statics here stops the next opened editor from sending this screen's
        // leftover field values or selections.
        opportunityJsonObject.clear();
        opportunityFieldChangesBeanMap.clear();
        companiesBean = null;
        if(teamBeanList != null)
        {
            teamBeanList.clear();
            teamBeanList = null;
        }
        if(contactBeanList != null)
        {
            contactBeanList.clear();
            contactBeanList = null;
        }
    }

    /**
     * Handles the three picker results only with RESULT_OK; in each case it walks every page and
     * field, rewrites the fields of the matching action type, and reloads the page view at the
     * same index as the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK)
        {
            // Results that arrive before the layout response has been parsed are dropped, since
            // there are no fields to update yet.
            if(opportunityDetailFieldsBean == null){
                return;
            }

            if(requestCode == REQUEST_ACTION_TYPE_COMPANY)
            {
                try
                {
                    // A null "DATA" extra leaves companiesBean null, which takes the clearing
                    // branch below and empties every company field.
                    companiesBean = (CompaniesBean) data.getSerializableExtra("DATA");

                    // The company case does not stop at the first match: every action-type-2 field
                    // on every page gets the same company and its page is reloaded.
                    for(int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++)
                    {
                        PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(i);
                        for(int j = 0; j < pageFieldsBean.getPage().size(); j++)
                        {
                            FieldsBean fieldsBean = pageFieldsBean.getPage().get(j);
                            if(fieldsBean.getActiontype() == 2)
                            {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                if(companiesBean != null)
                                {
                                    List<CompaniesBean> companiesBeenList;
                                    if(opportunityDetailBean.getCompanies() == null)
                                    {
                                        companiesBeenList = new ArrayList<>();
                                    }else{
                                        companiesBeenList = opportunityDetailBean.getCompanies();
                                        // The existing list from opportunityDetailBean is emptied
                                        // and reused, so the opportunity ends up linked to exactly
                                        // one company.
                                        companiesBeenList.clear();
                                    }
                                    companiesBeenList.add(companiesBean);
                                    opportunityDetailBean.setCompanies(companiesBeenList);
                                    opportunityDetailFieldsBean.setCompanies(companiesBeenList);

                                    // Requested before the JSON is written; when the response
                                    // arrives it merges that company's contacts into the page 0
                                    // contact field.
                                    getCompanyDetailTask();

                                    jsonObject.put("companyId",companiesBean.getCompanyId());
                                    jsonObject.put("companyName",companiesBean.getCompanyName());
                                    jsonArray.add(jsonObject);

                                    // The field's entry becomes a one-element array, e.g.
                                    // [{"companyId":"c1","companyName":"Acme"}], replacing any
                                    // earlier company.
                                    opportunityJsonObject.put(fieldsBean.getId(),jsonArray);

                                    List<OpportunityDropItemBean> opportunityDropItemBeanList = new ArrayList<>();
                                    OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                    opportunityDropItemBean.setId(companiesBean.getCompanyId());
                                    opportunityDropItemBean.setValue(companiesBean.getCompanyName());
                                    opportunityDropItemBeanList.add(opportunityDropItemBean);

                                    // value is the text shown in the row and lists carries the
                                    // same id and name as a drop item for the page view.
                                    fieldsBean.setValue(companiesBean.getCompanyName());
                                    fieldsBean.setLists(opportunityDropItemBeanList);
                                }else {
                                    opportunityJsonObject.remove(fieldsBean.getId());
                                    fieldsBean.setValue("");
                                    fieldsBean.setLists(null);

                                    // Clearing removes the field's key from the request, so
                                    // saveOpportunityTask no longer sees a company under that key.
                                    opportunityDetailFieldsBean.setCompanies(new ArrayList<>());
                                }

                                // Page views are stored in page order, so index i of the view list
                                // is the view for page i of the fields.
                                EditOpportunityListView editListView = (EditOpportunityListView) adapter.getViewList().get(i);
                                editListView.loadData(i,opportunityDetailFieldsBean);
                            }
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }else if(requestCode == REQUEST_ACTION_TYPE_CONTACT)
            {
                // Declared outside the loops and shared by every contact field, so it only holds
                // names from the field currently being built.
                StringBuffer stringBuffer = new StringBuffer();
                for(int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++)
                {
                    PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(i);
                    for(int j = 0; j < pageFieldsBean.getPage().size(); j++)
                    {
                        FieldsBean fieldsBean = pageFieldsBean.getPage().get(j);
                        if(fieldsBean.getActiontype() == 3)
                        {
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObject;
                            List<OpportunityDropItemBean> opportunityDropItemBeanList = new ArrayList<>();
                            // The full list, marked or not, is stored on the fields bean, while
                            // only marked contacts go into the JSON and the display text.
                            opportunityDetailFieldsBean.setContacts(contactBeanList);
                            if(contactBeanList != null && contactBeanList.size() > 0)
                            {
                                for(ContactsBean contactsBean : contactBeanList)
                                {
                                    // Only contacts flagged by isMark count as selected; if none
                                    // are marked, the field still gets an empty array and an empty
                                    // value.
                                    if(contactsBean.isMark())
                                    {
                                        jsonObject = new JSONObject();
                                        jsonObject.put("contactId",contactsBean.getContactId());
                                        jsonObject.put("contactName",contactsBean.getContactName());
                                        jsonArray.add(jsonObject);

                                        // Unnamed contacts still go into the JSON array and drop
                                        // list but are left out of the comma-separated display
                                        // text.
                                        if(!TextUtils.isEmpty(contactsBean.getContactName()))
                                        {
                                            stringBuffer.append(contactsBean.getContactName());
                                            stringBuffer.append(",");
                                        }

                                        OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                        opportunityDropItemBean.setId(contactsBean.getContactId());
                                        opportunityDropItemBean.setValue(contactsBean.getContactName());
                                        opportunityDropItemBeanList.add(opportunityDropItemBean);
                                    }
                                }

                                // Drops the trailing comma: "Ann," then "Bo," gives "Ann,Bo,"
                                // which becomes "Ann,Bo"; with no names the buffer stays empty.
                                if(stringBuffer.length() > 0)
                                {
                                    stringBuffer.setLength(stringBuffer.length()-1);
                                }

                                opportunityJsonObject.put(fieldsBean.getId(),jsonArray);
                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(opportunityDropItemBeanList);
                                EditOpportunityListView editListView = (EditOpportunityListView) adapter.getViewList().get(i);
                                editListView.loadData(i,opportunityDetailFieldsBean);

                                try
                                {
                                    // no company linked yet: take the first contact's main company
                                    if(companiesBean == null && (opportunityDetailFieldsBean == null || opportunityDetailFieldsBean.getCompanies() == null || opportunityDetailFieldsBean.getCompanies().size() == 0))
                                    {
                                        // Only the first contact in the list is used, marked or
                                        // not, and only when no company is set either here or on
                                        // the fields bean.
                                        getCompanyDetailTask(contactBeanList.get(0).getMainCompanyId());
                                    }
                                }catch (Exception e){e.printStackTrace();}
                                // Returns after the first contact field with a non-empty selection
                                // list, so any later contact fields keep their old values.
                                return;
                            }else{
                                if(stringBuffer.length() > 0)
                                {
                                    stringBuffer.setLength(stringBuffer.length()-1);
                                }

                                // With an empty or null selection the field shows an empty string,
                                // since only the branch that returns above ever appends names.
                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(opportunityDropItemBeanList);
                                EditOpportunityListView editListView = (EditOpportunityListView) adapter.getViewList().get(i);
                                editListView.loadData(i,opportunityDetailFieldsBean);
                                // Removing the key means the request carries no contacts entry,
                                // which counts toward the save check for a contact or company.
                                opportunityJsonObject.remove(fieldsBean.getId());
                            }
                        }
                    }
                }
            }else if(requestCode == REQUEST_ACTION_TYPE_TEAM){
                // Team results mirror the contact case, except every team member is included with
                // no mark filter and no company lookup follows.
                StringBuffer stringBuffer = new StringBuffer();
                for(int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++)
                {
                    PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(i);
                    for(int j = 0; j < pageFieldsBean.getPage().size(); j++)
                    {
                        FieldsBean fieldsBean = pageFieldsBean.getPage().get(j);
                        if(fieldsBean.getActiontype() == 4)
                        {
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObject;
                            List<OpportunityDropItemBean> opportunityDropItemBeanList = new ArrayList<>();
                            opportunityDetailFieldsBean.setTeams(teamBeanList);
                            if(teamBeanList != null && teamBeanList.size() > 0)
                            {
                                for(TeamBean teamBean : teamBeanList)
                                {
                                    jsonObject = new JSONObject();
                                    jsonObject.put("teamUserId",teamBean.getTeamUserId());
                                    jsonObject.put("teamUserName",teamBean.getTeamUserName());
                                    jsonArray.add(jsonObject);

                                    if(!TextUtils.isEmpty(teamBean.getTeamUserName()))
                                    {
                                        stringBuffer.append(teamBean.getTeamUserName());
                                        stringBuffer.append(",");
                                    }

                                    OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                    opportunityDropItemBean.setId(teamBean.getTeamUserId());
                                    opportunityDropItemBean.setValue(teamBean.getTeamUserName());
                                    opportunityDropItemBeanList.add(opportunityDropItemBean);
                                }

                                if(stringBuffer.length() > 0)
                                {
                                    stringBuffer.setLength(stringBuffer.length()-1);
                                }

                                // Each member becomes {"teamUserId","teamUserName"} in the array,
                                // and the display text joins names with commas as for contacts.
                                opportunityJsonObject.put(fieldsBean.getId(),jsonArray);
                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(opportunityDropItemBeanList);
                                EditOpportunityListView editListView = (EditOpportunityListView) adapter.getViewList().get(i);
                                editListView.loadData(i,opportunityDetailFieldsBean);
                                // Like the contact case, only the first team field with members is
                                // filled before the method returns.
                                return;
                            }else{
                                if(stringBuffer.length() > 0)
                                {
                                    stringBuffer.setLength(stringBuffer.length()-1);
                                }

                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(opportunityDropItemBeanList);
                                EditOpportunityListView editListView = (EditOpportunityListView) adapter.getViewList().get(i);
                                editListView.loadData(i,opportunityDetailFieldsBean);
                                opportunityJsonObject.remove(fieldsBean.getId());
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Clears the shared statics left over from an earlier editor before reading this launch's
     * extras.
     */
    private void initData()
    {
        opportunityFieldChangesBeanMap.clear();
        opportunityJsonObject.clear();
        companiesBean = null;
        if(teamBeanList != null)
        {
            teamBeanList.clear();
            teamBeanList = null;
        }

        if(contactBeanList != null)
        {
            contactBeanList.clear();
            contactBeanList = null;
        }

        indexPage = getIntent().getIntExtra("PAGE",0);
        // Both launch helpers put "DATA" in the extras, so getExtras() is non-null here; a missing
        // "DATA" leaves the bean null and getOpportunitiesTask creates an empty one.
        opportunityDetailBean = (OpportunityDetailBean) getIntent().getExtras().getSerializable("DATA");
        // The cast is unchecked; it is only null-checked and size-checked later, in the layout
        // response.
        preContacts = (List<ContactsBean>) getIntent().getSerializableExtra("Contacts");
        preCompaniesBean = (CompaniesBean) getIntent().getExtras().getSerializable("CompaniesBean");
    }

    private void initActionBar()
    {
        setStatusBarColor(getWindow(), getResources().getColor(R.color.color_bg_activity),false);

        actionBar.setTitle("Opportunity");
        actionBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The right action-bar button saves instead of editing; the JSON is logged first so the
        // outgoing body can be seen.
        actionBar.setEditText("Save");
        actionBar.setEditListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.e(TAG, opportunityJsonObject.toString());
                saveOpportunityTask();
            }
        });
    }

    private void initView()
    {
        // The page margin is converted from dp so the gap between pages keeps its size across
        // screen densities.
        viewpager.setPageMargin(DisplayUtil.dp2px(6));
        adapter = new BaseViewPagerAdapter();
        viewpager.setAdapter(adapter);
        // The listener keeps the dot indicator and the title in step with the page shown.
        viewpager.addOnPageChangeListener(pageChangeListener);
    }

    private void initPopupWindow()
    {
        popMoreView = new PopMoreView(this);
        // The callback treats obj as a String and returns early when it is empty; the finally
        // block hides the popup on every path, including a failed cast.
        popMoreView.setCallBack(new PopMoreView.CallBack()
        {
            @Override
            public void selectOne(Object obj, int position)
            {
                try
                {
                    String newValue = (String) obj;
                    if(TextUtils.isEmpty(newValue))
                    {
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });

        // The popup closes on the back key or an outside tap, so it needs no close button of its
        // own.
        mCategoryPopupWindow = new CustomPopupWindow(popMoreView);
        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    /**
     * Only onPageSelected acts; scrolling and state changes are ignored.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels) {
            //当滑动活动ViewPager时被执行
        }

        @Override
        public void onPageSelected(int position) {
            //当选中某个page时执行
            if(dot_circle_view != null)
            {
                dot_circle_view.dotIndex(position);
            }
            // Reads the title of the selected page; this runs only once pages exist, which happens
            // after the layout response has set opportunityDetailFieldsBean.
            if(tv_opportunity_name != null && opportunityDetailFieldsBean.getFields().size() > 0){
                tv_opportunity_name.setText(opportunityDetailFieldsBean.getFields().get(position).getTitle());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //当选项卡状态改变时执行
        }
    };

    /**
     * Returns true only when it actually dismissed a visible popup, but it resets
     * showPopupWindowIndex in every case.
     */
    private boolean hidePopupWindow(PopupWindow popupWindow)
    {
        boolean isHidePopupWindow = false;
        if(null != popupWindow && popupWindow.isShowing())
        {
            popupWindow.dismiss();
            isHidePopupWindow = true;
        }
        showPopupWindowIndex = -1;
        return isHidePopupWindow;
    }

    /**
     * Shows the popup under the given view only when it is not already open, so a second call
     * while it is open returns false and changes nothing.
     */
    private boolean showPopupWindow(PopupWindow popupWindow,View view)
    {
        boolean isShowPopupWindow = false;
        if(null != popupWindow && !popupWindow.isShowing())
        {
            popupWindow.showAsDropDown(view);
            isShowPopupWindow = true;
        }
        return isShowPopupWindow;
    }

    /**
     * Loads the field layout, applies any pre-selected contacts and company, then builds the
     * pages; for a new opportunity the base URL is requested with no id.
     */
    private void getOpportunitiesTask()
    {
        // An empty bean lets the id check below run and lets later result handlers call
        // setCompanies without a null check.
        if(opportunityDetailBean == null)
        {
            opportunityDetailBean = new OpportunityDetailBean();
        }
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_OpportunitiesDetail;
        if(!TextUtils.isEmpty(opportunityDetailBean.getOpportunityId()))
        {
            url = UrlConfig.getInstance().HTTP_OpportunitiesDetail + "?OpportunitityId=" + opportunityDetailBean.getOpportunityId();
        }
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                dismissProgressDialog();
                // Network failures show the exception text, or "error" when no exception is given.
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response)
            {
                boolean isOk = false;
                String msg = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response,BaseTaskBean.class);
                    if(baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL)
                    {
                        // errors while building the pages are not shown as a toast
                        isOk = true;
                        String dataString = baseTaskBean.getData();
                        // The "data" string is parsed a second time into the page and field layout
                        // that drives the whole form.
                        opportunityDetailFieldsBean = JSONObject.parseObject(dataString, OpportunityDetailFieldsBean.class);

                        //添加前置联系人
                        if(preContacts != null && preContacts.size() > 0)
                        {
                            opportunityDetailFieldsBean.setContacts(preContacts);
                            // Keeps preContacts as the shared contact selection so later contact
                            // results and company lookups start from it; the cast requires an
                            // ArrayList.
                            contactBeanList = (ArrayList<ContactsBean>) preContacts;

                            // Pre-filled contacts are all used with no mark filter, and the break
                            // below fills only the first contact field on each page.
                            for(int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++)
                            {
                                PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(i);
                                for(int j = 0; j < pageFieldsBean.getPage().size(); j++)
                                {
                                    FieldsBean fieldsBean = pageFieldsBean.getPage().get(j);

                                    if(fieldsBean.getActiontype() == 3)
                                    {
                                        JSONArray jsonArray = new JSONArray();
                                        JSONObject jsonObject;
                                        List<OpportunityDropItemBean> opportunityDropItemBeanList = new ArrayList<>();
                                        opportunityDetailFieldsBean.setContacts(contactBeanList);

                                        StringBuffer stringBuffer = new StringBuffer();
                                        if(contactBeanList != null && contactBeanList.size() > 0)
                                        {
                                            for(ContactsBean contactsBean : contactBeanList)
                                            {
                                                jsonObject = new JSONObject();
                                                jsonObject.put("contactId",contactsBean.getContactId());
                                                jsonObject.put("contactName",contactsBean.getContactName());
                                                jsonArray.add(jsonObject);

                                                if(!TextUtils.isEmpty(contactsBean.getContactName()))
                                                {
                                                    stringBuffer.append(contactsBean.getContactName());
                                                    stringBuffer.append(",");
                                                }

                                                OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                                opportunityDropItemBean.setId(contactsBean.getContactId());
                                                opportunityDropItemBean.setValue(contactsBean.getContactName());
                                                opportunityDropItemBeanList.add(opportunityDropItemBean);
                                            }

                                            if(stringBuffer.length() > 0)
                                            {
                                                stringBuffer.setLength(stringBuffer.length()-1);
                                            }

                                            opportunityJsonObject.put(fieldsBean.getId(),jsonArray);
                                            fieldsBean.setValue(stringBuffer.toString());
                                            fieldsBean.setLists(opportunityDropItemBeanList);

                                        }else{
                                            if(stringBuffer.length() > 0)
                                            {
                                                stringBuffer.setLength(stringBuffer.length()-1);
                                            }

                                            fieldsBean.setValue(stringBuffer.toString());
                                            fieldsBean.setLists(opportunityDropItemBeanList);
                                        }
                                        // Only leaves the inner loop, so the next page is still
                                        // scanned for its own first contact field.
                                        break;
                                    }
                                }
                            }
                        }

                        //添加前置关联公司
                        if(preCompaniesBean != null)
                        {
                            // The fields bean is given a one-company list, which also blocks the
                            // automatic company lookup in the contact result branch.
                            List<CompaniesBean> companiesBeanList = new ArrayList<>();
                            companiesBeanList.add(preCompaniesBean);
                            opportunityDetailFieldsBean.setCompanies(companiesBeanList);

                            for(int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++)
                            {
                                PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(i);
                                for(int j = 0; j < pageFieldsBean.getPage().size(); j++)
                                {
                                    FieldsBean fieldsBean = pageFieldsBean.getPage().get(j);

                                    if(fieldsBean.getActiontype() == 2)
                                    {
                                        JSONArray jsonArray = new JSONArray();
                                        JSONObject jsonObject = new JSONObject();
                                        if(preCompaniesBean != null)
                                        {
                                            jsonObject.put("companyId",preCompaniesBean.getCompanyId());
                                            jsonObject.put("companyName",preCompaniesBean.getCompanyName());
                                            jsonArray.add(jsonObject);

                                            opportunityJsonObject.put(fieldsBean.getId(),jsonArray);

                                            List<OpportunityDropItemBean> opportunityDropItemBeanList = new ArrayList<>();
                                            OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                            opportunityDropItemBean.setId(preCompaniesBean.getCompanyId());
                                            opportunityDropItemBean.setValue(preCompaniesBean.getCompanyName());
                                            opportunityDropItemBeanList.add(opportunityDropItemBean);

                                            fieldsBean.setValue(preCompaniesBean.getCompanyName());
                                            fieldsBean.setLists(opportunityDropItemBeanList);
                                        }else {
                                            opportunityJsonObject.remove(fieldsBean.getId());
                                            fieldsBean.setValue("");
                                            fieldsBean.setLists(null);
                                        }
                                        // As with contacts, at most one company field per page is
                                        // pre-filled.
                                        break;
                                    }
                                }
                            }
                        }


                        // Pages are built after the pre-fill so each view loads the already
                        // rewritten field values.
                        List<View> viewList = new ArrayList<>();
                        for(int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++)
                        {
                            EditOpportunityListView editListView = new EditOpportunityListView(OpportunityEditActivity.this);
                            editListView.loadData(i, opportunityDetailFieldsBean);
                            viewList.add(editListView);
                        }

                        if(dot_circle_view != null)
                        {
                            dot_circle_view.initView(viewList.size());
                        }

                        // Setting the limit to the page count keeps every page attached, so none
                        // are destroyed and rebuilt while swiping.
                        viewpager.setOffscreenPageLimit(viewList.size());
                        adapter.setViewList(viewList);
                        adapter.notifyDataSetChanged();
                        // Jumps straight to the requested page without animation; indexPage must
                        // be below the page count or the title lookup below throws.
                        viewpager.setCurrentItem(indexPage,false);
                        if(tv_opportunity_name != null && opportunityDetailFieldsBean.getFields().size() > 0)
                        {
                            tv_opportunity_name.setText(opportunityDetailFieldsBean.getFields().get(indexPage).getTitle());
                        }
                    }else{
                        msg = baseTaskBean.getMessage();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    msg = e.getMessage();
                }finally {
                    // The dialog is dismissed on every path, and a toast appears only when the
                    // response was not accepted.
                    dismissProgressDialog();
                    if(!isOk)
                    {
                        ToastUtil.show(msg);
                    }
                }
            }
        });
    }

    /**
     * Merges two contact lists by contactId; on a duplicate id the addList entry replaces the
     * current one. Example: current [A(1), B(2)] and add [B'(2), C(3)] give A, B' and C. The
     * result follows HashMap order, not the input order.
     */
    private List<ContactsBean> filterContacts(List<ContactsBean> currentList,List<ContactsBean> addList)
    {
        Map<String,ContactsBean> map = new HashMap<>();
        if(currentList != null && currentList.size() > 0)
        {
            for(ContactsBean contactsBean : currentList)
            {
                map.put(contactsBean.getContactId(), contactsBean);
            }
        }

        if(addList != null && addList.size() > 0)
        {
            for(ContactsBean contactsBean : addList)
            {
                map.put(contactsBean.getContactId(), contactsBean);
            }
        }
        // A new list is returned, so neither input list is changed.
        return new ArrayList<>(map.values());
    }

    /**
     * Fetches the selected company's details and merges its contacts into the current contacts; it
     * returns without a request when no company or company id is set.
     */
    private void getCompanyDetailTask()
    {
        if(companiesBean == null || TextUtils.isEmpty(companiesBean.getCompanyId()))
        {
            return;
        }
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_CompaniesDetail + "?mvarCompanyID=" + companiesBean.getCompanyId();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response)
            {
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response,BaseTaskBean.class);
                    if(baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL)
                    {
                        String dataString = baseTaskBean.getData();
                        CompanyDetailBean companyDetailBean = JSONObject.parseObject(dataString, CompanyDetailBean.class);
                        // The company's contacts are the added list, so they win over existing
                        // entries with the same id.
                        List<ContactsBean> list = companyDetailBean.getContacts();
                        List<ContactsBean> contactsBeanList = opportunityDetailFieldsBean.getContacts();

                        list = filterContacts(contactsBeanList,list);
                        opportunityDetailBean.setContacts(list);
                        // Only page 0 is updated here; contact fields on later pages keep their
                        // old values.
                        EditOpportunityListView editListView = (EditOpportunityListView) adapter.getViewList().get(0);

                        opportunityDetailFieldsBean.setContacts(list);
                        PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(0);
                        for(int j = 0; j < pageFieldsBean.getPage().size(); j++)
                        {
                            FieldsBean fieldsBean = pageFieldsBean.getPage().get(j);
                            if(fieldsBean.getActiontype() == 3)
                            {
                                StringBuffer stringBuffer = new StringBuffer();
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject;
                                List<OpportunityDropItemBean> opportunityDropItemBeanList = new ArrayList<>();
                                // filterContacts never returns null, so this guard only covers a
                                // list set to null elsewhere; every merged contact, marked or not,
                                // is written to the field.
                                if(list == null)
                                {
                                    list = new ArrayList<>();
                                }
                                for(ContactsBean contactsBean : list)
                                {
                                    jsonObject = new JSONObject();
                                    jsonObject.put("contactId",contactsBean.getContactId());
                                    jsonObject.put("contactName",contactsBean.getContactName());
                                    jsonArray.add(jsonObject);

                                    if(!TextUtils.isEmpty(contactsBean.getContactName()))
                                    {
                                        stringBuffer.append(contactsBean.getContactName());
                                        stringBuffer.append(",");
                                    }

                                    OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                    opportunityDropItemBean.setId(contactsBean.getContactId());
                                    opportunityDropItemBean.setValue(contactsBean.getContactName());
                                    opportunityDropItemBeanList.add(opportunityDropItemBean);
                                }

                                if(stringBuffer.length() > 0)
                                {
                                    stringBuffer.setLength(stringBuffer.length()-1);
                                }

                                opportunityJsonObject.put(fieldsBean.getId(),jsonArray);
                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(opportunityDropItemBeanList);
                                // Only the first contact field on page 0 is rewritten.
                                break;
                            }
                        }

                        // The reload runs even when page 0 has no contact field, so that page
                        // shows the new contact list on the fields bean.
                        editListView.loadData(0,opportunityDetailFieldsBean);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Looks up a company by id and links it as the opportunity's company, filling the company
     * fields on page 0 only.
     */
    private void getCompanyDetailTask(String companyId)
    {
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_CompaniesDetail + "?mvarCompanyID=" + companyId;
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response)
            {
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response,BaseTaskBean.class);
                    if(baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL)
                    {
                        String dataString = baseTaskBean.getData();
                        // The parsed detail replaces companiesBean, so a later contact result sees
                        // a company and skips this lookup.
                        companiesBean = JSONObject.parseObject(dataString, CompanyDetailBean.class);
                        EditOpportunityListView editListView = (EditOpportunityListView) adapter.getViewList().get(0);

                        PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(0);
                        for(int j = 0; j < pageFieldsBean.getPage().size(); j++)
                        {
                            FieldsBean fieldsBean = pageFieldsBean.getPage().get(j);
                            if(fieldsBean.getActiontype() == 2)
                            {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                if(companiesBean != null)
                                {
                                    List<CompaniesBean> companiesBeenList;
                                    // As in the company result branch, the shared list is cleared
                                    // and reused so exactly one company stays linked.
                                    if(opportunityDetailBean.getCompanies() == null)
                                    {
                                        companiesBeenList = new ArrayList<>();
                                    }else{
                                        companiesBeenList = opportunityDetailBean.getCompanies();
                                        companiesBeenList.clear();
                                    }
                                    companiesBeenList.add(companiesBean);
                                    opportunityDetailBean.setCompanies(companiesBeenList);
                                    opportunityDetailFieldsBean.setCompanies(companiesBeenList);

                                    jsonObject.put("companyId",companiesBean.getCompanyId());
                                    jsonObject.put("companyName",companiesBean.getCompanyName());
                                    jsonArray.add(jsonObject);

                                    opportunityJsonObject.put(fieldsBean.getId(),jsonArray);

                                    List<OpportunityDropItemBean> opportunityDropItemBeanList = new ArrayList<>();
                                    OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                    opportunityDropItemBean.setId(companiesBean.getCompanyId());
                                    opportunityDropItemBean.setValue(companiesBean.getCompanyName());
                                    opportunityDropItemBeanList.add(opportunityDropItemBean);

                                    fieldsBean.setValue(companiesBean.getCompanyName());
                                    fieldsBean.setLists(opportunityDropItemBeanList);
                                }else {
                                    opportunityJsonObject.remove(fieldsBean.getId());
                                    fieldsBean.setValue("");
                                    fieldsBean.setLists(null);

                                    opportunityDetailFieldsBean.setCompanies(new ArrayList<>());
                                }
                                // Reloads page 0 once for each company field it contains.
                                editListView.loadData(0,opportunityDetailFieldsBean);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Sends opportunityJsonObject to the save endpoint; these additions go into the shared static
     * object, so they stay there if the save fails.
     */
    private void saveOpportunityTask()
    {
        // Saving needs a non-empty array under the key "contacts" or "companies"; otherwise the
        // user is asked to pick one and nothing is sent.
        if((opportunityJsonObject.containsKey("contacts") && opportunityJsonObject.getJSONArray("contacts") != null && opportunityJsonObject.getJSONArray("contacts").size() != 0) ||
                (opportunityJsonObject.containsKey("companies") && opportunityJsonObject.getJSONArray("companies") != null && opportunityJsonObject.getJSONArray("companies").size() != 0)){
        }else{
            ToastUtil.show("Please select a company name or contact name(s)");
            return;
        }

        // An id is only added when editing an existing opportunity; a new one is posted without
        // "opportunityId".
        if(opportunityDetailBean != null && !TextUtils.isEmpty(opportunityDetailBean.getOpportunityId()))
        {
            opportunityJsonObject.put("opportunityId",opportunityDetailBean.getOpportunityId());
        }

        if(opportunityFieldChangesBeanMap.size() > 0)
        {
            List<OpportunityFieldChangesBean> opportunityFieldChangesBeanList = new ArrayList<>(opportunityFieldChangesBeanMap.values());
            // The round trip through a JSON string turns the beans into a JSONArray of plain JSON
            // objects that can sit inside the request object.
            JSONArray opportunityFieldChanges = JSON.parseArray(JSON.toJSONString(opportunityFieldChangesBeanList)) ;
            opportunityJsonObject.put("fieldChanges",opportunityFieldChanges);
        }
        String url = UrlConfig.getInstance().HTTP_OPPORTUNITY_SaveOpportunities;

        showProgreessDialog();
        // The body is the whole shared object serialized, holding field-id keys plus the extras
        // added above.
        HttpTaskUtil.getInstance().postJsonTask(url, opportunityJsonObject.toString(), new OkHttpClientManager.StringCallback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response)
            {
                boolean isOk = false;
                String msg = "";
                try
                {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response,BaseTaskBean.class);
                    if(baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL)
                    {
                        isOk = true;
                        msg = "更新成功";
                    }else{
                        // If the response parses to null, this call throws and the catch below
                        // sets msg to the exception message instead.
                        msg = baseTaskBean.getMessage();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    msg = e.getMessage();
                }finally {
                    dismissProgressDialog();
                    if(!isOk)
                    {
                        ToastUtil.show(msg);
                    }else{
                        // Other screens are told about the save through a broadcast action before
                        // this screen closes.
                        BroadCastUtil.sendActionBroadCast(OpportunityEditActivity.this, "action_save_opportunity_success");
                        finish();
                    }
                }
            }
        });
    }

    private void loadContactData()
    {
    }

}
