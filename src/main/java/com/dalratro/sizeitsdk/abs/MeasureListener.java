package com.dalratro.sizeitsdk.abs;

/**
 * Receives the state changes of a measurement and its final result and error code.
 */
public interface MeasureListener {

    void onMeasureCantBeStarted();
    void onMeasureCanBeStarted();
    void onMeasureStarted();
    void onMeasureStopped();
    void onMeasureFinished(double result, int errorCode);
    void onSystemInitialized();
    void onMeasureCanBeStopped();
    void onMeasureCantBeStopped();
}
