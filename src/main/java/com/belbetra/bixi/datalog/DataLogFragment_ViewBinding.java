/*
 * Binds DataLogFragment's annotated view fields to views found by id in the inflated layout, and
 * sends start-button clicks to onButtonPressed through a debouncing click listener. unbind
 * reverses this: it nulls each bound field, removes the click listener and drops the target, so a
 * second call throws IllegalStateException.
 */
package com.belbetra.bixi.datalog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;

public class DataLogFragment_ViewBinding<T extends DataLogFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove the click listener from the start button.
     */
    private View view2131689764;

    @UiThread
    public DataLogFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws an exception naming the field when the id is missing or the
        // view has the wrong type, so no bound field is left null.
        target.upSwitch = Utils.findRequiredViewAsType(source, R.id.up_switch, "field 'upSwitch'", Switch.class);
        target.leftSwitch = Utils.findRequiredViewAsType(source, R.id.left_switch, "field 'leftSwitch'", Switch.class);
        target.downSwitch = Utils.findRequiredViewAsType(source, R.id.down_switch, "field 'downSwitch'", Switch.class);
        view = Utils.findRequiredView(source, R.id.button_start, "field 'startButton' and method 'onButtonPressed'");
        target.startButton = Utils.castView(view, R.id.button_start, "field 'startButton'", Button.class);
        view2131689764 = view;
        // The debouncing listener ignores repeat clicks that arrive before the first one has been
        // handled, so a quick double tap calls onButtonPressed once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonPressed();
            }
        });
        target.rightSwitch = Utils.findRequiredViewAsType(source, R.id.right_switch, "field 'rightSwitch'", Switch.class);
        target.doubleSwitch = Utils.findRequiredViewAsType(source, R.id.double_switch, "field 'doubleSwitch'", Switch.class);
        target.numberOfRepetitionET = Utils.findRequiredViewAsType(source, R.id.number_input, "field 'numberOfRepetitionET'", EditText.class);
        target.filenameShareET = Utils.findRequiredViewAsType(source, R.id.datalog_name_et, "field 'filenameShareET'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // After this, the fragment's view fields are null, so they must not be used once unbinding
        // has happened.
        target.upSwitch = null;
        target.leftSwitch = null;
        target.downSwitch = null;
        target.startButton = null;
        target.rightSwitch = null;
        target.doubleSwitch = null;
        target.numberOfRepetitionET = null;
        target.filenameShareET = null;

        view2131689764.setOnClickListener(null);
        view2131689764 = null;

        this.target = null;
    }
}
