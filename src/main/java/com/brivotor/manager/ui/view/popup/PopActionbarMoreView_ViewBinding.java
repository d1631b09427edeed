/*
 * Finds the four menu TextViews by id in a source view and stores them in PopActionbarMoreView's
 * fields. unbind clears those fields again. The one-argument constructor searches the target
 * itself, which fits a view that inflated its layout into itself.
 */
package com.brivotor.manager.ui.view.popup;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class PopActionbarMoreView_ViewBinding implements Unbinder {
    private PopActionbarMoreView target;

    public PopActionbarMoreView_ViewBinding(PopActionbarMoreView target) {
        this(target, target);
    }

    public PopActionbarMoreView_ViewBinding(PopActionbarMoreView target, View source) {
        this.target = target;
        // Throws if an id is not found or the view is not a TextView, so the layout must contain
        // all four items.
        target.tv_edit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tv_edit'", TextView.class);
        target.tv_view_opportunities = Utils.findRequiredViewAsType(source, R.id.tv_view_opportunities, "field 'tv_view_opportunities'", TextView.class);
        target.tv_add_opportunity = Utils.findRequiredViewAsType(source, R.id.tv_add_opportunity, "field 'tv_add_opportunity'", TextView.class);
        target.tv_add_contact = Utils.findRequiredViewAsType(source, R.id.tv_add_contact, "field 'tv_add_contact'", TextView.class);
    }

    @Override
    public void unbind() {
        PopActionbarMoreView target = this.target;
        // A second unbind throws instead of clearing again, because target was nulled by the
        // first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_edit = null;
        target.tv_view_opportunities = null;
        target.tv_add_opportunity = null;
        target.tv_add_contact = null;
    }
}
