/*
 * Binds the newer company detail screen's action bar, refresh layout and recycler view from a view
 * tree into the activity's fields, and releases them on unbind so the activity stops referring to
 * those views.
 */
package com.brivotor.manager.ui.activity.company;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;

public class CompanyDetailNewActivity_ViewBinding implements Unbinder {
  private CompanyDetailNewActivity target;

  @UiThread
  public CompanyDetailNewActivity_ViewBinding(CompanyDetailNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CompanyDetailNewActivity_ViewBinding(CompanyDetailNewActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message, so the layout must contain all three ids.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompanyDetailNewActivity target = this.target;
    // Clearing this.target before the fields makes a repeated call fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
