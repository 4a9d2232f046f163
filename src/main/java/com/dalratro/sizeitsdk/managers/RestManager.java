/*
 * Feeds accelerometer and gyroscope samples into two fixed-size windows. When both are full, it
 * passes them to a native rest-detection routine, whose result becomes currentState and goes to
 * restChangeAction. The windows are sized from the sample rates EarlySampleManager stored. The
 * single-element parameter arrays go to every native call, so native code can change them between
 * calls. A singleton built by getInstance and dropped by killInstance holds all this state, and
 * setMeasureStarted and resetParameters switch the beginMoveTrigger value passed along.
 */
package com.dalratro.sizeitsdk.managers;

import android.content.Context;
import android.util.Log;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.sizeitsdk.models.DataModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RestManager {

    private static final String TAG = "SI_SDKRestManager";
    public static int CAN_START = 2;
    public static int CAN_STOP = 4;
    public static int CANT_START = 0;
    public static int CANT_STOP = 3;
    private static final int BASE_SAMPLE_AMOUNT_ACC = 60;
    private static final int BASE_SAMPLE_AMOUNT_ROT = 60;
    private static final int BASE_FREQ_ROT = 1000;
    private static final int BASE_FREQ_ACC = 1000;

    private static RestManager instance;

    /**
     * Loads the native library before the first instance exists, because callRestAlgorithm calls
     * into it. The windows are then sized from the stored rates; the default of 100 per second
     * gives 61 slots each.
     */
    public static RestManager getInstance(Context context) {
        if (instance == null) {
            System.loadLibrary("rest_and_calib");
            instance = new RestManager();
            instance.resetParameters();
            int accRate = EarlySampleManager.getAccSampleRate(context);
            int rotRate = EarlySampleManager.getRotSampleRate(context);
            instance.setAccAndRotArrSizesWithAccSamplesRate(accRate, 0, rotRate);
        }
        return instance;
    }

    /**
     * Only clears the reference; the next getInstance builds a fresh instance with reset
     * parameters and newly read rates.
     */
    public static void killInstance() {
        instance = null;
    }
    private List<Double> drAccXArr;
    private List<Double> drAccYArr;
    private List<Double> drAccZArr;
    private List<Double> drRotXArr;
    private List<Double> drRotYArr;
    private List<Double> drRotZArr;
    /**
     * Holds each rotation sample's timestamp at the same index as its x, y and z values.
     */
    private List<Double> drRotTArr;
    int accIndex;
    int rotIndex;
    /**
     * One-element arrays, so the native routine receives them by reference and can write values
     * that carry into the next call.
     */
    private double[] kFactor;
    private double[] THdiff;
    private double[] THstd;
    private double[] timeParam;
    private double[] Trest;
    private double[] rest;
    int accArrSize;
    int rotArrSize;
    private List<DataModel> ver;
    private double currentState;
    double beginMoveTrigger;

    private TAction<Double> restChangeAction;

    {
        drAccXArr = new ArrayList<>();
        drAccYArr = new ArrayList<>();
        drAccZArr = new ArrayList<>();

        drRotXArr = new ArrayList<>();
        drRotYArr = new ArrayList<>();
        drRotZArr = new ArrayList<>();
        drRotTArr = new ArrayList<>();

        kFactor = new double[1];
        THdiff = new double[1];
        THstd = new double[1];
        timeParam = new double[1];
        Trest = new double[1];
        rest = new double[1];
        ver = new ArrayList<>();
        // -999 until the native routine has run once.
        currentState = -999;
    }

    /**
     * Writes at the current index before deciding whether to advance, so a sample at the last slot
     * replaces the one already there.
     */
    public void addAccelerometerSegmentToDataHolderArray(DataModel dm) {
        drAccXArr.set(accIndex, dm.getX());
        drAccYArr.set(accIndex, dm.getY());
        drAccZArr.set(accIndex, dm.getZ());

        // Only this method starts the algorithm, so if the rotation window fills last, the run
        // waits for the next accelerometer sample. With 61 slots each, the 61st sample on both
        // sides triggers it. Indexes then restart at 0, and old values stay until overwritten.
        if (accIndex == accArrSize - 1 && rotIndex == rotArrSize - 1) {
            callRestAlgorithm();
            resetIndexes();
        } else if (accIndex == accArrSize && rotIndex != rotArrSize) {
            for (int i = accArrSize; i > 0; i--) {
                drAccXArr.set(i - 1, drAccXArr.get(i));
                drAccYArr.set(i - 1, drAccYArr.get(i));
                drAccZArr.set(i - 1, drAccZArr.get(i));
            }
        } else {
            // The index stops at accArrSize - 1, so further samples overwrite the last slot
            // until the rotation window also fills.
            if (accIndex < accArrSize - 1) {
                accIndex++;
            }
        }
    }

    /**
     * Mirrors the accelerometer path. The rotation index also stops at rotArrSize - 1 until both
     * windows are full.
     */
    public void addRotationSegmentToDataHolderArray(DataModel dm) {
        // Stores the timestamp as a double next to the x, y and z values at the same index.
        drRotXArr.set(rotIndex, dm.getX());
        drRotYArr.set(rotIndex, dm.getY());
        drRotZArr.set(rotIndex, dm.getZ());
        drRotTArr.set(rotIndex, (double) dm.getTimestamp());

        if (rotIndex == rotArrSize && accIndex != accArrSize) {
            for (int i = rotArrSize; i > 0; i--) {
                drRotXArr.set(i - 1, drRotXArr.get(i));
                drRotYArr.set(i - 1, drRotYArr.get(i));
                drRotZArr.set(i - 1, drRotZArr.get(i));
                drRotTArr.set(i - 1, (double) new Date().getTime());
            }
        } else if (accIndex == accArrSize && rotIndex != rotArrSize) {
            for (int i = accArrSize; i > 0; i--) {
                drAccXArr.set(i - 1, drAccXArr.get(i));
                drAccYArr.set(i - 1, drAccYArr.get(i));
                drAccZArr.set(i - 1, drAccZArr.get(i));
            }
        } else {
            // Advancing here never runs the algorithm; it only fills the window until the
            // accelerometer path sees both indexes at their last slots.
            if (rotIndex < rotArrSize - 1) {
                rotIndex++;
            }
        }
    }

    public double callRestAlgorithm() {
        // Copies each list to a new array on every call. The last two arguments are fixed literals
        // passed unchanged.
        currentState = intFromJNI(doubleListToArr(drAccXArr),
                doubleListToArr(drAccYArr),
                doubleListToArr(drAccZArr),
                doubleListToArr(drRotXArr),
                doubleListToArr(drRotYArr),
                doubleListToArr(drRotZArr),
                doubleListToArr(drRotTArr),
                THdiff,
                THstd,
                kFactor,
                timeParam,
                beginMoveTrigger,
                rest,
                Trest,
                1.8,
                0.008);

        // The listener receives every result, whether or not it differs from the previous one.
        if (restChangeAction != null) restChangeAction.execute(currentState);
        if (SizeItSDK.getInstance().isShouldLog()) Log.d(TAG, currentState + "");
        return currentState;
    }

    /**
     * Unboxes each element; the lists are filled with 0.0 when sized, so no slot starts out null.
     */
    public double[] doubleListToArr(List<Double> ls) {
        double[] ret = new double[ls.size()];
        for (int i = 0; i < ls.size(); i++) {
            ret[i] = ls.get(i);
        }
        return ret;
    }

    public double getBeginMoveTrigger() {
        return beginMoveTrigger;
    }

    public double getCurrentState() {
        return currentState;
    }

    // Rest-detection algorithm implemented in the native "rest_and_calib" library
    public native double intFromJNI(double[] accX, double[] accY, double[] accZ, double[] rotX, double[] rotY, double[] rotZ,
                                    double[] rotT, double[] thd, double[] ths, double[] kf, double[] tp,
                                    double bmt, double[] r, double[] t, double Th1, double Th2);

    public void resetIndexes() {
        accIndex = 0;
        rotIndex = 0;
    }

    /**
     * Restarts filling at fixed positions instead of 0 and keeps the values already in the earlier
     * slots.
     */
    public void resetIndexesSlidingWindow() {
        accIndex = 20;
        rotIndex = 2;
    }

    /**
     * Gains and time thresholds start at 1 and the other values at 0. beginMoveTrigger is cleared
     * until setMeasureStarted runs.
     */
    public void resetParameters() {
        resetIndexes();
        rest[0] = 0;
        kFactor[0] = 0;
        THdiff[0] = 1;
        THstd[0] = 1;
        timeParam[0] = 0;
        Trest[0] = 1;
        beginMoveTrigger = 0;
    }

    /**
     * The middle argument is ignored. Each size is ceil(rate / 1000) * 60 + 1, so the default rate
     * of 100 gives ceil(0.1) * 60 + 1 = 61 and a rate of 1500 gives 121.
     */
    public void setAccAndRotArrSizesWithAccSamplesRate(int accRate, int unused, int rotRate) {
        // Indexes are not changed here, so they must already be below the new sizes before the
        // next sample is written.
        accArrSize = (int) ((Math.ceil((double) accRate / BASE_FREQ_ACC)) * BASE_SAMPLE_AMOUNT_ACC + 1);
        rotArrSize = (int) ((Math.ceil((double) rotRate / BASE_FREQ_ROT)) * BASE_SAMPLE_AMOUNT_ROT + 1);
        Log.d("ACC_AND_ROT_RES", "COLLECTION : "+accRate+" "+rotRate);
        Log.d("ACC_AND_ROT_RES", "COLLECTION : "+accArrSize+" "+rotArrSize);
        // Creates new zero-filled lists, the rotation times among them.
        drAccXArr = new ArrayList<>();
        drAccYArr = new ArrayList<>();
        drAccZArr = new ArrayList<>();
        for (int i = 0; i < accArrSize; i++) {
            drAccXArr.add(0.0);
            drAccYArr.add(0.0);
            drAccZArr.add(0.0);
        }
        drRotXArr = new ArrayList<>();
        drRotYArr = new ArrayList<>();
        drRotZArr = new ArrayList<>();
        drRotTArr = new ArrayList<>();

        for (int i = 0; i < rotArrSize; i++) {
            drRotXArr.add(0.0);
            drRotYArr.add(0.0);
            drRotZArr.add(0.0);
            drRotTArr.add(0.0);
        }
    }

    public void setMeasureStarted() {
        // Passed to every later native call until resetParameters sets it back to 0.
        beginMoveTrigger = 1;
    }

    /**
     * Receives each result of callRestAlgorithm; null turns notification off.
     */
    public void setRestChangeAction(TAction<Double> restChangeAction) {
        this.restChangeAction = restChangeAction;
    }
}
