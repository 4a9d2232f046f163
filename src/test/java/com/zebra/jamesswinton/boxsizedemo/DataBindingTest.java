package com.zebra.jamesswinton.boxsizedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zebra.jamesswinton.boxsizedemo.databinding.ActivityMeasureLocalBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.AdapterNoMeasurementBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.AdapterSingleMeasurementBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.AdapterVolumeMeasurementBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.LayoutCustomDialogBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.LayoutToolbarBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    private static final Object[][] LAYOUTS = {
            {R.layout.activity_measure_local, "activity_measure_local", ActivityMeasureLocalBindingImpl.class},
            {R.layout.adapter_no_measurement, "adapter_no_measurement", AdapterNoMeasurementBindingImpl.class},
            {R.layout.adapter_single_measurement, "adapter_single_measurement", AdapterSingleMeasurementBindingImpl.class},
            {R.layout.adapter_volume_measurement, "adapter_volume_measurement", AdapterVolumeMeasurementBindingImpl.class},
            {R.layout.layout_custom_dialog, "layout_custom_dialog", LayoutCustomDialogBindingImpl.class},
            {R.layout.layout_toolbar, "layout_toolbar", LayoutToolbarBindingImpl.class},
    };

    @Test
    public void eachLayoutBindsThroughTheAppMapper() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        for (Object[] layout : LAYOUTS) {
            int layoutId = (Integer) layout[0];
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, null, false);
            assertTrue(layout[1] + " gives " + binding, ((Class<?>) layout[2]).isInstance(binding));
            assertEquals(layoutId, mapper.getLayoutId("layout/" + layout[1] + "_0"));
        }
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
        assertEquals("_all", mapper.convertBrIdToString(0));

        View wrongTag = new FrameLayout(RuntimeEnvironment.getApplication());
        wrongTag.setTag("layout/layout_toolbar_0");
        assertThrows(IllegalArgumentException.class,
                () -> mapper.getDataBinder(null, wrongTag, R.layout.activity_measure_local));
    }
}
