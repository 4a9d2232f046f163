/*
 * Adds nothing to CalibrationData; getCalibrationVector creates one to read stored values.
 */
package com.dalratro.sizeitsdk.managers;

import android.content.Context;

public class CalibrationDataHolder extends CalibrationData {
    public CalibrationDataHolder(Context context) {
        super(context);
    }
}
