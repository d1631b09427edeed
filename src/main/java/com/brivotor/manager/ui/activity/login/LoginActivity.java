/*
 * Signs a user in by posting email, password and a stored login domain to the login endpoint, then
 * opens MainActivity on success. initView restores the last successful email from shared
 * preferences. The buttons lead to checkInputAndLogin, to ForgotActivity with the typed email, or
 * to SettingActivity. checkInputAndLogin must pass before loginTask shows the progress dialog and
 * calls buildParams. The reply handler saves the email and token and then either navigates away or
 * toasts an error.
 */
package com.brivotor.manager.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.LoginBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.config.UrlDomainConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.SettingActivity;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.forgot.ForgotActivity;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.ToastUtil;
import com.brivotor.manager.util.UserManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseUIActivity implements View.OnClickListener {
    @BindView(R.id.et_input_email)
    EditText et_input_email;
    @BindView(R.id.et_input_psd)
    EditText et_input_psd;
    @BindView(R.id.tv_forgot)
    TextView tv_forgot;
    @BindView(R.id.tv_login)
    TextView tv_login;
    @BindView(R.id.tv_setting)
    TextView tv_setting;

    Handler handler = new Handler();

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows this activity to be started from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

    }

    private void initView(){
        // loginTask writes "LOGIN_ACCOUNT" after a successful reply, which prefills the field on
        // the next launch.
        String cachedAccount = SharePreferceTool.getInstance().getString("LOGIN_ACCOUNT", "");
        if(!TextUtils.isEmpty(cachedAccount)) {
            et_input_email.setText(cachedAccount);
            et_input_email.setSelection(cachedAccount.length());
        }

        tv_forgot.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forgot:
                ForgotActivity.startActivity(this, et_input_email.getText().toString());
                break;
            case R.id.tv_login:
                checkInputAndLogin();
                break;
            case R.id.tv_setting:
                intent2Activity(SettingActivity.class);
                break;

        }
    }


    private void checkInputAndLogin() {
        String email = et_input_email.getText().toString();
        String password = et_input_psd.getText().toString();
        // The both-empty case is checked first so the user sees one combined message rather than
        // just the email one. For example, an empty email with password "x" reaches the second
        // branch.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(R.string.txt_login_name_psd_empty));
            return;
        } else if (TextUtils.isEmpty(email)) {
            ToastUtil.show(getString(R.string.txt_login_name_empty));
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(R.string.txt_login_psd_empty));
            return;
        }

        loginTask();
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        String email = et_input_email.getText().toString();
        String password = et_input_psd.getText().toString();
        params.put("email", email);
        params.put("password", password);
        // The stored login domain goes to the server as "loginUrl". If the key is absent or holds
        // an empty string, HTTP_DOMAIN_ORIGINAL is sent instead.
        String loginurl = SharePreferceTool.getInstance().getString("LOGIN_URL", UrlDomainConfig.HTTP_DOMAIN_ORIGINAL);
        params.put("loginUrl", TextUtils.isEmpty(loginurl)?UrlDomainConfig.HTTP_DOMAIN_ORIGINAL:loginurl);
        return params;
    }

    private void loginTask() {

        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_LOGIN;
        // Declared final so the callback can read the email that was actually submitted, not
        // whatever the field holds when the reply arrives.
        final Map<String, String> params = buildParams();
        HttpTaskUtil.getInstance().postTask(url, params,new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                // A network failure shows the fixed login-failure string, while server errors show
                // the message from the reply.
                ToastUtil.show(getString(R.string.txt_login_fail));
            }

            @Override
            public void onResponse(String response) {
                String message="";
                boolean mSuccessFlag = false;
                try {
                    BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (bean != null && bean.getCode() == Constants.SUCCESSFUL) {
                        // The flag is set before the data is parsed, so a reply with a success
                        // code leads to MainActivity even when the token is missing or parsing the
                        // data throws.
                        mSuccessFlag = true;
                        SharePreferceTool.getInstance().setCache("LOGIN_ACCOUNT", params.get("email"));
                        LoginBean loginBean = JSONObject.parseObject(bean.getData(),LoginBean.class);
                        // The token and uid are stored only when the data holds a non-empty token.
                        if(loginBean != null && !TextUtils.isEmpty(loginBean.getToken()))
                        {
                            UserManager.getInstance().setmToken(loginBean.getToken(), loginBean.getUid());
                        }
                    }else{
                        message = bean != null ? bean.getMessage() : getString(R.string.txt_login_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                } finally {
                    // The dialog is dismissed on every path. On success the activity finishes
                    // after starting MainActivity, so going back does not return to the login
                    // screen.
                    dismissProgressDialog();
                    if (!mSuccessFlag) {
                        ToastUtil.show(message);
                    } else {
                        intent2Activity(MainActivity.class);
                        finish();
                    }

                }
            }
        });
    }
}
