/*
 * Fills the five view fields of a ForgotActivity from a view tree and clears them again on unbind.
 * The one-argument constructor searches the activity's whole window through its decor view.
 */
package com.brivotor.manager.ui.activity.forgot;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;

public class ForgotActivity_ViewBinding implements Unbinder {
  private ForgotActivity target;

  public ForgotActivity_ViewBinding(ForgotActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForgotActivity_ViewBinding(ForgotActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the tree or the view is not of the given class,
    // and the quoted field name appears in that error.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.et_input_email = Utils.findRequiredViewAsType(source, R.id.et_input_email, "field 'et_input_email'", EditText.class);
    target.tv_submit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tv_submit'", TextView.class);
    target.tv_setting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'tv_setting'", TextView.class);
  }

  @Override
  public void unbind() {
    ForgotActivity target = this.target;
    // A second unbind throws, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.tv_desc = null;
    target.et_input_email = null;
    target.tv_submit = null;
    target.tv_setting = null;
  }
}
