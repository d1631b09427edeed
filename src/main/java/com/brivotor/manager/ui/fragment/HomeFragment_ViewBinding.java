/*
 * Binds HomeFragment's search bar, refresh layout and sample2 SwipeLayout from the inflated view,
 * after the base binding has bound the inherited fields, and clears them again on unbind.
 */
package com.brivotor.manager.ui.fragment;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.fragment.base.BaseSwipeFragment_ViewBinding;
import com.brivotor.manager.ui.view.header.SearchHeaderView;
import com.brivotor.manager.ui.view.swipe.SwipeLayout;

public class HomeFragment_ViewBinding extends BaseSwipeFragment_ViewBinding {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws, naming the field, when the ID is missing or the view has another type,
    // so a layout lacking one of the three fails at bind time.
    target.search_bar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'search_bar'", SearchHeaderView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.sample2 = Utils.findRequiredViewAsType(source, R.id.sample2, "field 'sample2'", SwipeLayout.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Clearing target first makes a repeated unbind throw; the base unbind runs after these fields
    // are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_bar = null;
    target.swipeRefreshLayout = null;
    target.sample2 = null;

    super.unbind();
  }
}
