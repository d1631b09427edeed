/*
 * Wires OpportunityEditActivity's action bar, dot indicator, name label and pager to views found
 * by id, and clears those four fields again on unbind.
 */
package com.brivotor.manager.ui.activity.opportunity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dot.DotCircleView;

/**
 * Binds the four views of activity_opportunity_edit into OpportunityEditActivity.
 */
public class OpportunityEditActivity_ViewBinding implements Unbinder {
  private OpportunityEditActivity target;

  @UiThread
  public OpportunityEditActivity_ViewBinding(OpportunityEditActivity target) {
    // Delegates with the decor view, so all four views are searched for in the activity's whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpportunityEditActivity_ViewBinding(OpportunityEditActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once, quoting the field name, when an id is absent or the
    // view has a different class, so the layout and these fields must change together.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.dot_circle_view = Utils.findRequiredViewAsType(source, R.id.dot_circle_view, "field 'dot_circle_view'", DotCircleView.class);
    target.tv_opportunity_name = Utils.findRequiredViewAsType(source, R.id.tv_opportunity_name, "field 'tv_opportunity_name'", TextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpportunityEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the exception above.
    this.target = null;

    target.actionBar = null;
    target.dot_circle_view = null;
    target.tv_opportunity_name = null;
    target.viewpager = null;
  }
}
