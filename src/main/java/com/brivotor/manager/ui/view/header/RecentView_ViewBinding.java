/*
 * ButterKnife binding for RecentView: the two-argument constructor finds tv_recent and tv_no_data
 * in the source view and throws if either is missing or not a TextView. The one-argument form uses
 * the view itself as the source.
 */
package com.brivotor.manager.ui.view.header;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class RecentView_ViewBinding implements Unbinder {
  private RecentView target;

  public RecentView_ViewBinding(RecentView target) {
    this(target, target);
  }

  public RecentView_ViewBinding(RecentView target, View source) {
    this.target = target;

    target.tv_recent = Utils.findRequiredViewAsType(source, R.id.tv_recent, "field 'tv_recent'", TextView.class);
    target.tv_no_data = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tv_no_data'", TextView.class);
  }

  /**
   * Clears both fields and forgets the target, so a second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    RecentView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_recent = null;
    target.tv_no_data = null;
  }
}
