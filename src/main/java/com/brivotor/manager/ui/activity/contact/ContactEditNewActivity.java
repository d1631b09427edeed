/*
 * Edits one contact as pages of server-defined fields and posts the result back to the server.
 * onCreate resets the shared static state and reads the contact and starting page from the intent.
 * getContactFieldsTask then fetches the field layout and builds one EditContactNewListView per
 * page inside the ViewPager. Results from onActivityResult and the two company lookups rewrite
 * matching fields, store id and name arrays in contactJsonObject under the field id, and reload
 * the affected page view. The Save button runs saveContactTask, which checks the first name,
 * assembles contactName and any fieldChanges, posts contactJsonObject, and on success broadcasts
 * and closes.
 */
package com.brivotor.manager.ui.activity.contact;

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
import com.brivotor.manager.ui.view.edit.EditContactNewListView;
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

public class ContactEditNewActivity extends BaseDataActivity {
    CommonActionBar actionBar;
    DotCircleView dot_circle_view;

    /**
     * Company for the contact. It is set from a company detail response, and while it is still
     * null, picking contacts starts a lookup of the first contact's main company. initData and
     * onDestroy reset it to null.
     */
    CompaniesBean companiesBean;
    ViewPager viewpager;
    TextView tv_opportunity_name;

    CustomPopupWindow mCategoryPopupWindow;
    PopMoreView popMoreView;

    /**
     * Holds the page views in the same order as the layout's pages, so entry i of its view list is
     * the view for getFields().get(i). onActivityResult and both company lookups rely on that to
     * find the view to reload.
     */
    BaseViewPagerAdapter adapter;
    //Page对应的字段
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;
    //销售机会详情
    OpportunityDetailBean opportunityDetailBean;
    //将要保存到服务器的销售机会
    public static JSONObject contactJsonObject = new JSONObject();
    //将要保存到服务器的字段变更
    public static Map<String, CompanyFieldChangesBean> contactFieldChangesBeanMap = new HashMap<>();

    /**
     * -1 means no popup index is recorded; hidePopupWindow resets it to -1 on every call.
     */
    int showPopupWindowIndex = -1;

    /**
     * Page shown first, taken from the PAGE extra. It defaults to 0 when the second
     * intent2Activity overload is used, because that overload puts no PAGE extra.
     */
    private int indexPage = 0;
    Handler handler = new Handler();
    /**
     * Starts the given activity with obj as the DATA extra and the starting page as PAGE. obj must
     * implement Serializable or the cast throws ClassCastException.
     */
    public static void intent2Activity(Context context, Class activity, Object obj, int indexPage) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("DATA", (Serializable) obj);
        intent.putExtra("PAGE", indexPage);
        context.startActivity(intent);
    }

    /**
     * Bundles obj, the contact list and the company as DATA, Contacts and CompaniesBean. No PAGE
     * is set, so this screen opens on page 0. initData here reads only DATA and PAGE.
     */
    public static void intent2Activity(Context context, Class activity, Object obj, List<ContactsBean> contactsBeanList, CompaniesBean companiesBean) {
        Intent intent = new Intent(context, activity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", (Serializable) obj);
        bundle.putSerializable("Contacts", (Serializable) contactsBeanList);
        bundle.putSerializable("CompaniesBean", companiesBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_edit);
        ButterKnife.bind(this);
        // initData must run before getContactFieldsTask, which builds its URL from
        // opportunityDetailBean. initView must also run first, so the adapter exists when the
        // response fills it.
        initData();
        initActionBar();
        initView();
        initPopupWindow();
        getContactFieldsTask();
    }

    @Override
    protected void onDestroy() {
        // The static JSON object, change map and lists outlive the activity, so they are emptied
        // here to keep one edit session's values out of the next.
        super.onDestroy();
        contactJsonObject.clear();
        contactFieldChangesBeanMap.clear();
        companiesBean = null;
        if (teamBeanList != null) {
            teamBeanList.clear();
            teamBeanList = null;
        }

        if (contactBeanList != null) {
            contactBeanList.clear();
            contactBeanList = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are applied. Without the field layout there are no fields to
        // fill, so results that arrive before getContactFieldsTask succeeds are dropped.
        if (resultCode == RESULT_OK) {
            if (opportunityDetailFieldsBean == null){
                return;
            }
            // Walks every field of every page and fills those with actiontype 3 from
            // contactBeanList, taking only contacts whose mark flag is set.
            if (requestCode == REQUEST_ACTION_TYPE_CONTACT) {
                StringBuffer nameBuffer = new StringBuffer();
                for (int pageIndex = 0; pageIndex < opportunityDetailFieldsBean.getFields().size(); pageIndex++) {
                    PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(pageIndex);
                    for (int fieldIndex = 0; fieldIndex < pageFieldsBean.getPage().size(); fieldIndex++) {
                        FieldsBean fieldsBean = pageFieldsBean.getPage().get(fieldIndex);
                        if (fieldsBean.getActiontype() != 3) {
                            continue;
                        }
                        final JSONArray jsonArray = new JSONArray();
                        List<OpportunityDropItemBean> dropItemBeens = new ArrayList<OpportunityDropItemBean>();
                        // The whole list, marked or not, is stored on the layout bean for the page
                        // view to read.
                        opportunityDetailFieldsBean.setContacts(contactBeanList);
                        // With a non-empty list, the first actiontype 3 field found gets three
                        // things: a JSON array of contactId/contactName objects, a comma-joined
                        // name string and a drop-item list. The method then returns, so later
                        // type-3 fields keep their old values. For marked contacts "Ann" and "Bo"
                        // the value becomes "Ann,Bo"; if none are marked, the field gets an empty
                        // array and an empty string.
                        if (contactBeanList != null && contactBeanList.size() > 0) {
                            for (ContactsBean contactsBean : contactBeanList) {
                                if (contactsBean.isMark()) {
                                    JSONObject itemJson = new JSONObject();
                                    itemJson.put("contactId", contactsBean.getContactId());
                                    itemJson.put("contactName", contactsBean.getContactName());
                                    jsonArray.add(itemJson);
                                    if (!TextUtils.isEmpty(contactsBean.getContactName())) {
                                        nameBuffer.append(contactsBean.getContactName());
                                        nameBuffer.append(",");
                                    }

                                    OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                    opportunityDropItemBean.setId(contactsBean.getContactId());
                                    opportunityDropItemBean.setValue(contactsBean.getContactName());
                                    dropItemBeens.add(opportunityDropItemBean);
                                }
                            }
                            // Drops the trailing comma, so "Ann,Bo," becomes "Ann,Bo"; an empty
                            // buffer stays empty.
                            if (nameBuffer.length() > 0) {
                                nameBuffer.setLength(nameBuffer.length() - 1);
                            }

                            // JSONObject.put replaces any earlier value under the same field id,
                            // so a new pick overwrites the old array instead of adding to it.
                            contactJsonObject.put(fieldsBean.getId(), jsonArray);
                            fieldsBean.setValue(nameBuffer.toString());
                            fieldsBean.setLists(dropItemBeens);
                            // The view at pageIndex is the one built for this page, so reloading
                            // it with the updated bean redraws the changed field.
                            EditContactNewListView view = (EditContactNewListView) adapter.getViewList().get(pageIndex);
                            view.loadData(pageIndex, opportunityDetailFieldsBean);
                            try {
                                // When neither this screen nor the layout knows a company, the
                                // first contact in the list (marked or not) supplies the company
                                // id. getCompanyDetailTask(String) then fills the company field.
                                // Any exception here is only printed, so the contacts already
                                // applied stay in place.
                                if (companiesBean == null && (opportunityDetailFieldsBean == null || opportunityDetailFieldsBean.getCompanies() == null ||  opportunityDetailFieldsBean.getCompanies().size() == 0)) {
                                    getCompanyDetailTask(contactBeanList.get(0).getMainCompanyId());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return;
                        } else {
                            if (nameBuffer.length() > 0) {
                                nameBuffer.setLength(nameBuffer.length() - 1);
                            }
                            fieldsBean.setValue(nameBuffer.toString());
                            fieldsBean.setLists(dropItemBeens);
                            EditContactNewListView view = (EditContactNewListView) adapter.getViewList().get(pageIndex);
                            view.loadData(pageIndex, opportunityDetailFieldsBean);
                            contactJsonObject.remove(fieldsBean.getId());
                        }
                    }
                }
            } else if (requestCode == REQUEST_ACTION_TYPE_TEAM) {
                StringBuffer nameBuffer = new StringBuffer();
                for (int pageIndex = 0; pageIndex < opportunityDetailFieldsBean.getFields().size(); pageIndex++) {
                    PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(pageIndex);
                    for (int fieldIndex = 0; fieldIndex < pageFieldsBean.getPage().size(); fieldIndex++) {
                        FieldsBean fieldsBean = pageFieldsBean.getPage().get(fieldIndex);
                        if (fieldsBean.getActiontype() != 4) {
                            continue;
                        }
                        final JSONArray jsonArray = new JSONArray();
                        List<OpportunityDropItemBean> dropItemBeens = new ArrayList<OpportunityDropItemBean>();
                        opportunityDetailFieldsBean.setTeams(teamBeanList);
                        if (teamBeanList != null && teamBeanList.size() > 0) {

                            for (TeamBean teamBean : teamBeanList) {
                                // Each member becomes a teamUserId/teamUserName object in the
                                // array saved under the field id.
                                JSONObject itemJson = new JSONObject();
                                itemJson.put("teamUserId", teamBean.getTeamUserId());
                                itemJson.put("teamUserName", teamBean.getTeamUserName());
                                jsonArray.add(itemJson);
                                if (!TextUtils.isEmpty(teamBean.getTeamUserName())) {
                                    nameBuffer.append(teamBean.getTeamUserName());
                                    nameBuffer.append(",");
                                }

                                OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                opportunityDropItemBean.setId(teamBean.getTeamUserId());
                                opportunityDropItemBean.setValue(teamBean.getTeamUserName());
                                dropItemBeens.add(opportunityDropItemBean);
                            }
                            if (nameBuffer.length() > 0) {
                                nameBuffer.setLength(nameBuffer.length() - 1);
                            }

                            contactJsonObject.put(fieldsBean.getId(), jsonArray);
                            fieldsBean.setValue(nameBuffer.toString());
                            fieldsBean.setLists(dropItemBeens);
                            EditContactNewListView view = (EditContactNewListView) adapter.getViewList().get(pageIndex);
                            view.loadData(pageIndex, opportunityDetailFieldsBean);
                            // Only the first type-4 field is filled when the list has members;
                            // later ones are left untouched.
                            return;
                        } else {
                            if (nameBuffer.length() > 0) {
                                nameBuffer.setLength(nameBuffer.length() - 1);
                            }
                            fieldsBean.setValue(nameBuffer.toString());
                            fieldsBean.setLists(dropItemBeens);
                            EditContactNewListView view = (EditContactNewListView) adapter.getViewList().get(pageIndex);
                            view.loadData(pageIndex, opportunityDetailFieldsBean);
                            contactJsonObject.remove(fieldsBean.getId());
                        }
                    }
                }
            } else if (requestCode == REQUEST_ACTION_TYPE_COMPANY && data.getSerializableExtra("DATA") != null) {
                // The picked company fills the company field through its lookup.
                getCompanyDetailTask(((CompaniesBean) data.getSerializableExtra("DATA")).getCompanyId());
            }
        }


    }

    /**
     * Clears the static state before reading the intent, so this screen starts from empty values
     * even though the statics are shared by every instance of the class.
     */
    private void initData() {
        contactFieldChangesBeanMap.clear();
        contactJsonObject.clear();
        companiesBean = null;
        if (teamBeanList != null) {
            teamBeanList.clear();
            teamBeanList = null;
        }

        if (contactBeanList != null) {
            contactBeanList.clear();
            contactBeanList = null;
        }
        indexPage = getIntent().getIntExtra("PAGE", 0);
        // A missing DATA extra leaves opportunityDetailBean null; getContactFieldsTask then
        // substitutes an empty bean and requests the detail without a contact id.
        opportunityDetailBean = (OpportunityDetailBean) getIntent().getExtras().getSerializable("DATA");
    }

    private void initActionBar() {
        setStatusBarColor(getWindow(), getResources().getColor(R.color.color_bg_activity), false);
        actionBar.setTitle("Contact");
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
                // The collected JSON is logged before saveContactTask validates and posts it.
                Logger.e(TAG, contactJsonObject.toString());
                saveContactTask();
            }
        });
    }


    private void initView() {
        // The 6 dp gap between pages is converted to pixels with DisplayUtil.
        viewpager.setPageMargin(DisplayUtil.dp2px(6));
        adapter = new BaseViewPagerAdapter();
        viewpager.setAdapter(adapter);
        // Keeps the dot indicator and the page title in step with the swiped page.
        viewpager.addOnPageChangeListener(pageChangeListener);
    }

    private void initPopupWindow() {
        popMoreView = new PopMoreView(this);
        // The popup is dismissed in finally whatever object is selected, including when casting a
        // non-String throws.
        popMoreView.setCallBack(new PopMoreView.CallBack() {
            @Override
            public void selectOne(Object obj,int index) {
                try {
                    if (!TextUtils.isEmpty((String) obj)) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });
        // The popup can be closed by the back key or by a touch outside it.
        mCategoryPopupWindow = new CustomPopupWindow(popMoreView);
        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    /**
     * Returns true only if the window was showing and has now been dismissed; the popup index is
     * reset to -1 either way.
     */
    private boolean hidePopupWindow(PopupWindow popupWindow) {
        boolean dismissed = false;
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            dismissed = true;
        }
        showPopupWindowIndex = -1;

        return dismissed;
    }

    /**
     * Returns false when the window is null or already showing, so a second call does not reopen
     * it. Otherwise the window drops down below the anchor view.
     */
    private boolean showPopupWindow(PopupWindow popupWindow, View view) {
        boolean shown = false;
        if (null != popupWindow && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(view);//相对控件自行定位
            shown = true;
        }
        return shown;
    }


    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int indexPage) {
            // The parameter shadows the indexPage field; the field keeps the starting page and is
            // not updated by swipes.
            if (dot_circle_view != null) {
                dot_circle_view.dotIndex(indexPage);
            }

            // The title comes from the selected page's PageFieldsBean. Pages exist only after
            // getContactFieldsTask has loaded the layout.
            if (tv_opportunity_name != null && opportunityDetailFieldsBean.getFields().size() > 0) {
                PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(indexPage);
                tv_opportunity_name.setText(pageFieldsBean.getTitle());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 查询联系人详情
     */
    private void getContactFieldsTask() {
        // A missing bean is replaced by an empty one, so the id check and later uses of the bean
        // do not hit null.
        if (opportunityDetailBean == null){
            opportunityDetailBean = new OpportunityDetailBean();
        }
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_ContactsByIdDetail;
        // Only a non-empty contact id is appended as mvarContactID; otherwise the bare detail URL
        // is requested.
        if (!TextUtils.isEmpty(opportunityDetailBean.getContactId())) {
            url += "?mvarContactID=" + opportunityDetailBean.getContactId();
        }
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                // The toast shows the exception message, or "error" when no exception is passed.
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean success = false;
                String message = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    // Only a code equal to Constants.SUCCESSFUL builds the pages; any other code
                    // ends with the server's message in a toast.
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        success = true;
                        String json = baseTaskBean.getData();
                        opportunityDetailFieldsBean = JSONObject.parseObject(json, OpportunityDetailFieldsBean.class);

                        List<View> viewList = new ArrayList<>();
                        // One view per page. Each gets its page index and the whole layout bean,
                        // so view i renders getFields().get(i).
                        for (int i = 0; i < opportunityDetailFieldsBean.getFields().size(); i++) {
                            EditContactNewListView view = new EditContactNewListView(ContactEditNewActivity.this);
                            view.loadData(i, opportunityDetailFieldsBean);
                            viewList.add(view);
                        }

                        if (dot_circle_view != null) {
                            dot_circle_view.initView(viewList.size());
                        }

                        // An offscreen limit equal to the page count keeps every page view alive,
                        // so swiping away does not drop a page's view.
                        viewpager.setOffscreenPageLimit(viewList.size());
                        adapter.setViewList(viewList);
                        adapter.notifyDataSetChanged();
                        // Jumps without animation to the requested page. The title lookup below
                        // uses the same index, so an index past the last page throws there, lands
                        // in the catch and shows its message.
                        viewpager.setCurrentItem(indexPage, false);

                        if (tv_opportunity_name != null
                                && opportunityDetailFieldsBean.getFields().size() > 0) {
                            PageFieldsBean pageFieldsBean = opportunityDetailFieldsBean.getFields().get(indexPage);
                            tv_opportunity_name.setText(pageFieldsBean.getTitle());
                        }
                    } else {
                        message = baseTaskBean.getMessage();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                } finally {
                    // The dialog closes on every response path, and a toast appears only when
                    // success was not reached.
                    dismissProgressDialog();
                    if (!success) {
                        ToastUtil.show(message);
                    }
                }

            }
        });
    }

    /**
     * Merges two contact lists by contactId. An entry in addList replaces the one from currentList with
     * the same id, so duplicates collapse to one. The result follows HashMap order, not input
     * order. Either list may be null or empty.
     */
    private List<ContactsBean> filterContacts(List<ContactsBean> currentList, List<ContactsBean> addList) {
        // A null contactId is a valid HashMap key, so contacts without ids also collapse to a
        // single entry.
        Map<String, ContactsBean> contactsBeanMap = new HashMap<String, ContactsBean>();
        if (currentList != null && currentList.size() > 0) {
            for (ContactsBean contactsBean : currentList) {
                contactsBeanMap.put(contactsBean.getContactId(), contactsBean);
            }
        }

        if (addList != null && addList.size() > 0) {
            for (ContactsBean contactsBean : addList) {
                contactsBeanMap.put(contactsBean.getContactId(), contactsBean);
            }
        }

        return new ArrayList<>(contactsBeanMap.values());
    }




    /**
     * Returns early without a company id. Otherwise it merges the contacts the layout already
     * holds with the company's and writes all of them, marked or not, into the first actiontype 3
     * field on page 0. It then reloads the first page view.
     */
    private void getCompanyDetailTask() {
        if (companiesBean == null || TextUtils.isEmpty(companiesBean.getCompanyId())) {
            return;
        }
        String url = UrlConfig.getInstance().HTTP_CompaniesDetail;
        url += "?mvarCompanyID=" + companiesBean.getCompanyId();
        showProgreessDialog();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request only closes the dialog; no message is shown.
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {

                        String json = baseTaskBean.getData();
                        CompanyDetailBean companyDetailBean = JSONObject.parseObject(json, CompanyDetailBean.class);
                        List<ContactsBean> companyContacts = companyDetailBean.getContacts();
                        List<ContactsBean> opportunityContacts = opportunityDetailFieldsBean.getContacts();

                        // Because the company's list is passed second, a company contact replaces
                        // a layout contact with the same id.
                        List<ContactsBean> contactsBeanList = filterContacts(opportunityContacts, companyContacts);
                        // The merged list is set on both the detail bean and the layout bean, so
                        // both see the same contacts.
                        opportunityDetailBean.setContacts(contactsBeanList);

                        EditContactNewListView view = (EditContactNewListView) adapter.getViewList().get(0);
                        opportunityDetailFieldsBean.setContacts(contactsBeanList);
                        for (FieldsBean fieldsBean : opportunityDetailFieldsBean.getFields().get(0).getPage()) {
                            if (fieldsBean.getActiontype() != 3) {
                                continue;
                            }

                            StringBuffer nameBuffer = new StringBuffer();
                            final JSONArray jsonArray = new JSONArray();
                            List<OpportunityDropItemBean> dropItemBeens = new ArrayList<OpportunityDropItemBean>();
                            if (contactsBeanList == null) {
                                contactsBeanList = new ArrayList<>();
                            }
                            for (ContactsBean contactsBean : contactsBeanList) {
                                JSONObject itemJson = new JSONObject();
                                itemJson.put("contactId", contactsBean.getContactId());
                                itemJson.put("contactName", contactsBean.getContactName());
                                jsonArray.add(itemJson);
                                if (!TextUtils.isEmpty(contactsBean.getContactName())) {
                                    nameBuffer.append(contactsBean.getContactName());
                                    nameBuffer.append(",");
                                }

                                OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                opportunityDropItemBean.setId(contactsBean.getContactId());
                                opportunityDropItemBean.setValue(contactsBean.getContactName());
                                dropItemBeens.add(opportunityDropItemBean);
                            }
                            if (nameBuffer.length() > 0) {
                                nameBuffer.setLength(nameBuffer.length() - 1);
                            }

                            contactJsonObject.put(fieldsBean.getId(), jsonArray);
                            fieldsBean.setValue(nameBuffer.toString());
                            fieldsBean.setLists(dropItemBeens);
                            // Only the first type-3 field on page 0 is written.
                            break;
                        }
                        // The reload runs even when page 0 has no type-3 field, redrawing it with
                        // the merged contacts still set on the layout bean.
                        view.loadData(0, opportunityDetailFieldsBean);
                    }

                } catch (
                        Exception e)

                {
                    e.printStackTrace();
                } finally

                {
                    dismissProgressDialog();
                }

            }

        });
    }

    /**
     * Fetches the company by id and keeps it in companiesBean. Every actiontype 2 field on page 0
     * then gets a one-element companyId/companyName array and the company name as its value. The
     * id is not checked, so an empty id still sends the request with an empty mvarCompanyID.
     */
    private void getCompanyDetailTask(final String companyId) {
        String url = UrlConfig.getInstance().HTTP_CompaniesDetail;
        url += "?mvarCompanyID=" + companyId;
        showProgreessDialog();
        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {

                        String json = baseTaskBean.getData();
                        // Once companiesBean is set, onActivityResult no longer starts a lookup
                        // from the first contact's company.
                        companiesBean = JSONObject.parseObject(json, CompanyDetailBean.class);
                        EditContactNewListView view = (EditContactNewListView) adapter.getViewList().get(0);
                        for (FieldsBean fieldsBean : opportunityDetailFieldsBean.getFields().get(0).getPage()) {
                            if (fieldsBean.getActiontype() == 2) {//CompanyId
                                final JSONArray jsonArray = new JSONArray();
                                JSONObject itemJson = new JSONObject();
                                if (companiesBean != null) {
                                    // The existing list object is reused when there is one. It is
                                    // cleared so it holds exactly one company, and the same list
                                    // object is then set on both beans.
                                    List<CompaniesBean> companiesBeanList = (opportunityDetailBean.getCompanies() == null ? new ArrayList<CompaniesBean>() : opportunityDetailBean.getCompanies());
                                    companiesBeanList.clear();
                                    companiesBeanList.add(companiesBean);
                                    opportunityDetailBean.setCompanies(companiesBeanList);
                                    opportunityDetailFieldsBean.setCompanies(companiesBeanList);
                                    itemJson.put("companyId", companiesBean.getCompanyId());
                                    itemJson.put("companyName", companiesBean.getCompanyName());
                                    jsonArray.add(itemJson);
                                    contactJsonObject.put(fieldsBean.getId(), jsonArray);

                                    List<OpportunityDropItemBean> dropItemBeens = new ArrayList<OpportunityDropItemBean>();
                                    OpportunityDropItemBean opportunityDropItemBean = new OpportunityDropItemBean();
                                    opportunityDropItemBean.setId(companiesBean.getCompanyId());
                                    opportunityDropItemBean.setValue(companiesBean.getCompanyName());
                                    dropItemBeens.add(opportunityDropItemBean);
                                    fieldsBean.setValue(companiesBean.getCompanyName());
                                    fieldsBean.setLists(dropItemBeens);
                                } else {
                                    // A null parse result empties the field, removes its key from
                                    // contactJsonObject and gives the layout an empty company
                                    // list.
                                    contactJsonObject.remove(fieldsBean.getId());
                                    fieldsBean.setValue("");
                                    fieldsBean.setLists(null);
                                    opportunityDetailFieldsBean.setCompanies(new ArrayList<CompaniesBean>());
                                }
                                // The page is reloaded once per matching field, right after that
                                // field changes.
                                view.loadData(0, opportunityDetailFieldsBean);
                            }
                        }
                    }

                } catch (
                        Exception e)

                {
                    e.printStackTrace();
                } finally

                {
                    dismissProgressDialog();
                }

            }

        });
    }

    private void saveContactTask() {
        // First name is required; saving stops with a toast before any request when it is missing
        // or empty.
        if (!contactJsonObject.containsKey("firstName")
                || TextUtils.isEmpty(contactJsonObject.getString("firstName"))) {
            ToastUtil.show("First Name " + getString(R.string.txt_login_cannot_empty));
            return;
        }
        String firstName = "";
        String middleName = "";
        String lastName = "";
        if (contactJsonObject.containsKey("firstName") && !TextUtils.isEmpty(contactJsonObject.getString("firstName"))) {
            firstName = contactJsonObject.getString("firstName");
        }
        if (contactJsonObject.containsKey("middleName") && !TextUtils.isEmpty(contactJsonObject.getString("middleName"))) {
            middleName = contactJsonObject.getString("middleName");
        }
        if (contactJsonObject.containsKey("lastName") && !TextUtils.isEmpty(contactJsonObject.getString("lastName"))) {
            lastName = contactJsonObject.getString("lastName");
        }


        // The contact id from the intent's bean is added when present; with no id, no contactId
        // key is added here.
        if (opportunityDetailBean != null && !TextUtils.isEmpty(opportunityDetailBean.getContactId())) {
            contactJsonObject.put("contactId", opportunityDetailBean.getContactId());
        }

        // contactName is the first name plus whichever of middle and last name are set, joined by
        // single spaces. "Ann", "", "Lee" gives "Ann Lee", and "Ann", "M", "Lee" gives "Ann M
        // Lee". Only the local variable grows, so the firstName key keeps its own value.
        if (!TextUtils.isEmpty(middleName) && !TextUtils.isEmpty(lastName)) {
            firstName += " " + middleName + " " + lastName;
        } else if (!TextUtils.isEmpty(middleName) && TextUtils.isEmpty(lastName)) {
            firstName += " " + middleName;
        } else if (TextUtils.isEmpty(middleName) && !TextUtils.isEmpty(lastName)) {
            firstName += " " + lastName;
        }
        contactJsonObject.put("contactName", firstName);

        // The change beans are turned into a JSON string and parsed back into a JSONArray, so
        // fieldChanges nests as a JSON array. It is added only when there is at least one change,
        // in HashMap value order.
        if (contactFieldChangesBeanMap.size() > 0) {
            String json = JSON.toJSONString(new ArrayList<>(contactFieldChangesBeanMap.values()));
            JSONArray jsonArray = JSON.parseArray(json);
            contactJsonObject.put("fieldChanges", jsonArray);
        }

        String url = UrlConfig.getInstance().HTTP_CONTACT_SaveContacts;
        showProgreessDialog();
        // The body is the whole static contactJsonObject, including the contactName, contactId and
        // fieldChanges added above; these keys stay in the object if the save fails.
        HttpTaskUtil.getInstance().postJsonTask(url, contactJsonObject.toString(), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                // The toast shows the exception message, or "error" when no exception is passed.
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean success = false;
                String message = "";
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        success = true;
                        message = "\u66f4\u65b0\u6210\u529f";
                    } else {
                        message = baseTaskBean.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                } finally {
                    dismissProgressDialog();
                    if (!success){
                        ToastUtil.show(message);
                    } else {
                        // A broadcast with action action_save_contact_success is sent before the
                        // screen closes; a failure keeps the screen open with a toast.
                        BroadCastUtil.sendActionBroadCast(ContactEditNewActivity.this, "action_save_contact_success");
                        finish();
                    }

                }

            }
        });
    }


    /**
     * Contacts read by onActivityResult when a REQUEST_ACTION_TYPE_CONTACT result arrives. The
     * list is public and static, so it is reachable from outside this class, and initData and
     * onDestroy clear it and set it to null.
     */
    public static ArrayList<ContactsBean> contactBeanList;
    /**
     * Team members read by onActivityResult when a REQUEST_ACTION_TYPE_TEAM result arrives. Like
     * the contact list, it is public, static and cleared to null in initData and onDestroy.
     */
    public static ArrayList<TeamBean> teamBeanList;
    private void loadContactData() {

    }

}
