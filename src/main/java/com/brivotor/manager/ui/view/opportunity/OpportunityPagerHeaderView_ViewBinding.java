/*
 * Connects OpportunityPagerHeaderView to its inflated layout. The constructor looks up the dot
 * indicator, the title text and the pager by id and stores them in the target's fields, and unbind
 * sets them back to null, once only.
 */
package com.brivotor.manager.ui.view.opportunity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.viewpager.FixBugViewpager;

public class OpportunityPagerHeaderView_ViewBinding implements Unbinder {
    private OpportunityPagerHeaderView target;

    public OpportunityPagerHeaderView_ViewBinding(OpportunityPagerHeaderView target) {
        this(target, target);
    }

    /**
     * Each required lookup throws if the id is missing under source or if the view is not of the
     * stated class, naming the field in the message.
     */
    public OpportunityPagerHeaderView_ViewBinding(OpportunityPagerHeaderView target, View source) {
        this.target = target;

        target.dot_circle_view = Utils.findRequiredViewAsType(source, R.id.dot_circle_view, "field 'dot_circle_view'", DotCircleView.class);
        target.tv_opportunity_name = Utils.findRequiredViewAsType(source, R.id.tv_opportunity_name, "field 'tv_opportunity_name'", TextView.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", FixBugViewpager.class);
    }

    @Override
    public void unbind() {
        // Clearing this.target first makes a repeated unbind throw.
        OpportunityPagerHeaderView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dot_circle_view = null;
        target.tv_opportunity_name = null;
        target.viewpager = null;
    }
}
