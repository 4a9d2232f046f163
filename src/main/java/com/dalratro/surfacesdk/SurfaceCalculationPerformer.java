/*
 * Bridges the sensor service's calculation hook to ApiCalcPlainSurface. It reads the accelerometer
 * and rotation samples held by SensorDataManager, splits each into x, y, z and time lists, and
 * sends them with the current measure mode. Version requests are forwarded to ApiCalcPlainSurface
 * as well.
 */
package com.dalratro.surfacesdk;

import android.content.Context;

import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.sizeitsdk.managers.SensorDataManager;
import com.dalratro.sizeitsdk.models.DataModel;
import com.dalratro.sizeitsdk.network.CalculationPerformer;

public class SurfaceCalculationPerformer implements CalculationPerformer
{
    @Override
    public void perform(Context context, TAction<String> actionOnSuccess, TAction<String> actionOnFailure) {
        ApiCalcPlainSurface apiCalcPlainSurface = new ApiCalcPlainSurface();
        // Time lists are computed against SensorDataManager's start time. Passing true sends the
        // real upper-cased model. The mode is its enum ordinal (ModeNormal 0, ModeHeight 1,
        // ModeTwoShot 2), so reordering MeasureMode changes what the server receives.
        apiCalcPlainSurface.getCalculationForData(context,
                DataModel.extractXArr(SensorDataManager.getInstance().getArrAcc()),
                DataModel.extractYArr(SensorDataManager.getInstance().getArrAcc()),
                DataModel.extractZArr(SensorDataManager.getInstance().getArrAcc()),
                DataModel.extractTArrForCalcNano(SensorDataManager.getInstance().getArrAcc(), SensorDataManager.getInstance().getStartTime()),
                DataModel.extractXArr(SensorDataManager.getInstance().getArrRot()),
                DataModel.extractYArr(SensorDataManager.getInstance().getArrRot()),
                DataModel.extractZArr(SensorDataManager.getInstance().getArrRot()),
                DataModel.extractTArrForCalcNano(SensorDataManager.getInstance().getArrRot(), SensorDataManager.getInstance().getStartTime()),
                true,
                SurfaceSDK.getInstance().getMeasureMode().ordinal(),
                actionOnSuccess, actionOnFailure );
    }

    @Override
    public void getVersion(Context context, TAction<String> actionOnSuccess, TAction<String> actionOnFailure) {
        new ApiCalcPlainSurface().getVer(actionOnSuccess, actionOnFailure);
    }
}
