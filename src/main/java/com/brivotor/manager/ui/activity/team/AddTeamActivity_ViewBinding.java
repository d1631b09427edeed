/*
 * Binds AddTeamActivity's action bar and RecyclerView fields to the views with ids action_bar and
 * recyclerView, searched under the window's decor view by default, and sets them back to null in
 * unbind.
 */
package com.brivotor.manager.ui.activity.team;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;

public class AddTeamActivity_ViewBinding implements Unbinder {
  private AddTeamActivity target;

  @UiThread
  public AddTeamActivity_ViewBinding(AddTeamActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddTeamActivity_ViewBinding(AddTeamActivity target, View source) {
    this.target = target;

    // Throws naming the field when the view is missing or of another type.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddTeamActivity target = this.target;
    // A second unbind throws, since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.mRecyclerView = null;
  }
}
