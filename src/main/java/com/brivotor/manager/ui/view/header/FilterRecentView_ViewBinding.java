/*
 * ButterKnife binding for FilterRecentView. The constructor looks up the required tv_recent view
 * in the source and stores it on the target. unbind clears the field and drops the target.
 */
package com.brivotor.manager.ui.view.header;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class FilterRecentView_ViewBinding implements Unbinder {
    private FilterRecentView target;

    public FilterRecentView_ViewBinding(FilterRecentView target) {
        // FilterRecentView is itself a View, so it serves as both the target and the view
        // searched.
        this(target, target);
    }

    public FilterRecentView_ViewBinding(FilterRecentView target, View source) {
        this.target = target;

        target.tv_recent = Utils.findRequiredViewAsType(source, R.id.tv_recent, "field 'tv_recent'", TextView.class);
    }

    @Override
    public void unbind() {
        FilterRecentView target = this.target;
        // A second unbind throws, since the target was set to null by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_recent = null;
    }
}
