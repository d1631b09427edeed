/*
 * Binds the list_view field of an EditCompanyNewListView to the CustomListView with id list_view
 * in the source view, failing if that view is absent, and clears the field again on unbind.
 */
package com.brivotor.manager.ui.view.edit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.listview.CustomListView;

public class EditCompanyNewListView_ViewBinding implements Unbinder {
    private EditCompanyNewListView target;

    public EditCompanyNewListView_ViewBinding(EditCompanyNewListView target) {
        // Using the target as the source looks the list up inside the view's own hierarchy.
        this(target, target);
    }

    public EditCompanyNewListView_ViewBinding(EditCompanyNewListView target, View source) {
        this.target = target;

        target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", CustomListView.class);
    }

    @Override
    public void unbind() {
        EditCompanyNewListView target = this.target;
        // A second unbind throws, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list_view = null;
    }
}
