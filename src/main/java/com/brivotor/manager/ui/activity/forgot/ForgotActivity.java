/*
 * Lets the user submit an email address to the configured forgot endpoint and shows the server's
 * reply as a toast. startActivity passes the address as the "Email" extra, and initData copies it
 * into the input field. A tap on submit runs submitTask, which validates the input through
 * buildParams, shows the progress dialog and posts the parameters. Both callbacks dismiss that
 * dialog before toasting, so it is not left open after a reply or a failure. The settings button
 * opens SettingActivity.
 */
package com.brivotor.manager.ui.activity.forgot;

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
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.SettingActivity;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ForgotActivity extends BaseUIActivity implements View.OnClickListener {

    @BindView(R.id.action_bar)
    CommonActionBar actionBar;
    @BindView(R.id.tv_desc)
    TextView tv_desc;
    @BindView(R.id.et_input_email)
    EditText et_input_email;
    @BindView(R.id.tv_submit)
    TextView tv_submit;
    @BindView(R.id.tv_setting)
    TextView tv_setting;

    Handler handler = new Handler();

    /**
     * Static entry point. The extra key "Email" must match the one read in initData, and a null or
     * empty address leaves the field showing a hint instead.
     */
    public static void startActivity(Context context, String email) {
        Intent intent = new Intent(context, ForgotActivity.class);
        intent.putExtra("Email", email);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        // The three init steps read bound view fields, so they must run after setContentView, by
        // which point the views have to be bound.
        initActionBar();
        initView();
        initData();

    }

    private void initActionBar() {
        actionBar.setTitle("");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        actionBar.hideEditView();
    }

    private void initView() {
        tv_submit.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
    }

    public void initData() {
        String email =getIntent().getStringExtra("Email");
        if (!TextUtils.isEmpty(email)) {
            et_input_email.setText(email);
            et_input_email.setSelection(email.length());
        }
        else{
            et_input_email.setHint("Please enter your email address");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                submitTask();
                break;
            case R.id.tv_setting:
                intent2Activity(SettingActivity.class);
                break;
        }
    }

    /**
     * Returns null when the field is empty, which submitTask treats as missing input. Text made
     * only of spaces is not empty here and is sent as is.
     */
    private Map<String, String> buildParams() {
        String emailstr = et_input_email.getText().toString();
        if(TextUtils.isEmpty(emailstr)){
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", emailstr);

        return params;
    }
    private void submitTask() {
        String url = UrlConfig.getInstance().HTTP_FORGOT;
        Map<String, String> params = buildParams();
        if(params==null||params.isEmpty()){
            ToastUtil.show("Please enter your email address");
            return;
        }
        // The dialog is shown only after validation passes, so the early return above never needs
        // to dismiss it.
        showProgreessDialog();
        HttpTaskUtil.getInstance().postTask(url, params,new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                ToastUtil.show("Mobile Server unavailable.");
            }
            @Override
            public void onResponse(String response) {
                // Success and error replies both end in a toast of the server message. The code
                // check only chooses where the text comes from, and a null parse result falls back
                // to a fixed string.
                String message="";
                try {
                    BaseTaskBean bean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (bean != null && bean.getCode() == Constants.SUCCESSFUL) {
                        message = bean.getMessage();
                    }else{
                        message = bean != null ? bean.getMessage() : "Mobile Server unavailable.";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                } finally {
                    dismissProgressDialog();
                    ToastUtil.show(message);
                }
            }
        });
    }
}
