/*
 * Binds a StartTutorialFragment's next button to its next method through a debouncing click
 * listener. It assigns no fragment fields, so unbind only removes that listener and clears the
 * stored button and target. unbind throws if the bindings were already cleared.
 */
package com.belbetra.bixi.tutorial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;

public class StartTutorialFragment_ViewBinding<T extends StartTutorialFragment> implements Unbinder {
  protected T target;

  private View view7f0b0098;

  @UiThread
  public StartTutorialFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_next, "method 'next'");
    // The button is kept so unbind can detach the listener from the same view.
    view7f0b0098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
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


    view7f0b0098.setOnClickListener(null);
    view7f0b0098 = null;

    this.target = null;
  }
}
