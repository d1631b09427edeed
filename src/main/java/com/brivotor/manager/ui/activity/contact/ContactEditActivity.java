/*
 * Edits or creates a contact across two swipeable pages of fields, then saves it to the server.
 * The contact arrives in the "DATA" extra and the field layout comes from assets. Edited values
 * gather in the static contactJsonObject, which Save validates, completes with contactName,
 * contactId and teams, and posts as JSON. Team changes flow through the static teamBeanList into
 * loadTeamData, which rewrites "teams" and reloads both pages. A successful save broadcasts
 * "action_save_contact_success" and closes the screen.
 */
package com.brivotor.manager.ui.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.App;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactsDetailBean;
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
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.edit.EditContactListView;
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

public class ContactEditActivity extends BaseDataActivity {

    CommonActionBar actionBar;
    ViewPager viewpager;
    DotCircleView dot_circle_view;
    BaseViewPagerAdapter    adapter;
    Handler handler = new Handler();
    ContactsDetailBean contactsDetailBean;
    OpportunityDetailFieldsBean     opportunityDetailFieldsBean;
    CompaniesBean   companiesBean;

    /**
     * Static map of field values posted on save. It is cleared on both create and destroy, so
     * values from one edit session do not carry into the next.
     */
    public static JSONObject contactJsonObject = new JSONObject();
    /**
     * Static team list for the contact being edited. initData takes it from the contact's teams,
     * and loadTeamData serialises it and writes it back to the bean.
     */
    public static ArrayList<TeamBean> teamBeanList;
    /**
     * Page to open first, taken from the "PAGE" extra and defaulting to 0.
     */
    private int indexPage = 0;


    /**
     * object must be Serializable or the cast throws ClassCastException. It travels under "DATA"
     * and the page index under "PAGE".
     */
    public static void intent2Activity(Context context , Class clas , Object object , int indexPage) {
        Intent intent = new Intent(context , clas);
        intent.putExtra("DATA" , (Serializable) object);
        intent.putExtra("PAGE" , indexPage);
        context.startActivity(intent);
    }

    /**
     * Also passes a company under "CompaniesBean", whose name initData copies into the contact.
     */
    public static void intent2Activity(Context context , Class clas , Object object , CompaniesBean companiesBean , int indexPage) {
        Intent intent = new Intent(context , clas);
        intent.putExtra("DATA" , (Serializable) object);
        intent.putExtra("CompaniesBean", companiesBean);
        intent.putExtra("PAGE" , indexPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_edit);
        ButterKnife.bind(this);
        // Views are bound above before use. initData must precede initView, which reads
        // contactsDetailBean and opportunityDetailFieldsBean.
        initData();
        initActionBar();
        initView();
        loadData();
        getStateTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contactJsonObject.clear();
    }

    // initialization
    private void initData() {
        contactJsonObject.clear();
        indexPage = getIntent().getIntExtra("PAGE" , 0);
        // A null "DATA" extra leaves contactsDetailBean null, which skips the team setup below.
        contactsDetailBean = (ContactsDetailBean) getIntent().getExtras().getSerializable("DATA");
        opportunityDetailFieldsBean = AssetsManager.getInstance().parseContactEditFieldsAssets();
        if(contactsDetailBean != null) {
            teamBeanList = (ArrayList<TeamBean>) contactsDetailBean.getTeams();
            if(teamBeanList == null) {
                teamBeanList = new ArrayList<>();
            }
            // Only a new contact, with no contactId and no teams yet, gets the signed-in user as
            // its default team member. The user is taken from UserManager first, then from the
            // "user_info" file, then from a network request if both yield nothing.
            if(teamBeanList != null && teamBeanList.size() == 0 && TextUtils.isEmpty(contactsDetailBean.getContactId())) {
                UserInfoBean  userInfoBean = UserManager.getInstance().getUserInfoBean();
                if(userInfoBean == null) {
                    // Read errors are only printed; userInfoBean stays null and the network fetch
                    // is used instead.
                    try {
                        userInfoBean = (UserInfoBean) FileUtil.readFile(App.getInstance() , "user_info");
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(userInfoBean != null) {
                    addTeamUser(userInfoBean);
                }else {
                    // Asynchronous: the member is added whenever the callback delivers the user.
                    HttpUtils.getInstance().getUserInfoTask(new HttpUtils.CallBack() {
                        @Override
                        public void userInfo(UserInfoBean userInfoBean) {
                            addTeamUser(userInfoBean);
                    }
                    });
                }
            }
        }
        // Any exception here, such as missing extras or a null contactsDetailBean when a company
        // is given, is printed and ignored, and no company name is copied.
        try {
            companiesBean = (CompaniesBean) getIntent().getExtras().getSerializable("CompaniesBean");
            if(companiesBean != null) {
                contactsDetailBean.setCompanyName(companiesBean.getCompanyName());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the user to teamBeanList and runs loadTeamData 800 ms later. The delay matters when
     * this is called synchronously from initData: initView has not created adapter yet, and
     * loadTeamData dereferences it. A null user adds nothing.
     */
    private void addTeamUser(UserInfoBean userInfoBean) {
        if(userInfoBean != null) {
            TeamBean teamBean = new TeamBean();
            teamBean.setTeamUserId(userInfoBean.getPuid());
            teamBean.setTeamUserName(userInfoBean.getName());
            teamBean.setEmail(userInfoBean.getEmail());
            teamBean.setTeamUserAvatar(userInfoBean.getUserAvatar());
            teamBean.setPhone(userInfoBean.getPhone());
            teamBeanList.add(teamBean);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTeamData();
                }
            } ,800);
        }
    }

    private void initActionBar() {
        setStatusBarColor(getWindow() , getResources().getColor(R.color.color_bg_activity) , false);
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
                Logger.e(TAG , contactJsonObject.toJSONString());
                saveContactTask();
            }
        });
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if(dot_circle_view != null) {
                dot_circle_view.dotIndex(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Builds exactly two pages, with page i using the i-th entry of the asset field layout, so
     * that layout needs at least two entries. The dot indicator is sized to the page count. The
     * pager then jumps without animation to indexPage, which ViewPager clamps into the valid
     * range.
     */
    private void initView() {
        viewpager.setPageMargin(DisplayUtil.dp2px(6));
        adapter = new BaseViewPagerAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(pageChangeListener);

        List<View> viewList = new ArrayList<>();
        for(int i = 0 ; i < 2 ; i ++) {
            EditContactListView editContactListView = new EditContactListView(this);
            editContactListView.loadData(i , contactsDetailBean , opportunityDetailFieldsBean.getFields().get(i).getPage());
            viewList.add(editContactListView);
        }
        if(dot_circle_view != null) {
            dot_circle_view.initView(viewList.size());
        }
        adapter.setViewList(viewList);
        adapter.notifyDataSetChanged();

        viewpager.setCurrentItem(indexPage , false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful team result (REQUEST_ACTION_TYPE_TEAM) reloads. The return guards
        // loadTeamData, which writes teams into contactsDetailBean.
        if(resultCode == RESULT_OK) {
            if(contactsDetailBean == null) {
                return;
            }
            if(requestCode == REQUEST_ACTION_TYPE_TEAM) {
                loadTeamData();
            }
        }
    }

    /**
     * Turns teamBeanList into a JSON array of teamUserId and teamUserName objects under "teams".
     * When the list is empty or null, the key is removed so no stale array is sent. Afterwards the
     * list is stored on the bean and every page is reloaded.
     */
    private void loadTeamData() {
        StringBuffer teamBuffer = new StringBuffer();
        JSONArray jsonArray = new JSONArray();
        if(teamBeanList != null && teamBeanList.size() > 0) {
            for(TeamBean teamBean : teamBeanList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("teamUserId" , teamBean.getTeamUserId());
                jsonObject.put("teamUserName" , teamBean.getTeamUserName());
                jsonArray.add(jsonObject);
                if(!TextUtils.isEmpty(teamBean.getTeamUserName())) {
                    teamBuffer.append(teamBean.getTeamUserName()).append(",");
                }
            }
            if(teamBuffer.length() > 0) {
                // Drops the trailing comma, so "A,B," becomes "A,B".
                teamBuffer.setLength(teamBuffer.length() - 1);
            }
            contactJsonObject.put("teams" , jsonArray);
        }else {
            contactJsonObject.remove("teams");
        }
        contactsDetailBean.setTeams(teamBeanList);
        List<View> dataList = adapter.getViewList();
        if(dataList != null && dataList.size() > 0) {
            for(int i = 0 ; i < dataList.size() ; i ++) {
                View view = dataList.get(i);
                if(view instanceof EditContactListView) {
                    EditContactListView  editContactListView = (EditContactListView) view;
                    editContactListView.loadData(i , contactsDetailBean , opportunityDetailFieldsBean.getFields().get(i).getPage());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    // Requires a first name, builds the full contact name and submits the contact
    private void saveContactTask() {
        // A missing or empty firstName stops here with a toast; no request is sent and the screen
        // stays open.
        if(!contactJsonObject.containsKey("firstName") || (contactJsonObject.containsKey("firstName") && TextUtils.isEmpty(contactJsonObject.getString("firstName")))) {
            ToastUtil.show("First Name " + getString(R.string.txt_login_cannot_empty));
            return;
        }

        String firstName = "";      //FIRST
        String middleName = "";     //MIDDLE
        String lastName = "";       //LAST
        if(contactJsonObject.containsKey("firstName") && (!TextUtils.isEmpty(contactJsonObject.getString("firstName")))) {
            firstName = contactJsonObject.getString("firstName");
        }
        if(contactJsonObject.containsKey("middleName") && (!TextUtils.isEmpty(contactJsonObject.getString("middleName")))) {
            middleName = contactJsonObject.getString("middleName");
        }
        if(contactJsonObject.containsKey("lastName") && (!TextUtils.isEmpty(contactJsonObject.getString("lastName")))) {
            lastName = contactJsonObject.getString("lastName");
        }
        // Only an existing contact carries contactId, so a contact without one is posted without
        // that key.
        if(contactsDetailBean != null && (!TextUtils.isEmpty(contactsDetailBean.getContactId()))) {
            contactJsonObject.put("contactId" , contactsDetailBean.getContactId());
        }
        // Joins the non-empty parts with single spaces. First "A", middle "B" and last "C" give "A
        // B C". An empty middle gives "A C", and with both empty the result is just "A".
        StringBuffer   buffer = new StringBuffer();
        buffer.append(firstName);
        if(!TextUtils.isEmpty(middleName) && (!TextUtils.isEmpty(lastName))) {
            buffer.append(" ");
            buffer.append(middleName);
            buffer.append(" ");
            buffer.append(lastName);
        }else if(!TextUtils.isEmpty(middleName) && (TextUtils.isEmpty(lastName))) {
            buffer.append(" ");
            buffer.append(middleName);
        }else if(TextUtils.isEmpty(middleName) && (!TextUtils.isEmpty(lastName))) {
            buffer.append(" ");
            buffer.append(lastName);
        }

        contactJsonObject.put("contactName" , buffer.toString());
        String url = UrlConfig.getInstance().HTTP_CONTACT_SaveContacts;
        showProgreessDialog();
        // The progress dialog is dismissed on every path, in onFailure or in the finally block of
        // onResponse.
        HttpTaskUtil.getInstance().postJsonTask(url, contactJsonObject.toString(), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                boolean isSuccess = false;
                String  message = "";
                try {
                    BaseTaskBean    resultBean = JSONObject.parseObject(response , BaseTaskBean.class);
                    // Success needs a parsed result whose code equals Constants.SUCCESSFUL.
                    // Otherwise the server's message, or a parse exception's message, is shown.
                    if(resultBean != null && resultBean.getCode() == Constants.SUCCESSFUL) {
                        isSuccess = true;
                        message = "更新成功";
                    }else {
                        message = resultBean.getMessage();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }finally {
                    dismissProgressDialog();
                    if(!isSuccess) {
                        ToastUtil.show(message);
                    }else {
                        BroadCastUtil.sendActionBroadCast(ContactEditActivity.this , "action_save_contact_success");
                        finish();
                    }
                }
            }
        });
    }

    private void loadData() {

    }
}
