/*
 * Binds CompanyDotHeaderDataView's header layout and list fields to the views with those ids and
 * clears them on unbind.
 */
package com.brivotor.manager.ui.view.company.dot;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class CompanyDotHeaderDataView_ViewBinding implements Unbinder {
    private CompanyDotHeaderDataView target;

    public CompanyDotHeaderDataView_ViewBinding(CompanyDotHeaderDataView target) {
        // The view itself is the tree searched.
        this(target, target);
    }

    public CompanyDotHeaderDataView_ViewBinding(CompanyDotHeaderDataView target, View source) {
        this.target = target;

        // A missing id or a wrong view type throws here, at bind time, instead of leaving a null
        // field.
        target.layout_header = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layout_header'", LinearLayout.class);
        target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", CustomListView.class);
    }

    @Override
    public void unbind() {
        CompanyDotHeaderDataView target = this.target;
        // Clearing the target first makes a second unbind fail on this guard.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout_header = null;
        target.list_view = null;
    }
}
