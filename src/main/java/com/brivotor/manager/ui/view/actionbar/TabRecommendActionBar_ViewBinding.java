/*
 * Assigns TabRecommendActionBar's title and status placeholder from a source view by id, and nulls
 * them on unbind.
 */
package com.brivotor.manager.ui.view.actionbar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class TabRecommendActionBar_ViewBinding implements Unbinder {
  private TabRecommendActionBar target;

  public TabRecommendActionBar_ViewBinding(TabRecommendActionBar target) {
    this(target, target);
  }

  public TabRecommendActionBar_ViewBinding(TabRecommendActionBar target, View source) {
    this.target = target;

    // Both lookups throw if the id is missing from the inflated layout.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.viewStatus = Utils.findRequiredView(source, R.id.view_top_status, "field 'viewStatus'");
  }

  @Override
  public void unbind() {
    TabRecommendActionBar target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.viewStatus = null;
  }
}
