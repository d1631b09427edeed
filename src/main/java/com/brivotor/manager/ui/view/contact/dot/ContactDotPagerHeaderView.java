/*
 * Shows a swipeable set of ContactDotHeaderDataView pages, one per entry in a fields bean, with a
 * dot indicator and a title for the current page. setData rebuilds the pages only when the number
 * of entries changes, then hands the bean and each page's index to that page. Page heights come
 * from the pages' own callbacks or from page selection; they are cached in indexHeightMap and
 * passed up through CallBack, so an owner can resize this view with setLayoutHeight. pageIndex and
 * firstLoad are shared by the rebuild, the page callbacks and the page listener.
 */
package com.brivotor.manager.ui.view.contact.dot;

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

public class ContactDotPagerHeaderView extends LinearLayout {

	TextView tv_opportunity_name;
	DotCircleView dot_circle_view;
	FixBugViewpager viewpager;

	BaseViewPagerAdapter adapter;
	List<View> viewList = new ArrayList();
	Map<Integer, Integer> indexHeightMap = new HashMap<Integer, Integer>();

	int layoutHeight = 0;

	int pageIndex = 0;

	boolean firstLoad=true;

	public ContactDotPagerHeaderView(Context context) {
		super(context);
		initView(context);
	}

	public ContactDotPagerHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ContactDotPagerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	/**
	 * The view must already have LinearLayout layout params, as a LinearLayout parent gives it,
	 * because they are cast to that type here.
	 */
	public void setLayoutHeight(int layoutHeight) {
		this.layoutHeight = layoutHeight;
		LayoutParams params = (LayoutParams) this.getLayoutParams();
		params.height = layoutHeight;
		this.setLayoutParams(params);
	}

	private void initView(Context context){
		View view= LayoutInflater.from(context).inflate(R.layout.view_opportunity_pager_header,this,true);
		ButterKnife.bind(this,view);

		// Pages sit 6dp apart; the listener is added once here and stays in place through the
		// adapter swaps in initPagerViews.
		viewpager.setPageMargin(DisplayUtil.dp2px(6));
		adapter=new BaseViewPagerAdapter();
		viewpager.setAdapter(adapter);

		viewpager.addOnPageChangeListener(pageChangeListener);

	}

	private void initPagerViews(int size){
		// Pages are built again whenever size changes. Otherwise the existing pages are kept and
		// the adapter is only refreshed.
		if (viewList != null && viewList.size() == size) {
			adapter.notifyDataSetChanged();
			return;
		}

		// The old pages leave the pager while the adapter still lists them; the pager and the title
		// go back to page 0, whose first height report is forwarded again.
		viewpager.setAdapter(null);
		pageIndex = 0;
		firstLoad = true;
		viewList.clear();
		for (int i = 0; i < size; i++) {
			ContactDotHeaderDataView dataView=new ContactDotHeaderDataView(getContext());
			final int index=i;
			dataView.setCallBack(new ContactDotHeaderDataView.CallBack() {
				@Override
				public void getViewHeight(int height) {
					// Every positive report overwrites the cached height. Only the first report
					// from page 0 of these pages is forwarded, as a move from 0 to 0.
					indexHeightMap.put(index, height);
					if (firstLoad&&index==0) {
						firstLoad=false;
						if (callBack != null) {
							callBack.indexHeight(index, index, height);
						}
					}
				}

				@Override
				public void jumpTeam() {

				}
			});
			viewList.add(dataView);
			// A freshly built view has not been measured yet and reports 0, so the cache normally
			// fills later from the page callbacks.
			int height=dataView.getMeasuredHeight();
			if (height > 0) {
				indexHeightMap.put(i, height);
			}

		}

		// Because pageIndex was reset to 0, a dot is selected only when there is at least one
		// page; with size 0 the indicator is built empty.
		if (dot_circle_view != null) {
			dot_circle_view.initView(viewList.size());
			if (pageIndex < viewList.size()) {
				dot_circle_view.dotIndex(pageIndex);
			}
		}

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

	/**
	 * Returns the larger of 50dp and the title's measured height; if 50dp is 150 pixels and the
	 * title measures 180, it returns 180.
	 */
	public int getTvNameHeight(){
		int height= DisplayUtil.dp2px(50);
		if(tv_opportunity_name!=null) {
			int h= tv_opportunity_name.getMeasuredHeight();
			if (h > height)
				height = h;
		}
		return height;
	}
	/**
	 * Prefers the page's live header height and falls back to the cached one, returning 0 when
	 * neither is known; index must lie within viewList.
	 */
	public int getIndexViewHeight(int index) {
		int height = 0;
		ContactDotHeaderDataView dataView = (ContactDotHeaderDataView) viewList.get(index);
		height = dataView.getlayout_headerHeight();
		if (height <= 0 && indexHeightMap.containsKey(index)) {
			height = indexHeightMap.get(index);
		}

		return height;
	}

	/**
	 * Returns the cache itself, so changes made by the caller affect later lookups.
	 */
	public Map<Integer, Integer> getIndexHeightMap(){

		return indexHeightMap;
	}

	/**
	 * The bean is kept even when null, because later page changes read titles from it. After
	 * initPagerViews, page i shows field i. The title comes from the field at pageIndex, which is
	 * 0 after a rebuild or the current page when the count is unchanged.
	 */
	public void setData(OpportunityDetailFieldsBean bean){
		this.opportunityDetailFieldsBean=bean;
		if (bean == null) {
			return;
		}
		if (bean.getFields() == null) {
			return;
		}

		initPagerViews(bean.getFields().size());

		for (int i = 0; i < viewList.size(); i++) {
			ContactDotHeaderDataView view= (ContactDotHeaderDataView) viewList.get(i);
			view.setData(bean, i);
			view.postInvalidate();
		}

		if (tv_opportunity_name != null && bean.getFields().size() > 0) {//设置标题
			tv_opportunity_name.setText(bean.getFields().get(pageIndex).getTitle());
		}
	}


	ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			try {
				// fromIndex keeps the previous page so the callback receives both ends of the move.
				int fromIndex = pageIndex;
				pageIndex = position;
				if (dot_circle_view != null) {
					dot_circle_view.dotIndex(pageIndex);
				}

				// The cache holds only positive heights; the live header height is read only when
				// none is cached. A move from 0 to 2 with 300 cached for page 2 calls
				// indexHeight(0, 2, 300).
				View view = viewList.get(position);
				int height = 0;
				if (indexHeightMap.containsKey(position)) {
					height = indexHeightMap.get(position);
				}
				if (height == 0) {
					height = ((ContactDotHeaderDataView) view).getlayout_headerHeight();
				}
				// When no height is known the move is not reported at all, though the title still
				// updates.
				if (height > 0) {
					indexHeightMap.put(position, height);

					if (view != null) {
						if (callBack != null) {
							callBack.indexHeight(fromIndex, position, height);
						}
					}
				}

				if (tv_opportunity_name != null && opportunityDetailFieldsBean.getFields().size() > 0) {//设置标题
					tv_opportunity_name.setText(opportunityDetailFieldsBean.getFields().get(pageIndex).getTitle());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Only the three-argument form is called in this view.
	 */
	public interface  CallBack{
		void indexHeight(int fromIndex,int height);
		void indexHeight(int fromIndex, int toIndex, int height);
	}

	OpportunityDetailFieldsBean opportunityDetailFieldsBean;
	CallBack callBack;

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
