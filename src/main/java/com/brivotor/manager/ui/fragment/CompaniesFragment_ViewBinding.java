/*
 * Binds the fragment's filter bar, swipe-refresh layout and search bar to its fields by layout ID,
 * after the base class binds its own views. The constructor runs during ButterKnife.bind in
 * onCreateView, and unbind clears the same fields before the base class unbinds.
 */
package com.brivotor.manager.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.fragment.base.BaseSwipeFragment_ViewBinding;
import com.brivotor.manager.ui.view.header.FilterRecentView;
import com.brivotor.manager.ui.view.header.SearchHeaderView;

public class CompaniesFragment_ViewBinding extends BaseSwipeFragment_ViewBinding {
  private CompaniesFragment target;

  public CompaniesFragment_ViewBinding(CompaniesFragment target, View source) {
    super(target, source);
    this.target = target;

    // ButterKnife throws when the ID is missing from the layout or the view has another type.
    target.view_filter_recent =
        Utils.findRequiredViewAsType(source, R.id.view_filter_recent, "field 'view_filter_recent'",
            FilterRecentView.class);
    target.swipeRefreshLayout =
        Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'",
            SwipeRefreshLayout.class);
    target.search_bar =
        Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'search_bar'",
            SearchHeaderView.class);
  }

  @Override public void unbind() {
    CompaniesFragment target = this.target;
    // Unbinding a second time throws, because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_filter_recent = null;
    target.swipeRefreshLayout = null;
    target.search_bar = null;

    super.unbind();
  }
}
