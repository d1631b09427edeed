/*
 * Connects the company edit screen's action bar, page dot indicator and view pager to the
 * activity's fields, then clears them on unbind.
 */
package com.brivotor.manager.ui.activity.company;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dot.DotCircleView;

public class CompanyEditActivity_ViewBinding implements Unbinder {
  private CompanyEditActivity target;

  @UiThread
  public CompanyEditActivity_ViewBinding(CompanyEditActivity target) {
    // The one-argument form searches the whole window, which works only after setContentView, as
    // CompanyEditActivity does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CompanyEditActivity_ViewBinding(CompanyEditActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if its id is missing from the layout or holds a view
    // of another type.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.dot_circle_view = Utils.findRequiredViewAsType(source, R.id.dot_circle_view, "field 'dot_circle_view'", DotCircleView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompanyEditActivity target = this.target;
    // Unbinding twice throws, since the target reference is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.dot_circle_view = null;
    target.viewpager = null;
  }
}
