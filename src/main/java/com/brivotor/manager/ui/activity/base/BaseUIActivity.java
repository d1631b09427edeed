package com.brivotor.manager.ui.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.App;
import com.brivotor.manager.bean.StateBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.broadcast.ScreenLockReceiver;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Base of every screen: binds the checked-in *_ViewBinding after setContentView, shows the
 * progress dialog and starts other screens with their data under the "DATA" extra.
 */
public class BaseUIActivity extends FragmentActivity {

    public static final int REQUEST_ACTION_TYPE_PRIMARY_CONTACT = 1004;

    protected final String TAG = getClass().getSimpleName();

    protected Handler handler = new Handler();

    /**
     * Image picked by chooseGallery, set by the screen that handles the result.
     */
    protected Uri imageUri;

    private Unbinder unbinder;
    private ProgressDialog progressDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone book may have changed while the screen was off; reload its photo map.
        if (ScreenLockReceiver.ismScreenChange()) {
            ContactUtil.executorSinglePool.execute(new Runnable() {
                @Override
                public void run() {
                    ContactUtil.getInstance().getContactPhotoInfo(App.getInstance());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bound fields are null from here on, so late network callbacks must check them.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgreessDialog() {
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Safe from any thread, when nothing is shown and after the screen is destroyed.
     */
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void intent2Activity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void intent2Activity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("DATA", bundle);
        startActivity(intent);
    }

    /**
     * data must be Serializable; the target reads it with getSerializable("DATA").
     */
    public void intent2Activity(Class<?> cls, Object data) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("DATA", (Serializable) data);
        startActivity(intent);
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && view != null) {
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True when the keyboard is showing. Hiding reports whether it was shown, so it is shown
     * again in that case.
     */
    public boolean isSHowKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            imm.showSoftInput(view, 0);
            return true;
        }
        return false;
    }

    /**
     * Opens the image picker; the picked image comes back to onActivityResult with request code 1.
     */
    public void chooseGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * Hooks for screens that poll on a timer.
     */
    protected void initTimer() {
    }

    protected void uninitTimer() {
    }

    /**
     * Loads the states shown by the state pickers into Constants.stateBeanList.
     */
    protected void getStateTask() {
        HttpTaskUtil.getInstance().getTask(UrlConfig.getInstance().HTTP_SYSTEM_GET_STATE, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.e(TAG, "getStateTask " + (e != null ? e.getMessage() : "error"));
            }

            @Override
            public void onResponse(String response) {
                try {
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        List<StateBean> list = JSONObject.parseArray(baseTaskBean.getData(), StateBean.class);
                        Constants.stateBeanList.clear();
                        if (list != null) {
                            Constants.stateBeanList.addAll(list);
                        }
                    } else if (baseTaskBean != null) {
                        Logger.e(TAG, "getStateTask " + baseTaskBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
