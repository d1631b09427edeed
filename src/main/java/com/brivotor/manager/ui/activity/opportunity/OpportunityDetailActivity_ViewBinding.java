/*
 * Wires OpportunityDetailActivity's action bar, refresh layout and recycler view to their views by
 * id, and sets them back to null on unbind, so a second unbind fails loudly.
 */
package com.brivotor.manager.ui.activity.opportunity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;

/**
 * Binds the three views of activity_opportunity_detail into OpportunityDetailActivity.
 */
public class OpportunityDetailActivity_ViewBinding implements Unbinder {
  private OpportunityDetailActivity target;

  @UiThread
  public OpportunityDetailActivity_ViewBinding(OpportunityDetailActivity target) {
    // Without an explicit root, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpportunityDetailActivity_ViewBinding(OpportunityDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is of another type, and the error names
    // the field.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpportunityDetailActivity target = this.target;
    // A cleared target means unbind has already run; repeating it throws rather than passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
