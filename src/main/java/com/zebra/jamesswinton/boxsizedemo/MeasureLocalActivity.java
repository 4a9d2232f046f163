/*
 * Launcher screen of the demo app. onCreate binds the layout and initializes SurfaceSDK with the
 * key and secret from string resources before any button can be pressed. The measure button hands
 * off to SurfaceUISDK's measuring screen and the calibrate button to its calibration screen. Their
 * outcome comes back through onActivityResult, which decodes it and writes it into the result
 * text.
 */
package com.zebra.jamesswinton.boxsizedemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.dalratro.surfacesdk.SurfaceSDK;
import com.dalratro.surfaceui.SurfaceUISDK;
import com.dalratro.surfaceui.SurfaceUISDKConstants;
import com.dalratro.surfaceui.framework.models.CalculationResult;
import com.dalratro.surfaceui.framework.models.MeasureUnit;
import com.zebra.jamesswinton.boxsizedemo.databinding.ActivityMeasureLocalBindingImpl;

import java.text.DecimalFormat;

/**
 * The app's launcher: initializes the SDK, opens the measuring and calibration screens and shows
 * the last result.
 */
public class MeasureLocalActivity extends Activity {

    /**
     * Assigned in onCreate and read later by both click listeners and by onActivityResult.
     */
    private ActivityMeasureLocalBindingImpl binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_measure_local);

        SurfaceSDK.getInstance().sdkInitialization(getApplicationContext(),
                getString(R.string.auth_key), getString(R.string.auth_secret));

        binding.measureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit is read at click time: a checked inch button gives IN, and anything
                // else, including no selection, gives CM.
                SurfaceUISDK.getInstance().start(MeasureLocalActivity.this,
                        binding.unitInch.isChecked() ? MeasureUnit.IN : MeasureUnit.CM);
            }
        });

        binding.calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurfaceUISDK.getInstance().startCalibration(MeasureLocalActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CalculationResult result = SurfaceUISDK.getInstance().onActivityResult(requestCode, resultCode, data);
        // A null from SurfaceUISDK leaves the shown text unchanged.
        if (result == null) {
            return;
        }

        // NOT_MEASURED and ERROR arrive in the result value itself, so they are tested before the
        // value is shown as a length.
        if (result.getResult() == SurfaceUISDKConstants.NOT_MEASURED) {
            binding.resultText.setText(R.string.result_not_measured);
        } else if (result.getResult() == SurfaceUISDKConstants.ERROR) {
            binding.resultText.setText(R.string.result_error);
        } else {
            // The label follows the SDK's unit setting, not the radio button's current state.
            String unit = getString(SurfaceUISDK.getInstance().isCmMeasureUnit() ? R.string.unit_cm : R.string.unit_inch);
            // "#.#" keeps at most one decimal and drops a trailing zero, so 12.54 shows as 12.5
            // and 30.0 as 30.
            binding.resultText.setText(new DecimalFormat("#.#").format(result.getResult()) + " " + unit);
        }
    }
}
