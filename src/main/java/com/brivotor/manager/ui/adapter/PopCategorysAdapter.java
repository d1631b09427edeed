/*
 * Backs a popup list of selectable dropdown items; each element must be an OpportunityDropItemBean
 * even though the type is generic. setFieldsBean reads the field's comma-separated valueid and
 * builds checkIdMap from selected id to display text, and getView ticks rows whose id is in that
 * map. Display texts are looked up in the current list, so setList must come before setFieldsBean
 * for the names to be filled.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:     弹出菜单分类适配器
 */
public class PopCategorysAdapter<T> extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<T> list = new ArrayList<>();
    private Map<String, String> checkIdMap = new HashMap<>();
    private FieldsBean fieldsBean;

    public PopCategorysAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds checkIdMap from scratch. Example: valueid "3,,7" splits into "3", "" and "7"; the
     * empty part is skipped, so the map holds 3 and 7 with their list texts, or "" for an id not
     * in the list. A repeated id becomes one key.
     */
    public void setFieldsBean(FieldsBean fieldsBean) {
        this.fieldsBean = fieldsBean;

        checkIdMap.clear();

        if (null != fieldsBean && !TextUtils.isEmpty(fieldsBean.getValueid())) {
            String valueid = fieldsBean.getValueid();
            String[] split = valueid.split(",");
            for (String id : split) {
                if (!TextUtils.isEmpty(id)) {
                    String content = "";
                    for (T item : list) {
                        OpportunityDropItemBean dropItemBean = (OpportunityDropItemBean) item;
                        if (id.equals(dropItemBean.getId())) {
                            content = dropItemBean.getValue();
                            break;
                        }
                    }
                    checkIdMap.put(id, content);
                }
            }
        }
    }

    /**
     * Returns the live map, so changes made through it change which rows getView ticks.
     */
    public Map<String, String> getCheckIdMap() {
        return checkIdMap;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list.clear();
        if (null != list && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Rows are recycled through the view tag, so the tick icon is set explicitly on every
        // bind.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_pop_categorys, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        OpportunityDropItemBean dropItemBean = (OpportunityDropItemBean) getItem(i);
        String value = dropItemBean.getValue();
        String id = dropItemBean.getId();
        holder.tv_name.setText(value);

        // With no field or an empty valueid every row is unticked, whatever checkIdMap holds.
        if (null == fieldsBean || TextUtils.isEmpty(fieldsBean.getValueid())) {
            holder.iv_select.setImageResource(R.drawable.icon_select_nomal);
        } else {
            // Items with an empty id are never ticked.
            if (!TextUtils.isEmpty(id) && checkIdMap.containsKey(id)) {
                holder.iv_select.setImageResource(R.drawable.icon_selected);
            } else {
                holder.iv_select.setImageResource(R.drawable.icon_select_nomal);
            }
        }

        return view;
    }

    private class ViewHolder {
        public TextView tv_name;
        public ImageView iv_select;

        public ViewHolder(View view) {
            tv_name = view.findViewById(R.id.tv_name);
            iv_select = view.findViewById(R.id.iv_select);
        }
    }

}
