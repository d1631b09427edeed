/*
 * Holds the logged-in session as a lazily created, process-wide singleton. It caches the token,
 * uid, header URL, user info and view settings in memory, and backs the first four with shared
 * preferences or an app file. Getters fall back to storage when the in-memory copy is empty, and
 * setters write to both places. clearData wipes memory and storage on logout.
 */
package com.brivotor.manager.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivotor.manager.App;
import com.brivotor.manager.bean.UserInfoBean;
import com.brivotor.manager.bean.ViewSettingBean;

import java.io.File;

public class UserManager {
    public String mToken = "";
    public String mPUid = "";

    public UserInfoBean userInfoBean;
    public ViewSettingBean viewSettingBean;

    public String headerUrl = "";

    private UserManager() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is built
     * lazily and the JVM's class initialisation ensures it is created once.
     */
    private static class UserManagerHolder {
        private static final UserManager INSTANCE = new UserManager();
    }

    public static final UserManager getInstance() {
        return UserManagerHolder.INSTANCE;
    }

    public ViewSettingBean getViewSettingBean() {
        return viewSettingBean;
    }

    public void setViewSettingBean(ViewSettingBean viewSettingBean) {
        this.viewSettingBean = viewSettingBean;
    }

    public String getmToken() {
        // An empty token triggers a preference read; if storage is empty too, every call reads the
        // preferences again.
        if (TextUtils.isEmpty(mToken)) {
            mToken = SharePreferceTool.getInstance().getString("LOGIN_TOKEN", "");

        }
        return mToken;
    }

    public String getmPUid() {
        if (TextUtils.isEmpty(mPUid)) {
            mPUid = SharePreferceTool.getInstance().getString("LOGIN_UID", "");
        }
        return mPUid;
    }

    public String getHeaderUrl() {
        // Unlike the token and uid, the header URL is re-read from preferences on every call,
        // overwriting the field.
        headerUrl = SharePreferceTool.getInstance().getString("LOGIN_HEADER_URL", "");
        return headerUrl;
    }

    public void setHeaderUrl(String url) {
        SharePreferceTool.getInstance().setCache("LOGIN_HEADER_URL", url);
        this.headerUrl = url;
    }


    public  void setmToken(String mToken, String mPUid) {
        this.mToken = mToken;
        this.mPUid = mPUid;
        SharePreferceTool.getInstance().setCache("LOGIN_TOKEN", mToken);
        SharePreferceTool.getInstance().setCache("LOGIN_UID", mPUid);
    }

    /**
     * 获取用户信息
     */
    public UserInfoBean getUserInfoBean() {
        // The user info is loaded from the "user_info" file only when the field is null; clearData
        // nulls it, so the next call reads the file again.
        if (userInfoBean == null) {//重读取
            userInfoBean = (UserInfoBean) FileUtil.readFile(App.getInstance(), "user_info");
        }
        return userInfoBean;
    }

    /**
     * 设置用户信息
     */
    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }


    /**
     * 退出登录清理数据
     */
    public void clearData(Context context) {
        // clear单例数据
        mToken = "";
        mPUid = "";
        userInfoBean = null;
        // clear本地数据
        try {
            // The fields were emptied above, so these calls store empty values and save null to
            // the file, and later lazy reads return that empty data.
            SharePreferceTool.getInstance().setCache("LOGIN_TOKEN", mToken);
            SharePreferceTool.getInstance().setCache("LOGIN_UID", mPUid);
            FileUtil.saveFile(App.getInstance(), "user_info", userInfoBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File filesDir = context.getFilesDir();
            File fileHome = new File(filesDir, "HomeData.p");
            File fileContact = new File(filesDir, "ContactData.p");
            File fileCompany = new File(filesDir, "CompanyData.p");
            File fileOpportunity = new File(filesDir, "OpportunityData.p");

            if (fileHome.exists()){
                fileHome.delete();
            }
            if (fileContact.exists()){
                fileContact.delete();
            }
            if (fileCompany.exists()){
                fileCompany.delete();
            }
            if (fileOpportunity.exists()){
                fileOpportunity.delete();
            }
            // This reset is inside the same try as the deletions, so an exception there skips
            // resetting the view settings.
            setViewSettingBean(null);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("首页缓存数据清理出错");
        }
    }
}
