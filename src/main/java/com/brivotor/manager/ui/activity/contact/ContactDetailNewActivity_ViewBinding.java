/*
 * Wires ContactDetailNewActivity to its layout. The action bar, swipe-refresh layout and recycler
 * view are found by id and assigned to the activity's fields, and unbind sets them back to null.
 */
package com.brivotor.manager.ui.activity.contact;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;

public class ContactDetailNewActivity_ViewBinding implements Unbinder {
  private ContactDetailNewActivity target;

  public ContactDetailNewActivity_ViewBinding(ContactDetailNewActivity target) {
    // Defaults the source to the activity window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ContactDetailNewActivity_ViewBinding(ContactDetailNewActivity target, View source) {
    this.target = target;

    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ContactDetailNewActivity target = this.target;
    // target is cleared first, so calling unbind twice throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
