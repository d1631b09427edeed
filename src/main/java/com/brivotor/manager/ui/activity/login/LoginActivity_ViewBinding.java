/*
 * Fills the five view fields of a LoginActivity from a view tree and clears them on unbind. The
 * one-argument constructor uses the window's decor view, so the whole screen is searched.
 */
package com.brivotor.manager.ui.activity.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another class, naming the field
    // from the quoted text.
    target.et_input_email = Utils.findRequiredViewAsType(source, R.id.et_input_email, "field 'et_input_email'", EditText.class);
    target.et_input_psd = Utils.findRequiredViewAsType(source, R.id.et_input_psd, "field 'et_input_psd'", EditText.class);
    target.tv_forgot = Utils.findRequiredViewAsType(source, R.id.tv_forgot, "field 'tv_forgot'", TextView.class);
    target.tv_login = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tv_login'", TextView.class);
    target.tv_setting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'tv_setting'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Calling unbind twice throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_input_email = null;
    target.et_input_psd = null;
    target.tv_forgot = null;
    target.tv_login = null;
    target.tv_setting = null;
  }
}
