/*
 * Shows popup options as single text rows. setList copies the options, getView inflates or reuses
 * a row, and getText picks each label by the item's type. One adapter thus serves states,
 * opportunity drop-down items, note types, view settings or any other object.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunityDropItemBean;
import com.brivotor.manager.bean.StateBean;
import com.brivotor.manager.bean.TypeOfNoteBean;
import com.brivotor.manager.bean.ViewSettingItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One text row per option of a popup list.
 */
public class PopMoreAdapter<T> extends BaseAdapter {

    private LayoutInflater inflater;
    private List<T> list = new ArrayList<>();

    public PopMoreAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the items; the caller notifies the view.
     */
    public void setList(List<T> list) {
        // A null argument leaves the popup with no rows.
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
    }

    /**
     * Checks the known bean types in turn and takes the long name, value, type value or view name.
     * Any other object shows its toString. A null item shows an empty string, because no
     * instanceof test matches null.
     */
    private String getText(T item) {
        if (item instanceof StateBean) return ((StateBean) item).getLongName();
        if (item instanceof OpportunityDropItemBean) return ((OpportunityDropItemBean) item).getValue();
        if (item instanceof TypeOfNoteBean) return ((TypeOfNoteBean) item).getTypeValue();
        if (item instanceof ViewSettingItemBean) return ((ViewSettingItemBean) item).getViewName();
        return item == null ? "" : item.toString();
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
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_pop_more, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(getText(getItem(i)));
        return view;
    }
}
