/*
 * Fills the fragment's @BindView fields from its inflated layout when ButterKnife.bind is called
 * in onCreateView, and clears those same fields again on unbind. Each field is looked up by its
 * layout id and cast to the declared view type.
 */
package com.belbetra.bixi.http;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;

public class ConfigurationHttpFragment_ViewBinding<T extends ConfigurationHttpFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ConfigurationHttpFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The lookup fails at bind time if the id is missing from the layout or the view has another
    // type, and the quoted field name identifies the offending field in that error.
    target.theBaseUrl = Utils.findRequiredViewAsType(source, R.id.base_url_et, "field 'theBaseUrl'", EditText.class);
    target.theBodyTv = Utils.findRequiredViewAsType(source, R.id.body_tv, "field 'theBodyTv'", TextView.class);
    target.theBody = Utils.findRequiredViewAsType(source, R.id.body_et, "field 'theBody'", EditText.class);
    target.theRadioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'theRadioGroup'", RadioGroup.class);
    target.theRadioGet = Utils.findRequiredViewAsType(source, R.id.rb_get, "field 'theRadioGet'", RadioButton.class);
    target.theRadioDelete = Utils.findRequiredViewAsType(source, R.id.rb_delete, "field 'theRadioDelete'", RadioButton.class);
    target.theRadioPost = Utils.findRequiredViewAsType(source, R.id.rb_post, "field 'theRadioPost'", RadioButton.class);
    target.theRadioPut = Utils.findRequiredViewAsType(source, R.id.rb_put, "field 'theRadioPut'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBaseUrl = null;
    target.theBodyTv = null;
    target.theBody = null;
    target.theRadioGroup = null;
    target.theRadioGet = null;
    target.theRadioDelete = null;
    target.theRadioPost = null;
    target.theRadioPut = null;

    this.target = null;
  }
}
