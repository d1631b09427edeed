/*
 * Assigns the list view field of an EditOpportunityListView from a view tree and nulls it again on
 * unbind. A second unbind throws, because the first one clears the target reference.
 */
package com.brivotor.manager.ui.view.edit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class EditOpportunityListView_ViewBinding implements Unbinder {
  private EditOpportunityListView target;

  public EditOpportunityListView_ViewBinding(EditOpportunityListView target) {
    this(target, target);
  }

  public EditOpportunityListView_ViewBinding(EditOpportunityListView target, View source) {
    this.target = target;

    // Throws if the source tree has no list_view of this type.
    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", CustomListView.class);
  }

  @Override
  public void unbind() {
    EditOpportunityListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list_view = null;
  }
}
