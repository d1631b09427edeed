/*
 * ButterKnife-style binding that finds R.id.list_view in the source view as a CustomListView and
 * stores it in EditContactNewListView.list_view; unbind nulls it and throws if called twice.
 */
package com.brivotor.manager.ui.view.edit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class EditContactNewListView_ViewBinding implements Unbinder {
  private EditContactNewListView target;

  public EditContactNewListView_ViewBinding(EditContactNewListView target) {
    // ButterKnife.bind(this) in the view uses the view itself as source, so the id must be in the
    // layout it inflated into itself.
    this(target, target);
  }

  public EditContactNewListView_ViewBinding(EditContactNewListView target, View source) {
    this.target = target;

    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", CustomListView.class);
  }

  @Override
  public void unbind() {
    EditContactNewListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list_view = null;
  }
}
