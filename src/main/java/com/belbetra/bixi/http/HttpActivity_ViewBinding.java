/*
 * Connects HttpActivity's annotated fields and click handlers to the views under a root view. The
 * constructor looks up each required view and casts it into the matching target field. It then
 * attaches debounced click listeners to the send, add-values and add-header buttons, which call
 * submit, addValues and addHeader. unbind reverses this by clearing the fields, removing the
 * listeners and dropping the target, and it can succeed only once.
 */
package com.belbetra.bixi.http;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;
import com.belbetra.bixi.utils.view.NonScrollListView;

public class HttpActivity_ViewBinding<T extends HttpActivity> implements Unbinder {
  /**
   * Held so unbind can clear the same activity; it is null after unbind.
   */
  protected T target;

  /**
   * The three button views are kept so unbind can remove their listeners.
   */
  private View view2131689617;

  private View view2131689616;

  private View view2131689613;

  @UiThread
  public HttpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
    // another type.
    target.theBaseUrl = Utils.findRequiredViewAsType(source, R.id.base_url_et, "field 'theBaseUrl'", EditText.class);
    target.theHeaderListView = Utils.findRequiredViewAsType(source, R.id.listview_header, "field 'theHeaderListView'", NonScrollListView.class);
    target.theValuesListView = Utils.findRequiredViewAsType(source, R.id.listview_values, "field 'theValuesListView'", NonScrollListView.class);
    target.theRadioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'theRadioGroup'", RadioGroup.class);
    target.theGetTextView = Utils.findRequiredViewAsType(source, R.id.get_tv, "field 'theGetTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_send, "method 'submit'");
    view2131689617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_values_button, "method 'addValues'");
    view2131689616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addValues();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_header_button, "method 'addHeader'");
    view2131689613 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addHeader();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBaseUrl = null;
    target.theHeaderListView = null;
    target.theValuesListView = null;
    target.theRadioGroup = null;
    target.theGetTextView = null;

    view2131689617.setOnClickListener(null);
    view2131689617 = null;
    view2131689616.setOnClickListener(null);
    view2131689616 = null;
    view2131689613.setOnClickListener(null);
    view2131689613 = null;

    this.target = null;
  }
}
