/*
 * Streams accelerometer and gyroscope events into EarlySampleManager for as long as the service
 * runs. Every event is passed on with two actions. The first stops the accelerometer, runs the
 * mediator's cleanup action and stops the service. The second stops only the gyroscope.
 * Registration, the keep-alive loop in onHandleIntent and the shutdown in onDestroy follow the
 * same pattern as BaseSensorService.
 */
package com.dalratro.sizeitsdk.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.abs.Action;
import com.dalratro.sizeitsdk.managers.EarlySampleManager;
import com.dalratro.sizeitsdk.managers.SensorDataManager;

public class EarlySampleService extends IntentService implements SensorEventListener {

    private SensorManager sensorManager;
    /**
     * Cleared only by onDestroy; the onHandleIntent loop reads it on the worker thread.
     */
    private volatile Boolean isWorking = true;
    private Sensor accelerometer;
    private Sensor gyroscope;
    private volatile boolean sensorRegistered = false;
    /**
     * Counts down by 3 per accuracy callback, from 15 to 0 after five calls.
     */
    private int accuracySum = 15;

    public EarlySampleService() {
        super(EarlySampleService.class.getName());
    }

    /**
     * Guard against registering twice, since onHandleIntent calls this on every loop pass. A
     * registration that onDestroy overtook is undone.
     */
    private void initService() {
        if (!sensorRegistered) {
            registerSensors();
            if (!isWorking)
                unregisterSensors();
        }
    }

    protected void registerSensors() {
        if (SizeItSDK.getInstance().isShouldLog())
            Log.d("SI_SDKEarlyService", "registerSensors start");

        // Writes the same SensorDataManager start time that BaseSensorService sets.
        SensorDataManager.getInstance().setStartTime(System.nanoTime());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);

        sensorRegistered = true;

        if (SizeItSDK.getInstance().isShouldLog())
            Log.d("SI_SDKEarlyService", "registerSensors finish");
    }

    /**
     * Clearing sensorRegistered lets initService register again if the loop is still running.
     */
    protected void unregisterSensors() {

        if (SizeItSDK.getInstance().isShouldLog())
            Log.d("SI_SDKEarlyService", "unregisterSensors start");

        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, gyroscope);
        sensorRegistered = false;

        if (SizeItSDK.getInstance().isShouldLog())
            Log.d("SI_SDKEarlyService", "unregisterSensors finish");
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        accuracySum -= 3;

        if (SizeItSDK.getInstance().isShouldLog())
            Log.d("SI_SDKEarlyService", sensor.getName() + " " + accuracy + "  " + accuracySum);

        // Reaching zero while recording is wanted only produces a log line.
        if (accuracySum <= 0 && SensorDataManager.getInstance().isShouldRecord()) {
            if (SizeItSDK.getInstance().isShouldLog())
                Log.d("SI_SDKEarlyService", "initForScreen waiting ui");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (SizeItSDK.getInstance().isShouldLog())
            Log.d("SI_SDKEarlyService", "OnCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // isWorking is cleared before unregistering, so a registration the loop makes concurrently
        // is undone by initService.
        isWorking = false;
        unregisterSensors();
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (SizeItSDK.getInstance().isShouldLog())
            Log.d("SI_SDKEarlyService", "onHandleIntent");

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

        // Keeps the IntentService from finishing after this intent; only onDestroy ends the loop.
        while (isWorking) {
            initService();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (SizeItSDK.getInstance().isShouldLog()) {
            Log.d("SI_SDKEarlyService", "onSensorChanged");
        }

        EarlySampleManager.getInstance(this).onSensorEvent(this, event, new Action() { @Override public void execute() {
            // This first action stops accelerometer events, runs any cleanup action registered on
            // the mediator, and then ends the service.
            sensorManager.unregisterListener(EarlySampleService.this, accelerometer);
            SensorServiceMediator.getInstance().runCleanup();
            EarlySampleService.this.stopSelf();
        } }, new Action() { @Override public void execute() {
            // This second action stops only gyroscope events; the accelerometer keeps reporting.
            sensorManager.unregisterListener(EarlySampleService.this, gyroscope);
        } });
    }
}
