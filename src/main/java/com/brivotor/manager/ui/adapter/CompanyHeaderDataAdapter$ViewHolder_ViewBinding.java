/*
 * Binding class for CompanyHeaderDataAdapter.ViewHolder: ButterKnife.bind uses it to look up the
 * holder's four views by id and assign them, and unbind later clears them.
 */
package com.brivotor.manager.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class CompanyHeaderDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CompanyHeaderDataAdapter.ViewHolder target;

  public CompanyHeaderDataAdapter$ViewHolder_ViewBinding(CompanyHeaderDataAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field name appears in
    // that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.layout_team = Utils.findRequiredViewAsType(source, R.id.layout_team, "field 'layout_team'", LinearLayout.class);
    target.iv_item_more = Utils.findRequiredViewAsType(source, R.id.iv_item_more, "field 'iv_item_more'", ImageView.class);
  }

  @Override
  public void unbind() {
    CompanyHeaderDataAdapter.ViewHolder target = this.target;
    // Unbinding works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_content = null;
    target.layout_team = null;
    target.iv_item_more = null;
  }
}
