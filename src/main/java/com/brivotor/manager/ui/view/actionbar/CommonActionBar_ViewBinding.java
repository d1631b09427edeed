/*
 * Wires CommonActionBar's five package-visible view fields to children of a source view by
 * resource id, and clears them on unbind. The one-argument constructor uses the bar itself as the
 * source.
 */
package com.brivotor.manager.ui.view.actionbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class CommonActionBar_ViewBinding implements Unbinder {
  private CommonActionBar target;

  public CommonActionBar_ViewBinding(CommonActionBar target) {
    this(target, target);
  }

  public CommonActionBar_ViewBinding(CommonActionBar target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent, so the inflated layout must contain every id
    // here; the quoted string only names the field in that error.
    target.viewStatus = Utils.findRequiredView(source, R.id.view_top_status, "field 'viewStatus'");
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_back = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tv_back'", TextView.class);
    target.tv_edit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tv_edit'", TextView.class);
    target.iv_more = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'iv_more'", ImageView.class);
  }

  @Override
  public void unbind() {
    CommonActionBar target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewStatus = null;
    target.tv_title = null;
    target.tv_back = null;
    target.tv_edit = null;
    target.iv_more = null;
  }
}
