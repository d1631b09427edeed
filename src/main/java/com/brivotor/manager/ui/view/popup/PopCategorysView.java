/*
 * A drop-down list of options for one field that lets the user check several of them. setData
 * copies the options and hands that same list to the adapter. If there are many options, it also
 * fixes the list's height. Each tap toggles the tapped option in the adapter's checked map. The
 * handler then rebuilds comma-joined value and id strings and a JSON array from the whole map and
 * passes them, with the tapped position, to the CallBack.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;
import com.brivotor.manager.ui.adapter.PopCategorysAdapter;
import com.brivotor.manager.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PopCategorysView<W, V, S> extends LinearLayout {

    CallBack callBack;
    ListView list_view;

    PopCategorysAdapter adapter;
    /**
     * This view owns a copy of the options and gives the adapter this same list object, so a
     * clicked position indexes both alike.
     */
    List<OpportunityDropItemBean> dropDownList = new ArrayList<>();
    /**
     * Stored and passed on to the adapter. The view itself does not read it.
     */
    FieldsBean fieldsBean;

    public PopCategorysView(Context context) {
        super(context);
        initView(context);
    }

    public PopCategorysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PopCategorysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_pop_more, this);
        ButterKnife.bind(this, view);
        adapter = new PopCategorysAdapter(getContext());
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Without a callback, taps change nothing, not even the check state.
                if (callBack != null) {

                    OpportunityDropItemBean itemBean = dropDownList.get(position);
                    Map<String, String> idMap = adapter.getCheckIdMap();
                    // Toggle: a second tap on the same option removes it from the selection.
                    if (idMap.containsKey(itemBean.getId())) {
                        idMap.remove(itemBean.getId());
                    } else {
                        idMap.put(itemBean.getId(), itemBean.getValue());
                    }
                    adapter.notifyDataSetChanged();
                    JSONArray array = new JSONArray();
                    StringBuffer value = new StringBuffer();
                    StringBuffer id = new StringBuffer();
                    // Joins entries in the map's key order. For checked entries a→X and b→Y
                    // iterated in that order, id becomes "a,b", value becomes "X,Y", and the array
                    // holds {id:a,value:X} and {id:b,value:Y}.
                    for (String key : idMap.keySet()) {
                        id.append(key).append(",");
                        String checkedValue = idMap.get(key);
                        value.append(checkedValue).append(",");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", key);
                        jsonObject.put("value", checkedValue);
                        array.add(jsonObject);
                    }
                    // Drops the trailing comma. When the map is empty, both strings stay empty and
                    // the array has no entries.
                    if (id.length() > 0) {
                        id.setLength(id.length() - 1);
                    }
                    if (value.length() > 0) {
                        value.setLength(value.length() - 1);
                    }
                    // position is the tapped row, which may have just been unchecked, so it is not
                    // necessarily among the selected items.
                    callBack.selectOne(value.toString(), id.toString(), position, array);
                }
            }
        });
    }

    public void setData(FieldsBean fieldsBean, List<OpportunityDropItemBean> dropDownList) {
        this.fieldsBean = fieldsBean;
        // Clears first, so a null list leaves the view empty.
        this.dropDownList.clear();
        if (dropDownList != null) {
            this.dropDownList.addAll(dropDownList);
            int size = dropDownList.size();
            // With more than four options, the list is fixed at 180dp tall. With four or fewer,
            // whatever height the list already has is kept.
            if (size > 4) {
                // The cast requires list_view's parent in the layout to be a RelativeLayout, or it
                // throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) list_view.getLayoutParams();
                layoutParams.height = DisplayUtil.dp2px(180);
                list_view.setLayoutParams(layoutParams);
            }
        }

        adapter.setList(this.dropDownList);
        adapter.setFieldsBean(fieldsBean);
        adapter.notifyDataSetChanged();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack<V> {

        void selectOne(String value, String id, int position, JSONArray array);

    }
}
