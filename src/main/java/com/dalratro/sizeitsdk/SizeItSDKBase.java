/*
 * Serves as the SDK's single entry point: it stores the auth credentials and a Context, then
 * drives the sensor services and the SensorDataManager, RestManager and SensorServiceMediator
 * singletons, and reports progress to the user's MeasureListener and CalibrationListener. The
 * expected order is sdkInitialization, then setMeasureListener, initForScreen and startSensors,
 * then startStopMeasure as a start/stop toggle. A first touch registers the server callbacks, and
 * the server's answer then flows through onServerCalculationAvailable into onMeasureFinished. The
 * context and measureListener fields are read by callbacks that run later, so replacing either one
 * changes what those callbacks use.
 */
package com.dalratro.sizeitsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dalratro.sizeitsdk.export.CsvExporter;
import com.dalratro.sizeitsdk.abs.Action;
import com.dalratro.sizeitsdk.abs.CalibrationListener;
import com.dalratro.sizeitsdk.abs.MeasureListener;
import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.sizeitsdk.managers.CalibrationData;
import com.dalratro.sizeitsdk.managers.EarlySampleManager;
import com.dalratro.sizeitsdk.managers.RestManager;
import com.dalratro.sizeitsdk.managers.SensorDataManager;
import com.dalratro.sizeitsdk.models.CalculationServerResult;
import com.dalratro.sizeitsdk.models.Prefs;
import com.dalratro.sizeitsdk.services.EarlySampleService;
import com.dalratro.sizeitsdk.services.SensorService;
import com.dalratro.sizeitsdk.services.SensorServiceMediator;

import org.json.JSONException;

/**
 * Implementation base of the SDK.
 * Singleton.
 */

public class SizeItSDKBase {
    public static final String BASE_TAG = "SI_SDK";
    protected Context context;
    protected MeasureListener measureListener;
    /**
     * Last rest state passed to the rest-change callback; it starts at 1000, so the first reported
     * state fires a callback unless it equals 1000.
     */
    protected double lastRestState = 1000;
    private static SizeItSDKBase instance;
    private static final String TAG = "SizeItSDKImp";
    private static final String AUTH_KEY = "AUTH_KEY";
    private static final String AUTH_SECRET = "AUTH_SECRET";
    /**
     * Set only by startSensors; until then stopSensors does nothing.
     */
    private Intent sensorServiceIntent;
    /**
     * Null means the calibration_done_screen_text string resource is used instead.
     */
    private String calibrationDoneText;
    /**
     * Set by the cleanup action from sdkInitialization, so a listener attached after early
     * sampling ends still gets onSystemInitialized.
     */
    private boolean isSystemInit = false;
    private boolean shouldLog = false;
    private CalibrationListener calibrationListener;
    private String calculationServerBaseUrl;
    /**
     * Time of the last accepted start/stop touch; starting at 0 lets the very first call pass the
     * one-second gate.
     */
    private long lastTimeStartStop = 0;

    /**
     * Lazy and unsynchronized; SizeItSDK.getInstance keeps its own static field, so the object it
     * returns is not the one created here.
     */
    public static SizeItSDKBase getInstance() {
        if (instance == null) {
            instance = new SizeItSDKBase();
        }

        return instance;
    }

    protected void clearSensorArrayAndInitFlags() {
        SensorDataManager sensorDataManager = SensorDataManager.getInstance();
        sensorDataManager.clearAllSensorArrays();
    }

    public String dumpCSVData() {
        return CsvExporter.buildCsv(context);
    }

    public String getAuthKey() {
        // Reads the key stored by sdkInitialization, passing an empty default for when nothing was
        // stored.
        return Prefs.getString(context, AUTH_KEY, "");
    }

    public String getAuthSecret() {
        return Prefs.getString(context, AUTH_SECRET, "");
    }

    public String getCalculationServerBaseUrl() {
        // Falls back to a built-in default base URL until setCalculationServerBaseUrl or
        // useStagingCalculationServerUrl sets one.
        return calculationServerBaseUrl != null ? calculationServerBaseUrl : "https://calc.example/api/v1/";
    }

    public String getCalibrationDoneText(Context context) {
        if (calibrationDoneText == null) {
            return context.getString(R.string.calibration_done_screen_text);
        } else {
            return calibrationDoneText;
        }
    }

    public CalibrationListener getCalibrationListener() {
        return calibrationListener;
    }

    public double getLatestOError() {
        int max = 100;
        double random = Math.random() * max;
        int val = (int) random;
        if (val > max / 2) {
            return 12.3;
        } else {
            return 12;
        }
    }

    public String getVersionName() {
        return "1.0.1";
    }

    public void initForScreen(Context context) {
        Log.d("SDK-CALIB", "TIME FROM SCREEN INIT ");
        // The recorded time gates onServerCalculationAvailable, which drops answers arriving
        // within 1500 ms of this call.
        SensorDataManager.getInstance().setTimeFromScreenInit(System.currentTimeMillis());
        SensorDataManager.getInstance().clearQueue();
        SensorDataManager.getInstance().clearAllSensorArrays();
        // Replaces any context stored by sdkInitialization, so later service and activity starts
        // use this one.
        this.context = context;

        RestManager.getInstance(context).setRestChangeAction(new TAction<Double>() {
            @Override
            public void execute(Double restState) {
                if (measureListener != null) {
                    // Reports only changes of rest state, and whether recording is under way picks
                    // the start or the stop variant of the callback; for example CANT_START while
                    // not recording calls onMeasureCantBeStarted once, and a repeat of CANT_START
                    // calls nothing.
                    if (restState == RestManager.CANT_START || restState == RestManager.CANT_STOP) {
                        if (restState != lastRestState) {
                            if (!SensorDataManager.getInstance().isShouldRecord()) {
                                measureListener.onMeasureCantBeStarted();
                            } else {
                                measureListener.onMeasureCantBeStopped();
                            }
                        }
                    } else if (restState == RestManager.CAN_START || restState == RestManager.CAN_STOP) {
                        if (restState != lastRestState) {
                            if (!SensorDataManager.getInstance().isShouldRecord()) {
                                measureListener.onMeasureCanBeStarted();
                            } else {
                                measureListener.onMeasureCanBeStopped();
                            }
                        }
                    }
                    // Updated only while a listener is set, so states seen with no listener leave
                    // the previous value in place.
                    lastRestState = restState;
                }
            }
        });
    }

    public boolean isCalculating() {
        // Reads the static flag on SensorService directly, so it reflects that service whichever
        // SDK object asks.
        return SensorService.isCalculating;
    }

    public boolean isCalibrated() {
        // Builds fresh CalibrationData from the stored context on each call, so it needs
        // sdkInitialization or initForScreen to have run first.
        return new CalibrationData(context).isCalibrated();
    }

    public boolean isShouldLog() {
        return shouldLog;
    }

    public boolean isStarted() {
        return SensorDataManager.getInstance().isShouldRecord();
    }


    /**
     * Parses the server's answer and keeps its vel, conf and result in SensorDataManager, where
     * dumpCSVData reads them.
     */
    protected static CalculationServerResult parseAndKeepForCsv(String result) throws JSONException {
        // If parse throws, none of the three setters run and SensorDataManager keeps its previous
        // vel, conf and result.
        CalculationServerResult calculationServerResult = CalculationServerResult.parse(result);
        SensorDataManager.getInstance().setVel(String.valueOf(calculationServerResult.getVel()));
        SensorDataManager.getInstance().setConf(String.valueOf(calculationServerResult.getConf()));
        SensorDataManager.getInstance().setResult(String.valueOf(calculationServerResult.getResult()));
        return calculationServerResult;
    }

    /**
     * Report Server calculation result to {@link MeasureListener} set by the user
     *
     * @param result - Server calculation result to report
     */
    protected void onServerCalculationAvailable(String result) {
        // A time of 0 or less means initForScreen has not stamped a screen time, so the answer is
        // not reported.
        if (SensorDataManager.getInstance().getTimeFromScreenInit() > 0) {
            // We will only report server response to the screen if it was connected to the screen
            if ((System.currentTimeMillis() - SensorDataManager.getInstance().getTimeFromScreenInit()) > 1500) {
                Log.d("SDK-CALC", "SizeITSdk : " + result);
                try {
                    double res;
                    CalculationServerResult calculationServerResult = parseAndKeepForCsv(result);
                    if (measureListener != null) {
                        int vel = calculationServerResult.getVel();
                        res = calculationServerResult.getResult();
                        measureListener.onMeasureFinished(res, vel);
                    } else {
                        Log.d("SDK-CALC", "measureListener : " + measureListener);
                    }
                } catch (JSONException e) {
                    // Report default values when the result can't be parsed
                    if (measureListener != null) {
                        // The same fallback pair of 0 and 500 is sent by the failure callback in
                        // registerForServerResultAction.
                        measureListener.onMeasureFinished(0, 500);
                    }
                }
            } else {
                // Ignore
                Log.d("SDK-CALC", "onServerCalculationAvailable ignored " + SensorDataManager.getInstance().getTimeFromScreenInit());
            }
        } else {
            // Ignore
            Log.d("SDK-CALC", "onServerCalculationAvailable ignored " + SensorDataManager.getInstance().getTimeFromScreenInit());
        }
    }

    public void registerForServerResultAction() {
        // The first action handles a server answer and the second handles a failure; both are set
        // again on every first touch of startStopMeasure.
        SensorServiceMediator.getInstance().setCallbacks(new TAction<String>() {
            @Override
            public void execute(String answerFromServer) {
                Log.d(TAG, "execute: answer = " + answerFromServer);
                onServerCalculationAvailable(answerFromServer);
            }
        }, new TAction<String>() {
            @Override
            public void execute(String str) {
                if (measureListener != null) {
                    measureListener.onMeasureFinished(0, 500);
                }
            }
        });
    }

    /**
     * This is the first method that must be called when using the SDK.
     * We need to send the auth key and secret and a reference to the application context
     *
     * @param context    - reference to Application context
     * @param auth_key   - a unique id for communicating with the calculation server
     * @param auth_token - a unique id for communicating with the calculation server
     */

    public void sdkInitialization(Context context, String auth_key, String auth_token) {
        // Credentials are stored before anything else so that getAuthKey and getAuthSecret return
        // them even while early sampling is still running.
        Prefs.putString(context, AUTH_KEY, auth_key);
        Prefs.putString(context, AUTH_SECRET, auth_token);
        this.context = context;

        // When early samples are still missing, onSystemInitialized is postponed until the
        // mediator runs the cleanup action; otherwise it fires at once if a listener is already
        // set.
        if (!EarlySampleManager.areSamplesCollected(context)) {
            // Samples not collected yet: start the early sample service
            SensorServiceMediator.getInstance().setCleanupAction(new Action() {
                @Override
                public void execute() {
                    if (measureListener != null) {
                        measureListener.onSystemInitialized();
                    }

                    isSystemInit = true;
                }
            });
            context.startService(new Intent(context, EarlySampleService.class));
        } else {
            if (measureListener != null) {
                measureListener.onSystemInitialized();
            }
        }
    }

    public void setCalculationServerBaseUrl(String baseUrl) {
        calculationServerBaseUrl = baseUrl;
    }

    @SuppressWarnings("unused")
    public void setCalibrationDoneText(String text) {
        calibrationDoneText = text;
    }

    public void setCalibrationListener(CalibrationListener calibrationListener) {
        this.calibrationListener = calibrationListener;
    }

    public void setMeasureListener(MeasureListener measureListener) {
        this.measureListener = measureListener;

        // Covers a listener attached after initialization already happened, since the earlier
        // notification only reached whatever listener was set at that time.
        if (isSystemInit || EarlySampleManager.areSamplesCollected(context)) {
            this.measureListener.onSystemInitialized();
        }
    }

    public void setShouldLog(boolean shouldLog) {
        this.shouldLog = shouldLog;
    }

    public void startCalibration(CalibrationListener calibrationListener) {
        try {
            // The activity class is looked up by name; if it is absent the stack trace is printed
            // and the listener is not stored.
            Intent calibrationActivity = new Intent(context, Class.forName("com.dalratro.sizeitsdk.activities.CalibrationActivity"));
            // The stored context is the application's, which opens a screen only in a new task.
            calibrationActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(calibrationActivity);
            // Stored only after startActivity returns, so a failed lookup keeps any previous
            // listener.
            this.calibrationListener = calibrationListener;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the sensor service with an explicit Intent
     */
    public void startSensors() {
        sensorServiceIntent = new Intent(context, SensorService.class);
        if (context != null) {
            context.startService(sensorServiceIntent);
        }
    }

    /*
        Starts or stops the measure process,
        This is an event and acts as a toggle button for measure request
        while we have a single method to handle when the user needs to change his measure state (start / stop)
        this may cause race condition that causes undesirable behaviour.
        in order to avoid race conditions we will only handle one event from the user each second
        * */
    public synchronized void startStopMeasure() {
        startStopMeasure(true);
    }

    @SuppressWarnings("WeakerAccess")
    public synchronized void startStopMeasure(boolean showCountDown) {
        // A call is ignored while a calculation runs or within 1000 ms of the last accepted call;
        // for example, after a call accepted at 10,000 ms, a call at 10,800 ms is dropped and one
        // at 11,001 ms is accepted, and only accepted calls move the timestamp.
        if (!SizeItSDK.getInstance().isCalculating() && (System.currentTimeMillis() - lastTimeStartStop) > 1000) {
            lastTimeStartStop = System.currentTimeMillis();

            // Whether recording is under way decides the branch, which makes this one method act
            // as a toggle between starting and stopping.
            if (!SensorDataManager.getInstance().isShouldRecord()) {
                // Flow for first touch.
                clearSensorArrayAndInitFlags();
                if (showCountDown) {
                    // Without a countdown the state is left as it was, and only the arrays are
                    // cleared and the listener notified.
                    SensorDataManager.getInstance().setCurrentState(SensorDataManager.STATE_MEASURING);
                }

                if (measureListener != null) {
                    measureListener.onMeasureStarted();
                }

                waitAndEnableStartStop();
                registerForServerResultAction();
            } else {
                // Flow for second touch.
                if (measureListener != null) {
                    measureListener.onMeasureStopped();
                }

                // Marks the recorded data for calculation; the server answer later arrives through
                // the callbacks set by registerForServerResultAction.
                SensorDataManager.getInstance().setCurrentState(SensorDataManager.STATE_SHOULD_CALCULATE);
                RestManager.getInstance(context).resetParameters();
            }
        }
    }

    public void stopMeasure() {
        Log.d("SDK-CALC", "stopMEasure called");
        // Unlike the second touch of startStopMeasure, this returns to the pre-measure state
        // without requesting a calculation and without notifying the listener.
        SensorDataManager.getInstance().setCurrentState(SensorDataManager.STATE_BEFORE_MEASURE);
        RestManager.getInstance(context).resetParameters();
    }

    /**
     * Stops the sensor service
     */
    public void stopSensors() {
        if (context != null && sensorServiceIntent != null) {
            context.stopService(sensorServiceIntent);
        }
    }

    public void useStagingCalculationServerUrl() {
        setCalculationServerBaseUrl("https://calc-staging.example/api/v1/");
    }

    protected void waitAndEnableStartStop() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (measureListener != null) {
                    measureListener.onMeasureStarted();
                }
            }
        }, 750);
    }

}
