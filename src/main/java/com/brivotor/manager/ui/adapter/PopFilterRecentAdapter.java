package com.brivotor.manager.ui.adapter;

import android.content.Context;

/**
 * Rows of the recent-filter popup, one per view setting by name.
 */
public class PopFilterRecentAdapter<T> extends PopMoreAdapter<T> {

    public PopFilterRecentAdapter(Context context) {
        super(context);
    }
}
