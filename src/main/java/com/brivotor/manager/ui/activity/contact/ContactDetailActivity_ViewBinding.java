/*
 * Looks up ContactDetailActivity's action bar, swipe-refresh layout and recycler view by id from a
 * source view and stores them in the activity's fields. unbind clears those fields so the activity
 * no longer holds the views.
 */
package com.brivotor.manager.ui.activity.contact;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;

public class ContactDetailActivity_ViewBinding implements Unbinder {
  private ContactDetailActivity target;

  public ContactDetailActivity_ViewBinding(ContactDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContactDetailActivity_ViewBinding(ContactDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view is not of the
    // requested class, naming the field in the message.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ContactDetailActivity target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
