/*
 * Custom LinearLayout that inflates view_mylistview_edit into itself, binds its list_view through
 * ButterKnife and attaches a CompanyEditAdapter. When a finger starts dragging the list, the list
 * loses focus and the soft keyboard is hidden.
 */
package com.brivotor.manager.ui.view.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.BaseEditBean;
import com.brivotor.manager.ui.adapter.CompanyEditAdapter;

import java.util.List;

public class EditMyListView extends LinearLayout {

    CompanyEditAdapter adapter;

    ListView list_view;

    public EditMyListView(Context context) {
        super(context);
        initView(context);
    }

    public EditMyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditMyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * All three constructors end here; the layout is inflated and list_view bound before
     * setAdapter, which would otherwise hit a null field.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_mylistview_edit, this);
        ButterKnife.bind(this);
        adapter = new CompanyEditAdapter(getContext());
        list_view.setAdapter(adapter);

        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a finger-driven scroll hides the keyboard; flings and the idle state leave
                // it open.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {//验证滑动监听
                    hideSoftInput(list_view);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    Object bean;

    public void loadData(Object bean, List<BaseEditBean> list) {

    }

    /**
     * Returns early when the input service or view is null; otherwise clears the view's focus,
     * then hides the keyboard for that view's window.
     */
    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) {
            return;
        }
        view.clearFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }
}
