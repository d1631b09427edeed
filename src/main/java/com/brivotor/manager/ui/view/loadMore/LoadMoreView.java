/*
 * Footer view holding a progress bar for loading more items. initView inflates the layout into
 * this view and binds progressbar through ButterKnife, after which callers toggle it with
 * setProgressbarVisiable. The window visibility last reported by the framework is kept in
 * moreVisiable and read back through getViewVisiable.
 */
package com.brivotor.manager.ui.view.loadMore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.brivotor.manager.R;

public class LoadMoreView extends LinearLayout {

    ProgressBar progressbar;

    /**
     * Starts at GONE until the first onWindowVisibilityChanged call replaces it.
     */
    private int moreVisiable = GONE;

    public LoadMoreView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_load_more, this);
        ButterKnife.bind(this,view);
    }

    public void setProgressbarVisiable(int visiable){
        if(progressbar != null) {
            progressbar.setVisibility(visiable);
        }
    }

    /**
     * Before binding or after unbind clears progressbar, this reports INVISIBLE instead of
     * failing, and the setter above does nothing in that state.
     */
    public int getProgressbarVisiable(){
        if(progressbar != null) {
            return progressbar.getVisibility();
        }else{
            return INVISIBLE;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        moreVisiable = visibility;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public int getViewVisiable(){
        return moreVisiable;
    }
}
