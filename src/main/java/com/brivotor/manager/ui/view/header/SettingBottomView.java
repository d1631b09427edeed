package com.brivotor.manager.ui.view.header;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.activity.SettingActivity;

/**
 * Home list footer whose row opens the settings.
 */
public class SettingBottomView extends LinearLayout {

    public SettingBottomView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_bottom_setting, this);
        findViewById(R.id.tv_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
            }
        });
    }
}
