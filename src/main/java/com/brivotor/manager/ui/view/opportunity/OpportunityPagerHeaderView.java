/*
 * Shows a swipeable header for one opportunity: a pager with one OpportunityHeaderDataView page
 * per entry in the fields bean, a dot indicator and a title text. initView inflates and binds the
 * layout and wires up an adapter and a page listener. setData then builds or reuses the pages,
 * fills each with the bean and its index, and sets the title for the current page. On a page
 * change the listener moves the dots and the title and reports the new page height through
 * CallBack, using heights cached in indexHeightMap.
 */
package com.brivotor.manager.ui.view.opportunity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.OpportunityDetailFieldsBean;
import com.brivotor.manager.bean.PageFieldsBean;
import com.brivotor.manager.ui.adapter.BaseViewPagerAdapter;
import com.brivotor.manager.ui.view.dot.DotCircleView;
import com.brivotor.manager.ui.view.viewpager.FixBugViewpager;
import com.brivotor.manager.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpportunityPagerHeaderView extends LinearLayout {

    /**
     * These are set by ButterKnife.bind in initView from the inflated layout; the code below
     * null-checks dot_circle_view and tv_opportunity_name before use.
     */
    DotCircleView dot_circle_view;
    TextView tv_opportunity_name;
    FixBugViewpager viewpager;


    BaseViewPagerAdapter adapter;
    /**
     * Pages are kept in order, so a list position equals the index into the bean's fields and the
     * key in indexHeightMap.
     */
    List<View> viewList = new ArrayList<>();

    /**
     * Maps a page index to its height in pixels. Measurement here stores only positive heights,
     * while page callbacks store whatever they report.
     */
    Map<Integer, Integer> indexHeightMap = new HashMap<Integer, Integer>();
    int layoutHeight = 0;
    /**
     * Index of the selected page, reset to 0 when the pages are rebuilt and updated by
     * onPageSelected.
     */
    int pageIndex = 0;
    CallBack callBack;

    OpportunityDetailFieldsBean opportunityDetailFieldsBean;
    OpportunityDetailBean bean;

    public OpportunityPagerHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public OpportunityPagerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OpportunityPagerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * Stores the height and applies it to the layout params. The view must already have params of
     * type LinearLayout.LayoutParams, or the cast or the assignment fails.
     */
    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
        LinearLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        params.height = layoutHeight;
        this.setLayoutParams(params);
    }

    /**
     * Must finish before setData or any paging, since both use viewpager, adapter and the bound
     * views. Inflating with this as the root makes the layout a child of this view.
     */
    private void initView(Context mContext) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.view_opportunity_pager_header, this);
        ButterKnife.bind(this, view);
        viewpager.setPageMargin(DisplayUtil.dp2px(6));
        adapter = new BaseViewPagerAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(pageChangeListener);
    }

    //填充Pager
    private void initPagerViews(int size) {
        // Pages are built again whenever size changes. Otherwise the pages are kept and the
        // adapter is only refreshed.
        if (viewList != null && viewList.size() == size) {
            adapter.notifyDataSetChanged();
            return;
        }

        // The old pages leave the pager while the adapter still lists them; the pager and the
        // title go back to page 0.
        viewpager.setAdapter(null);
        pageIndex = 0;
        viewList.clear();
        // Each page gets a callback that records its reported height under its own index; the
        // anonymous class captures the final copy of i.
        for (int i = 0; i < size; i++) {
            OpportunityHeaderDataView headerDataView = new OpportunityHeaderDataView(getContext());
            final int index = i;
            headerDataView.setCallBack(new OpportunityHeaderDataView.CallBack() {
                @Override
                public void getViewHeight(int viewHeight) {
                    indexHeightMap.put(index, viewHeight);
                }

                @Override
                public void jumpTeam() {

                }
            });
            viewList.add(headerDataView);
            // This is 0 unless the page was measured while being built, and only positive values
            // are cached.
            int headerHeight = headerDataView.getMeasuredHeight();
            if (headerHeight > 0)
                indexHeightMap.put(i, headerHeight);
        }

        // Resizes the dots to the page count and highlights page 0, the index just reset, when at
        // least one page exists.
        if (dot_circle_view != null) {
            dot_circle_view.initView(viewList.size());
            if (pageIndex < viewList.size())
                dot_circle_view.dotIndex(pageIndex);
        }
        // The adapter gets the new list and is reattached, so the pager shows the freshly built
        // pages.
        adapter.setViewList(viewList);
        viewpager.setAdapter(adapter);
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

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Any exception in these steps is printed and swallowed, so a failed step skips the
            // ones after it.
            try {
                // The previous index is kept so the callback can report both the page left and the
                // page entered.
                int lastIndex = pageIndex;
                pageIndex = position;
                if (dot_circle_view != null)
                    dot_circle_view.dotIndex(position);

                View view = viewList.get(position);
                // Height comes from the cache first, then from the page's own
                // getlayout_headerHeight. For example, if page 2 has no cache entry and the page
                // gives 240, then 240 is cached and callBack.indexHeight(1, 2, 240) runs when
                // moving from page 1.
                int pageHeight = 0;
                if (indexHeightMap.containsKey(position))
                    pageHeight = indexHeightMap.get(position);

                //如果获取不到view的高度 则手动测算一遍
                if (pageHeight == 0) {
                    OpportunityHeaderDataView headerDataView = (OpportunityHeaderDataView) view;
                    pageHeight = headerDataView.getlayout_headerHeight();
                }


                // The callback fires only for a positive height, so a page with no height yet
                // sends nothing.
                if (pageHeight > 0) {
                    indexHeightMap.put(position, pageHeight);
                    if (view != null) {
                        if (callBack != null)
                            callBack.indexHeight(lastIndex, position, pageHeight);
                    }
                }

                // The title is read by pageIndex from the bean stored in setData.
                if (tv_opportunity_name != null && opportunityDetailFieldsBean.getFields().size() > 0) {
                    tv_opportunity_name.setText(opportunityDetailFieldsBean.getFields().get(pageIndex).getTitle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public int getTvNameHeight() {
        //获取 名称栏的高度 单位 px
        int nameHeight = DisplayUtil.dp2px(50);
        int measuredHeight = nameHeight;
        if (tv_opportunity_name != null) {
            measuredHeight = tv_opportunity_name.getMeasuredHeight();
            if (measuredHeight > nameHeight) {
                nameHeight = measuredHeight;
            }
        }
        return nameHeight;
    }


    //获取 当前Tab的高度
    public int getIndexViewHeight(int index) {
        // Uses the opposite order to onPageSelected: the page's live height wins and the cache is
        // only a fallback. The page's own value is returned when the cache has no entry, and index
        // must be a valid page position or get throws.
        OpportunityHeaderDataView headerDataView = (OpportunityHeaderDataView) viewList.get(index);
        int viewHeight = headerDataView.getlayout_headerHeight();
        if (viewHeight <= 0) {
            if (indexHeightMap.containsKey(index))
                viewHeight = indexHeightMap.get(index);
        }
        return viewHeight;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers alter the cached heights
     * used here.
     */
    public Map<Integer, Integer> getIndexHeightMap() {
        return indexHeightMap;
    }

    public void setData(OpportunityDetailFieldsBean opportunityDetailFieldsBean, OpportunitiesBean mData) {
        // The bean is stored before the null checks, so a null argument also clears the bean that
        // onPageSelected reads.
        this.opportunityDetailFieldsBean = opportunityDetailFieldsBean;
        if (opportunityDetailFieldsBean == null)
            return;
        if (opportunityDetailFieldsBean.getFields() == null)
            return;

        // Pages are built only when the field count changes. For example, a second call with the
        // same three fields keeps the pages and pageIndex and just refills them.
        initPagerViews(opportunityDetailFieldsBean.getFields().size());
        for (int i = 0; i < viewList.size(); i++) {
            OpportunityHeaderDataView headerDataView = (OpportunityHeaderDataView) viewList.get(i);
            // Each page gets the whole bean plus its own index, and postInvalidate asks for a
            // redraw.
            headerDataView.setData(opportunityDetailFieldsBean, i);
            headerDataView.postInvalidate();
        }

        if (tv_opportunity_name != null && opportunityDetailFieldsBean.getFields().size() > 0) {
            // The title follows the current page, which is kept across setData calls that keep
            // the field count.
            tv_opportunity_name.setText(opportunityDetailFieldsBean.getFields().get(pageIndex).getTitle());
        }
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void indexHeight(int index, int height);

        /**
         * onPageSelected calls this form with the previous index, the new index and a positive
         * height in pixels.
         */
        void indexHeight(int lastIndex, int currentIndex, int height);
    }

}
