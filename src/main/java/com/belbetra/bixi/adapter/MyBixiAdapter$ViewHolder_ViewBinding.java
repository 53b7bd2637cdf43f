/*
 * Fills the three view fields of MyBixiAdapter.ViewHolder by resource id from a row view. unbind()
 * nulls them again and can be called only once.
 */
package com.belbetra.bixi.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;

public class MyBixiAdapter$ViewHolder_ViewBinding<T extends MyBixiAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MyBixiAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source view or the view has a
    // different type.
    target.myBixiTitle = Utils.findRequiredViewAsType(source, R.id.my_bixi_name_item, "field 'myBixiTitle'", TextView.class);
    target.myBixiIcon = Utils.findRequiredViewAsType(source, R.id.my_bixi_icon_item, "field 'myBixiIcon'", ImageView.class);
    target.plusBixiIcon = Utils.findRequiredViewAsType(source, R.id.plus_image, "field 'plusBixiIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.myBixiTitle = null;
    target.myBixiIcon = null;
    target.plusBixiIcon = null;

    // Dropping the target is what marks this binding as cleared for the check above.
    this.target = null;
  }
}
