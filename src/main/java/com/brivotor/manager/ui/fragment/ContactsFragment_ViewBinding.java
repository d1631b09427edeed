/*
 * Binds ContactsFragment's filter bar, refresh layout and search bar from the inflated view, after
 * the base binding has bound the inherited fields, and clears them again on unbind.
 */
package com.brivotor.manager.ui.fragment;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.fragment.base.BaseSwipeFragment_ViewBinding;
import com.brivotor.manager.ui.view.header.FilterRecentView;
import com.brivotor.manager.ui.view.header.SearchHeaderView;

public class ContactsFragment_ViewBinding extends BaseSwipeFragment_ViewBinding {
  private ContactsFragment target;

  @UiThread
  public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the ID is absent or the view has
    // another type, so a layout lacking any of these IDs fails at bind time.
    target.view_filter_recent = Utils.findRequiredViewAsType(source, R.id.view_filter_recent, "field 'view_filter_recent'", FilterRecentView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.search_bar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'search_bar'", SearchHeaderView.class);
  }

  @Override
  public void unbind() {
    ContactsFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields again; the
    // base unbind runs last and clears the inherited fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_filter_recent = null;
    target.swipeRefreshLayout = null;
    target.search_bar = null;

    super.unbind();
  }
}
