package com.dalratro.sizeitsdk.abs;

/**
 * Receives the state changes of a measurement and its final weight and calories.
 */
public interface MeasureListener {

    void onMeasureCantBeStarted();
    void onMeasureCanBeStarted();
    void onMeasureStarted();
    void onMeasureStopped();
    void onMeasureFinished(double weight, int calories);
    void onSystemInitialized();
    void onMeasureCanBeStopped();
    void onMeasureCantBeStopped();
}
