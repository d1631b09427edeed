/*
 * Fills itself with the place-holder layout and nothing else: each of the three constructors runs
 * initView, which inflates that layout with this view as parent and calls ButterKnife.bind, though
 * the class declares no annotated fields for it to set.
 */
package com.brivotor.manager.ui.view.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.brivotor.manager.R;

public class PlaceHolderView extends LinearLayout {

    public PlaceHolderView(Context context) {
        super(context);
        initView(context);
    }

    public PlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_place_holder, this);
        ButterKnife.bind(this, view);
    }
}
