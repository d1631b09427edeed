/*
 * Binds four views of ContactEditNewActivity by id into same-named fields of the activity: the
 * action bar, the dot indicator, a text view for the opportunity name and a view pager. All four
 * are cleared on unbind so the activity stops referencing them.
 */
package com.brivotor.manager.ui.activity.contact;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.view.actionbar.CommonActionBar;
import com.brivotor.manager.ui.view.dot.DotCircleView;

public class ContactEditNewActivity_ViewBinding implements Unbinder {
  private ContactEditNewActivity target;

  public ContactEditNewActivity_ViewBinding(ContactEditNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContactEditNewActivity_ViewBinding(ContactEditNewActivity target, View source) {
    this.target = target;

    // Any id missing from source, or a view of the wrong class, makes the lookup throw with the
    // field name in its message, so the layout must contain all four.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'actionBar'", CommonActionBar.class);
    target.dot_circle_view = Utils.findRequiredViewAsType(source, R.id.dot_circle_view, "field 'dot_circle_view'", DotCircleView.class);
    target.tv_opportunity_name = Utils.findRequiredViewAsType(source, R.id.tv_opportunity_name, "field 'tv_opportunity_name'", TextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ContactEditNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBar = null;
    target.dot_circle_view = null;
    target.tv_opportunity_name = null;
    target.viewpager = null;
  }
}
