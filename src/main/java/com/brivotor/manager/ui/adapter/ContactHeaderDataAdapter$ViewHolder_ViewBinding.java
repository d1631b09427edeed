/*
 * Wires a contact header row's holder to its layout. The constructor looks up the title text,
 * content text, team strip and more-arrow by resource id and stores them in the holder's fields,
 * and unbind sets them back to null. A lookup fails with the quoted field name when a view is
 * missing or has the wrong type.
 */
package com.brivotor.manager.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class ContactHeaderDataAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ContactHeaderDataAdapter.ViewHolder target;

    public ContactHeaderDataAdapter$ViewHolder_ViewBinding(ContactHeaderDataAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
        target.layout_team = Utils.findRequiredViewAsType(source, R.id.layout_team, "field 'layout_team'", LinearLayout.class);
        target.iv_item_more = Utils.findRequiredViewAsType(source, R.id.iv_item_more, "field 'iv_item_more'", ImageView.class);
    }

    @Override
    public void unbind() {
        ContactHeaderDataAdapter.ViewHolder target = this.target;
        // Unbind works only once: the target reference is dropped right after this check, so a
        // second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.tv_content = null;
        target.layout_team = null;
        target.iv_item_more = null;
    }
}
