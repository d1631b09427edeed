/*
 * Runs a two-page swipeable form for creating or editing a company and posts the collected fields
 * as JSON to the save-companies endpoint. Edits gather in the static companyJsonObject, and the
 * static team and contact lists carry picker selections back; onActivityResult and loadTeamData
 * copy those into both the JSON and companyDetailBean, then reload every page. initData must run
 * before initView, since the pages are built from the bean and the field layout read from assets.
 * A save goes out only with a non-empty companyName, and a 504 reply offers to open the existing
 * company instead.
 */
package com.brivotor.manager.ui.activity.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.App;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.bean.UserInfoBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseDataActivity;
import com.brivotor.manager.ui.adapter.BaseViewPagerAdapter;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dialog.DialogInformation;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.edit.EditCompanyListView;
import com.brivotor.manager.util.AssetsManager;
import com.brivotor.manager.util.BroadCastUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.FileUtil;
import com.brivotor.manager.util.HttpUtils;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.brivotor.manager.util.UserManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompanyEditActivity extends BaseDataActivity {
    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    @BindView(R.id.dot_circle_view)
    DotCircleView dot_circle_view;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    BaseViewPagerAdapter adapter;
    /**
     * Request body under construction, keyed by server field names; being static, it outlives any
     * one screen and is cleared both in initData and onDestroy to keep one edit's values out of
     * the next.
     */
    public static JSONObject companyJsonObject = new JSONObject();
    CompanyDetailBean companyDetailBean;
    /**
     * Shared team selection; initData fills it from the bean, and loadTeamData turns it into the
     * "teams" entry.
     */
    public static ArrayList<TeamBean> teamBeanList;
    /**
     * Shared contact selection read after a contact-picking result; this class only clears it, so
     * its contents arrive from outside before that result is handled.
     */
    public static ArrayList<ContactsBean> contactBeanList;
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;
    /**
     * Page to open first, taken from the PAGE extra.
     */
    private int indexPage = 0;
    /**
     * Posts the deferred team refresh from addTeamUser on the main thread.
     */
    Handler handler = new Handler();

    /******************************
     * 页面跳转开始
     ***********************************/
    public static void intent2Activity(Context context, Class clazz, Object data, int page) {
        // data must implement Serializable or the cast throws; clazz picks the screen that
        // receives DATA and PAGE, which initData reads back.
        Intent intent = new Intent(context, clazz);
        intent.putExtra("DATA", (Serializable) data);
        intent.putExtra("PAGE", page);
        context.startActivity(intent);
    }

    /******************************
     * 页面跳转结束
     ***********************************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_edit);
        ButterKnife.bind(this);

        // initData must run first: it sets the bean and field layout that initView builds the
        // pages from, and both setup calls rely on the views bound just above.
        initData();
        initActionBar();
        initView();
        loadData();

        getStateTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static state is reset here so an edit abandoned by leaving the screen does not leak
        // into the next one.
        companyJsonObject.clear();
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
        if (resultCode == RESULT_OK) {
            // Without a bean there is nothing to update, so any result is ignored.
            if (companyDetailBean == null) return;
            if (requestCode == REQUEST_ACTION_TYPE_PRIMARY_CONTACT) {//PrimaryContact
                ContactsBean contactBean = (ContactsBean) data.getSerializableExtra("PrimaryContact");
                // The primary contact is kept as a list of at most one; a null pick leaves it
                // empty, which clears the primary contact.
                List<ContactsBean> list = new ArrayList<>();
                if (contactBean != null) {
                    list.add(contactBean);
                }
                // Unlike the contacts array, the primary contact is sent with all its bean
                // properties, through a JSON round trip.
                JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(list));
                companyJsonObject.put("primaryContacts", jsonArray);
                companyDetailBean.setPrimaryContacts(list);
                // Every page is reloaded with its index i and the field page at the same index, so
                // the field config needs an entry for each page.
                List<View> viewList = adapter.getViewList();
                if (viewList != null && viewList.size() > 0) {
                    for (int i = 0; i < viewList.size(); i++) {
                        View view = viewList.get(i);
                        if (view instanceof EditCompanyListView) {
                            EditCompanyListView cView = (EditCompanyListView) view;
                            cView.loadData(i, companyDetailBean, opportunityDetailFieldsBean.getFields().get(i).getPage());
                        }
                    }

                }
                adapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_ACTION_TYPE_CONTACT) {//Contact
                StringBuffer contactBuffer = new StringBuffer();
                JSONArray jsonArray = new JSONArray();
                // found records whether the current primary contact is still among the picked
                // contacts; it stays false when the list is empty.
                boolean found = false;
                List<ContactsBean> primaryContacts = companyDetailBean.getPrimaryContacts();
                ContactsBean primaryContact = null;
                if (primaryContacts != null && primaryContacts.size() > 0) {
                    primaryContact = primaryContacts.get(0);
                }


                if (contactBeanList != null && contactBeanList.size() > 0) {
                    for (ContactsBean bean : contactBeanList) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("contactId", bean.getContactId());
                        itemJson.put("contactName", bean.getContactName());
                        jsonArray.add(itemJson);

                        if (!TextUtils.isEmpty(bean.getContactName())) {
                            contactBuffer.append(bean.getContactName());
                            contactBuffer.append(",");

                        }
                        //判断PrimaryContact是否还存在
                        if (primaryContact != null && primaryContact.getContactId().equals(bean.getContactId())) {
                            found = true;
                        }

                    }
                    if (contactBuffer.length() > 0) {
                        contactBuffer.setLength(contactBuffer.length() - 1);
                    }
                    companyJsonObject.put("contacts", jsonArray);
                } else {
                    // With nothing picked the key is dropped rather than sent as an empty array;
                    // the bean still gets an empty list below.
                    companyJsonObject.remove("contacts");

                }
                // The bean gets a copy, so later edits to the shared static list do not change it.
                List<ContactsBean> list = new ArrayList<>();
                if (contactBeanList != null) {
                    list.addAll(contactBeanList);
                }
                companyDetailBean.setContacts(list);
                // Example: primary is contact 7 and the pick is contacts 3 and 5; found stays
                // false, so the primary is set to an empty array in the JSON and an empty list in
                // the bean.
                if (!found) {
                    companyJsonObject.put("primaryContacts", new JSONArray());
                    companyDetailBean.setPrimaryContacts(new ArrayList<ContactsBean>());
                }

                List<View> viewList = adapter.getViewList();
                if (viewList != null && viewList.size() > 0) {
                    for (int i = 0; i < viewList.size(); i++) {
                        View view = viewList.get(i);
                        if (view instanceof EditCompanyListView) {
                            EditCompanyListView cView = (EditCompanyListView) view;
                            cView.loadData(i, companyDetailBean, opportunityDetailFieldsBean.getFields().get(i).getPage());
                        }
                    }

                }
                adapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_ACTION_TYPE_TEAM) {
                // Team picks need no primary check, so the shared rebuild in loadTeamData is
                // enough.
                loadTeamData();
            }
        }
    }

    /**
     * Rebuilds the "teams" entry as an array of teamUserId/teamUserName pairs from the shared list
     * and reloads every page. Callers reach it only with a non-null companyDetailBean and, through
     * the posted delay in addTeamUser, after initView has created the adapter.
     */
    private void loadTeamData() {
        StringBuffer teamBuffer = new StringBuffer();
        JSONArray jsonArray = new JSONArray();
        if (teamBeanList != null && teamBeanList.size() > 0) {
            for (TeamBean bean : teamBeanList) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("teamUserId", bean.getTeamUserId());
                itemJson.put("teamUserName", bean.getTeamUserName());
                jsonArray.add(itemJson);

                if (!TextUtils.isEmpty(bean.getTeamUserName())) {
                    teamBuffer.append(bean.getTeamUserName());
                    teamBuffer.append(",");

                }

            }
            if (teamBuffer.length() > 0) {
                teamBuffer.setLength(teamBuffer.length() - 1);
            }
            companyJsonObject.put("teams", jsonArray);
        } else {
            // With no team members the key is removed rather than sent empty.
            companyJsonObject.remove("teams");

        }
        List<TeamBean> list = new ArrayList<>();
        if (teamBeanList != null) {
            list.addAll(teamBeanList);
        }
        companyDetailBean.setTeams(list);

        List<View> viewList = adapter.getViewList();
        if (viewList != null && viewList.size() > 0) {
            for (int i = 0; i < viewList.size(); i++) {
                View view = viewList.get(i);
                if (view instanceof EditCompanyListView) {
                    EditCompanyListView cView = (EditCompanyListView) view;
                    cView.loadData(i, companyDetailBean, opportunityDetailFieldsBean.getFields().get(i).getPage());
                }
            }

        }
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        // Cleared here too, because the static object may still hold values from another instance
        // of this screen that is still alive.
        companyJsonObject.clear();

        // PAGE defaults to 0, the first page.
        indexPage = getIntent().getIntExtra("PAGE", 0);
        companyDetailBean = (CompanyDetailBean) getIntent().getExtras()
                .getSerializable("DATA");
        // The field layout for both pages comes from an asset file; initView and every page reload
        // index into its fields.
        opportunityDetailFieldsBean = AssetsManager.getInstance().parseCompanyEditFieldsAssets();

        if (companyDetailBean != null) {
            teamBeanList = (ArrayList<TeamBean>) companyDetailBean.getTeams();
        }
        // A bean without teams gets a fresh empty list, which is what lets the new-company default
        // below apply.
        if (teamBeanList == null) {
            teamBeanList = new ArrayList<>();
        }
        // An empty companyId means a new company, and then the current user becomes the first team
        // member. A null bean is a company whose details have not loaded, not a new one.
        if (teamBeanList != null && teamBeanList.size() == 0 && companyDetailBean != null && TextUtils.isEmpty(companyDetailBean.getCompanyId())) {//新建时，默认添加自己为团队成员
            // The current user is looked up first in memory, then in the saved user_info file, and
            // only then over the network.
            UserInfoBean userInfoBean = UserManager.getInstance().getUserInfoBean();
            if (userInfoBean == null) {
                try {
                    userInfoBean = (UserInfoBean) FileUtil.readFile(App.getInstance(), "user_info");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (userInfoBean != null) {
                addTeamUser(userInfoBean);
            } else {
                HttpUtils.getInstance().getUserInfoTask(new HttpUtils.CallBack() {
                    @Override
                    public void userInfo(UserInfoBean userInfoBean) {
                        // A screen closed meanwhile has had its team list released in onDestroy.
                        if (!isDestroyed()) {
                            addTeamUser(userInfoBean);
                        }
                    }
                });
            }

        }


        // Contact selections left from an earlier screen are dropped so they are not applied to
        // this company.
        if (contactBeanList != null) {
            contactBeanList.clear();
            contactBeanList = null;
        }
    }

    private void addTeamUser(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            TeamBean bean = new TeamBean();
            // The user's puid becomes teamUserId, which loadTeamData sends to the server.
            bean.setTeamUserId(userInfoBean.getPuid());
            bean.setTeamUserName(userInfoBean.getName());
            bean.setEmail(userInfoBean.getEmail());
            bean.setTeamUserAvatar(userInfoBean.getUserAvatar());
            bean.setPhone(userInfoBean.getPhone());
            teamBeanList.add(bean);

            // Posting defers the refresh past onCreate: on the synchronous path initData runs
            // before initView, so calling loadTeamData directly would find no adapter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTeamData();
                }
            }, 800);
        }
    }

    private void initActionBar() {
        setStatusBarColor(getWindow(), getResources().getColor(R.color.color_bg_activity), false);
        actionBar.setTitle("Company");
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
                // Save logs the pending JSON and then validates and posts it.
                Logger.e(TAG, companyJsonObject.toString());
                saveCompanyTask();

            }
        });

    }

    private void initView() {
        viewpager.setPageMargin(DisplayUtil.dp2px(6));
        adapter = new BaseViewPagerAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(pageChangeListener);
        List<View> viewList = new ArrayList<>();
        // Exactly two pages are built, each from its index and the matching field page, and the
        // dot indicator is sized to match.
        for (int i = 0; i < 2; i++) {
            EditCompanyListView itemView = new EditCompanyListView(this);
            itemView.loadData(i, companyDetailBean, opportunityDetailFieldsBean.getFields().get(i).getPage());
            viewList.add(itemView);
        }
        if (dot_circle_view != null) {
            dot_circle_view.initView(viewList.size());
        }
        adapter.setViewList(viewList);
        adapter.notifyDataSetChanged();
        // false jumps straight to the requested page without a scroll animation.
        viewpager.setCurrentItem(indexPage, false);
    }

    private void loadData() {

    }


    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the dot indicator on the selected page.
            if (dot_circle_view != null) {
                dot_circle_view.dotIndex(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /******************************
     * 创建Company Json start
     ***********************************/
    private String buildSaveCompanyJson() {
        JSONObject json = new JSONObject();
        json.put("", "");


        return json.toString();
    }


    private void saveCompanyTask() {
        //检查必填项
        if (companyJsonObject.containsKey("companyName") && !TextUtils.isEmpty(companyJsonObject.getString("companyName"))) {
            //CompanyId
            if (companyDetailBean != null && !TextUtils.isEmpty(companyDetailBean.getCompanyId())) {
                // Only an existing company, one with a non-empty id, gets companyId; a new one is
                // posted without it.
                companyJsonObject.put("companyId", companyDetailBean.getCompanyId());
            }
            String url = UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies;
            String jsonStr = companyJsonObject.toString();
            // The dialog is dismissed on every outcome: in onFailure and in the finally block of
            // onResponse.
            showProgreessDialog();
            HttpTaskUtil.getInstance().postJsonTask(url, jsonStr, new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    dismissProgressDialog();
                    // Example: a timeout shows the exception's message, and a null exception shows
                    // "error".
                    ToastUtil.show(e != null ? e.getMessage() : "error");

                }

                @Override
                public void onResponse(String response) {
                    String errorMessage = "";
                    boolean success = false;
                    try {
                        BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                        if (bean != null) {
                            if (bean.getCode() == Constants.SUCCESSFUL) {
                                success = true;
                            } else if (bean.getCode() == 504) {
                                String companyId = bean.getData();
                                jump2Company(companyId, bean.getMessage());
                            } else {
                                errorMessage = bean.getMessage();
                            }
                        } else {
                            // A body that parses to null is reported as a network failure.
                            errorMessage = "Internet Fail";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Malformed JSON lands here and its exception message is shown.
                        errorMessage = e.getMessage();
                    } finally {
                        dismissProgressDialog();
                        // The outcome is acted on only after the dialog is gone: success
                        // broadcasts action_save_company_success and closes the screen, while
                        // failures toast a non-empty message.
                        if (success) {
                            BroadCastUtil.sendActionBroadCast(CompanyEditActivity.this, "action_save_company_success");
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(errorMessage)) {
                                ToastUtil.show(errorMessage);
                            }
                        }
                    }
                }
            });
        } else {
            // A missing or empty companyName blocks the request entirely.
            ToastUtil.show("\"Company Name\" " + getString(R.string.txt_login_cannot_empty));

        }
    }


    private void jump2Company(String companyId, String message) {
        DialogInformation dialogInformation = new DialogInformation(this);
        // Falls back to a default question when the server message is empty.
        String dialogMessage = TextUtils.isEmpty(message) ? "This company already exists, do you want to open it?" : message;
        dialogInformation.setData(dialogMessage);
        dialogInformation.setDoneText("Yes");
        dialogInformation.setCancleText("No");
        dialogInformation.setOnEventListener(new DialogInformation.OnEventListener() {
            @Override
            public void result(boolean isOk) {
                if (isOk) {//点击确定按钮
                    // An empty id keeps the user here with a toast instead of opening a detail
                    // screen with nothing to show.
                    if (TextUtils.isEmpty(companyId)) {
                        ToastUtil.show("CompanyId is null");
                        return;
                    }
                    // The detail screen is given only the id, and this edit screen is left open
                    // underneath.
                    CompaniesBean companiesBean = new CompaniesBean();
                    companiesBean.setCompanyId(companyId);
                    CompanyDetailNewActivity.intent2Activity(CompanyEditActivity.this, companiesBean);
                }
            }
        });
        dialogInformation.show();
    }
/******************************
 * 创建Company Json end
 ***********************************/

}
