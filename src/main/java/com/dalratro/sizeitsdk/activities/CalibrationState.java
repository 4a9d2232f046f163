/*
 * Mutable working data for one calibration run: two sample windows plus the arrays that
 * CalibrationActivity passes to the native loopcalib and reads back.
 */
package com.dalratro.sizeitsdk.activities;

import com.dalratro.sizeitsdk.models.SensorWindow;

public class CalibrationState {

    /**
     * factors start at 999 for each of the six positions, and state has seven entries.
     */
    protected double[] factors = {999, 999, 999, 999, 999, 999},
            state = {0, 0, 0, 0, 0, 0, 0},
            counts = {0, 0, 0, 0},
            offsets = {0, 0, 0},
            scales = {0, 0, 0},
            lastStep = {0},
            windowSize = {0, 0};

    protected double[] calibrationValues = {0, 0, 0, 0, 0, 0};
    protected SensorWindow gyroBuffer = new SensorWindow(30, 4);
    protected SensorWindow accelBuffer = new SensorWindow(30, 1);
    protected double[] attemptCounter = {0};
    protected double[] thresholds = {0.9, 1.1, 0.1};


}
