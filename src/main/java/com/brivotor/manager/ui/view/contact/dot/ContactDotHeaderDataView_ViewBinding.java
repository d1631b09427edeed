/*
 * Looks up the header layout and the list of a ContactDotHeaderDataView by id and assigns them to
 * its fields, failing at once if either is missing or of another type. unbind clears both fields
 * and refuses a second call.
 */
package com.brivotor.manager.ui.view.contact.dot;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class ContactDotHeaderDataView_ViewBinding implements Unbinder {
  private ContactDotHeaderDataView target;

  public ContactDotHeaderDataView_ViewBinding(ContactDotHeaderDataView target) {
    this(target, target);
  }

  /**
   * Both fields must be assigned before ContactDotHeaderDataView's initView sets the adapter on
   * list_view.
   */
  public ContactDotHeaderDataView_ViewBinding(ContactDotHeaderDataView target, View source) {
    this.target = target;

    target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", LinearLayout.class);
    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", CustomListView.class);
  }

  @Override
  public void unbind() {
    ContactDotHeaderDataView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_header = null;
    target.list_view = null;
  }
}
