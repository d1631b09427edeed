/*
 * Connects CompanyPagerHeaderView's three child-view fields to the views with matching ids and can
 * clear them again; ButterKnife.bind in that view's initView reaches this class.
 */
package com.brivotor.manager.ui.view.company;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.viewpager.FixBugViewpager;

public class CompanyPagerHeaderView_ViewBinding implements Unbinder {
    private CompanyPagerHeaderView target;

    /**
     * The target's own view tree is the one searched.
     */
    public CompanyPagerHeaderView_ViewBinding(CompanyPagerHeaderView target) {
        this(target, target);
    }

    public CompanyPagerHeaderView_ViewBinding(CompanyPagerHeaderView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, so these fields
        // are set once binding returns.
        target.dot_circle_view = Utils.findRequiredViewAsType(source, R.id.dot_circle_view, "field 'dot_circle_view'", DotCircleView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", FixBugViewpager.class);
    }

    @Override
    public void unbind() {
        CompanyPagerHeaderView target = this.target;
        // A second unbind throws; the target is cleared before the views so this guard holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dot_circle_view = null;
        target.tv_name = null;
        target.viewpager = null;
    }
}
