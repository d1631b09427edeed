/*
 * Binds three views of UsersSearchActivity by resource id, from the window's decor view unless
 * another root is given, and assigns them to its fields. unbind nulls those fields and the target
 * reference.
 */
package com.brivotor.manager.ui.activity.team;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.header.SearchUsersView;

public class UsersSearchActivity_ViewBinding implements Unbinder {
  private UsersSearchActivity target;

  public UsersSearchActivity_ViewBinding(UsersSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UsersSearchActivity_ViewBinding(UsersSearchActivity target, View source) {
    this.target = target;

    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.search_bar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'search_bar'", SearchUsersView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UsersSearchActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.search_bar = null;
    target.mRecyclerView = null;
  }
}
