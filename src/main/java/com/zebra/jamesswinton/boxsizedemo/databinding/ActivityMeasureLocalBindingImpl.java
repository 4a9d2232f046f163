/*
 * Binding for the launcher layout: the constructor looks up the four views the activity uses, once
 * each, and the activity reads them through the public final fields.
 */
package com.zebra.jamesswinton.boxsizedemo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zebra.jamesswinton.boxsizedemo.R;

/**
 * Binding of activity_measure_local: the views that the launcher screen uses.
 */
public class ActivityMeasureLocalBindingImpl extends ViewDataBinding {
    /**
     * A field is null if the layout has no view with its id, since findViewById returns null then.
     */
    public final Button measureButton;
    public final Button calibrateButton;
    public final RadioButton unitInch;
    public final TextView resultText;

    public ActivityMeasureLocalBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        measureButton = root.findViewById(R.id.measure_button);
        calibrateButton = root.findViewById(R.id.calibrate_button);
        unitInch = root.findViewById(R.id.unit_inch);
        resultText = root.findViewById(R.id.result_text);
    }
}
