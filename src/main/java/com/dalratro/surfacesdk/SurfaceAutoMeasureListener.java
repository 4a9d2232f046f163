/*
 * Measure listener extended with the box result SurfaceSDK delivers in two-shot mode.
 */
package com.dalratro.surfacesdk;

import com.dalratro.sizeitsdk.abs.MeasureListener;

public interface SurfaceAutoMeasureListener extends MeasureListener
{
    void onTwoShotMeasureFinished(double boxWidth, double boxDepth, double boxHeight, int errorCode);
}
