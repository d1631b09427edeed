/*
 * A plain list popup that reports a single tapped item. setData copies the given items into the
 * view's own list, which the adapter also displays. A tap passes the item at that position,
 * untyped, to the CallBack. It does not track selection and does not change the list's height.
 */
package com.brivotor.manager.ui.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.adapter.PopFilterRecentAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopFilterRecentView<T> extends LinearLayout {

    CallBack callBack;
    ListView list_view;

    PopFilterRecentAdapter adapter;
    /**
     * The same list object is given to the adapter, so a clicked position indexes the item shown
     * in that row.
     */
    List<T> dropDownList = new ArrayList<>();

    public PopFilterRecentView(Context context) {
        super(context);
        initView(context);
    }

    public PopFilterRecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PopFilterRecentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_pop_filter_recent, this);
        ButterKnife.bind(this, view);
        adapter = new PopFilterRecentAdapter(getContext());
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (callBack != null) {
                    // Looks up by position in the shared list, so it matches the adapter's rows
                    // only while the adapter still displays this list.
                    callBack.selectOne(dropDownList.get(position), position);
                }
            }
        });
    }

    public void setData(List<T> dropDownList) {
        this.dropDownList.clear();
        // A null argument leaves the list empty rather than keeping old items.
        if (dropDownList != null) this.dropDownList.addAll(dropDownList);
        adapter.setList(this.dropDownList);
        adapter.notifyDataSetChanged();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {

        /**
         * The item arrives as Object, so the receiver must cast it to the element type used in
         * setData.
         */
        void selectOne(Object dropDownBean, int position);

    }
}
