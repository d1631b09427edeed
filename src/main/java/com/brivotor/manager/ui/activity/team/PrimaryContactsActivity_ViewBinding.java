/*
 * Looks up PrimaryContactsActivity's action bar and RecyclerView in a view tree and assigns them
 * to its fields, then clears them on unbind. The one-argument constructor searches the activity's
 * window decor view. unbind nulls both fields and can run only once: a second call finds target
 * null and throws IllegalStateException.
 */
package com.brivotor.manager.ui.activity.team;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;

public class PrimaryContactsActivity_ViewBinding implements Unbinder {
  private PrimaryContactsActivity target;

  public PrimaryContactsActivity_ViewBinding(PrimaryContactsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrimaryContactsActivity_ViewBinding(PrimaryContactsActivity target, View source) {
    this.target = target;

    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PrimaryContactsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.mRecyclerView = null;
  }
}
