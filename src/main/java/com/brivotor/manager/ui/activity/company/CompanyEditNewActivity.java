/*
 * Edits one company record through paged field groups. getCompanyFieldsTask loads the groups from
 * the server and puts one EditCompanyNewListView per group into the ViewPager. After that, picker
 * results in onActivityResult and the company-detail callbacks rewrite field beans, reload the
 * page view at the same index and write entries into the static companyJsonObject. Save checks
 * that the body holds a non-empty contacts array, adds the company id and any queued field
 * changes, posts the body, broadcasts on success and closes. The static state outlives each
 * instance, so initData clears it before a screen is built and onDestroy clears it again.
 */
package com.brivotor.manager.ui.activity.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.CompanyFieldChangesBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;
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
import com.brivotor.manager.ui.view.edit.EditCompanyNewListView;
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

/**
 * Edit screen for one company. Each field group is a page in the ViewPager, and edits collect in
 * the static companyJsonObject and companyFieldChangesBeanMap, which Save posts as one
 * JSON body.
 */
public class CompanyEditNewActivity extends BaseDataActivity {
    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.dot_circle_view)
    DotCircleView dot_circle_view;
    @BindView(R.id.tv_opportunity_name)
    TextView tv_opportunity_name;
    /**
     * Holds the page views in field-group order, so index i in getViewList() is the view for group
     * i of opportunityDetailFieldsBean.getFields().
     */
    BaseViewPagerAdapter adapter ;
    CustomPopupWindow mCategoryPopupWindow;
    PopMoreView popMoreView;
    /**
     * -1 means no popup is marked as open; hidePopupWindow resets it to -1 every time it is
     * called.
     */
    int showPopupWindowIndex = -1;
    /**
     * Page shown first once the fields load; read from the "PAGE" extra and 0 when that extra is
     * absent.
     */
    private int indexPage = 0;
    /**
     * Comes from the "DATA" extra. It supplies the company id for the fields request and for the
     * save body, and it receives the merged contacts and chosen company from the detail callbacks.
     */
    OpportunityDetailBean opportunityDetailBean;
    /**
     * Parsed fields response; stays null until getCompanyFieldsTask succeeds, which is why
     * onActivityResult returns early without it.
     */
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;
    /**
     * Request body posted by saveCompanyTask, keyed by field id plus "companyId" and
     * "fieldChanges". Being static, it keeps its content across instances until initData or
     * onDestroy clears it.
     */
    public static JSONObject companyJsonObject = new JSONObject();
    /**
     * Its values are sent as the "fieldChanges" array on save, and only when the map is not empty.
     */
    public static Map<String, CompanyFieldChangesBean> companyFieldChangesBeanMap = new HashMap<String, CompanyFieldChangesBean>();
    /**
     * Read when the contact picker returns; only entries with isMark() true are written to the
     * body. initData and onDestroy empty it and set it to null.
     */
    public static ArrayList<ContactsBean> contactBeanList;
    /**
     * Read when the team picker returns; every entry is written to the body, with no mark filter.
     */
    public static ArrayList<TeamBean> teamBeanList ;
    /**
     * Company loaded by getCompanyDetailTask(String). While it is null and the fields carry no
     * companies, picking contacts triggers a lookup of the first contact's main company.
     */
    CompaniesBean companiesBean;

    /**
     * obj must be Serializable or the cast throws ClassCastException. page becomes indexPage
     * through the "PAGE" extra.
     */
    public static void intent2Activity(Context context, Class targetClass, Object obj, int page){
        Intent intent = new Intent(context,targetClass);
        intent.putExtra("DATA",(Serializable) obj);
        intent.putExtra("PAGE",page);
        context.startActivity(intent);
    }

    /**
     * Sends no "PAGE" extra, so the screen opens on page 0. Each argument passed as Object or List
     * must be Serializable at runtime, or its cast throws.
     */
    public static void intent2Activity(Context context, Class targetClass, Object obj, List<ContactsBean> contactsBeans, CompaniesBean companiesBean){
        Intent intent = new Intent(context,targetClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA",(Serializable)obj);
        bundle.putSerializable("Contacts",(Serializable)contactsBeans);
        bundle.putSerializable("CompaniesBean",companiesBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views are bound before use, stale static state is cleared before
        // anything reads it, and the adapter exists before getCompanyFieldsTask, whose response
        // fills it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_edit);
        ButterKnife.bind(this);
        initData();
        initActionBar();
        initView();
        initPopupWindow();
        getCompanyFieldsTask();
    }
    @Override
    protected void onDestroy() {
        // Clears the shared static body, changes and picker lists so a later instance does not
        // start with this screen's edits.
        super.onDestroy();
        companyJsonObject.clear();
        companyFieldChangesBeanMap.clear();
        companiesBean = null;
        if (teamBeanList != null){
            teamBeanList.clear();
            teamBeanList = null;
        }
        if (contactBeanList != null){
            contactBeanList.clear();
            contactBeanList = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Field beans and page views only exist after the fields request has succeeded.
            if (opportunityDetailFieldsBean == null) return;
            // The picked company fills the company field through its lookup.
            if (requestCode == REQUEST_ACTION_TYPE_COMPANY && data.getSerializableExtra("DATA") != null) {
                getCompanyDetailTask(((CompaniesBean) data.getSerializableExtra("DATA")).getCompanyId());
            }
            // 处理联系人数据
            if (requestCode == REQUEST_ACTION_TYPE_CONTACT) {
                // One buffer serves the whole loop, so any names left over from an earlier
                // matching field would carry into the next one.
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++) {
                    PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(i);
                    for (int j = 0; j < pageFieldsBean.getPage().size(); j++) {
                        FieldsBean fieldsBean = pageFieldsBean.getPage().get(j);
                        // Action type 3 marks a contacts field; every group and every field in it
                        // is scanned.
                        if (fieldsBean.getActiontype() == 3) {
                            JSONArray jsonArray = new JSONArray();
                            List<OpportunityDropItemBean> dropItemBeanList = new ArrayList<>();
                            // 设置联系人列表集合
                            opportunityDetailFieldsBean.setContacts(contactBeanList);
                            // Example: contacts A (marked), B (unmarked) and C (marked) give the
                            // value "A,C", two drop items and a JSON array of two {contactId,
                            // contactName} objects. If nothing is marked, an empty array is still
                            // stored under the field id.
                            if (contactBeanList != null && contactBeanList.size() > 0) {
                                for (ContactsBean contactsBean : contactBeanList) {
                                    if (contactsBean.isMark()) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("contactId", contactsBean.getContactId());
                                        jsonObject.put("contactName", contactsBean.getContactName());
                                        jsonArray.add(jsonObject);
                                        if (!TextUtils.isEmpty(contactsBean.getContactName())) {
                                            stringBuffer.append(contactsBean.getContactName()).append(",");
                                        }

                                        OpportunityDropItemBean dropItemBean = new OpportunityDropItemBean();
                                        dropItemBean.setId(contactsBean.getContactId());
                                        dropItemBean.setValue(contactsBean.getContactName());
                                        dropItemBeanList.add(dropItemBean);
                                    }
                                }
                                // Removes the trailing comma, turning "A,C," into "A,C".
                                if (stringBuffer.length() > 0) {
                                    stringBuffer.setLength(stringBuffer.length() - 1);
                                }
                                companyJsonObject.put(fieldsBean.getId(), jsonArray);
                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(dropItemBeanList);
                                // The view index equals the field group index i, because
                                // getCompanyFieldsTask built one view per group in the same order.
                                EditCompanyNewListView listView = (EditCompanyNewListView) adapter.getViewList().get(i);
                                listView.loadData(i, opportunityDetailFieldsBean);
                                try {
                                    // When no company is known yet, the first contact's main
                                    // company is looked up so the company field fills itself. Any
                                    // exception from this lookup is printed and ignored.
                                    if (companiesBean == null  && (
                                            opportunityDetailFieldsBean == null ||
                                                    opportunityDetailFieldsBean.getCompanies() == null ||
                                                    opportunityDetailFieldsBean.getCompanies().size() == 0)) {
                                        String companyID = contactBeanList.get(0).getMainCompanyId();
                                        getCompanyDetailTask(companyID);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Stops after the first contacts field that had a non-empty list,
                                // so later contact fields are not touched.
                                return;
                            } else {
                                // With no contacts, the field is cleared, its view reloads and its
                                // key leaves the body. There is no return here, so the scan goes
                                // on to any further contacts fields.
                                if (stringBuffer.length() > 0) {
                                    stringBuffer.setLength(stringBuffer.length() - 1);
                                }
                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(dropItemBeanList);
                                EditCompanyNewListView listView = (EditCompanyNewListView) adapter.getViewList().get(i);
                                listView.loadData(i, opportunityDetailFieldsBean);
                                companyJsonObject.remove(fieldsBean.getId());
                            }
                        }
                    }
                }
            }
            // 处理团队数据
            else if (requestCode == REQUEST_ACTION_TYPE_TEAM) {
                // Same pattern as the contacts branch, but for action type 4 team fields and with
                // no mark filter. Teams X and Y give the value "X,Y" and two {teamUserId,
                // teamUserName} objects.
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++) {
                    PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(i);
                    for (int j = 0; j < pageFieldsBean.getPage().size(); j++) {
                        FieldsBean fieldsBean = pageFieldsBean.getPage().get(j);
                        if (fieldsBean.getActiontype() == 4) {
                            JSONArray jsonArray = new JSONArray();
                            List<OpportunityDropItemBean> dropItemBeanList = new ArrayList<>();
                            opportunityDetailFieldsBean.setTeams(teamBeanList);
                            if (teamBeanList != null && teamBeanList.size() > 0) {
                                for (TeamBean teamBean : teamBeanList) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("teamUserId", teamBean.getTeamUserId());
                                    jsonObject.put("teamUserName", teamBean.getTeamUserName());
                                    jsonArray.add(jsonObject);
                                    if (!TextUtils.isEmpty(teamBean.getTeamUserName())) {
                                        stringBuffer.append(teamBean.getTeamUserName()).append(",");
                                    }

                                    OpportunityDropItemBean dropItemBean = new OpportunityDropItemBean();
                                    dropItemBean.setId(teamBean.getTeamUserId());
                                    dropItemBean.setValue(teamBean.getTeamUserName());
                                    dropItemBeanList.add(dropItemBean);
                                }
                                if (stringBuffer.length() > 0) {
                                    stringBuffer.setLength(stringBuffer.length() - 1);
                                }
                                // The body entry replaces any earlier team selection under this
                                // field id.
                                companyJsonObject.put(fieldsBean.getId(), jsonArray);
                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(dropItemBeanList);
                                EditCompanyNewListView listView = (EditCompanyNewListView) adapter.getViewList().get(i);
                                listView.loadData(i, opportunityDetailFieldsBean);
                                // Only the first team field with a non-empty list is updated.
                                return;
                            } else {
                                // An empty or null team list clears the field and drops its key
                                // from the body, and the scan continues.
                                if (stringBuffer.length() > 0) {
                                    stringBuffer.setLength(stringBuffer.length() - 1);
                                }
                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(dropItemBeanList);
                                EditCompanyNewListView listView = (EditCompanyNewListView) adapter.getViewList().get(i);
                                listView.loadData(i, opportunityDetailFieldsBean);
                                companyJsonObject.remove(fieldsBean.getId());
                            }
                        }
                    }
                }
            }

        }
    }

    private void initData(){
        // Clears the static state first, because a previous instance may have left edits, a
        // company or picker lists behind.
        companyFieldChangesBeanMap.clear();
        companyJsonObject.clear();
        companiesBean = null;
        if (teamBeanList != null){
            teamBeanList.clear();
            teamBeanList = null;
        }
        if (contactBeanList != null){
            contactBeanList.clear();
            contactBeanList = null;
        }
        // The default of 0 applies when "PAGE" is missing, as with the bundle-based
        // intent2Activity.
        indexPage = getIntent().getIntExtra("PAGE",0);
        // DATA may be absent. getCompanyFieldsTask then substitutes an empty bean.
        opportunityDetailBean = (OpportunityDetailBean) getIntent().getExtras().getSerializable("DATA");
    }
    private void loadContactData(){
    }
    private void initActionBar(){
        setStatusBarColor(getWindow(), getResources().getColor(R.color.color_bg_activity), false);
        actionBar.setTitle("Company");
        // Back closes the screen without saving; the static edits stay until onDestroy clears
        // them.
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
                // Logs the body as it stands before saveCompanyTask adds companyId and
                // fieldChanges.
                Logger.e(TAG, companyJsonObject.toString());
                saveCompanyTask();
            }
        });
    }
    private void initView(){
        // The adapter starts with no pages; getCompanyFieldsTask supplies them. The 6 dp margin
        // separates neighbouring pages.
        viewpager.setPageMargin(DisplayUtil.dp2px(6));
        adapter = new BaseViewPagerAdapter();
        viewpager.setAdapter(adapter);
        // The listener keeps the dot indicator and the group title in step with the visible page.
        viewpager.addOnPageChangeListener(pageChangeListener);
    }
    /**
     * 初始化自定义弹出菜单
     */
    private void initPopupWindow(){
        // Builds the drop-down menu once per screen. Its selection callback always dismisses the
        // popup in finally, even when the selected object is not a String and the cast throws.
        popMoreView = new PopMoreView(this);
        popMoreView.setCallBack(new PopMoreView.CallBack() {
            @Override
            public void selectOne(Object obj, int position) {
                try {
                    String name = (String) obj;
                    if (TextUtils.isEmpty(name)){
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });
        mCategoryPopupWindow = new CustomPopupWindow(popMoreView);
        // The popup can be closed with the back key or by a touch outside it.
        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    private boolean hidePopupWindow(PopupWindow popupWindow){
        // Returns true only if the popup existed and was showing when dismissed. The index is
        // reset in either case.
        boolean dismissed = false;
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            dismissed = true;
        }
        showPopupWindowIndex = -1;
        return dismissed;
    }
    private boolean showPopupWindow(PopupWindow popupWindow, View v){
        // Returns true only if the popup existed, was hidden and is now shown as a drop-down under
        // v.
        boolean isShow = false;
        if (popupWindow != null && !popupWindow.isShowing()){
            popupWindow.showAsDropDown(v);
            isShow = true;
        }
        return isShow;
    }

    Handler handler = new Handler();
    ViewPager.OnPageChangeListener pageChangeListener  = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // Moves the dot indicator to the selected page.
            if (dot_circle_view != null){
                dot_circle_view.dotIndex(position);
            }
            // The title shows the field group at the selected position, which works because pages
            // and groups share one order.
            if (tv_opportunity_name != null && opportunityDetailFieldsBean.getFields().size() > 0){
                tv_opportunity_name.setText(opportunityDetailFieldsBean.getFields().get(position).getTitle());
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void getCompanyFieldsTask(){
        // A missing "DATA" extra gives an empty bean, so the company-id check below has an object
        // to query.
        if (opportunityDetailBean == null){
            opportunityDetailBean = new OpportunityDetailBean();
        }

        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_CompaniesByIdDetail;
        // Without a company id, the detail URL is requested without its query parameter.
        if (!TextUtils.isEmpty(opportunityDetailBean.getCompanyId())){
            url = UrlConfig.getInstance().HTTP_CompaniesByIdDetail + "?mvarCompanyID=" + opportunityDetailBean.getCompanyId();
        }

        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                // A network failure shows the exception message, or "error" when there is no
                // exception.
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String dataJson) {
                BaseTaskBean baseTaskBean = null;
                boolean isSuccess = false;
                String msg = "";
                try {
                    baseTaskBean = JSONObject.parseObject(dataJson,BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL ){
                        isSuccess = true;
                        String data = baseTaskBean.getData();
                        // The response data holds the field groups together with any contacts,
                        // companies and teams that getFields() and the other getters expose.
                        opportunityDetailFieldsBean = JSONObject.parseObject(data,OpportunityDetailFieldsBean.class);
                        List<View> list = new ArrayList<>();
                        // Builds one list view per group, and each view renders group i of the
                        // same bean.
                        for (int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++) {
                            EditCompanyNewListView listView = new EditCompanyNewListView(CompanyEditNewActivity.this);
                            listView.loadData(i,opportunityDetailFieldsBean);
                            list.add(listView);
                        }
                        if (dot_circle_view != null){
                            dot_circle_view.initView(list.size());
                        }
                        // Setting the limit to the page count keeps every page attached, so views
                        // reloaded from callbacks on other pages are already laid out.
                        viewpager.setOffscreenPageLimit(list.size());
                        adapter.setViewList(list);
                        adapter.notifyDataSetChanged();
                        // Jumps to the requested page without animation; a page change fired here
                        // updates the dots and the title through the listener.
                        viewpager.setCurrentItem(indexPage,false);
                        if (tv_opportunity_name != null && opportunityDetailFieldsBean.getFields().size() > 0){
                            tv_opportunity_name.setText(opportunityDetailFieldsBean.getFields().get(indexPage).getTitle());
                        }
                    } else {
                        // On a non-success code the server message is shown. A null baseTaskBean
                        // throws here instead, and the catch then shows the exception message.
                        msg = baseTaskBean.getMessage();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    msg = e.getMessage();
                }
                finally {
                    // The dialog is always dismissed. A toast appears only when the request did
                    // not succeed.
                    dismissProgressDialog();
                    if (!isSuccess){
                        ToastUtil.show(msg);
                    }
                }
            }
        });
    }

    /**
     * 过滤联系人
     */
    private List<ContactsBean> filterContacts(List<ContactsBean> currentList,List<ContactsBean> addList){
        // Merges two contact lists by contactId. An entry from addList replaces one with the same
        // id from currentList, and either list may be null or empty. For example, current {1:A}
        // and add {1:A', 2:B} give A' and B, in HashMap order rather than input order.
        Map<String, ContactsBean> map = new HashMap<>();
        if(currentList !=null && currentList.size() >0){
            for(ContactsBean contactsBean : currentList){
                map.put(contactsBean.getContactId(),contactsBean );
            }
        }
        if(addList !=null && addList.size() >0){
            for(ContactsBean contactsBean : addList){
                map.put(contactsBean.getContactId(),contactsBean );
            }
        }
        return new ArrayList<>(map.values());
    }

    private void getCompanyDetailTask(){
        // Does nothing when no company or company id is known.
        if (companiesBean == null || TextUtils.isEmpty(companiesBean.getCompanyId())) return;
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_CompaniesDetail + "?mvarCompanyID=" + companiesBean.getCompanyId();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
            }
            @Override
            public void onResponse(String dataJson) {
                try {
                    BaseTaskBean baseTaskBean;
                    baseTaskBean = JSONObject.parseObject(dataJson,BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL ){
                        CompanyDetailBean companyDetailBean = JSONObject.parseObject(baseTaskBean.getData(),CompanyDetailBean.class);
                        // Merges the company's contacts into the contacts already carried by the
                        // fields. The merged list goes to both beans so later screens and the save
                        // body see the same set.
                        List<ContactsBean> companyContactsList = companyDetailBean.getContacts();
                        List<ContactsBean> fieldsList = opportunityDetailFieldsBean.getContacts();
                        List<ContactsBean> list = filterContacts(fieldsList,companyContactsList);
                        opportunityDetailBean.setContacts(list);
                        // 获取指定索引Tab的listview
                        EditCompanyNewListView listView = (EditCompanyNewListView)adapter.getViewList().get(0);
                        opportunityDetailFieldsBean.setContacts(list);
                        for (FieldsBean fieldsBean : opportunityDetailFieldsBean.getFields().get(0).getPage()) {
                           if (fieldsBean.getActiontype() == 3) {
                                // 联系人处理
                                StringBuffer stringBuffer = new StringBuffer();
                                JSONArray jsonArray = new JSONArray();
                                List<OpportunityDropItemBean> dropItemBeanList = new ArrayList<>();
                                // Guards the loop against a null merged list. Every merged contact
                                // is written to the body, with no mark filter.
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                for (ContactsBean contactsBean : list) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("contactId", contactsBean.getContactId());
                                    jsonObject.put("contactName", contactsBean.getContactName());
                                    jsonArray.add(jsonObject);
                                    if (!TextUtils.isEmpty(contactsBean.getContactName())) {
                                        stringBuffer.append(contactsBean.getContactName()).append(",");
                                    }
                                    OpportunityDropItemBean dropItemBean = new OpportunityDropItemBean();
                                    dropItemBean.setId(contactsBean.getContactId());
                                    dropItemBean.setValue(contactsBean.getContactName());
                                    dropItemBeanList.add(dropItemBean);
                                }
                                if (stringBuffer.length() > 0) {
                                    stringBuffer.setLength(stringBuffer.length() - 1);
                                }
                                companyJsonObject.put(fieldsBean.getId(), jsonArray);
                                fieldsBean.setValue(stringBuffer.toString());
                                fieldsBean.setLists(dropItemBeanList);
                               // Only the first contacts field in group 0 is updated.
                               break;
                            }
                        }
                        listView.loadData(0,opportunityDetailFieldsBean);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    dismissProgressDialog();
                }
            }
        });
    }

    private void getCompanyDetailTask(String companyID){
        showProgreessDialog();
        // companyID is placed in the query string as given.
        String url = UrlConfig.getInstance().HTTP_CompaniesDetail + "?mvarCompanyID=" + companyID;
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
            }
            @Override
            public void onResponse(String dataJson) {
                try {
                    BaseTaskBean baseTaskBean;
                    baseTaskBean = JSONObject.parseObject(dataJson,BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL ){
                        String data = baseTaskBean.getData();
                        // The parsed detail is kept as the current company, which also stops
                        // onActivityResult from triggering another automatic company lookup.
                        companiesBean = JSONObject.parseObject(data,CompanyDetailBean.class);
                        // 获取指定索引Tab的listview
                        EditCompanyNewListView listView = (EditCompanyNewListView)adapter.getViewList().get(0);
                        // Updates every company field (action type 2) in group 0 and reloads page
                        // 0 after each one.
                        for (FieldsBean fieldsBean : opportunityDetailFieldsBean.getFields().get(0).getPage()) {
                            if (fieldsBean.getActiontype() == 2) {
                                // 公司处理
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                if (companiesBean != null) {
                                    List<CompaniesBean> companiesBeanList;
                                    // Reuses the bean's existing list after clearing it, so the
                                    // list always ends up holding exactly the one company just
                                    // loaded.
                                    if (opportunityDetailBean.getCompanies() == null) {
                                        companiesBeanList = new ArrayList<>();
                                    } else {
                                        companiesBeanList = opportunityDetailBean.getCompanies();
                                        companiesBeanList.clear();
                                    }
                                    companiesBeanList.add(companiesBean);
                                    opportunityDetailBean.setCompanies(companiesBeanList);
                                    opportunityDetailFieldsBean.setCompanies(companiesBeanList);
                                    // The body gets a one-element array, for example [{companyId:
                                    // 42, companyName: "Acme"}].
                                    jsonObject.put("companyId", companiesBean.getCompanyId());
                                    jsonObject.put("companyName", companiesBean.getCompanyName());
                                    jsonArray.add(jsonObject);
                                    companyJsonObject.put(fieldsBean.getId(), jsonArray);
                                    List<OpportunityDropItemBean> dropItemBeanList = new ArrayList<>();
                                    OpportunityDropItemBean dropItemBean = new OpportunityDropItemBean();
                                    dropItemBean.setId(companiesBean.getCompanyId());
                                    dropItemBean.setValue(companiesBean.getCompanyName());
                                    dropItemBeanList.add(dropItemBean);
                                    fieldsBean.setValue(companiesBean.getCompanyName());
                                    fieldsBean.setLists(dropItemBeanList);
                                } else {
                                    // When the data parses to null, the company field is cleared
                                    // and its key leaves the body.
                                    companyJsonObject.remove(fieldsBean.getId());
                                    fieldsBean.setValue("");
                                    fieldsBean.setLists(null);
                                    opportunityDetailFieldsBean.setCompanies(new ArrayList<CompaniesBean>());
                                }
                                listView.loadData(0,opportunityDetailFieldsBean);
                            }

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * 更新Company数据
     */
    private void saveCompanyTask(){
        // Save is refused unless the body has a non-empty "contacts" array, so a missing key, a
        // null array and an empty array all stop here with a toast.
        if (!companyJsonObject.containsKey("contacts") || companyJsonObject.getJSONArray("contacts") == null || companyJsonObject.getJSONArray("contacts").size() == 0) {
            ToastUtil.show("Please select a contact name(s)");
            return;
        }

        // The id of the record being edited goes in only when one is known; otherwise the body has
        // no companyId.
        if(opportunityDetailBean!=null && !TextUtils.isEmpty(opportunityDetailBean.getCompanyId())){
            companyJsonObject.put("companyId",opportunityDetailBean.getCompanyId());
        }
        if (companyFieldChangesBeanMap.size() > 0) {
            // Converting to a JSON string and parsing it back turns the bean list into a fastjson
            // JSONArray, so the changes nest as plain JSON inside the body.
            String json = JSON.toJSONString(new ArrayList<CompanyFieldChangesBean>(companyFieldChangesBeanMap.values()));
            JSONArray fieldChanges = JSON.parseArray(json);
            companyJsonObject.put("fieldChanges", fieldChanges);
        }
        String url = UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies;
        showProgreessDialog();
        // Posts the whole static body as it stands after the additions above.
        HttpTaskUtil.getInstance().postJsonTask(url, companyJsonObject.toString(), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String dataJson) {
                BaseTaskBean baseTaskBean = null;
                boolean isSuccess = false;
                String msg = "";
                try {
                    baseTaskBean = JSONObject.parseObject(dataJson,BaseTaskBean.class);
                    // A success code sets isSuccess, so the finally block broadcasts and finishes
                    // instead of showing a toast.
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL ){
                        isSuccess =true;
                        msg = "更新成功";
                    }else {
                        // A non-success code shows the server's message; a null response bean
                        // throws here and the exception message is shown instead.
                        msg = baseTaskBean.getMessage();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    msg = e.getMessage();
                }
                finally {
                    // On success, "action_save_company_success" is broadcast and the screen
                    // closes, and onDestroy then clears the static body.
                    dismissProgressDialog();
                    if (!isSuccess){
                        ToastUtil.show(msg);
                    }else {
                        BroadCastUtil.sendActionBroadCast(CompanyEditNewActivity.this,"action_save_company_success");
                        finish();
                    }
                }
            }
        });
    }

}
