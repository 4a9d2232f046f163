package com.dalratro.sizeitsdk.managers;

import android.content.Context;
import android.util.Log;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.sizeitsdk.models.DataModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lazy singleton that buffers accelerometer and rotation samples into fixed-size windows and
 * passes each full window to the native rest-detection call.
 */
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

    public static RestManager getInstance(Context context) {
        if (instance == null) {
            // The native library must be loaded before intFromJNI is first called, so loading
            // happens only on first creation of the instance.
            System.loadLibrary("rest_and_calib");
            instance = new RestManager();
            instance.resetParameters();
            int accRate = EarlySampleManager.getAccSampleRate(context);
            int rotRate = EarlySampleManager.getRotSampleRate(context);
            // Window sizes come from the stored sample rates, so they keep the defaults until
            // EarlySampleManager has measured and saved real rates.
            instance.setAccAndRotArrSizesWithAccSamplesRate(accRate, 0, rotRate);
        }
        return instance;
    }

    public static void killInstance() {
        // The next getInstance builds a new instance, so indexes, parameters and window sizes
        // start again from their defaults.
        instance = null;
    }
    private List<Double> drAccXArr;
    private List<Double> drAccYArr;
    private List<Double> drAccZArr;
    private List<Double> drRotXArr;
    private List<Double> drRotYArr;
    private List<Double> drRotZArr;
    private List<Double> drRotTArr;
    int accIndex;
    int rotIndex;
    /**
     * One-element arrays act as in/out values, letting the native call update them and keep the
     * result across windows.
     */
    private double[] kFactor;
    private double[] THdiff;
    private double[] THstd;
    private double[] timeParam;
    private double[] Trest;
    private double[] rest;
    int ACC_ARR_SIZE;
    int ROT_ARR_SIZE;
    private List<DataModel> ver;
    private double currentState;
    double begin_move_triger;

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
        // Stays at -999 until the first window has been processed.
        currentState = -999;
    }

    /**
     * Requires setAccAndRotArrSizesWithAccSamplesRate to have filled the lists first, because
     * set() throws on an index at or past the list size.
     */
    public void addAccelerometerSegmentToDataHolderArray(DataModel dm) {
        drAccXArr.set(accIndex, dm.getX());
        drAccYArr.set(accIndex, dm.getY());
        drAccZArr.set(accIndex, dm.getZ());

        // The native call runs only when both the accelerometer and rotation windows are at their
        // last slot. Both indexes then return to 0.
        if (accIndex == ACC_ARR_SIZE - 1 && rotIndex == ROT_ARR_SIZE - 1) {
            callRestAlgoritm();
            resetIndexes();
        } else if (accIndex == ACC_ARR_SIZE && rotIndex != ROT_ARR_SIZE) {
            for (int i = ACC_ARR_SIZE; i > 0; i--) {
                drAccXArr.set(i - 1, drAccXArr.get(i));
                drAccYArr.set(i - 1, drAccYArr.get(i));
                drAccZArr.set(i - 1, drAccZArr.get(i));
            }
        } else {
            // The index stops at ACC_ARR_SIZE - 1, so further samples overwrite the last slot
            // until the rotation window also fills.
            if (accIndex < ACC_ARR_SIZE - 1) {
                accIndex++;
            }
        }
    }

    /**
     * Mirrors the accelerometer path. The rotation index also stops at ROT_ARR_SIZE - 1 until both
     * windows are full.
     */
    public void addRotationSegmentToDataHolderArray(DataModel dm) {
        drRotXArr.set(rotIndex, dm.getX());
        drRotYArr.set(rotIndex, dm.getY());
        drRotZArr.set(rotIndex, dm.getZ());
        drRotTArr.set(rotIndex, (double) dm.getTimestamp());

        if (rotIndex == ROT_ARR_SIZE && accIndex != ACC_ARR_SIZE) {
            for (int i = ROT_ARR_SIZE; i > 0; i--) {
                drRotXArr.set(i - 1, drRotXArr.get(i));
                drRotYArr.set(i - 1, drRotYArr.get(i));
                drRotZArr.set(i - 1, drRotZArr.get(i));
                drRotTArr.set(i - 1, (double) new Date().getTime());
            }
        } else if (accIndex == ACC_ARR_SIZE && rotIndex != ROT_ARR_SIZE) {
            for (int i = ACC_ARR_SIZE; i > 0; i--) {
                drAccXArr.set(i - 1, drAccXArr.get(i));
                drAccYArr.set(i - 1, drAccYArr.get(i));
                drAccZArr.set(i - 1, drAccZArr.get(i));
            }
        } else {
            if (rotIndex < ROT_ARR_SIZE - 1) {
                rotIndex++;
            }
        }
    }

    /**
     * The last two arguments are fixed thresholds passed as Th1 and Th2. The result becomes
     * currentState and is also returned.
     */
    public double callRestAlgoritm() {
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
                begin_move_triger,
                rest,
                Trest,
                1.8,
                0.008);

        // The listener is notified after every native call, whether or not the state changed.
        if (restChangeAction != null) restChangeAction.execute(currentState);
        if (SizeItSDK.getInstance().isShouldLog()) Log.d(TAG, currentState + "");
        return currentState;
    }

    /**
     * Unboxes each element, so a null element would throw NullPointerException.
     */
    public double[] doubleListToArr(List<Double> ls) {
        double[] ret = new double[ls.size()];
        for (int i = 0; i < ls.size(); i++) {
            ret[i] = ls.get(i);
        }
        return ret;
    }

    public double getBeginMoveTriger() {
        return begin_move_triger;
    }

    public double getCurrentState() {
        return currentState;
    }

    // Rest-detection algorithm implemented in the native "rest_and_calib" library
    public native double intFromJNI(double[] y, double[] y2, double[] y3, double[] g1, double[] g2, double[] g3,
                                    double[] g4, double[] thd, double[] ths, double[] kf, double[] tp,
                                    double bmt, double[] r, double[] t, double Th1, double Th2);

    public void resetIndexes() {
        accIndex = 0;
        rotIndex = 0;
    }

    /**
     * Moves the indexes to 20 and 2 instead of 0, which keeps the samples already stored below
     * those slots.
     */
    public void resetIndexesSlidingWindow() {
        accIndex = 20;
        rotIndex = 2;
    }

    /**
     * Gains and time thresholds start at 1 and the other values at 0. begin_move_triger is cleared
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
        begin_move_triger = 0;
    }

    /**
     * popoo is ignored. Each size is ceil(rate / 1000) * 60 + 1, so the default rate of 100 gives
     * ceil(0.1) * 60 + 1 = 61 and a rate of 1500 gives 121.
     */
    public void setAccAndRotArrSizesWithAccSamplesRate(int accRate, int popoo, int rotRate) {
        ACC_ARR_SIZE = (int) ((Math.ceil((double) accRate / BASE_FREQ_ACC)) * BASE_SAMPLE_AMOUNT_ACC + 1);
        ROT_ARR_SIZE = (int) ((Math.ceil((double) rotRate / BASE_FREQ_ROT)) * BASE_SAMPLE_AMOUNT_ROT + 1);
        Log.d("ACC_AND_ROT_RES", "COLLECTION : "+accRate+" "+rotRate);
        Log.d("ACC_AND_ROT_RES", "COLLECTION : "+ACC_ARR_SIZE+" "+ROT_ARR_SIZE);
        // Creates new zero-filled lists, the rotation times among them.
        drAccXArr = new ArrayList<>();
        drAccYArr = new ArrayList<>();
        drAccZArr = new ArrayList<>();
        for (int i = 0; i < ACC_ARR_SIZE; i++) {
            drAccXArr.add(0.0);
            drAccYArr.add(0.0);
            drAccZArr.add(0.0);
        }
        drRotXArr = new ArrayList<>();
        drRotYArr = new ArrayList<>();
        drRotZArr = new ArrayList<>();
        drRotTArr = new ArrayList<>();

        for (int i = 0; i < ROT_ARR_SIZE; i++) {
            drRotXArr.add(0.0);
            drRotYArr.add(0.0);
            drRotZArr.add(0.0);
            drRotTArr.add(0.0);
        }
    }

    public void setMeasureStarted() {
        begin_move_triger = 1;
    }

    public void setRestChangeAction(TAction<Double> restChangeAction) {
        this.restChangeAction = restChangeAction;
    }
}
