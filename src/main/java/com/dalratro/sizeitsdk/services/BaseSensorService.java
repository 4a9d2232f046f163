/*
 * Records motion-sensor data for a measurement and hands it to a pluggable calculator whose result
 * is routed back through SensorServiceMediator. While the service runs, it listens to the
 * accelerometer, gravity and gyroscope at the fastest rate. Each event is routed according to the
 * state held in the shared SensorDataManager singleton: it is queued as a pre-measure or measure
 * sample, or, once the state reaches STATE_SHOULD_CALCULATE, it triggers conversion of the queue
 * and a call to the static CalculationPerformer. The performer's success or failure callback
 * resets that shared state and posts the string result to SensorServiceMediator. onHandleIntent
 * keeps the worker thread alive until onDestroy, which ends the loop and releases the sensors.
 */
package com.dalratro.sizeitsdk.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.sizeitsdk.managers.RestManager;
import com.dalratro.sizeitsdk.managers.SensorDataManager;
import com.dalratro.sizeitsdk.models.DataModel;
import com.dalratro.sizeitsdk.models.SensorSample;
import com.dalratro.sizeitsdk.network.CalculationPerformer;

public class BaseSensorService extends IntentService implements SensorEventListener {

    private static final String TAG = "SI_SDKSensorService";

    /**
     * Cleared only by onDestroy and read by the onHandleIntent loop on the worker thread, hence
     * volatile.
     */
    private volatile Boolean isWorking = true;
    private boolean fixBoolean = true;
    /**
     * Set by registerSensors and cleared by unregisterSensors; initService reads it so the busy
     * loop registers listeners only while none are registered.
     */
    private volatile boolean sensorRegistered = false;

    private SensorManager sensorManager;
    /**
     * Static, so a performer set once through setCalculationPerformer serves every instance of the
     * service.
     */
    private static CalculationPerformer calculationPerformer;
    private Sensor accelerometer;
    private Sensor gravity;
    private Sensor gyroscope;

    /**
     * Set to true when calcMeasure starts and reset to false by either performer callback.
     */
    public static boolean isCalculating = false;

    public BaseSensorService() {
        // The worker thread is named after the SensorService subclass, not after this class.
        super(SensorService.class.getName());
    }

    /**
     * Accelerometer readings are divided by GRAVITY_EARTH to express them in g, so 9.80665 m/s²
     * becomes 1.0. Gyroscope readings are passed on unscaled. Gravity events are not sent to
     * RestManager.
     */
    private void addToRest(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            DataModel dataModelAcceleration = new DataModel(
                    DataModel.TYPE_ACCEL,
                    (double) (event.values[0] / SensorManager.GRAVITY_EARTH),
                    (double) (event.values[1] / SensorManager.GRAVITY_EARTH),
                    (double) (event.values[2] / SensorManager.GRAVITY_EARTH),
                    event.timestamp);
            RestManager.getInstance(getApplicationContext()).addAccelerometerSegmentToDataHolderArray(dataModelAcceleration);
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            DataModel dataModelRot = new DataModel(
                    DataModel.TYPE_ROT,
                    (double) event.values[0],
                    (double) event.values[1],
                    (double) event.values[2],
                    event.timestamp);
            RestManager.getInstance(getApplicationContext()).addRotationSegmentToDataHolderArray(dataModelRot);
        }
    }

    /**
     * Every event reaches RestManager before the state check, so it is recorded even in states
     * that match none of the cases below.
     */
    private void collectData(SensorEvent event) {

        addToRest(event);
        Log.d("STATESTATE", SensorDataManager.getInstance().getCurrentState() + "");
        switch (SensorDataManager.getInstance().getCurrentState()) {
            case SensorDataManager.STATE_BEFORE_MEASURE:
                SensorDataManager.getInstance().addToPreQueue(new SensorSample(event));
                break;

            case SensorDataManager.STATE_MEASURING:
                SensorDataManager.getInstance().addToQueue(new SensorSample(event));
                break;

            case SensorDataManager.STATE_SHOULD_CALCULATE:
                // The state is moved off STATE_SHOULD_CALCULATE first, so events arriving during
                // the calculation do not start a second one.
                SensorDataManager.getInstance().setCurrentState(SensorDataManager.STATE_AWAITING_SERVER);
                // Fills the per-type arrays in SensorDataManager before the calculation is
                // started.
                processQueue();
                calcMeasure();
                break;
        }
    }

    private void initService() {
        if (!sensorRegistered) {
            registerSensors();
            // onDestroy may have unregistered while this registered: undo it then.
            if (!isWorking)
                unregisterSensors();
        }
    }

    protected void registerSensors() {
        // The start time is reset, in System.nanoTime units, on every registration.
        SensorDataManager.getInstance().setStartTime(System.nanoTime());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);

        sensorRegistered = true;

    }

    /**
     * Any null sensor or manager field is looked up first, so this also works when onDestroy runs
     * before registerSensors ever did.
     */
    protected void unregisterSensors() {
        if(SizeItSDK.getInstance().isShouldLog()) {
            Log.d(TAG, "unregisterSensors start");
        }

        if(sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }

        if(accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        if(gravity == null) {
            gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }

        if(gyroscope == null) {
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }

        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, gyroscope);
        sensorManager.unregisterListener(this, gravity);
        sensorRegistered = false;
    }

    /**
     * Converts each queued sample into a DataModel and appends it to the array for its sensor
     * type. Acceleration is scaled to g as in addToRest, while gyroscope and gravity values are
     * kept raw. Samples of any other type are skipped.
     */
    private void processQueue() {
        if (SizeItSDK.getInstance().isShouldLog()) {
            Log.d(TAG, "processQueue start");
        }
        for (SensorSample sensorSample : SensorDataManager.getInstance().getQueue()) {
            switch (sensorSample.sensor.getType()) {

                case Sensor.TYPE_ACCELEROMETER:
                    DataModel dataModelAcceleration = new DataModel(
                            DataModel.TYPE_ACCEL,
                            (double) (sensorSample.values[0] / SensorManager.GRAVITY_EARTH),
                            (double) (sensorSample.values[1] / SensorManager.GRAVITY_EARTH),
                            (double) (sensorSample.values[2] / SensorManager.GRAVITY_EARTH),
                            sensorSample.timestamp);
                    SensorDataManager.getInstance().addToArrAcc(dataModelAcceleration);
                    break;

                case Sensor.TYPE_GYROSCOPE:
                    DataModel dataModelRot = new DataModel(
                            DataModel.TYPE_ROT,
                            (double) sensorSample.values[0],
                            (double) sensorSample.values[1],
                            (double) sensorSample.values[2],
                            sensorSample.timestamp);
                    SensorDataManager.getInstance().addToArrRot(dataModelRot);
                    break;

                case Sensor.TYPE_GRAVITY:
                    DataModel dataModelGrav = new DataModel(
                            DataModel.TYPE_GRAV,
                            (double) sensorSample.values[0],
                            (double) sensorSample.values[1],
                            (double) sensorSample.values[2],
                            sensorSample.timestamp);
                    SensorDataManager.getInstance().addToArrGrav(dataModelGrav);
                    if (SizeItSDK.getInstance().isShouldLog()) {
                        Log.d(TAG, "processQueue finish");
                    }
                    break;
            }
        }
    }

    public static void setCalculationPerformer(CalculationPerformer calculationPerformer) {
        BaseSensorService.calculationPerformer = calculationPerformer;
    }

    /**
     * new Handler() binds to the looper of the thread running this method, which is the thread
     * delivering sensor events. Mediator delivery therefore happens there, whatever thread the
     * performer calls back on.
     */
    protected void calcMeasure() {

        if (SizeItSDK.getInstance().isShouldLog()) {
            Log.d(TAG, "calcMeasure");
        }

        final Handler handler = new Handler();
        isCalculating = true;
        // With no performer set, no calculation runs and neither mediator method is called.
        if (calculationPerformer != null) {
            calculationPerformer.perform(this,
                    new TAction<String>() {
                        // Both outcomes reset the flag, set STATE_AWAITING_SERVER and clear the
                        // queue before delivering, so the next measurement starts from an empty
                        // queue.
                        public void handleSuccess(final String jsonString) {
                            isCalculating = false;

                            SensorDataManager.getInstance().setCurrentState(SensorDataManager.STATE_AWAITING_SERVER);

                            SensorDataManager.getInstance().clearQueue();

                            if (SizeItSDK.getInstance().isShouldLog()) {
                                Log.d("SensorService", "calcMeasure success");
                            }

                            // jsonString is final so the posted Runnable can capture it.
                            handler.post(new Runnable() { @Override public void run() {
                                SensorServiceMediator.getInstance().deliverResult(jsonString);
                            } });

                        }

                        @Override
                        public void execute(String string) {
                            // TAction's entry point just forwards to the named handler.
                            handleSuccess(string);
                        }
                    },
                    new TAction<String>() {
                        public void handleFailure(final String jsonString) {
                            isCalculating = false;

                            SensorDataManager.getInstance().setCurrentState(SensorDataManager.STATE_AWAITING_SERVER);

                            SensorDataManager.getInstance().clearQueue();

                            if (SizeItSDK.getInstance().isShouldLog()) {
                                Log.d("SensorService", "calcMeasure failed");
                            }

                            // Failures are posted the same way as results, so the mediator sees
                            // both outcomes on the same thread.
                            handler.post(new Runnable() { @Override public void run() {
                                SensorServiceMediator.getInstance().deliverFailure(jsonString);
                            } });
                        }

                        @Override
                        public void execute(String string) {
                            handleFailure(string);
                        }
                    });
        }
    }

    /**
     * Starts at 15 and drops by 3 on each accuracy callback, reaching 0 after five calls: 15, 12,
     * 9, 6, 3, 0.
     */
    private int accuracySum = 15;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        accuracySum = accuracySum - 3;

        if (SizeItSDK.getInstance().isShouldLog())
            Log.d(TAG, sensor.getName() + " " + accuracy + "  " + accuracySum);

        // Once the count is at or below zero and recording is wanted, only a log line is written.
        if (accuracySum <= 0 && SensorDataManager.getInstance().isShouldRecord()) {
            if (SizeItSDK.getInstance().isShouldLog())
                Log.d(TAG, "initForScreen waiting ui");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (SizeItSDK.getInstance().isShouldLog())
            Log.d(TAG, "OnCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isWorking = false;
        unregisterSensors();
        // isWorking is cleared before unregistering, so a registration of the onHandleIntent loop
        // that this overtakes is undone there.
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (SizeItSDK.getInstance().isShouldLog()) {
            Log.d(TAG, "onHandleIntent");
        }

        // Raises the priority of this service's worker thread, the thread that runs the
        // registration loop.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

        // Keeps onHandleIntent from returning, which would let IntentService stop itself after the
        // last intent. The loop ends only when onDestroy clears isWorking.
        while (isWorking) {
            initService();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        collectData(event);

    }
}
