/*
 * Wires a GesturesFragment to the views of its inflated layout. The constructor looks up each
 * required view by resource id and stores it straight into the fragment's fields. It also attaches
 * click listeners that forward to the fragment's tryAgain, next and clickTest methods. It keeps
 * the three clicked views in private fields so that unbind can later detach their listeners.
 * unbind reverses all of this and throws if it is called a second time.
 */
package com.belbetra.bixi.tutorial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;
import com.belbetra.bixi.utils.view.MutedVideoView;

public class GesturesFragment_ViewBinding<T extends GesturesFragment> implements Unbinder {
  /**
   * The bound fragment, set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * This field and the next two hold the try-again button, the next-gesture button and the
   * progress layout, kept only so unbind can remove their click listeners.
   */
  private View view7f0b0085;

  private View view7f0b0084;

  private View view7f0b018e;

  @UiThread
  public GesturesFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has the wrong type; the
    // quoted text names the field in that error.
    target.label = Utils.findRequiredViewAsType(source, R.id.gesture_label, "field 'label'", TextView.class);
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'textView2'", TextView.class);
    target.textView3 = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'textView3'", TextView.class);
    target.textView4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView4'", TextView.class);
    target.textViewFirst = Utils.findRequiredViewAsType(source, R.id.first, "field 'textViewFirst'", TextView.class);
    target.textViewSecond = Utils.findRequiredViewAsType(source, R.id.second, "field 'textViewSecond'", TextView.class);
    target.tipsOne = Utils.findRequiredViewAsType(source, R.id.tips1, "field 'tipsOne'", TextView.class);
    target.tipsTwo = Utils.findRequiredViewAsType(source, R.id.tips2, "field 'tipsTwo'", TextView.class);
    target.tipsLabel = Utils.findRequiredViewAsType(source, R.id.tips_label, "field 'tipsLabel'", TextView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.img_1, "field 'img1'", ImageView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.img_2, "field 'img2'", ImageView.class);
    // The view is found as a plain View because it serves both as the btnTryAgain field and as the
    // click source; castView then checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.button_try_again, "field 'btnTryAgain' and method 'tryAgain'");
    target.btnTryAgain = Utils.castView(view, R.id.button_try_again, "field 'btnTryAgain'", Button.class);
    view7f0b0085 = view;
    // The debouncing listener ignores a click that arrives before an earlier one has been handled,
    // so a quick double tap calls tryAgain once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgain();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next_gesture, "field 'btnNextGesture' and method 'next'");
    target.btnNextGesture = Utils.castView(view, R.id.button_next_gesture, "field 'btnNextGesture'", Button.class);
    view7f0b0084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.video = Utils.findRequiredViewAsType(source, R.id.gesture_video, "field 'video'", MutedVideoView.class);
    // The progress layout is bound only for its click and fills no fragment field.
    view = Utils.findRequiredView(source, R.id.layout_progress, "method 'clickTest'");
    view7f0b018e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTest();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to views from a layout that is being torn
    // down.
    target.label = null;
    target.textView1 = null;
    target.textView2 = null;
    target.textView3 = null;
    target.textView4 = null;
    target.textViewFirst = null;
    target.textViewSecond = null;
    target.tipsOne = null;
    target.tipsTwo = null;
    target.tipsLabel = null;
    target.header = null;
    target.img1 = null;
    target.img2 = null;
    target.btnTryAgain = null;
    target.btnNextGesture = null;
    target.video = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which
    // themselves reference the fragment.
    view7f0b0085.setOnClickListener(null);
    view7f0b0085 = null;
    view7f0b0084.setOnClickListener(null);
    view7f0b0084 = null;
    view7f0b018e.setOnClickListener(null);
    view7f0b018e = null;

    this.target = null;
  }
}
