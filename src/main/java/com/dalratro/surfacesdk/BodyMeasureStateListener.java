/*
 * Callback contract for apps that want every measurement-state change SurfaceSDK reports.
 */
package com.dalratro.surfacesdk;

public interface BodyMeasureStateListener
{
    void onMeasureStateChanged(BodyStateHolder.MeasureState measureState);
}
