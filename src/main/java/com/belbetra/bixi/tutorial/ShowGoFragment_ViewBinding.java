/*
 * Connects a ShowGoFragment to its layout. The constructor fills showTv and goTv and routes clicks
 * on the try button to next. unbind reverses all three steps and throws if it is called again.
 */
package com.belbetra.bixi.tutorial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;

public class ShowGoFragment_ViewBinding<T extends ShowGoFragment> implements Unbinder {
  protected T target;

  private View view7f0b01ae;

  @UiThread
  public ShowGoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.showTv = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'showTv'", TextView.class);
    target.goTv = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'goTv'", TextView.class);
    // Only the button is kept in a field, because unbind must remove the listener from this exact
    // view; the text views are cleared through the target.
    view7f0b01ae = Utils.findRequiredView(source, R.id.button_try, "method 'next'");
    view7f0b01ae.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.showTv = null;
    target.goTv = null;

    view7f0b01ae.setOnClickListener(null);
    view7f0b01ae = null;

    this.target = null;
  }
}
