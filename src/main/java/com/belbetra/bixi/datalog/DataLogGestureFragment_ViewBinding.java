/*
 * Connects the fragment's views to its fields once the layout is inflated: it finds the share
 * button, the two counter fields and the state label, and fails if any of them is missing or has
 * the wrong type. Clicks on the share button are routed to onButtonPressed. unbind clears those
 * fields and the click listener, and it may be called only once.
 */
package com.belbetra.bixi.datalog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;

public class DataLogGestureFragment_ViewBinding<T extends DataLogGestureFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the share button so that unbind can remove its click listener.
   */
  private View view2131689769;

  @UiThread
  public DataLogGestureFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.share_debug_file, "field 'mShare' and method 'onButtonPressed'");
    target.mShare = Utils.castView(view, R.id.share_debug_file, "field 'mShare'", Button.class);
    view2131689769 = view;
    // The debouncing listener drops rapid repeated clicks before calling onButtonPressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonPressed();
      }
    });
    target.mSwipeDone = Utils.findRequiredViewAsType(source, R.id.nb_swipes_done_input, "field 'mSwipeDone'", EditText.class);
    target.mNumberState = Utils.findRequiredViewAsType(source, R.id.gesture_number_state, "field 'mNumberState'", TextView.class);
    target.mSwipeRemain = Utils.findRequiredViewAsType(source, R.id.nb_swipes_remain_input, "field 'mSwipeRemain'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mShare = null;
    target.mSwipeDone = null;
    target.mNumberState = null;
    target.mSwipeRemain = null;

    view2131689769.setOnClickListener(null);
    view2131689769 = null;

    this.target = null;
  }
}
