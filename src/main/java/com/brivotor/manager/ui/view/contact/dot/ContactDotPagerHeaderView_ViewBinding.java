/*
 * Finds the dot indicator, title text and pager of a ContactDotPagerHeaderView by id and stores
 * them in its fields. unbind sets them back to null once and throws if called again. Each lookup
 * is required, so a missing id or a view of another type fails at construction.
 */
package com.brivotor.manager.ui.view.contact.dot;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.viewpager.FixBugViewpager;

public class ContactDotPagerHeaderView_ViewBinding implements Unbinder {
  private ContactDotPagerHeaderView target;

  public ContactDotPagerHeaderView_ViewBinding(ContactDotPagerHeaderView target) {
    this(target, target);
  }

  /**
   * All three fields must be set before ContactDotPagerHeaderView's initView configures the pager,
   * because it uses viewpager directly.
   */
  public ContactDotPagerHeaderView_ViewBinding(ContactDotPagerHeaderView target, View source) {
    this.target = target;

    target.dot_circle_view = Utils.findRequiredViewAsType(source, R.id.dot_circle_view, "field 'dot_circle_view'", DotCircleView.class);
    target.tv_opportunity_name = Utils.findRequiredViewAsType(source, R.id.tv_opportunity_name, "field 'tv_opportunity_name'", TextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", FixBugViewpager.class);
  }

  @Override
  public void unbind() {
    ContactDotPagerHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dot_circle_view = null;
    target.tv_opportunity_name = null;
    target.viewpager = null;
  }
}
