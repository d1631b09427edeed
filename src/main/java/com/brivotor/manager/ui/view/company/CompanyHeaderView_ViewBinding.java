/*
 * Assigns CompanyHeaderView's eleven view fields from children of a source view by resource id,
 * and clears all of them on unbind. The one-argument constructor uses the view itself as the
 * source, and ButterKnife.bind(this, view) in initView reaches the two-argument form. The lookups
 * run in declaration order and the first missing id throws, leaving later fields unassigned.
 */
package com.brivotor.manager.ui.view.company;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;

public class CompanyHeaderView_ViewBinding implements Unbinder {
  private CompanyHeaderView target;

  public CompanyHeaderView_ViewBinding(CompanyHeaderView target) {
    this(target, target);
  }

  public CompanyHeaderView_ViewBinding(CompanyHeaderView target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view is not of the requested class, so
    // view_company_header must define every id below with matching types.
    target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", LinearLayout.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_sub_category = Utils.findRequiredViewAsType(source, R.id.tv_sub_category, "field 'tv_sub_category'", TextView.class);
    target.tv_prioriry = Utils.findRequiredViewAsType(source, R.id.tv_prioriry, "field 'tv_prioriry'", TextView.class);
    target.tv_updated = Utils.findRequiredViewAsType(source, R.id.tv_updated, "field 'tv_updated'", TextView.class);
    target.tv_contacts = Utils.findRequiredViewAsType(source, R.id.tv_contacts, "field 'tv_contacts'", TextView.class);
    // The team row and both avatars must exist here, since CompanyHeaderView calls methods on them
    // without null checks.
    target.layout_team = Utils.findRequiredViewAsType(source, R.id.layout_team, "field 'layout_team'", LinearLayout.class);
    target.iv_member_1 = Utils.findRequiredViewAsType(source, R.id.iv_member_1, "field 'iv_member_1'", RoundAngleImageView.class);
    target.iv_member_2 = Utils.findRequiredViewAsType(source, R.id.iv_member_2, "field 'iv_member_2'", RoundAngleImageView.class);
  }

  @Override
  public void unbind() {
    CompanyHeaderView target = this.target;
    // target doubles as the bound flag: null means already unbound, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field is cleared, so calling CompanyHeaderView.setData after unbind would fail on the
    // first view it touches.
    target.layout_header = null;
    target.tv_name = null;
    target.tv_desc = null;
    target.tv_address = null;
    target.tv_sub_category = null;
    target.tv_prioriry = null;
    target.tv_updated = null;
    target.tv_contacts = null;
    target.layout_team = null;
    target.iv_member_1 = null;
    target.iv_member_2 = null;
  }
}
