/*
 * Fills OpportunityHeaderDataView's layout_header and list_view from the layout it inflated, and
 * clears both on unbind. Each lookup requires its id to exist with the stated type, so the
 * inflated layout must keep both ids.
 */
package com.brivotor.manager.ui.view.opportunity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class OpportunityHeaderDataView_ViewBinding implements Unbinder {
  private OpportunityHeaderDataView target;

  public OpportunityHeaderDataView_ViewBinding(OpportunityHeaderDataView target) {
    this(target, target);
  }

  public OpportunityHeaderDataView_ViewBinding(OpportunityHeaderDataView target, View source) {
    this.target = target;

    target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", LinearLayout.class);
    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", CustomListView.class);
  }

  @Override
  public void unbind() {
    OpportunityHeaderDataView target = this.target;
    // Unbinding twice throws; once unbound, the view's getlayout_headerHeight returns 0 because
    // layout_header is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_header = null;
    target.list_view = null;
  }
}
