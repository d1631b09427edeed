/*
 * Header block for recent records whose only behaviour is the tv_no_data message line. After the
 * layout is inflated, ButterKnife fills tv_recent and tv_no_data through RecentView_ViewBinding.
 * The two show methods switch that line between an empty-list notice and a loading notice.
 */
package com.brivotor.manager.ui.view.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotor.manager.R;

public class RecentView extends LinearLayout {

    public RecentView(Context context) {
        super(context);
        initView(context);
    }

    public RecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_recent, this);
        ButterKnife.bind(this, view);
    }

    /**
     * Shows or hides the notice and resets its text on every call, because showViewLoad may have
     * replaced it with Loading.
     */
    public void showNoDataView(boolean show) {
        if (tv_no_data != null) {
            tv_no_data.setVisibility(show ? View.VISIBLE : View.GONE);
            tv_no_data.setText("You have no recent records. Search for a record or create a new record to begin!");
        }
    }

    /**
     * Makes the line visible with Loading text; to hide it again, a caller uses
     * showNoDataView(false). Before binding, both methods do nothing.
     */
    public void showViewLoad(boolean show) {
        if (tv_no_data != null) {
            tv_no_data.setVisibility(View.VISIBLE);
            tv_no_data.setText("Loading");
        }
    }

    @BindView(R.id.tv_recent)
    TextView tv_recent;
    @BindView(R.id.tv_no_data)
    TextView tv_no_data;
}
