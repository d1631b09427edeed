package com.brivotor.manager.ui.view.SwipeListView;

import android.widget.BaseAdapter;

/**
 * List adapter that can tell per row whether swiping is allowed.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
