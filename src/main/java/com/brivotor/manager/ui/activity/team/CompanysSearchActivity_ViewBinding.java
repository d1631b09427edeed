/*
 * Binds the activity's action bar, search bar and list from the given view by id, failing if any
 * is missing or of the wrong type. The single-argument constructor searches the window's decor
 * view. unbind clears those fields and throws if called again.
 */
package com.brivotor.manager.ui.activity.team;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.header.SearchUsersView;

public class CompanysSearchActivity_ViewBinding implements Unbinder {
  private CompanysSearchActivity target;

  public CompanysSearchActivity_ViewBinding(CompanysSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CompanysSearchActivity_ViewBinding(CompanysSearchActivity target, View source) {
    this.target = target;

    // Each description string names the field in the error raised when its view cannot be bound.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.search_bar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'search_bar'", SearchUsersView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CompanysSearchActivity target = this.target;
    // Nulling target before clearing the fields is what makes a second unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.search_bar = null;
    target.mRecyclerView = null;
  }
}
