/*
 * Snapshot of one sensor event: copies the first three values into its own array, together with
 * the sensor and the timestamp.
 */
package com.dalratro.sizeitsdk.models;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class SensorSample {
    public long timestamp;
    public float[] values = new float[3];
    public Sensor sensor;

    /**
     * Needs event.values to hold at least three entries.
     */
    public SensorSample(SensorEvent event) {
        this.sensor = event.sensor;
        this.values[0] = event.values[0];
        this.values[1] = event.values[1];
        this.values[2] = event.values[2];
        this.timestamp = event.timestamp;
    }
}
