/*
 * Settings screen that shows the saved login URL, three on/off switches for home lists and the app
 * version, plus the user's email and avatar when a token exists. Switch taps flip booleans in
 * SharePreferceTool and set isUpdate. The back arrow, the back key and the dialog's Yes each send
 * the "action_update_home_model" broadcast only if isUpdate is set. Leaving is held back by a
 * dialog when the edited URL changed to one not starting with "https". Avatar upload, avatar
 * delete and the user-info fetch go through HttpTaskUtil, and each shows a toast only when it
 * fails.
 */
package com.brivotor.manager.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivotor.manager.App;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.UserInfoBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.config.UrlDomainConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.activity.login.LoginActivity;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dialog.DialogInformation;
import com.brivotor.manager.util.AndroidOSInfoManager;
import com.brivotor.manager.util.AppManager;
import com.brivotor.manager.util.BroadCastUtil;
import com.brivotor.manager.util.FileUtil;
import com.brivotor.manager.util.ImageLoaderOptions;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.ToastUtil;
import com.brivotor.manager.util.UserManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

/**
 * 设置界面
 */
public class SettingActivity extends BaseUIActivity implements View.OnClickListener {


    /**
     * URL shown when the screen opened; urlChangeAlert compares the edited field against it, so it
     * is set in initView before the user can type.
     */
    String loginUrlOrigin = "";

    @BindView(R.id.action_bar)
    CommonActionBar actionBar;

    //登出界面
    @BindView(R.id.layout_logout)
    LinearLayout layout_logout;

    //登录界面
    @BindView(R.id.layout_login)
    LinearLayout layout_login;
    @BindView(R.id.tv_email)
    TextView tv_email;
    @BindView(R.id.tv_login_url)
    TextView tv_login_url;
    @BindView(R.id.et_login_url)
    EditText et_login_url;//登录URl

    @BindView(R.id.iv_recent)
    ImageView iv_recent;//开关最近事件的列表
    @BindView(R.id.iv_upcoming)
    ImageView iv_upcoming;//开关即将到来的事件的列表
    @BindView(R.id.iv_nearby)
    ImageView iv_nearby;//开关附近的列表

    @BindView(R.id.layout_photo)
    LinearLayout layout_photo;//头像布局
    @BindView(R.id.iv_header)
    RoundAngleImageView iv_header;
    @BindView(R.id.tv_upload_photo)
    TextView tv_upload_photo;//上传头像
    @BindView(R.id.tv_delete_photo)
    TextView tv_delete_photo;//删除头像

    @BindView(R.id.tv_logout)
    TextView tv_logout;//退出登录

    @BindView(R.id.tv_version)
    TextView tv_version;//版本号

    @BindView(R.id.pb)
    ContentLoadingProgressBar progressBar;

    Handler handler = new Handler();

    /**
     * Becomes true only after a switch is flipped and saved; it decides whether leaving sends the
     * home-update broadcast.
     */
    boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        isUpdate = false;
        initActionBar();
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isUpdate = false;

    }

    /**
     * 初始化action bar
     */
    private void initActionBar() {
        actionBar.setTitle("");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A true result means the dialog is now showing, so the screen stays open and the
                // broadcast waits until the user answers Yes.
                if (urlChangeAlert()) {
                    return;
                }

                if (isUpdate) {
                    BroadCastUtil.sendActionBroadCast(SettingActivity.this, "action_update_home_model");
                }

                finish();
            }
        });
        actionBar.hideEditView();
    }





    @Override
    public void onBackPressed() {

        if (urlChangeAlert()) {
            return;
        }

        if (isUpdate) {
            BroadCastUtil.sendActionBroadCast(SettingActivity.this, "action_update_home_model");
        }

        super.onBackPressed();
    }

    /**
     * 修改了链接提示
     */
    private boolean urlChangeAlert() {
        String url = et_login_url.getText().toString();

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(loginUrlOrigin) && !url.equals(loginUrlOrigin)) {

            if (!url.startsWith("https")) {

                alertUrlChange();

                return true;
            }

        }
        return false;
    }

    private void alertUrlChange() {

        // "No" only closes the dialog. "Yes" sends the isUpdate broadcast as the other exits do,
        // then leaves.
        DialogInformation dialog = new DialogInformation(this);
        dialog.setData("The server URL is not HTTPS,Please notify to admin convert to HTTPS.");
        dialog.setDoneText("Yes");
        dialog.setCancleText("No");
        dialog.setOnEventListener(new DialogInformation.OnEventListener() {
            @Override
            public void result(boolean isDone) {
                if (isDone) {
                    //Yes
                    if (isUpdate) {
                        BroadCastUtil.sendActionBroadCast(SettingActivity.this, "action_update_home_model");
                    }
                    finish();
                }


            }
        });
        dialog.show();

    }


    /**
     * 初始化View
     */
    private void initView() {
        // The three switches default to true, so a user who never touched them sees all of them
        // on.
        String loginUrl = SharePreferceTool.getInstance().getString("LOGIN_URL", "");
        boolean isShowRecentModel = SharePreferceTool.getInstance().getBoolean("Show_Recent", true);
        boolean isShowUpcomingModel = SharePreferceTool.getInstance().getBoolean("Show_Upcoming", true);
        boolean isShowNearbyModel = SharePreferceTool.getInstance().getBoolean("Show_Nearby", true);

        // With no saved URL the field shows UrlDomainConfig.HTTP_DOMAIN_ORIGINAL, but that default
        // is not written to LOGIN_URL here.
        if (TextUtils.isEmpty(loginUrl)) {
            loginUrl = UrlDomainConfig.HTTP_DOMAIN_ORIGINAL;
            et_login_url.setText(loginUrl);
            tv_login_url.setText(loginUrl);
        } else {
            et_login_url.setText(loginUrl);
            tv_login_url.setText(loginUrl);
        }

        // loginUrlOrigin is taken after the default is applied, so an untouched default never
        // counts as a change.
        loginUrlOrigin = loginUrl;

        if (!TextUtils.isEmpty(loginUrl)) {
            et_login_url.setSelection(loginUrl.length());
        }

        tv_version.setText(getString(R.string.app_name_version) + " " + AndroidOSInfoManager.getAppVersion(SettingActivity.this));

        iv_recent.setImageResource(isShowRecentModel ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
        iv_upcoming.setImageResource(isShowUpcomingModel ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
        iv_nearby.setImageResource(isShowNearbyModel ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);

        // The watcher is attached only after the setText calls above, so filling the field here
        // does not write LOGIN_URL.
        et_login_url.addTextChangedListener(textWatcher);
        iv_recent.setOnClickListener(this);
        iv_upcoming.setOnClickListener(this);
        iv_nearby.setOnClickListener(this);
        iv_header.setOnClickListener(this);
        tv_upload_photo.setOnClickListener(this);
        tv_delete_photo.setOnClickListener(this);
        tv_logout.setOnClickListener(this);

        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.color_tab_press), PorterDuff.Mode.MULTIPLY);

        // An empty token shows the logged-out layout, hides the photo and logout controls and
        // stops the bar. Otherwise the user-info request fills in the email and avatar and keeps
        // the bar running until it ends.
        if (TextUtils.isEmpty(UserManager.getInstance().getmToken())) {
            layout_logout.setVisibility(View.VISIBLE);
            layout_login.setVisibility(View.GONE);
            layout_photo.setVisibility(View.GONE);
            tv_logout.setVisibility(View.GONE);
            hidePb();
        } else {
            layout_logout.setVisibility(View.GONE);
            layout_login.setVisibility(View.VISIBLE);
            layout_photo.setVisibility(View.VISIBLE);
            tv_logout.setVisibility(View.VISIBLE);
            getUserInfoTask();
        }

    }

    private void showPb() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout. The null check covers
     * callbacks arriving after unbind has set progressBar to null.
     */
    private void hidePb() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Saves the URL field to LOGIN_URL on every edit, empty text included, so the stored value
     * follows the field; tv_login_url is not updated.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String url = editable.toString();

            SharePreferceTool.getInstance().setCache("LOGIN_URL", url);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_recent:

                // Reads the current value, writes its negation, and stops if the write reports
                // failure, which leaves the icon and isUpdate unchanged. A value that was true
                // becomes false and the icon switches to closed; the other two switches follow the
                // same steps.
                boolean isShowRecentModel = SharePreferceTool.getInstance().getBoolean("Show_Recent", true);
                if (!SharePreferceTool.getInstance().setCache("Show_Recent", !isShowRecentModel)) {
                    return;
                }
                if (isShowRecentModel) {
                    iv_recent.setImageResource(R.drawable.icon_switch_close);
                } else {
                    iv_recent.setImageResource(R.drawable.icon_switch_open);
                }
                isUpdate = true;
                break;
            case R.id.iv_upcoming:

                boolean isShowUpcomingModel = SharePreferceTool.getInstance().getBoolean("Show_Upcoming", true);
                if (!SharePreferceTool.getInstance().setCache("Show_Upcoming", !isShowUpcomingModel)) {
                    return;
                }
                if (isShowUpcomingModel) {
                    iv_upcoming.setImageResource(R.drawable.icon_switch_close);
                } else {
                    iv_upcoming.setImageResource(R.drawable.icon_switch_open);
                }
                isUpdate = true;
                break;
            case R.id.iv_nearby:

                boolean isShowNearbyModel = SharePreferceTool.getInstance().getBoolean("Show_Nearby", true);
                if (!SharePreferceTool.getInstance().setCache("Show_Nearby", !isShowNearbyModel)) {
                    return;
                }
                if (isShowNearbyModel) {
                    iv_nearby.setImageResource(R.drawable.icon_switch_close);
                } else {
                    iv_nearby.setImageResource(R.drawable.icon_switch_open);
                }
                isUpdate = true;
                break;
            case R.id.iv_header:
            // Tapping the avatar and tapping the upload text both go through chooseGallery.
            case R.id.tv_upload_photo:
                chooseGallery();
                break;
            case R.id.tv_delete_photo:
                delPhotoTask();
                break;
            case R.id.tv_logout:
                // Clears the stored user data first, then opens the login screen and closes the
                // other activities; LoginActivity is excluded so the screen just opened stays.
                UserManager.getInstance().clearData(SettingActivity.this);
                intent2Activity(LoginActivity.class);
                AppManager.getInstance().killAllActivityExcept(LoginActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // 相册选图结果
                case 1:

                    try {
                        // A null Intent, a path that cannot be resolved or any other error ends up
                        // in the catch below and is only printed, so no upload starts.
                        imageUri = data.getData();
                        if (imageUri != null) {
                            String path = FileUtil.getFilePathFromUri(SettingActivity.this, imageUri);
                            File file = new File(path);
                            // A missing or zero-length file is skipped without any message.
                            if (file.exists() && file.length() > 0) {
                                uploadPhotoTask(file);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     */
    private void uploadPhotoTask(File imageFile) {
        // Uses the inline progress bar. It stays visible until the new avatar finishes loading or
        // a failure branch hides it; dismissProgressDialog is called as well.
        showPb();
        String url = UrlConfig.getInstance().HTTP_USERS_UPLOAD2;

        HttpTaskUtil.getInstance().postUploadTask(url, imageFile, imageFile.getName(), new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                hidePb();
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {

                boolean isSuccess = false;
                String msg = "";

                try {

                    // Success needs a parsed bean whose code equals Constants.SUCCESSFUL. Its data
                    // is a JSON string whose "resultId" holds the new avatar URL in
                    // percent-encoded form.
                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        String data = baseTaskBean.getData();

                        JSONObject jsonObject = JSONObject.parseObject(data);
                        String userAvatar = jsonObject.getString("resultId");

                        if (!TextUtils.isEmpty(userAvatar)) {
                            isSuccess = true;

                            Logger.e(TAG, "userAvatar1111 = " + userAvatar);

                            if (!TextUtils.isEmpty(userAvatar)) {
                                // Decoding turns "a%2Fb.png" into "a/b.png" and "+" into a space
                                // before the URL is stored and loaded.
                                userAvatar = URLDecoder.decode(userAvatar, "utf-8");

                                Logger.e(TAG, "userAvatar22222 = " + userAvatar);
                            }

                            // The cached value is written before display, so it is kept even if
                            // the image load later fails.
                            SharePreferceTool.getInstance().setCache("LOGIN_HEADER_URL", userAvatar);
                            OkHttpClientManager.displayImage(iv_header, userAvatar, R.drawable.icon_default_user, new OkHttpClientManager.StringCallback() {

                                @Override
                                public void onFailure(Request request, IOException e) {
                                    hidePb();
                                }

                                @Override
                                public void onResponse(String response) {
                                    hidePb();
                                }
                            });
                        } else {
                            // A success code with an empty resultId still counts as a failure and
                            // shows the server's message.
                            msg = baseTaskBean.getMessage();
                            hidePb();
                        }
                    } else {
                        msg = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                        hidePb();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                    hidePb();
                } finally {
                    // Runs on every outcome. The toast appears only on failure and shows the
                    // server message, "error" when no bean was parsed, or the exception's message.
                    dismissProgressDialog();
                    if (!isSuccess) {
                        ToastUtil.show(msg);
                    }

                }

            }
        });
    }

    /**
     * 删除头像
     */
    private void delPhotoTask() {
        // Unlike upload and user info, deletion uses the progress dialog instead of the bar.
        showProgreessDialog();
        String url = UrlConfig.getInstance().HTTP_USERS_RemoveProfile;


        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {

                boolean isSuccess = false;
                String msg = "";

                try {

                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        baseTaskBean.getData();

                        isSuccess = true;

                        // Clears the cached avatar URL and loads an empty URI into the header.
                        // Universal Image Loader handles that by showing whatever empty-URI image
                        // optionsUserHeader sets.
                        SharePreferceTool.getInstance().setCache("LOGIN_HEADER_URL", "");

                        ImageLoader.getInstance().displayImage("", iv_header, ImageLoaderOptions.optionsUserHeader);

                    } else {
                        msg = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                } finally {
                    dismissProgressDialog();
                    if (!isSuccess) {
                        ToastUtil.show(msg);
                    }

                }

            }
        });
    }

    /**
     * 获取头部用户信息
     */
    private void getUserInfoTask() {
        showPb();
        String url = UrlConfig.getInstance().HTTP_USERS_GetInfo;

        HttpTaskUtil.getInstance().getTask(url, new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                hidePb();
                dismissProgressDialog();
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {

                boolean isSuccess = false;
                String msg = "";

                try {

                    BaseTaskBean baseTaskBean = JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                        String data = baseTaskBean.getData();

                        // isSuccess is set before the data is parsed, so an exception in a later
                        // step hides the bar without a toast.
                        isSuccess = true;

                        // The same data string is parsed twice: into UserInfoBean for the email
                        // and UserManager, and as raw JSON to read "userAvatar".
                        UserInfoBean userInfoBean = JSONObject.parseObject(data, UserInfoBean.class);
                        UserManager.getInstance().setUserInfoBean(userInfoBean);
                        tv_email.setText(userInfoBean.getEmail());

                        JSONObject jsonObject = JSONObject.parseObject(data);
                        String userAvatar = jsonObject.getString("userAvatar");

                        Logger.e(TAG, "userAvatar1 = " + userAvatar);

                        if (!TextUtils.isEmpty(userAvatar)) {
                            userAvatar = URLDecoder.decode(userAvatar, "utf-8");

                            Logger.e(TAG, "userAvatar2 = " + userAvatar);
                        }

                        // Written even when empty, so a user with no avatar clears any older
                        // cached URL.
                        SharePreferceTool.getInstance().setCache("LOGIN_HEADER_URL", userAvatar);
                        OkHttpClientManager.displayImage(iv_header, userAvatar, R.drawable.icon_default_user, new OkHttpClientManager.StringCallback() {

                            @Override
                            public void onFailure(Request request, IOException e) {
                                hidePb();
                            }

                            @Override
                            public void onResponse(String response) {
                                hidePb();
                            }
                        });

                        //保存数据到本地文件
                        try {
                            // The save has its own try, so a file error is only printed and does
                            // not undo the success already recorded.
                            FileUtil.saveFile(App.getInstance(), "user_info", userInfoBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        msg = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                        hidePb();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                    hidePb();
                } finally {
                    dismissProgressDialog();
                    if (!isSuccess) {
                        ToastUtil.show(msg);
                    }

                }

            }
        });
    }

}
