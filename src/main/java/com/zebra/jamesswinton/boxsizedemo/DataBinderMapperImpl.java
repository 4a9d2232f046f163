/*
 * Turns inflated layout views into their generated binding objects. A static SparseIntArray
 * translates the six R.layout ids into local constants 1 to 6. getDataBinder uses that constant to
 * check the view's tag against an exact string and then builds the matching binding class.
 * getLayoutId does the reverse, from a tag string to an R.layout id through InnerLayoutIdLookup.
 * convertBrIdToString resolves variable ids through InnerBrLookup. collectDependencies adds the
 * base adapters mapper so its layouts are handled as well.
 */
package com.zebra.jamesswinton.boxsizedemo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zebra.jamesswinton.boxsizedemo.databinding.ActivityMeasureLocalBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.AdapterNoMeasurementBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.AdapterSingleMeasurementBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.AdapterVolumeMeasurementBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.LayoutCustomDialogBindingImpl;
import com.zebra.jamesswinton.boxsizedemo.databinding.LayoutToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYMEASURELOCAL = 1;

  private static final int LAYOUT_ADAPTERNOMEASUREMENT = 2;

  private static final int LAYOUT_ADAPTERSINGLEMEASUREMENT = 3;

  private static final int LAYOUT_ADAPTERVOLUMEMEASUREMENT = 4;

  private static final int LAYOUT_LAYOUTCUSTOMDIALOG = 5;

  private static final int LAYOUT_LAYOUTTOOLBAR = 6;

  /**
   * The local constants start at 1, so the 0 that SparseIntArray.get returns for a missing key
   * means the layout is not handled by this mapper.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_measure_local, LAYOUT_ACTIVITYMEASURELOCAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_no_measurement, LAYOUT_ADAPTERNOMEASUREMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_single_measurement, LAYOUT_ADAPTERSINGLEMEASUREMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_volume_measurement, LAYOUT_ADAPTERVOLUMEMEASUREMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_custom_dialog, LAYOUT_LAYOUTCUSTOMDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_toolbar, LAYOUT_LAYOUTTOOLBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For a layout id not in the table, get yields 0, the check below fails, and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every layout registered here needs a root tag, so a missing tag throws instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMEASURELOCAL: {
          // The match is exact. A view of adapter_single_measurement resolves to local id 3 and
          // must carry the tag "layout/adapter_single_measurement_0"; any other tag throws
          // IllegalArgumentException.
          if ("layout/activity_measure_local_0".equals(tag)) {
            return new ActivityMeasureLocalBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_measure_local is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERNOMEASUREMENT: {
          if ("layout/adapter_no_measurement_0".equals(tag)) {
            return new AdapterNoMeasurementBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for adapter_no_measurement is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERSINGLEMEASUREMENT: {
          if ("layout/adapter_single_measurement_0".equals(tag)) {
            return new AdapterSingleMeasurementBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for adapter_single_measurement is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERVOLUMEMEASUREMENT: {
          if ("layout/adapter_volume_measurement_0".equals(tag)) {
            return new AdapterVolumeMeasurementBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for adapter_volume_measurement is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCUSTOMDIALOG: {
          if ("layout/layout_custom_dialog_0".equals(tag)) {
            return new LayoutCustomDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_custom_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTOOLBAR: {
          if ("layout/layout_toolbar_0".equals(tag)) {
            return new LayoutToolbarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_toolbar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array yields null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. After that check the method returns null for every
      // layout, so only the single-view overload builds bindings here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and a tag missing from the map both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0, the only key stored.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list always holds exactly one mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Holds a single entry despite the capacity of 2.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder checks, each mapped back to its
     * R.layout id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_measure_local_0", R.layout.activity_measure_local);
      sKeys.put("layout/adapter_no_measurement_0", R.layout.adapter_no_measurement);
      sKeys.put("layout/adapter_single_measurement_0", R.layout.adapter_single_measurement);
      sKeys.put("layout/adapter_volume_measurement_0", R.layout.adapter_volume_measurement);
      sKeys.put("layout/layout_custom_dialog_0", R.layout.layout_custom_dialog);
      sKeys.put("layout/layout_toolbar_0", R.layout.layout_toolbar);
    }
  }
}
