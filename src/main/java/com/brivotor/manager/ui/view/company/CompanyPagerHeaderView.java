/*
 * Shows a company name above a ViewPager of two CompanyHeaderDataView pages with a dot indicator,
 * and tracks each page's height so the host can resize the header. The constructors inflate the
 * layout, bind the child views and build both pages once. setData then gives the company and field
 * data to every page along with that page's index. Page heights reach indexHeightMap from each
 * page's callback and from page selection. A selection with a positive height is also passed to
 * the host's CallBack.
 */
package com.brivotor.manager.ui.view.company;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.ui.adapter.BaseViewPagerAdapter;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.viewpager.FixBugViewpager;
import com.brivotor.manager.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyPagerHeaderView extends LinearLayout {
    DotCircleView dot_circle_view;
    TextView tv_name;
    FixBugViewpager viewpager;

    /**
     * 特殊字段数据VIEW
     */
    List<View> viewList = new ArrayList<>();
    /**
     * Maps a page index to its last known height in pixels. It is seeded in initView, updated by
     * page callbacks and by page selection, and handed out as is by getIndexHeightMap.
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
    OpportunityDetailBean bean;
    BaseViewPagerAdapter adapter;

    public CompanyPagerHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public CompanyPagerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompanyPagerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
        // The cast needs LinearLayout params already set by the parent, so call this only once the
        // view sits in a LinearLayout; otherwise it throws a cast or null-pointer error.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.height = layoutHeight;
        setLayoutParams(layoutParams);
    }

    private void initView(Context context) {
        // Inflating with this view as root adds the layout's children here, and binding must
        // follow because the pager and indicator fields stay null until ButterKnife fills them.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_company_pager_header, this);
        ButterKnife.bind(this, rootView);

        viewpager.setPageMargin(DisplayUtil.dp2px(6));
        adapter = new BaseViewPagerAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(pageChangeListener);

        viewList.clear();
        indexHeightMap.clear();
        // Exactly two pages are built, whatever data setData later receives, and each page's
        // callback writes into the map under that page's index.
        for (int i = 0; i < 2; i++) {
            final CompanyHeaderDataView view = new CompanyHeaderDataView(getContext());
            final int finalI = i;
            view.setCallBack(new CompanyHeaderDataView.CallBack() {
                @Override
                public void getViewHeight(int height) {
                    indexHeightMap.put(finalI, height);
                }

                @Override
                public void jumpTeam() {

                }
            });
            viewList.add(view);
            // Gives every index an entry before its page reports a height.
            indexHeightMap.put(i, view.getMeasuredHeight());
        }

        if (dot_circle_view != null) {
            dot_circle_view.initView(viewList.size());
        }

        adapter.setViewList(viewList);
        adapter.notifyDataSetChanged();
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
        // Returns the larger of 50dp and the name view's measured height; e.g. if 50dp converts to
        // 150px, a 120px name gives 150 and a 200px name gives 200.
        int tv_name_height = DisplayUtil.dp2px(50);
        if (tv_name != null) {
            int measuredHeight = tv_name.getMeasuredHeight();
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
        // Asks the page for its height on each call instead of reading indexHeightMap; index must
        // be 0 or 1, or the list access throws.
        CompanyHeaderDataView view = (CompanyHeaderDataView) viewList.get(index);
        return view.getlayout_headerHeight();
    }

    public Map<Integer, Integer> getIndexHeightMap() {
        // Returns the map itself, so callers see later updates and their changes alter this view's
        // record.
        return indexHeightMap;
    }

    /**
     * 设置View，并通过Index刷新数据
     */
    public void setData(CompanyDetailBean companyDetailBean, OpportunityDetailFieldsBean fieldsBean) {
        // The bean is stored before the null check, so passing null clears it while leaving the
        // name and pages as they were.
        this.bean = fieldsBean;
        if (this.bean == null) {
            return;
        }
        if (tv_name != null) {
            // companyDetailBean must not be null here, or the name lookup throws.
            tv_name.setText(companyDetailBean.getCompanyName());
        }
        for (int i = 0; i < viewList.size(); i++) {
            CompanyHeaderDataView view = (CompanyHeaderDataView) viewList.get(i);
            // Each page receives the same data plus its own index, 0 or 1.
            view.setData(companyDetailBean, fieldsBean, i);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        /**
         * Receives the selected page index and that page's height, which is always above zero.
         */
        void indexHeight(int index, int height);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // pageIndex is set first, so it follows the selection even if a later step throws.
                pageIndex = position;

                if (dot_circle_view != null) {
                    dot_circle_view.dotIndex(position);
                }

                View view = viewList.get(position);
                CompanyHeaderDataView dataView = (CompanyHeaderDataView) view;
                int viewHeight = dataView.getlayout_headerHeight();
                // A height of zero or less is neither stored nor reported.
                if (viewHeight > 0) {
                    indexHeightMap.put(position, viewHeight);
                    if (view != null && callBack != null) {
                        callBack.indexHeight(position, viewHeight);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a page that is not a CompanyHeaderDataView, is printed and
                // swallowed.
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
