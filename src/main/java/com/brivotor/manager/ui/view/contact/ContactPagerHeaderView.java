/*
 * Header with a contact name above a ViewPager of two ContactHeaderDataView pages and a matching
 * dot indicator. setData gives both pages the same contact and fields bean, each with its own page
 * index. indexHeightMap records the header height for each page, filled by the pages' own height
 * callbacks and again when a page is selected. On selection the selected page's positive height
 * goes to the CallBack, and the host can then resize this view with setLayoutHeight.
 */
package com.brivotor.manager.ui.view.contact;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsDetailBean;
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

public class ContactPagerHeaderView extends LinearLayout {

    @BindView(R.id.viewpager)
    FixBugViewpager viewpager;
    @BindView(R.id.dot_circle_view)
    DotCircleView dot_circle_view;
    @BindView(R.id.iv_header)
    ImageView iv_header;
    @BindView(R.id.tv_name)
    TextView tv_name;

    BaseViewPagerAdapter adapter;

    OpportunityDetailBean bean;

    List<View> viewList = new ArrayList<>();

    /**
     * Page index to the last known header height in pixels; starts at 0 for both pages because
     * they are not measured yet.
     */
    Map<Integer, Integer> indexHeightMap = new HashMap<>();

    int layoutHeight = 0;

    /**
     * indexHeight is called only on page selection, and only with a height above zero.
     */
    public interface CallBack {
        void indexHeight(int pageIndex, int height);
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * The cast requires this view to have LinearLayout.LayoutParams already, meaning it sits in a
     * LinearLayout parent; otherwise the cast or the height assignment fails.
     */
    public void setLayoutHeight(int height) {
        this.layoutHeight = height;
        LinearLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    ContactPagerHeaderView.CallBack callBack;

    public ContactPagerHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public ContactPagerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactPagerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_contact_pager_header, this, true);
        ButterKnife.bind(this);

        // Adds a 6dp gap between neighbouring pages.
        viewpager.setPageMargin(DisplayUtil.dp2px(6));
        adapter = new BaseViewPagerAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(pageChangeListener);

        viewList.clear();
        indexHeightMap.clear();
        // There are always exactly two pages; finalI gives each page's callback its own index.
        for (int i = 0; i < 2; i++) {
            final int finalI = i;
            ContactHeaderDataView contactHeaderDataView = new ContactHeaderDataView(getContext());
            contactHeaderDataView.setCallBack(new ContactHeaderDataView.CallBack() {
                @Override
                public void getViewHeight(int height) {
                    indexHeightMap.put(finalI, height);
                }

                @Override
                public void jumpTeam() {
                }
            });
            viewList.add(contactHeaderDataView);
            // Seeds the map, with 0 at this point, since a newly created view has not been
            // measured.
            indexHeightMap.put(i, contactHeaderDataView.getMeasuredHeight());
        }

        if (dot_circle_view != null) {
            // The dot count follows the page count, so the indicator shows two dots.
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
     * Returns the larger of the name's measured height and 50dp in pixels: if 50dp comes out as
     * 100 px, a measured 80 gives 100 and a measured 130 gives 130. Before the name view is
     * measured, or when it is unbound, the minimum is returned.
     */
    public int getTvNameHeight() {
        int minHeight = DisplayUtil.dp2px(50);
        if (tv_name != null) {
            int measuredHeight = tv_name.getMeasuredHeight();
            if (measuredHeight > minHeight) {
                return measuredHeight;
            } else {
                return minHeight;
            }
        } else {
            return minHeight;
        }
    }

    /**
     * index must be 0 or 1; any other value throws from viewList.get.
     */
    public int getIndexViewHeight(int index) {
        ContactHeaderDataView childItemView = (ContactHeaderDataView) viewList.get(index);
        return childItemView.getlayout_headerHeight();
    }

    /**
     * Currently selected page, updated in onPageSelected.
     */
    int pageIndex = 0;

    /**
     * Returns the live map, so later height updates show through to the caller.
     */
    public Map<Integer, Integer> getIndexHeightMap() {
        return indexHeightMap;
    }

    /**
     * A null fields bean returns before any view is touched; the contact bean is then dereferenced
     * for the name.
     */
    public void setData(ContactsDetailBean bean, OpportunityDetailFieldsBean opportunityDetailFieldsBean) {
        this.bean = opportunityDetailFieldsBean;
        if (opportunityDetailFieldsBean == null) {
            return;
        }
        if (tv_name != null) {
            tv_name.setText(bean.getContactName());
        }

        // Page i gets index i, so page 0 shows fields.get(0) and page 1 shows fields.get(1); the
        // fields list therefore needs at least two entries.
        for (int i = 0; i < viewList.size(); i++) {
            ContactHeaderDataView contactHeaderDataView = (ContactHeaderDataView) viewList.get(i);
            contactHeaderDataView.setData(bean, opportunityDetailFieldsBean, i);
        }
    }

    public void setCallBack(ContactPagerHeaderView.CallBack callBack) {
        this.callBack = callBack;
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Moves the dot and reads the page's header height; a height of 0, from a page not yet
        // measured, leaves the map's previous value and skips the callback. Any exception is
        // printed instead of being thrown.
        @Override
        public void onPageSelected(int position) {
            try {
                pageIndex = position;
                if (dot_circle_view != null) {
                    dot_circle_view.dotIndex(position);
                }
                View view = viewList.get(position);
                ContactHeaderDataView dataView = (ContactHeaderDataView) view;
                int height = dataView.getlayout_headerHeight();
                if (height > 0) {
                    indexHeightMap.put(position, height);
                    if (view != null) {
                        if (callBack != null) {
                            callBack.indexHeight(position, height);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
