/*
 * Connects ContactHeaderDataView's layout_header and list_view fields to the views with matching
 * ids found under a source view, and sets both fields back to null on unbind.
 */
package com.brivotor.manager.ui.view.contact;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class ContactHeaderDataView_ViewBinding implements Unbinder {
  private ContactHeaderDataView target;

  @UiThread
  public ContactHeaderDataView_ViewBinding(ContactHeaderDataView target) {
    // With a single argument the target view is also the root that is searched.
    this(target, target);
  }

  @UiThread
  public ContactHeaderDataView_ViewBinding(ContactHeaderDataView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field in the message.
    target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", LinearLayout.class);
    target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", CustomListView.class);
  }

  @Override
  public void unbind() {
    ContactHeaderDataView target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_header = null;
    target.list_view = null;
  }
}
