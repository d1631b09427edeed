/*
 * Assigns SearchActivity's view fields by looking up each required view by id in a source view and
 * checking its type, then clears them again on unbind. The one-argument constructor searches the
 * activity window's decor view, while the two-argument one accepts any source view, and both are
 * marked for the UI thread. unbind works once per instance: it drops the target reference first,
 * so a later call finds it null and fails.
 */
package com.brivotor.manager.ui.activity.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.header.SearchHeaderView;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are set; it is null once unbind has run, which is how a repeated unbind
   * is detected.
   */
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type throws with the field
    // named in the message. The layout must therefore contain all seventeen views.
    target.search_bar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'search_bar'", SearchHeaderView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.layout_1 = Utils.findRequiredViewAsType(source, R.id.layout_1, "field 'layout_1'", RelativeLayout.class);
    target.iv_tab_1 = Utils.findRequiredViewAsType(source, R.id.iv_tab_1, "field 'iv_tab_1'", ImageView.class);
    target.tv_1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv_1'", TextView.class);
    target.layout_2 = Utils.findRequiredViewAsType(source, R.id.layout_2, "field 'layout_2'", RelativeLayout.class);
    target.iv_tab_2 = Utils.findRequiredViewAsType(source, R.id.iv_tab_2, "field 'iv_tab_2'", ImageView.class);
    target.tv_2 = Utils.findRequiredViewAsType(source, R.id.tv_2, "field 'tv_2'", TextView.class);
    target.layout_3 = Utils.findRequiredViewAsType(source, R.id.layout_3, "field 'layout_3'", RelativeLayout.class);
    target.iv_tab_3 = Utils.findRequiredViewAsType(source, R.id.iv_tab_3, "field 'iv_tab_3'", ImageView.class);
    target.tv_3 = Utils.findRequiredViewAsType(source, R.id.tv_3, "field 'tv_3'", TextView.class);
    target.layout_4 = Utils.findRequiredViewAsType(source, R.id.layout_4, "field 'layout_4'", RelativeLayout.class);
    target.iv_tab_4 = Utils.findRequiredViewAsType(source, R.id.iv_tab_4, "field 'iv_tab_4'", ImageView.class);
    target.tv_4 = Utils.findRequiredViewAsType(source, R.id.tv_4, "field 'tv_4'", TextView.class);
    target.layout_5 = Utils.findRequiredViewAsType(source, R.id.layout_5, "field 'layout_5'", RelativeLayout.class);
    target.iv_tab_5 = Utils.findRequiredViewAsType(source, R.id.iv_tab_5, "field 'iv_tab_5'", ImageView.class);
    target.tv_5 = Utils.findRequiredViewAsType(source, R.id.tv_5, "field 'tv_5'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws IllegalStateException because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled so the activity no longer holds its views after unbind.
    target.search_bar = null;
    target.mRecyclerView = null;
    target.layout_1 = null;
    target.iv_tab_1 = null;
    target.tv_1 = null;
    target.layout_2 = null;
    target.iv_tab_2 = null;
    target.tv_2 = null;
    target.layout_3 = null;
    target.iv_tab_3 = null;
    target.tv_3 = null;
    target.layout_4 = null;
    target.iv_tab_4 = null;
    target.tv_4 = null;
    target.layout_5 = null;
    target.iv_tab_5 = null;
    target.tv_5 = null;
  }
}
