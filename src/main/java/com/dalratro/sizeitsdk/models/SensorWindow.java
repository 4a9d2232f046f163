/*
 * Keeps a sliding window of the most recent three-axis samples of one sensor type. The four lists
 * stay parallel, so index i is one sample. addSample appends a sample and drops the oldest ones
 * past windowSize, the getters copy the lists into fresh double arrays for calculation, and clear
 * empties the window.
 */
package com.dalratro.sizeitsdk.models;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class SensorWindow {

    int windowSize = 1;
    int sensorType = 0;
    List<Float> xValues = new ArrayList<>();
    List<Float> yValues = new ArrayList<>();
    List<Float> zValues = new ArrayList<>();
    List<Long> timestamps = new ArrayList<>();

    public SensorWindow(int windowSize,int sensorType) {
        this.windowSize = windowSize;
        this.sensorType = sensorType;
    }

    private double[] floatListToArray(List<Float> values){
        double[] toRet = new double[values.size()];
        for(int i=0;i<values.size();i++){
            toRet[i] = values.get(i);
        }
        return toRet;
    }

    private double[] longListToArray(List<Long> values){
        double[] toRet = new double[values.size()];
        for(int i=0;i<values.size();i++){
            toRet[i] = values.get(i);
        }
        return toRet;
    }

    /**
     * Accelerometer readings are divided by standard gravity, so 9.80665 m/s² is stored as 1.0;
     * other types keep their raw units.
     */
    public void addSample(SensorSample sample){
        // accelerometer values are stored in units of g
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            xValues.add(sample.values[0] / SensorManager.GRAVITY_EARTH);
            yValues.add(sample.values[1] / SensorManager.GRAVITY_EARTH);
            zValues.add(sample.values[2] / SensorManager.GRAVITY_EARTH);
        }else{
            xValues.add(sample.values[0]);
            yValues.add(sample.values[1]);
            zValues.add(sample.values[2]);

        }
        timestamps.add(sample.timestamp);
        // Removes from the front of all four lists together, which keeps them the same length.
        // With windowSize 3, adding a fourth sample drops the first.
        while(xValues.size()> windowSize){
            xValues.remove(0);
            yValues.remove(0);
            zValues.remove(0);
            timestamps.remove(0);
        }
    }

    /**
     * True once windowSize samples have arrived; trimming keeps the size from going past it.
     */
    public boolean isFull(){
        return xValues.size() == windowSize;
    }

    public void clear() {
        xValues.clear();
        yValues.clear();
        zValues.clear();
        timestamps.clear();
    }

    public double[] getXValues() {
        return floatListToArray(xValues);
    }

    public double[] getYValues() {
        return floatListToArray(yValues);
    }

    public double[] getZValues() {
        return floatListToArray(zValues);
    }

    /**
     * Long timestamps are widened to double.
     */
    public double[] getTimestamps() {
        return longListToArray(timestamps);
    }
}
