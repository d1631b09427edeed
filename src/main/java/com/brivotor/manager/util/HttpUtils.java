/*
 * Fetches the signed-in user's profile. When the reply carries the success code, it keeps the user
 * both in UserManager memory and in the serialized "user_info" file before telling the caller.
 * Failures and answers both end in the one CallBack method.
 */
package com.brivotor.manager.util;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.App;
import com.brivotor.manager.bean.UserInfoBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class HttpUtils {

    private static class HttpUtilsHolder {
        private static final HttpUtils INSTANCE = new HttpUtils();
    }

    public static final HttpUtils getInstance() {
        return HttpUtilsHolder.INSTANCE;
    }

    public interface CallBack {
        void userInfo(UserInfoBean userInfoBean);
    }

    /**
     * Loads the signed-in user and keeps it in UserManager and the "user_info" file. The callback
     * gets null when the request fails.
     */
    public void getUserInfoTask(final CallBack callBack) {
        HttpTaskUtil.getInstance().getTask(UrlConfig.getInstance().HTTP_USERS_GetInfo, new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                callBack.userInfo(null);
            }

            @Override
            public void onResponse(String response) {
                // Stays null when the envelope's code is not SUCCESSFUL or parsing throws; a throw
                // from saveFile comes after the assignment, so the parsed user still reaches the
                // callback.
                UserInfoBean userInfoBean = null;
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        userInfoBean = JSONObject.parseObject(baseTaskBean.getData(), UserInfoBean.class);
                        UserManager.getInstance().setUserInfoBean(userInfoBean);
                        FileUtil.saveFile(App.getInstance(), "user_info", userInfoBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the caller hears back even when parsing or saving
                // fails.
                callBack.userInfo(userInfoBean);
            }
        });
    }
}
