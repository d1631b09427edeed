/*
 * Binds four child views of a ContactPagerHeaderView into its fields by resource id: the dot
 * indicator, header image, name text and pager. unbind nulls those fields again. Each lookup is
 * required, so a layout that lacks one of these ids, or holds another view type there, makes
 * construction fail instead of leaving a null field.
 */
package com.brivotor.manager.ui.view.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.viewpager.FixBugViewpager;

public class ContactPagerHeaderView_ViewBinding implements Unbinder {
  private ContactPagerHeaderView target;

  public ContactPagerHeaderView_ViewBinding(ContactPagerHeaderView target) {
    // With no separate source, the lookups search the target's own view tree.
    this(target, target);
  }

  public ContactPagerHeaderView_ViewBinding(ContactPagerHeaderView target, View source) {
    this.target = target;

    target.dot_circle_view = Utils.findRequiredViewAsType(source, R.id.dot_circle_view, "field 'dot_circle_view'", DotCircleView.class);
    target.iv_header = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'iv_header'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", FixBugViewpager.class);
  }

  @Override
  public void unbind() {
    ContactPagerHeaderView target = this.target;
    // unbind may run once per binding; a second call throws here because the target reference has
    // already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dot_circle_view = null;
    target.iv_header = null;
    target.tv_name = null;
    target.viewpager = null;
  }
}
