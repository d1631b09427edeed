/*
 * Binding that finds R.id.list_view in the source view as a ListView and stores it in
 * EditMyListView.list_view, failing if it is missing or another type; unbind nulls the field and
 * throws if run twice.
 */
package com.brivotor.manager.ui.view.edit;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class EditMyListView_ViewBinding implements Unbinder {
  private EditMyListView target;

  public EditMyListView_ViewBinding(EditMyListView target) {
    this(target, target);
  }

  public EditMyListView_ViewBinding(EditMyListView target, View source) {
    this.target = target;

    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", ListView.class);
  }

  @Override
  public void unbind() {
    EditMyListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list_view = null;
  }
}
