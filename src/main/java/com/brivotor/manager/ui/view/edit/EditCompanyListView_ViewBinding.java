/*
 * Binds EditCompanyListView's list_view to the ListView with id list_view in the source view,
 * failing through Utils when it is missing or of another type. unbind nulls the field.
 */
package com.brivotor.manager.ui.view.edit;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class EditCompanyListView_ViewBinding implements Unbinder {
    private EditCompanyListView target;

    public EditCompanyListView_ViewBinding(EditCompanyListView target) {
        // With target as the source, the lookup searches the view's own inflated children.
        this(target, target);
    }

    public EditCompanyListView_ViewBinding(EditCompanyListView target, View source) {
        this.target = target;

        target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", ListView.class);
    }

    @Override
    public void unbind() {
        EditCompanyListView target = this.target;
        // A second unbind call throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list_view = null;
    }
}
