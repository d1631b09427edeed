/*
 * Generated-style ButterKnife binding that looks up R.id.scrollview as a MyScrollView and
 * R.id.list_view as a ListView in the source view and stores them in the target's fields; lookup
 * fails if either view is missing or has another type. unbind nulls both fields.
 */
package com.brivotor.manager.ui.view.edit;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.scrollview.MyScrollView;

public class EditContactListView_ViewBinding implements Unbinder {
  private EditContactListView target;

  public EditContactListView_ViewBinding(EditContactListView target) {
    this(target, target);
  }

  public EditContactListView_ViewBinding(EditContactListView target, View source) {
    this.target = target;

    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", MyScrollView.class);
    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", ListView.class);
  }

  @Override
  public void unbind() {
    EditContactListView target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollview = null;
    target.list_view = null;
  }
}
