/*
 * Finds the list view by id in a source view, stores it in PopMoreView's list_view field, and
 * clears that field on unbind.
 */
package com.brivotor.manager.ui.view.popup;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class PopMoreView_ViewBinding implements Unbinder {
    private PopMoreView target;

    public PopMoreView_ViewBinding(PopMoreView target) {
        this(target, target);
    }

    public PopMoreView_ViewBinding(PopMoreView target, View source) {
        this.target = target;
        // Throws if the layout has no view with this id or that view is not a ListView.
        target.list_view = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list_view'", ListView.class);
    }

    @Override
    public void unbind() {
        PopMoreView target = this.target;
        // Unbinding twice throws, because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list_view = null;
    }
}
