/*
 * Bottom map strip: inflates its layout, lets ButterKnife fill iv_map through
 * MapBottomView_ViewBinding, then makes a tap on that image start MyLocationDemoActivity. All
 * three constructors go through initView, so views created from XML and from code behave the same.
 */
package com.brivotor.manager.ui.view.header;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.google.MyLocationDemoActivity;

public class MapBottomView extends LinearLayout {

    public MapBottomView(Context context) {
        super(context);
        initView(context);
    }

    public MapBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MapBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Binding must come before the listener is set, since iv_map stays null until ButterKnife
     * fills it.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_map, this);
        ButterKnife.bind(this, view);
        iv_map.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), MyLocationDemoActivity.class));
            }
        });
    }
    @BindView(R.id.iv_map)
    ImageView iv_map;
}
