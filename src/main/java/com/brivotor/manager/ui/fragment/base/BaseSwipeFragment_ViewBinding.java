/*
 * Binds the fragment's RecyclerView field from the inflated layout. unbind clears that field and
 * the binding's reference to the fragment, and a second unbind throws.
 */
package com.brivotor.manager.ui.fragment.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

/**
 * Binds the list shared by all tab fragments; the fragments' own bindings extend this one.
 */
public class BaseSwipeFragment_ViewBinding implements Unbinder {
  private BaseSwipeFragment target;

  @UiThread
  public BaseSwipeFragment_ViewBinding(BaseSwipeFragment target, View source) {
    this.target = target;

    // Throws if the layout has no recyclerView of type RecyclerView, so a broken layout fails at
    // bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSwipeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
