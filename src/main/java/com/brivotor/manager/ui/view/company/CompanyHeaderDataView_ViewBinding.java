/*
 * Assigns CompanyHeaderDataView's header container and list from a source view by id and nulls
 * them on unbind. The one-argument constructor uses the view itself as the source.
 */
package com.brivotor.manager.ui.view.company;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class CompanyHeaderDataView_ViewBinding implements Unbinder {
  private CompanyHeaderDataView target;

  public CompanyHeaderDataView_ViewBinding(CompanyHeaderDataView target) {
    this(target, target);
  }

  public CompanyHeaderDataView_ViewBinding(CompanyHeaderDataView target, View source) {
    this.target = target;

    // Missing ids throw here, so view_opportunity_header_data must define both layout_header and
    // list_view.
    target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", LinearLayout.class);
    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", CustomListView.class);
  }

  @Override
  public void unbind() {
    CompanyHeaderDataView target = this.target;
    // Only the first unbind succeeds; afterwards target is null and this throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_header = null;
    target.list_view = null;
  }
}
