/*
 * Connects ContactNoteView's layout, label, save button and editor fields to the views with
 * matching ids under a source view, and clears all five on unbind. A missing id or wrong view type
 * makes the lookup throw, with the field name in the message. Unbinding is allowed only once.
 */
package com.brivotor.manager.ui.view.contact;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class ContactNoteView_ViewBinding implements Unbinder {
  private ContactNoteView target;

  @UiThread
  public ContactNoteView_ViewBinding(ContactNoteView target) {
    // The view itself is used as the root for the lookups.
    this(target, target);
  }

  @UiThread
  public ContactNoteView_ViewBinding(ContactNoteView target, View source) {
    this.target = target;

    target.layout_note = Utils.findRequiredViewAsType(source, R.id.layout_note, "field 'layout_note'", LinearLayout.class);
    target.tv_type_of_note = Utils.findRequiredViewAsType(source, R.id.tv_type_of_note, "field 'tv_type_of_note'", TextView.class);
    target.tv_save = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tv_save'", TextView.class);
    target.et_note = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'et_note'", EditText.class);
    target.tv_note = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'tv_note'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactNoteView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_note = null;
    target.tv_type_of_note = null;
    target.tv_save = null;
    target.et_note = null;
    target.tv_note = null;
  }
}
