/*
 * Connects ContactHeaderView's image and text fields to the views with matching ids under a source
 * view, and clears all five fields on unbind. Each lookup throws if the view is missing or has the
 * wrong type. This keeps a bad layout from being discovered only later, when setData first writes
 * to a field.
 */
package com.brivotor.manager.ui.view.contact;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;

public class ContactHeaderView_ViewBinding implements Unbinder {
  private ContactHeaderView target;

  @UiThread
  public ContactHeaderView_ViewBinding(ContactHeaderView target) {
    // The target view serves as its own search root.
    this(target, target);
  }

  @UiThread
  public ContactHeaderView_ViewBinding(ContactHeaderView target, View source) {
    this.target = target;

    target.iv_contact = Utils.findRequiredViewAsType(source, R.id.iv_contact, "field 'iv_contact'", RoundAngleImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", TextView.class);
    target.tv_call = Utils.findRequiredViewAsType(source, R.id.tv_call, "field 'tv_call'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactHeaderView target = this.target;
    // Bindings can be cleared only once; a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_contact = null;
    target.tv_name = null;
    target.tv_desc = null;
    target.tv_email = null;
    target.tv_call = null;
  }
}
