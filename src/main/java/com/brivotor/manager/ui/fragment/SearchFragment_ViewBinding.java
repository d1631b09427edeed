/*
 * Fills SearchFragment's search_bar from the inflated view, failing if it is missing, and clears
 * it on unbind before the base class clears its own fields.
 */
package com.brivotor.manager.ui.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.fragment.base.BaseSwipeFragment_ViewBinding;
import com.brivotor.manager.ui.view.header.SearchHeaderView;

public class SearchFragment_ViewBinding extends BaseSwipeFragment_ViewBinding {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    super(target, source);

    this.target = target;

    target.search_bar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'search_bar'", SearchHeaderView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // Nulling target makes a second unbind throw rather than touch the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_bar = null;

    super.unbind();
  }
}
