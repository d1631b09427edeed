/*
 * ButterKnife binding for MapBottomView: the constructor looks up iv_map in the source view and
 * throws if it is missing or not an ImageView. unbind clears the field once, and a second unbind
 * throws IllegalStateException.
 */
package com.brivotor.manager.ui.view.header;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotor.manager.R;

public class MapBottomView_ViewBinding implements Unbinder {
  private MapBottomView target;

  public MapBottomView_ViewBinding(MapBottomView target) {
    this(target, target);
  }

  public MapBottomView_ViewBinding(MapBottomView target, View source) {
    this.target = target;

    target.iv_map = Utils.findRequiredViewAsType(source, R.id.iv_map, "field 'iv_map'", ImageView.class);
  }

  @Override
  public void unbind() {
    MapBottomView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_map = null;
  }
}
