/*
 * A title-only top bar built as a LinearLayout: initView inflates actionbar_tab_recommend, binds
 * the title and status placeholder, then sizes the placeholder to the status bar height. The bind
 * must come first because viewStatus is set by it. On attach, the bar's height becomes the
 * actionbar_height dimension plus the stored status height, so both steps share statusHeight,
 * which stays 0 when sizing is skipped.
 */
package com.brivotor.manager.ui.view.actionbar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.util.DisplayUtil;

public class TabRecommendActionBar extends LinearLayout {

    View viewStatus;
    TextView tv_title;

    private int statusHeight = 0;
    /**
     * Only the boolean constructor changes this, and it does so before initView runs.
     */
    private boolean fillStatusBar = true;
    public TabRecommendActionBar(Context context) {
        super(context);
        initView(context);
    }

    public TabRecommendActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabRecommendActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TabRecommendActionBar(Context context, boolean fillStatusBar) {
        super(context);
        this.fillStatusBar = fillStatusBar;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflate = LayoutInflater.from(context);
        View view = mInflate.inflate(R.layout.actionbar_tab_recommend, this);
        ButterKnife.bind(this, view);

        setStatusHeight(statusHeight);
    }

    private void setStatusHeight(int statusHeight){
        // Here the placeholder is sized whenever the API level is 19 or higher and fillStatusBar
        // is set, whatever the hosting Context.
        if (Build.VERSION.SDK_INT >= 19 && fillStatusBar) {
            // 0 means the height has not been fetched yet; once fetched it is reused.
            if (this.statusHeight == 0 ) {
                this.statusHeight = DisplayUtil.getStatusViewBarHeight(getContext());
            }
            // 视图需要设置的高度值
            LayoutParams lp = (LayoutParams) viewStatus.getLayoutParams();
            lp.height = this.statusHeight;
            // 设置statusbar占位视图的高度
            viewStatus.setLayoutParams(lp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped while no parent has supplied layout params.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (null != params) {
            // Example: actionbar_height of 144.0f px plus a statusHeight of 72 gives 216; the
            // float is truncated before adding.
            params.height = (int) getContext().getResources()
                    .getDimension(R.dimen.actionbar_height) + statusHeight;
            params.width = LayoutParams.MATCH_PARENT;
        }
    }

    public void setTitle(String title){
        if (null != tv_title) {
            tv_title.setText(title);
        }
    }
}
