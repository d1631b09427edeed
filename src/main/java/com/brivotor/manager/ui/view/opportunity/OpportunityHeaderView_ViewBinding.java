/*
 * Connects OpportunityHeaderView to the views of its inflated layout. The constructor looks up
 * fifteen views by id and stores each one in the matching field of the target, and unbind later
 * sets those fields back to null. Binding must happen before the target reads its fields, and
 * unbind may run only once per binding object.
 */
package com.brivotor.manager.ui.view.opportunity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;

public class OpportunityHeaderView_ViewBinding implements Unbinder {
    private OpportunityHeaderView target;

    /**
     * Uses the target itself as the view tree to search, which fits when the target holds its own
     * inflated layout.
     */
    public OpportunityHeaderView_ViewBinding(OpportunityHeaderView target) {
        this(target, target);
    }

    /**
     * Each lookup uses ButterKnife's required lookup, which throws if the id is absent under
     * source or if the view is not of the given class. The quoted field name goes into that error
     * message. A failure part way through leaves the fields set before it already assigned.
     */
    public OpportunityHeaderView_ViewBinding(OpportunityHeaderView target, View source) {
        this.target = target;

        target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", LinearLayout.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
        target.tv_sub_category = Utils.findRequiredViewAsType(source, R.id.tv_sub_category, "field 'tv_sub_category'", TextView.class);
        target.tv_priority = Utils.findRequiredViewAsType(source, R.id.tv_priority, "field 'tv_priority'", TextView.class);
        target.tv_updated = Utils.findRequiredViewAsType(source, R.id.tv_updated, "field 'tv_updated'", TextView.class);
        target.tv_contacts = Utils.findRequiredViewAsType(source, R.id.tv_contacts, "field 'tv_contacts'", TextView.class);
        target.tv_deal_size = Utils.findRequiredViewAsType(source, R.id.tv_deal_size, "field 'tv_deal_size'", TextView.class);
        target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
        target.tv_stage = Utils.findRequiredViewAsType(source, R.id.tv_stage, "field 'tv_stage'", TextView.class);
        target.tv_probability = Utils.findRequiredViewAsType(source, R.id.tv_probability, "field 'tv_probability'", TextView.class);
        target.tv_client_type = Utils.findRequiredViewAsType(source, R.id.tv_client_type, "field 'tv_client_type'", TextView.class);
        target.layout_team = Utils.findRequiredViewAsType(source, R.id.layout_team, "field 'layout_team'", LinearLayout.class);
        target.iv_member_1 = Utils.findRequiredViewAsType(source, R.id.iv_member_1, "field 'iv_member_1'", RoundAngleImageView.class);
        target.iv_member_2 = Utils.findRequiredViewAsType(source, R.id.iv_member_2, "field 'iv_member_2'", RoundAngleImageView.class);
    }

    @Override
    public void unbind() {
        // Copies the target and clears this.target before nulling the fields, so a second unbind
        // finds null and throws instead of running again.
        OpportunityHeaderView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references means the target no longer holds the views once unbinding is
        // done, and the target must not use them afterwards.
        target.layout_header = null;
        target.tv_name = null;
        target.tv_desc = null;
        target.tv_sub_category = null;
        target.tv_priority = null;
        target.tv_updated = null;
        target.tv_contacts = null;
        target.tv_deal_size = null;
        target.tv_status = null;
        target.tv_stage = null;
        target.tv_probability = null;
        target.tv_client_type = null;
        target.layout_team = null;
        target.iv_member_1 = null;
        target.iv_member_2 = null;
    }
}
