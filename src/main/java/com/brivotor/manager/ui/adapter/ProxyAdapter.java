/*
 * Lets a RecyclerView show header and footer views around another adapter's rows. getItemCount
 * adds the three counts, and getView(position) maps a position to a header, a footer or null.
 * getItemViewType, onCreateViewHolder and onBindViewHolder send the null positions to the wrapped
 * adapter with the header count subtracted. The observer registered in the constructor forwards
 * the wrapped adapter's change notices, shifted by the current header count.
 */
package com.brivotor.manager.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an adapter with header views before its rows and footer views after them, each list in
 * the order added. Positions include the headers; the wrapped adapter sees its own positions.
 */
public class ProxyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every header or footer view gets its own view type from here on, clear of the wrapped
     * adapter's types.
     */
    private static final int TYPE_VIEW_START = 0x40000000;

    private final RecyclerView.Adapter adapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    /**
     * Maps each added header or footer view to its own view type. onCreateViewHolder searches this
     * map to turn a type back into its view.
     */
    private final Map<View, Integer> viewTypes = new HashMap<>();
    /**
     * Only grows, so the type of a removed header is never handed out again.
     */
    private int nextViewType = TYPE_VIEW_START;

    public ProxyAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Example: with two headers, a change at wrapped position 3 is reported at
                // position 5.
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + headerViews.size(), toPosition + headerViews.size());
            }
        });
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        viewTypes.put(view, nextViewType++);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        if (headerViews.remove(view)) {
            viewTypes.remove(view);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        viewTypes.put(view, nextViewType++);
        notifyDataSetChanged();
    }

    /**
     * The header or footer view at this position, null for a row of the wrapped adapter.
     */
    private View getView(int position) {
        if (position < headerViews.size()) return headerViews.get(position);
        // Example: with 2 headers, 5 rows and 1 footer, position 7 gives index 0, the footer.
        // Position 4 gives -3, a wrapped row.
        int index = position - headerViews.size() - adapter.getItemCount();
        return index >= 0 ? footerViews.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + adapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        View view = getView(position);
        return view != null ? viewTypes.get(view) : adapter.getItemViewType(position - headerViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Map.Entry<View, Integer> entry : viewTypes.entrySet()) {
            if (entry.getValue() == viewType) {
                View view = entry.getKey();
                if (view.getLayoutParams() == null) {
                    // A header or footer without layout params gets the full width and its own
                    // content height.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // The header or footer view itself becomes the holder's item view, so there is
                // nothing to inflate.
                return new RecyclerView.ViewHolder(view) {
                };
            }
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as they were added, so only wrapped rows are bound.
        if (getView(position) == null) {
            adapter.onBindViewHolder(holder, position - headerViews.size());
        }
    }
}
