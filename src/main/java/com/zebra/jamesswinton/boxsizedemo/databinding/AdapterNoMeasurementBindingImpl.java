package com.zebra.jamesswinton.boxsizedemo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of its layout, which has no bound views or variables.
 */
public class AdapterNoMeasurementBindingImpl extends ViewDataBinding {
    /**
     * No views are looked up; only the root is passed to the base class.
     */
    public AdapterNoMeasurementBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
