/*
 * Binds CompanyDotPagerHeaderView's dot indicator, title and pager fields to the views with
 * matching ids, the lookup that ButterKnife.bind in that view's initView relies on, and can clear
 * them again.
 */
package com.brivotor.manager.ui.view.company.dot;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.viewpager.FixBugViewpager;

public class CompanyDotPagerHeaderView_ViewBinding implements Unbinder {
    private CompanyDotPagerHeaderView target;

    public CompanyDotPagerHeaderView_ViewBinding(CompanyDotPagerHeaderView target) {
        // The single-argument form searches the target's own views.
        this(target, target);
    }

    public CompanyDotPagerHeaderView_ViewBinding(CompanyDotPagerHeaderView target, View source) {
        this.target = target;

        // Each required lookup throws at bind time if the id is absent or the view has another
        // type, so after binding these fields are null only once unbind has run.
        target.dot_circle_view = Utils.findRequiredViewAsType(source, R.id.dot_circle_view, "field 'dot_circle_view'", DotCircleView.class);
        target.tv_opportunity_name = Utils.findRequiredViewAsType(source, R.id.tv_opportunity_name, "field 'tv_opportunity_name'", TextView.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", FixBugViewpager.class);
    }

    @Override
    public void unbind() {
        CompanyDotPagerHeaderView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any second unbind fail on the guard above.
        this.target = null;

        target.dot_circle_view = null;
        target.tv_opportunity_name = null;
        target.viewpager = null;
    }
}
