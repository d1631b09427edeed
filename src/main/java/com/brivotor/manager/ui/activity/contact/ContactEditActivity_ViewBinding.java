/*
 * Fills ContactEditActivity's actionBar, dot_circle_view and viewpager fields from views found by
 * id, which initActionBar and initView then use. unbind nulls the fields again.
 */
package com.brivotor.manager.ui.activity.contact;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dot.DotCircleView;

public class ContactEditActivity_ViewBinding implements Unbinder {
  private ContactEditActivity target;

  public ContactEditActivity_ViewBinding(ContactEditActivity target) {
    // Searches the activity window's decor view, so setContentView must already have run, as it
    // does in the activity's onCreate.
    this(target, target.getWindow().getDecorView());
  }

  public ContactEditActivity_ViewBinding(ContactEditActivity target, View source) {
    this.target = target;

    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.dot_circle_view = Utils.findRequiredViewAsType(source, R.id.dot_circle_view, "field 'dot_circle_view'", DotCircleView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ContactEditActivity target = this.target;
    // Fails fast on a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.dot_circle_view = null;
    target.viewpager = null;
  }
}
