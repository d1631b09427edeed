/*
 * Resolves the ten view fields of OpportunityHeaderShortView from its inflated layout and nulls
 * all ten on unbind. Each lookup passes the field's name, so a missing id or a view of another
 * type fails with an exception naming that field; since these lookups run inside ButterKnife.bind
 * during initView, such a failure surfaces when the view is constructed.
 */
package com.brivotor.manager.ui.view.opportunity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;

public class OpportunityHeaderShortView_ViewBinding implements Unbinder {
  private OpportunityHeaderShortView target;

  /**
   * Uses the target itself as the root searched for the ids, which works because initView inflates
   * the layout directly into the view.
   */
  public OpportunityHeaderShortView_ViewBinding(OpportunityHeaderShortView target) {
    this(target, target);
  }

  public OpportunityHeaderShortView_ViewBinding(OpportunityHeaderShortView target, View source) {
    this.target = target;

    target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", LinearLayout.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.tv_updated = Utils.findRequiredViewAsType(source, R.id.tv_updated, "field 'tv_updated'", TextView.class);
    target.tv_contacts = Utils.findRequiredViewAsType(source, R.id.tv_contacts, "field 'tv_contacts'", TextView.class);
    target.tv_deal_size = Utils.findRequiredViewAsType(source, R.id.tv_deal_size, "field 'tv_deal_size'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.layout_team = Utils.findRequiredViewAsType(source, R.id.layout_team, "field 'layout_team'", LinearLayout.class);
    target.iv_member_1 = Utils.findRequiredViewAsType(source, R.id.iv_member_1, "field 'iv_member_1'", RoundAngleImageView.class);
    target.iv_member_2 = Utils.findRequiredViewAsType(source, R.id.iv_member_2, "field 'iv_member_2'", RoundAngleImageView.class);
  }

  @Override
  public void unbind() {
    OpportunityHeaderShortView target = this.target;
    // Clearing target first makes a second unbind throw; setData must not run after unbinding, as
    // it writes to these fields without null checks.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_header = null;
    target.tv_name = null;
    target.tv_desc = null;
    target.tv_updated = null;
    target.tv_contacts = null;
    target.tv_deal_size = null;
    target.tv_status = null;
    target.layout_team = null;
    target.iv_member_1 = null;
    target.iv_member_2 = null;
  }
}
