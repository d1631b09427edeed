/*
 * Watches call-state changes so that a call the app started is timed and posted to the server as a
 * call note when it ends. onReceive fetches the TelephonyManager and registers a call-state
 * listener: a TelephonyCallback on API 31 and above, otherwise the PhoneStateListener field. Both
 * listeners share this receiver's isCalling flag and the ContactUtil singleton's isCalling flag
 * and callPhoneBean. OFFHOOK stamps the user id and start time, IDLE after OFFHOOK stamps end time
 * and duration and calls recordCallingData, and RINGING drops the pending bean. recordCallingData
 * throttles posts, sends the JSON from buildJson and clears the pending call state when the
 * request finishes.
 */
package com.brivotor.manager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.bean.CallPhoneBean;
import com.brivotor.manager.bean.TypeOfNoteBean;
import com.brivotor.manager.bean.UserInfoBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.TimeFormatUtils;
import com.brivotor.manager.util.ToastUtil;
import com.brivotor.manager.util.UserManager;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class CallingReceiver extends BroadcastReceiver {
    private final String TAG = CallingReceiver.class.getSimpleName();
    /**
     * Fetched on the first broadcast this instance handles and reused for later ones.
     */
    TelephonyManager tm = null;
    /**
     * Local to this receiver, separate from ContactUtil's isCalling: it is set on OFFHOOK and
     * cleared by an outgoing-call broadcast.
     */
    boolean isCalling = false;

    /**
     * 注册电话状态监听
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e(TAG, "action" + intent.getAction());
        // An outgoing call resets isCalling, so only an IDLE that follows this call's OFFHOOK
        // triggers an upload.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // The dialled number is only logged; the number posted later comes from callPhoneBean.
            String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Logger.e(TAG, "call OUT:" + phone);
            isCalling = false;
        }

        if (tm == null)
            // 获取电话管理者
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // API 31 (S) and above take call states through TelephonyCallback on the main executor;
        // older versions use the PhoneStateListener field with LISTEN_CALL_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MyCallStateListener listener = new MyCallStateListener();
            tm.registerTelephonyCallback(context.getMainExecutor(), listener);
        } else {
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Handles call states on API 31 and above the same way as the PhoneStateListener field below,
     * but gets no incoming number and has no try/catch around its work.
     */
    private class MyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            // Read once per state change, so start and end stamps are the times the states
            // arrived.
            long time = System.currentTimeMillis();
            Logger.e(TAG, "android12以上" + " state : " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.e(TAG, "android12以上" + " 接电话状态");
                    isCalling = true;
                    // Only a call the app marked as its own, with ContactUtil's isCalling set and
                    // a bean present, gets a start time. Other calls only set the local flag.
                    if (ContactUtil.getInstance().isCalling && ContactUtil.getInstance().callPhoneBean != null) {
                        ContactUtil.getInstance().callPhoneBean.setMeId(UserManager.getInstance().getmPUid());
                        ContactUtil.getInstance().callPhoneBean.setStartTime(time);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.e(TAG, "android12以上" + " 挂断/空闲状态");
                    // An IDLE with no OFFHOOK since the last outgoing-call broadcast returns
                    // before touching the bean.
                    if (!isCalling)
                        return;
                    if (ContactUtil.getInstance().isCalling && ContactUtil.getInstance().callPhoneBean != null) {
                        ContactUtil.getInstance().callPhoneBean.setEndTime(time);
                        // Duration in milliseconds is end minus start: a start of 1,000,000 and an
                        // end of 1,065,000 give 65,000 ms.
                        ContactUtil.getInstance().callPhoneBean.setCallingTime(time - ContactUtil.getInstance().callPhoneBean.getStartTime());
                        recordCallingData(ContactUtil.getInstance().callPhoneBean);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.e(TAG, "android12以上" + " 响铃:来电话状态");
                    // Dropping the pending call here means the OFFHOOK of an answered incoming
                    // call stamps nothing and its IDLE posts nothing.
                    ContactUtil.getInstance().isCalling = false;
                    ContactUtil.getInstance().callPhoneBean = null;
                    break;
            }
        }
    }

    /**
     * 创建电话状态的监听器
     */
    PhoneStateListener listener = new PhoneStateListener() {
        // Legacy handler used below API 31; incomingNumber is used only in log lines.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // As on the API 31 path, IDLE uploads only after an OFFHOOK, since registering
            // reports the current IDLE at once. Any exception is logged and swallowed.
            try {
                long time = System.currentTimeMillis();
                Logger.e(TAG, "state : " + state + "  incomingNumber : " + incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Logger.e(TAG, "接听");
                        isCalling = true;
                            if (ContactUtil.getInstance().isCalling && ContactUtil.getInstance().callPhoneBean != null) {
                                ContactUtil.getInstance().callPhoneBean.setMeId(UserManager.getInstance().getmPUid());
                                ContactUtil.getInstance().callPhoneBean.setStartTime(time);
                            }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        Logger.e(TAG, "挂断");
                        if (!isCalling)
                            return;
                            if (ContactUtil.getInstance().isCalling && ContactUtil.getInstance().callPhoneBean != null) {
                                ContactUtil.getInstance().callPhoneBean.setEndTime(time);
                                // Same arithmetic as the API 31 path: end minus start, in
                                // milliseconds.
                                ContactUtil.getInstance().callPhoneBean.setCallingTime(time - ContactUtil.getInstance().callPhoneBean.getStartTime());
                                //上传数据
                                recordCallingData(ContactUtil.getInstance().callPhoneBean);
                            }

                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Ringing cancels any pending app-started call so it is not mixed up with
                        // the incoming one.
                        Logger.e(TAG, "响铃:来电号码" + incomingNumber);
                        ContactUtil.getInstance().isCalling = false;
                        ContactUtil.getInstance().callPhoneBean = null;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * ContactUtil.callingTime holds the time of the last post attempt. A call within 2000 ms of it
     * is dropped: a last attempt at 10,000 and now 11,500 gives 1,500, so it returns. A
     * callingTime of 0 or less means no attempt yet. A dropped call leaves the pending bean and
     * flag as they were.
     */
    private void recordCallingData(CallPhoneBean callPhoneBean) {
        long currentTime = System.currentTimeMillis();
        if (ContactUtil.getInstance().callingTime > 0 && currentTime - ContactUtil.getInstance().callingTime < 2000) {
            return;
        }
        // Stamped before the request goes out, so the 2-second window counts from the attempt, not
        // from its result.
        ContactUtil.getInstance().callingTime = System.currentTimeMillis();
        String url = UrlConfig.getInstance().HTTP_USERS_CALL_NOTE;
        HttpTaskUtil.getInstance().postJsonTask(url, buildJson(null, callPhoneBean), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                String errorMsg = "error";
                if (e != null) {
                    errorMsg = e.getMessage();
                }
                ToastUtil.show(errorMsg);
                ContactUtil.getInstance().isCalling = false;
                ContactUtil.getInstance().callPhoneBean = null;
            }

            @Override
            public void onResponse(String json) {
                // Success needs a parseable body whose code equals Constants.SUCCESSFUL. A null
                // parse result shows "error", another code shows the server message, and a parse
                // exception shows its own message.
                boolean isSuccess = false;
                String errorMsg = "";
                try {
                    BaseTaskBean entityBean = JSONObject.parseObject(json, BaseTaskBean.class);
                    if (entityBean != null && entityBean.getCode() == Constants.SUCCESSFUL) {
                        isSuccess = true;
                    } else {
                        errorMsg = entityBean != null ? entityBean.getMessage() : "error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                } finally {
                    // The finally block clears the pending call on every path, so each finished
                    // call leads to at most one post.
                    if (isSuccess) {
                        ToastUtil.show("Call OK");
                    } else {
                        ToastUtil.show(errorMsg);
                    }
                    ContactUtil.getInstance().isCalling = false;
                    ContactUtil.getInstance().callPhoneBean = null;
                }
            }
        });
    }

    private String buildJson(TypeOfNoteBean typeOfNoteBean, CallPhoneBean callPhoneBean) {
        // The saved LOGIN_ACCOUNT preference is the fallback; the loaded user's name replaces it
        // whenever user info is present.
        String loginAccount = SharePreferceTool.getInstance().getString("LOGIN_ACCOUNT");
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfoBean();
        if (userInfoBean != null) {
            loginAccount = userInfoBean.getName();
        }
        String name = callPhoneBean.getCallName();
        String phone = callPhoneBean.getPhone();
        long startTime = callPhoneBean.getStartTime();
        long endTime = callPhoneBean.getEndTime();
        // Gives text like "<account> called <name> at <phone> from <start> to <end>", with both
        // times formatted by getFormatDateTimeAmPm.
        String notes = loginAccount + " called " + name + " at " + phone + " from " + TimeFormatUtils.getFormatDateTimeAmPm(startTime) + " to " + TimeFormatUtils.getFormatDateTimeAmPm(endTime);
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        // includeType and includeId come from the bean's type and call id. datetime is the time
        // the note is built, not the call's start or end.
        jsonObject.put("includeType", callPhoneBean.getType());
        jsonObject.put("includeId", callPhoneBean.getCallId());
        jsonObject.put("notes", notes);
        jsonObject.put("datetime", TimeFormatUtils.getFormatDateTimeAmPm(System.currentTimeMillis()));
        return jsonObject.toString();
    }

}
