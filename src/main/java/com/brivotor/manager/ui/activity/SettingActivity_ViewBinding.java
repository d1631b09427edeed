/*
 * Connects each view in SettingActivity's layout to the activity field with the matching id, and
 * clears those fields again. The constructor looks up each id under the source view and casts it
 * to the field's type. The description string names the field in the error raised when a view is
 * missing or has another type. unbind nulls the stored target before the fields, so only the first
 * call clears them.
 */
package com.brivotor.manager.ui.activity;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.layout_logout = Utils.findRequiredViewAsType(source, R.id.layout_logout, "field 'layout_logout'", LinearLayout.class);
    target.layout_login = Utils.findRequiredViewAsType(source, R.id.layout_login, "field 'layout_login'", LinearLayout.class);
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", TextView.class);
    target.tv_login_url = Utils.findRequiredViewAsType(source, R.id.tv_login_url, "field 'tv_login_url'", TextView.class);
    target.et_login_url = Utils.findRequiredViewAsType(source, R.id.et_login_url, "field 'et_login_url'", EditText.class);
    target.iv_recent = Utils.findRequiredViewAsType(source, R.id.iv_recent, "field 'iv_recent'", ImageView.class);
    target.iv_upcoming = Utils.findRequiredViewAsType(source, R.id.iv_upcoming, "field 'iv_upcoming'", ImageView.class);
    target.iv_nearby = Utils.findRequiredViewAsType(source, R.id.iv_nearby, "field 'iv_nearby'", ImageView.class);
    target.layout_photo = Utils.findRequiredViewAsType(source, R.id.layout_photo, "field 'layout_photo'", LinearLayout.class);
    target.iv_header = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'iv_header'", RoundAngleImageView.class);
    target.tv_upload_photo = Utils.findRequiredViewAsType(source, R.id.tv_upload_photo, "field 'tv_upload_photo'", TextView.class);
    target.tv_delete_photo = Utils.findRequiredViewAsType(source, R.id.tv_delete_photo, "field 'tv_delete_photo'", TextView.class);
    target.tv_logout = Utils.findRequiredViewAsType(source, R.id.tv_logout, "field 'tv_logout'", TextView.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    // Field names need not match ids: pb binds to progressBar, just as action_bar binds to
    // actionBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb, "field 'progressBar'", ContentLoadingProgressBar.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // Reading and nulling target first makes unbind work once only; a repeated call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code in the activity sees null fields, which showPb and hidePb check for.
    target.actionBar = null;
    target.layout_logout = null;
    target.layout_login = null;
    target.tv_email = null;
    target.tv_login_url = null;
    target.et_login_url = null;
    target.iv_recent = null;
    target.iv_upcoming = null;
    target.iv_nearby = null;
    target.layout_photo = null;
    target.iv_header = null;
    target.tv_upload_photo = null;
    target.tv_delete_photo = null;
    target.tv_logout = null;
    target.tv_version = null;
    target.progressBar = null;
  }
}
