/*
 * Shows activity_test and nothing else; list_view is filled by the binding that
 * BaseUIActivity.setContentView runs.
 */
package com.brivotor.manager.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;

/**
 * Test screen with a single list, bound by TestActivity_ViewBinding.
 */
public class TestActivity extends BaseUIActivity {

    ListView list_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
