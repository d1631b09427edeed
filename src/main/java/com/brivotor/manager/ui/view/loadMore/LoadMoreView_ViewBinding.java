/*
 * Connects LoadMoreView.progressbar to the R.id.progressbar view of its inflated layout and clears
 * it on unbind; ButterKnife.bind(this, view) finds this class by name and calls the two-argument
 * constructor.
 */
package com.brivotor.manager.ui.view.loadMore;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class LoadMoreView_ViewBinding implements Unbinder {
  private LoadMoreView target;

  public LoadMoreView_ViewBinding(LoadMoreView target) {
    this(target, target);
  }

  public LoadMoreView_ViewBinding(LoadMoreView target, View source) {
    this.target = target;

    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LoadMoreView target = this.target;
    // A second unbind throws, so each binding can be cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressbar = null;
  }
}
