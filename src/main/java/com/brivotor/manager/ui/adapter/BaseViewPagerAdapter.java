/*
 * Pages a ViewPager through a caller-supplied list of views. Each page object is the view itself,
 * added to the container when instantiated and removed when destroyed, so isViewFromObject only
 * has to compare references.
 */
package com.brivotor.manager.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseViewPagerAdapter extends PagerAdapter {

    private List<View> viewList;

    public BaseViewPagerAdapter setViewList(List<View> viewList) {
        this.viewList = viewList;
        return this;
    }

    public List<View> getViewList() {
        return viewList;
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, so no page is built before setViewList is called.
        return viewList != null ? viewList.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
