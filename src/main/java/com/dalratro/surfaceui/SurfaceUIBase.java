package com.dalratro.surfaceui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.sizeitsdk.activities.CalibrationActivity;
import com.dalratro.sizeitsdk.network.ServerConnector;
import com.dalratro.surfaceui.framework.alerts.AlertPopups;
import com.dalratro.surfaceui.framework.models.CalculationResult;
import com.dalratro.surfaceui.framework.models.MeasureUnit;
import com.dalratro.surfaceui.framework.models.MeasureType;
import com.dalratro.surfaceui.ui.activities.InitializationActivity;
import com.dalratro.surfaceui.ui.activities.MeasureActivity;

/**
 * Holds the state shared between the launched activities and the caller; the values read in
 * onActivityResult must be set before the launched activity finishes.
 */
public class SurfaceUIBase {
    //members
    private Boolean isDeviceSupported;

    private boolean hasMeasureResult;
    /**
     * Read only when the result code is RESULT_OK; it is not cleared between runs, so a later run
     * that sets nothing returns the previous value.
     */
    private double measureResult;
    private int errorCode;
    private MeasureUnit measureUnit;



    /**
     * Checks if result was calculated
     *
     * @return - true if was calculated, false otherwise
     */
    private boolean hasMeasureResult() {
        return hasMeasureResult;
    }

    /**
     * Starts InitializationActivity
     * while requesting support for custom request code as defined in {@link SurfaceUISDKConstants#MEASURE_REQUEST}
     * for onActivityResult
     *
     * @param activity - the caller activity
     */
    private void startInitializationActivity(Activity activity, MeasureUnit measureUnit) {
        Intent measureActivityIntent = new Intent(activity, InitializationActivity.class);
        measureActivityIntent.putExtra(
                SurfaceUISDKConstants.MEASURE_UNIT_KEY, measureUnit);

        measureActivityIntent.putExtra(
                SurfaceUISDKConstants.MEASURE_TYPE_KEY, MeasureType.NORMAL);

        activity.startActivityForResult(measureActivityIntent, SurfaceUISDKConstants.MEASURE_REQUEST);
    }

    /**
     * Starts InitializationActivity
     * while requesting support for custom request code as defined in {@link SurfaceUISDKConstants#MEASURE_REQUEST}
     * for onActivityResult
     *
     * @param parentFragment - the caller fragment
     */
    private void startInitializationActivity(Fragment parentFragment, MeasureUnit measureUnit) {
        // getActivity() is null if the fragment is detached, so call this only while it is
        // attached.
        Intent measureActivityIntent = new Intent(parentFragment.getActivity(), InitializationActivity.class);
        measureActivityIntent.putExtra(
                SurfaceUISDKConstants.MEASURE_UNIT_KEY,measureUnit);

        measureActivityIntent.putExtra(
                SurfaceUISDKConstants.MEASURE_TYPE_KEY,MeasureType.NORMAL);

        parentFragment.startActivityForResult(measureActivityIntent, SurfaceUISDKConstants.MEASURE_REQUEST);
    }

    /**
     * Starts MeasureActivity
     * while requesting support for custom request code as defined in {@link SurfaceUISDKConstants#MEASURE_REQUEST}
     * for onActivityResult
     *
     * @param activity - the caller activity
     */
    private void startMeasureActivity(Activity activity, MeasureUnit measureUnit) {
        // Stored here as well as in the intent so isCmMeasureUnit() reflects the unit of the
        // latest direct measurement.
        setMeasureUnit(measureUnit);
        Intent measureActivityIntent = new Intent(activity, MeasureActivity.class);
        measureActivityIntent.putExtra(
                SurfaceUISDKConstants.MEASURE_UNIT_KEY,measureUnit);

        measureActivityIntent.putExtra(
                SurfaceUISDKConstants.MEASURE_TYPE_KEY,MeasureType.NORMAL);

        activity
                .startActivityForResult(measureActivityIntent, SurfaceUISDKConstants.MEASURE_REQUEST);
    }

    /**
     * Starts MeasureActivity
     * while requesting support for custom request code as defined in {@link SurfaceUISDKConstants#MEASURE_REQUEST}
     * for onActivityResult
     *
     * @param parentFragment - the caller fragment
     */
    private void startMeasureActivity(Fragment parentFragment, MeasureUnit measureUnit) {
        setMeasureUnit(measureUnit);
        Intent measureActivityIntent = new Intent(parentFragment.getActivity(), MeasureActivity.class);
        measureActivityIntent.putExtra(
                SurfaceUISDKConstants.MEASURE_UNIT_KEY,measureUnit);

        measureActivityIntent.putExtra(
                SurfaceUISDKConstants.MEASURE_TYPE_KEY,MeasureType.NORMAL);

        parentFragment.startActivityForResult(measureActivityIntent, SurfaceUISDKConstants.MEASURE_REQUEST);
    }


    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Public Interface Methods  ////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public Boolean getDeviceSupported() {
        return isDeviceSupported;
    }

    public boolean isCmMeasureUnit(){
        return this.measureUnit==MeasureUnit.CM;
    }

    /**
     * calculates result from onActivityResult
     * if resultCode == {@link SurfaceUISDKConstants#RESULT_BACK},
     * CalculationResult with NOT_MEASURED and error code -1 will be returned
     * <p>
     * If there is error with resultCode and requestCode,
     * ERROR (or NOT_MEASURED if nothing was measured) with error code -1 will be returned
     *
     * @param requestCode - the request code as defined in {@link SurfaceUISDKConstants#MEASURE_REQUEST}
     * @param resultCode  - the result code
     * @param data        - the result data
     * @return Calculation object with the calculated result, or null for other request codes
     */
    public CalculationResult onActivityResult(int requestCode, int resultCode, Intent data) {
        CalculationResult calculationResult = null;

        if (requestCode == SurfaceUISDKConstants.MEASURE_REQUEST) {

            double result;

            // The value and error code come from the shared fields, not from the data intent,
            // which is never read.
            if (resultCode == Activity.RESULT_OK) {
                result = this.measureResult;
                calculationResult = new CalculationResult(result, this.errorCode);
            } else if (resultCode == SurfaceUISDKConstants.RESULT_BACK) {
                result = SurfaceUISDKConstants.NOT_MEASURED;
                // Back press reports NOT_MEASURED with error code -1, whatever was measured
                // earlier.
                calculationResult = new CalculationResult(result, -1);
            } else {
                Log.d("SURFACE_UI_TEST", "onActivityResult: error getting result"
                        + "\nresult code: " + resultCode
                        + "\nrequest code: " + requestCode);
                // On any other result code, ERROR means a measurement existed but failed to
                // return; NOT_MEASURED means nothing was measured.
                result = this.hasMeasureResult() ?
                        SurfaceUISDKConstants.ERROR : SurfaceUISDKConstants.NOT_MEASURED;
                calculationResult = new CalculationResult(result, -1);
            }
        }
        return calculationResult;
    }

    /**
     * asks the server whether the device model is supported
     *
     * @param action        the action to perform on a response
     * @param errorCallback the action to perform if an error has occurred
     */
    public void requestSupportForDeviceModel(String model, TAction<String> action, TAction<String> errorCallback) {
        // A new connector per call; the reply comes through action or errorCallback, not through
        // the return value.
        ServerConnector serverConnector = new ServerConnector();
        serverConnector.requestIsDeviceSupport(model, action, errorCallback);

    }
    public void setDeviceSupported(Boolean deviceSupported) {
        isDeviceSupported = deviceSupported;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public void setHasMeasureResult(boolean hasMeasureResult) {
        this.hasMeasureResult = hasMeasureResult;
    }

    public void setMeasureResult(double measureResult) {
        this.measureResult = measureResult;
    }
    public void setMeasureUnit(MeasureUnit measureUnit) {
        this.measureUnit = measureUnit;
    }

    /**
     * the Main method of lib to start Measure activity, or check the support and start if supported
     *
     * @param activity    The caller activity
     * @param measureUnit the measure unit of the calculation
     */
    public void start(Activity activity, MeasureUnit measureUnit) {
        // First call: support is unknown, so the initialization flow decides it before measuring.
        if (this.isDeviceSupported == null) {
            this.startInitializationActivity(activity,measureUnit);
        } else if (isDeviceSupported) {
            this.startMeasureActivity(activity,measureUnit);
        } else {
            // A known false shows an alert and launches nothing, so onActivityResult is not
            // called.
            AlertPopups.showUnsupportedDeviceAlert(activity);
        }
    }

    /**
     * with this method you can start Measure activity using fragment
     *
     * @param parentFragment the caller fragment
     * @param measureUnit    the measure unit of the calculation
     */
    public void start(Fragment parentFragment, MeasureUnit measureUnit) {
        // Same three-way choice as the Activity overload; results come back to the fragment's
        // onActivityResult.
        if (this.isDeviceSupported == null) {
            this.startInitializationActivity(parentFragment,measureUnit);
        } else if (isDeviceSupported) {
            this.startMeasureActivity(parentFragment,measureUnit);
        } else {
            AlertPopups.showUnsupportedDeviceAlert(parentFragment.getActivity());
        }
    }

    public void startCalibration(Activity activity) {
        // Written into the SizeIt SDK before the launch so CalibrationActivity can show it when
        // calibration ends.
        final String calibrationCompletedText = "Go ahead and measure.";

        SizeItSDK.getInstance().setCalibrationDoneText(calibrationCompletedText);

        Intent i = new Intent(activity, CalibrationActivity.class);
        // Started without a request code, so calibration returns no result to onActivityResult.
        activity.startActivity(i);

    }

    public void startCalibration(Fragment fragment) {
        // Runs on the host activity; getActivity() must be non-null.
        startCalibration(fragment.getActivity());
    }

}
