/*
 * Measures the accelerometer and gyroscope event rates by counting each sensor's events in its
 * first three seconds, then keeps the rates and a collected flag in Prefs. Closing the gyroscope
 * window sets windowDone. Only after that does an accelerometer event past its own window store
 * both rates, resize RestManager's windows and call onAccDone. The singleton sizes its arrays from
 * the rates stored when it is first built, which default to 100 per second.
 */
package com.dalratro.sizeitsdk.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.abs.Action;
import com.dalratro.sizeitsdk.models.Prefs;

import java.util.ArrayList;
import java.util.List;

public class EarlySampleManager {

    private static EarlySampleManager instance;

    /**
     * Returns 100 until onSensorEvent has stored a measured rate.
     */
    public static int getAccSampleRate(Context context) {
        return Prefs.getInt(context, "accSampleRate", 100);
    }

    public static void setAccSampleRate(Context context, int rate) {
        Prefs.putInt(context, "accSampleRate", rate);
    }

    public static int getRotSampleRate(Context context) {
        return Prefs.getInt(context, "rotSampleRate", 100);
    }

    public static void setRotSampleRate(Context context, int rate) {
        Prefs.putInt(context, "rotSampleRate", rate);
    }

    public static void markSamplesCollected(Context context) {
        Prefs.putBoolean(context, "samples_collected", true);
    }

    public static boolean areSamplesCollected(Context context) {
        return Prefs.getBoolean(context, "samples_collected", false);
    }


    /**
     * Sizes come from the rates stored at first creation; later rate changes reach this instance
     * only through a direct initArrays call.
     */
    public static EarlySampleManager getInstance(Context context) {
        if (instance == null) {
            instance = new EarlySampleManager();
            instance.resetCounters();
            instance.initArrays(getAccSampleRate(context), getRotSampleRate(context));
        }
        return instance;
    }




    private long accStartTime;
    private long rotStartTime;
    private int accSampleCount;
    private int rotSampleCount;
    private boolean windowDone;
    private List<Double> pendingSamples;
    int accArrSize;
    int rotArrSize;
    int accCount;
    int rotCount;
    int ready;

    {
        accStartTime = 0;
        rotStartTime = 0;
        accSampleCount = 0;
        rotSampleCount = 0;
        windowDone = false;
        pendingSamples = new ArrayList<>();
        ready = 1;
    }


    private EarlySampleManager() {}


    public void resetCounters(){
        accCount = 0;
        rotCount = 0;
    }

    public void initArrays(int accSamplesPerSec, int rotSamplesPerSec) {
        // ceil(rate / 500 * 250) + 1 equals ceil(rate / 2) + 1, so the default 100 gives 51 and a
        // rate of 101 gives ceil(50.5) + 1 = 52.
        accArrSize = ((int) Math.ceil(((double) accSamplesPerSec) / 500 * 250)) + 1;
        rotArrSize = ((int) Math.ceil(((double) rotSamplesPerSec) / 500 * 250)) + 1;
        ready = 1;
        if (SizeItSDK.getInstance().isShouldLog()) {
            Log.d("SI_SDKEarlySampleM","EARLY accSamplesPerSec : " +accSamplesPerSec);
            Log.d("SI_SDKEarlySampleM","EARLY rotSamplesPerSec : " +rotSamplesPerSec);
            Log.d("SI_SDKEarlySampleM","EARLY accArrSize : " +accArrSize);
            Log.d("SI_SDKEarlySampleM","EARLY rotArrSize : " +rotArrSize);
        }
    }

    // Counts accelerometer and gyroscope events over a 3 second window to estimate sample rates
    public void onSensorEvent(Context context, SensorEvent event, Action onAccDone, Action onRotDone) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (accStartTime == 0) {
                accStartTime = event.timestamp;
            }
            // Timestamps are in nanoseconds, so this bound is three seconds after the first
            // accelerometer event, inclusive.
            if (event.timestamp - accStartTime <= 3000000000L) {
                accSampleCount++;
            } else if (windowDone) {
                Log.d("SI_SDKEarlySampleM", "(" + accSampleCount + "," + rotSampleCount + ")");
                // Integer division: 301 events in three seconds store 100 per second.
                EarlySampleManager.setAccSampleRate(context, accSampleCount / 3);
                EarlySampleManager.setRotSampleRate(context, rotSampleCount / 3);
                // Sizes RestManager from the rates just stored, so its windows follow the measured
                // rates rather than the default.
                RestManager.getInstance(context).setAccAndRotArrSizesWithAccSamplesRate(EarlySampleManager.getAccSampleRate(context), 0, EarlySampleManager.getRotSampleRate(context));

                Log.d("SAMPLE_RATE_TEST","collectEarlySamples: accRate = "+accSampleCount/3+", rotRate = "+rotSampleCount/3);

                EarlySampleManager.markSamplesCollected(context);
                onAccDone.execute();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (rotStartTime == 0) {
                rotStartTime = event.timestamp;
            }
            if (event.timestamp - rotStartTime <= 3000000000L) {
                rotSampleCount++;
            } else {
                windowDone = true;
                onRotDone.execute();
            }
        }
    }
}
