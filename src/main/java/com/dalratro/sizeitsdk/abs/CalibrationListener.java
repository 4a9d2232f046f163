/*
 * Callback that CalibrationActivity calls once it has saved a finished calibration.
 */
package com.dalratro.sizeitsdk.abs;

import android.content.Context;

public interface CalibrationListener {

    void onFinishedCalibration(Context context);
}
