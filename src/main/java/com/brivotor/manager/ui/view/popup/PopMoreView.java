/*
 * A single-choice drop-down list. setData copies the items into the view's own list, which the
 * adapter also displays, and fixes the list's height when there are many items. A tap passes the
 * item at that position and its index to the CallBack. No check state is kept here.
 */
package com.brivotor.manager.ui.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.adapter.PopMoreAdapter;
import com.brivotor.manager.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class PopMoreView<W, T, S> extends LinearLayout {

    CallBack callBack;
    ListView list_view;

    PopMoreAdapter adapter;
    /**
     * The same list object is given to the adapter, so click positions index the displayed rows
     * directly.
     */
    List<T> dropDownList = new ArrayList<>();

    public PopMoreView(Context context) {
        super(context);
        initView(context);
    }

    public PopMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PopMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_pop_more, this);
        ButterKnife.bind(this, view);
        adapter = new PopMoreAdapter(getContext());
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps are ignored until setCallBack is called.
                if (callBack != null) {
                    callBack.selectOne(dropDownList.get(position), position);
                }
            }
        });
    }

    public void setData(List<T> dropDownList) {
        this.dropDownList.clear();
        // A null list only clears the items and leaves the list height unchanged.
        if (dropDownList != null) {
            this.dropDownList.addAll(dropDownList);
            int size = dropDownList.size();
            // For example, five items give a fixed 180dp list, while four or fewer keep the
            // current height.
            if (size > 4) {
                // The cast requires list_view's parent in the layout to be a RelativeLayout, or it
                // throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) list_view.getLayoutParams();
                layoutParams.height = DisplayUtil.dp2px(180);
                list_view.setLayoutParams(layoutParams);
            }
        }

        adapter.setList(this.dropDownList);
        adapter.notifyDataSetChanged();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * setCallBack takes the raw type, so nothing ties this T to the view's own T, and a mismatch
     * shows up only when the receiver uses the item.
     */
    public interface CallBack<T> {

        void selectOne(T dropDownBean, int position);

    }
}
