/*
 * Shows a group title above a ViewPager holding one CompanyDotHeaderDataView page per field group,
 * with a dot indicator. It tells the host how tall the selected page is. setData sizes the pages
 * to the number of groups, building them again only when that number changes. It then gives every
 * page the same bean with its own group index and shows the current group's title. Page heights
 * are gathered in indexHeightMap. Page 0's first report after each build, and each page change
 * with a known positive height, reach the host through the three-argument indexHeight.
 */
package com.brivotor.manager.ui.view.company.dot;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.ui.adapter.BaseViewPagerAdapter;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.viewpager.FixBugViewpager;
import com.brivotor.manager.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyDotPagerHeaderView extends LinearLayout {
    DotCircleView dot_circle_view;
    TextView tv_opportunity_name;
    FixBugViewpager viewpager;

    /**
     * 特殊字段数据VIEW
     */
    List<View> viewList = new ArrayList<>();
    /**
     * Maps a group index to its last known header height in pixels; onPageSelected tries it first
     * and getIndexViewHeight uses it as a fallback.
     */
    Map<Integer, Integer> indexHeightMap = new HashMap<>();
    /**
     * 布局高度
     */
    int layoutHeight = 0;
    /**
     * 高度刷新回调
     */
    CallBack callBack;
    /**
     * 当前指针（默认为0，第一页）
     */
    int pageIndex = 0;
    /**
     * 字段数据
     */
    OpportunityDetailFieldsBean opportunityDetailFieldsBean;
    BaseViewPagerAdapter adapter;

    public CompanyDotPagerHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public CompanyDotPagerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompanyDotPagerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
        // The cast needs LinearLayout params already set by the parent, so call this only once the
        // view sits in a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.height = layoutHeight;
        setLayoutParams(layoutParams);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_opportunity_pager_header, this);
        ButterKnife.bind(this, rootView);

        // Only the empty pager is wired here; no pages exist until setData calls initPagerViews.
        viewpager.setPageMargin(DisplayUtil.dp2px(6));
        adapter = new BaseViewPagerAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Lets the first height report from page 0 reach the host only once per build of the pages.
     */
    boolean firstLoad = true;

    /**
     * 初始化PagerViews
     */
    private void initPagerViews(int count) {
        // Pages are built again whenever the group count changes. Otherwise the pages are kept
        // and the adapter is only refreshed.
        if (viewList == null || viewList.size() != count) {
            // The old pages leave the pager while the adapter still lists them; the pager and the
            // title go back to page 0, whose first height report reaches the host again.
            viewpager.setAdapter(null);
            pageIndex = 0;
            firstLoad = true;
            viewList.clear();
            // Each page's callback records its height under its group index, but only page 0
            // forwards its report, and only while firstLoad is set, as indexHeight(0, 0, height).
            for (int i = 0; i < count; i++) {
                final CompanyDotHeaderDataView view = new CompanyDotHeaderDataView(getContext());
                final int finalI = i;
                view.setCallBack(new CompanyDotHeaderDataView.CallBack() {
                    @Override
                    public void getViewHeight(int height) {
                        indexHeightMap.put(finalI, height);
                        if (firstLoad && finalI == 0) {
                            firstLoad = false;
                            if (callBack != null) {
                                callBack.indexHeight(finalI, finalI, height);
                            }
                        }
                    }

                    @Override
                    public void jumpTeam() {

                    }
                });
                viewList.add(view);

                // Only a positive measured height is stored; a zero reading waits for the page's
                // own callback.
                int layout_headerHeight = view.getMeasuredHeight();
                if (layout_headerHeight > 0) {
                    indexHeightMap.put(i, layout_headerHeight);
                }
            }
            if (dot_circle_view != null) {
                dot_circle_view.initView(viewList.size());
                // pageIndex was just reset to 0, so the first dot is marked when at least one page
                // exists; with zero groups no dot is marked.
                if (pageIndex < viewList.size()) {
                    dot_circle_view.dotIndex(pageIndex);
                }
            }
            // The new list is handed over before the adapter is attached again, so the pager loads
            // the new pages when it is attached.
            adapter.setViewList(viewList);
            viewpager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // With the same group count, the existing pages and pageIndex are kept and only
            // refreshed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 获取TV_NAME高度
     */
    public int getTvNameHeight() {
        // Returns the larger of 50dp and the title's measured height; e.g. if 50dp is 150px, a
        // 210px title gives 210.
        int tv_name_height = DisplayUtil.dp2px(50);
        if (tv_opportunity_name != null) {
            int measuredHeight = tv_opportunity_name.getMeasuredHeight();
            if (measuredHeight > tv_name_height) {
                tv_name_height = measuredHeight;
            }
        }
        return tv_name_height;
    }

    /**
     * 获取指定INDEX的VIEW高度
     */
    public int getIndexViewHeight(int index) {
        // Prefers the page's live header height, the reverse of onPageSelected; e.g. a page
        // measuring 0 with 420 stored gives 420, and 0 if nothing is stored. An index outside the
        // page list throws.
        int viewHeight = 0;
        CompanyDotHeaderDataView view = (CompanyDotHeaderDataView) viewList.get(index);
        viewHeight = view.getlayout_headerHeight();
        if (viewHeight <= 0) {
            if (indexHeightMap.containsKey(index)) {
                viewHeight = indexHeightMap.get(index);
            }
        }
        return viewHeight;
    }

    public Map<Integer, Integer> getIndexHeightMap() {
        // Returns the map itself, not a copy.
        return indexHeightMap;
    }

    /**
     * 设置View，并通过Index刷新数据
     */
    public void setData(OpportunityDetailFieldsBean opportunityDetailFieldsBean) {
        // The bean is replaced before either check, so a null bean or one without fields is still
        // stored while the pages and title keep their old content.
        this.opportunityDetailFieldsBean = opportunityDetailFieldsBean;
        if (this.opportunityDetailFieldsBean == null) {
            return;
        }
        if (this.opportunityDetailFieldsBean.getFields() == null) {
            return;
        }
        // The pages are built or refreshed first, so the loop below covers one page per group.
        initPagerViews(this.opportunityDetailFieldsBean.getFields().size());
        for (int i = 0; i < viewList.size(); i++) {
            CompanyDotHeaderDataView view = (CompanyDotHeaderDataView) viewList.get(i);
            // Page i shows group i; there are as many pages as groups.
            view.setData(this.opportunityDetailFieldsBean, i);
            view.postInvalidate();
        }

        if (tv_opportunity_name != null && this.opportunityDetailFieldsBean.getFields().size() > 0) {
            // pageIndex survives setData calls that keep the group count, and is reset to 0 when
            // the pages are built again.
            tv_opportunity_name.setText(this.opportunityDetailFieldsBean.getFields().get(pageIndex).getTitle());
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void indexHeight(int index, int height);

        /**
         * Receives the page left, the page entered and the entered page's height; the first report
         * after a build passes 0 for both indices.
         */
        void indexHeight(int indexFrom, int indexTo, int height);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // The old index is read before pageIndex is overwritten; e.g. a swipe from page 0
                // to page 2 yields indexHeight(0, 2, h).
                int indexFrom = pageIndex;
                int indexTo = position;

                pageIndex = position;

                if (dot_circle_view != null) {
                    dot_circle_view.dotIndex(position);
                }

                View view = viewList.get(position);

                // 优先使用已记录的高度，没有时再取当前测量高度
                int h = 0;
                if (indexHeightMap.containsKey(position)) {
                    h = indexHeightMap.get(position);
                }
                if (h == 0) {
                    h = ((CompanyDotHeaderDataView) view).getlayout_headerHeight();
                }
                // Without a positive height no callback is made, but the dots and title are still
                // updated.
                if (h > 0) {
                    indexHeightMap.put(position, h);
                    if (view != null && callBack != null) {
                        callBack.indexHeight(indexFrom, indexTo, h);
                    }
                }

                // The title follows the newly selected group through pageIndex.
                if (tv_opportunity_name != null && opportunityDetailFieldsBean.getFields().size() > 0) {
                    tv_opportunity_name.setText(opportunityDetailFieldsBean.getFields().get(pageIndex).getTitle());
                }
            } catch (Exception e) {
                // A failing step is printed and the remaining steps are skipped, but pageIndex and
                // any dot update already made keep their new state.
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
