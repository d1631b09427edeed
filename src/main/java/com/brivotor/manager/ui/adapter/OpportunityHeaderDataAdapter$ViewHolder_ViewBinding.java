/*
 * ButterKnife binding for OpportunityHeaderDataAdapter.ViewHolder: the constructor looks up four
 * views by id in the row and assigns them to the holder, and unbind() clears them again.
 */
package com.brivotor.manager.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class OpportunityHeaderDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OpportunityHeaderDataAdapter.ViewHolder target;

  public OpportunityHeaderDataAdapter$ViewHolder_ViewBinding(
      OpportunityHeaderDataAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the row; the quoted text names the
    // field in that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.layout_team = Utils.findRequiredViewAsType(source, R.id.layout_team, "field 'layout_team'", LinearLayout.class);
    target.iv_item_more = Utils.findRequiredViewAsType(source, R.id.iv_item_more, "field 'iv_item_more'", ImageView.class);
  }

  @Override
  public void unbind() {
    OpportunityHeaderDataAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_content = null;
    target.layout_team = null;
    target.iv_item_more = null;
  }
}
