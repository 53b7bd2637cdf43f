/*
 * Connects ScannerFragment to its layout. The constructor looks up the tutorial_btn view in source
 * and routes debounced clicks to target.startTutorial(). Calling unbind removes the listener and
 * drops both references, so it works only once.
 */
package com.belbetra.bixi.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;

public class ScannerFragment_ViewBinding<T extends ScannerFragment> implements Unbinder {
  protected T target;

  private View view2131690060;

  @UiThread
  public ScannerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tutorial_btn, "method 'startTutorial'");
    view2131690060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startTutorial();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131690060.setOnClickListener(null);
    view2131690060 = null;

    this.target = null;
  }
}
