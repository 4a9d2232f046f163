/*
 * Extends SizeItSDK into a hands-free measurement flow in which rest reports from RestManager
 * drive a BodyStateHolder through beep states. Each state change starts recording, triggers
 * calculation or resets rest tracking. The lazily created singleton registers
 * SurfaceCalculationPerformer so server calculations carry the sample arrays. initForScreen
 * attaches the state listener and the rest handler; without it, startMeasure changes the state
 * without any side effects. The app follows progress through BodyMeasureStateListener and, in
 * two-shot mode, receives the box result through SurfaceAutoMeasureListener.
 */
package com.dalratro.surfacesdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.sizeitsdk.managers.RestManager;
import com.dalratro.sizeitsdk.managers.SensorDataManager;
import com.dalratro.sizeitsdk.models.CalculationServerResult;
import com.dalratro.sizeitsdk.network.Param;
import com.dalratro.sizeitsdk.network.ServerConnector;
import com.dalratro.sizeitsdk.network.abs.BaseServerConnectorImp;
import com.dalratro.sizeitsdk.services.SensorService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SurfaceSDK extends SizeItSDK implements BodyStateHolder.StateChangedListener {
    public enum MeasureMode {
        ModeNormal, ModeHeight, ModeTwoShot
    }

    private static final String TAG = "SurfaceSDK";
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static SurfaceSDK instance = null;
    private BodyStateHolder stateHolder = new BodyStateHolder();
    /**
     * ModeNormal until startMeasure sets another, so that a measurement toggled through
     * SizeItSDK is calculated as a normal one.
     */
    private MeasureMode measureMode = MeasureMode.ModeNormal;
    private BodyMeasureStateListener bodyMeasureStateListener;
    /**
     * Rest flag from the previous rest callback; a state switch needs rest in two consecutive
     * callbacks.
     */
    private boolean prevIsAtRest = false;
    /**
     * Set when RestManager reports CANT_STOP so the next settled rest can advance the state
     * without the start-press timer; cleared after each advance.
     */
    private boolean shouldSwitchState = false;
    /**
     * Milliseconds when rest began or the state last advanced; set to 0 once motion resumes.
     */
    private long lastBodyStateSwitchTime = 0;
    /**
     * Time of the last startMeasure call; reset to 0 after it has caused one advance, so the
     * 1.5-second rule applies once per measurement.
     */
    private long startButtonPressedTime = 0;

    /**
     * Registering the performer here means calculations run by the sensor service after the first
     * getInstance go through ApiCalcPlainSurface.
     */
    private SurfaceSDK() {
        SensorService.setCalculationPerformer(new SurfaceCalculationPerformer());
    }

    /**
     * Requests the algorithm version by GET and passes "alg_version" to the connector, identifying
     * the device by its upper-cased model and the algorithm type "surface". The reply goes to the
     * given actions.
     */
    public synchronized void getAlgorithmVersion(TAction<String> actionOnSuccess, TAction<String> actionOnFailure) {
        final List<Param> paramList = new ArrayList<>();

        paramList.add(new Param("device_model", getDeviceModel(true)));
        paramList.add(new Param("os_type", "1"));
        paramList.add(new Param("os_version", "" + Build.VERSION.RELEASE));
        paramList.add(new Param("app_version", "1.0.1"));
        paramList.add(new Param("app_name", "com.dalratro.mysizesdk"));
        paramList.add(new Param("alg_type", "surface"));

        new ServerConnector().performHttpRequest(BaseServerConnectorImp.HTTPMethod.GET, paramList, "alg_version", actionOnSuccess, actionOnFailure);
    }

    private String getDeviceModel(boolean isFirstVersion) {
        if (isFirstVersion) {
            return Build.MODEL.toUpperCase();
        } else {
            return "no_fix_device";
        }
    }
    public static SurfaceSDK getInstance()
    {
        if (instance == null) {
            instance = new SurfaceSDK();
        }
        return instance;
    }

    /**
     * Left empty, so the call made when recording starts does nothing here; sensor arrays are
     * cleared through SensorDataManager instead.
     */
    @Override
    protected void clearSensorArrayAndInitFlags() {
    }

    /**
     * Only logs an error, because measurement here is driven by startMeasure, stopMeasure and rest
     * reports rather than a single toggle.
     */
    @Override
    public synchronized void startStopMeasure()
    {
        Log.e("ANDROID_BODY_SDK", "This method is not for direct use");
    }

    public MeasureMode getMeasureMode() {
        return measureMode;
    }

    public void startMeasure() {
        startMeasure(MeasureMode.ModeNormal);
    }

    /**
     * Jumps straight to AwaitingFirstBeep from any state rather than going through goToNextState.
     * The press time starts the 1.5-second wait checked in performSwitchStateLogic. Recording
     * itself begins only at AwaitingSecondBeep.
     */
    public void startMeasure(MeasureMode mode)
    {
        measureMode = mode;

        startButtonPressedTime = System.currentTimeMillis();
        stateHolder.setMeasureState(BodyStateHolder.MeasureState.AwaitingFirstBeep);
    }

    /**
     * In two-shot mode the reply is parsed here, and its width, depth, height and getVel value are
     * passed to onTwoShotMeasureFinished, the last as the error code. This happens only if the
     * listener implements SurfaceAutoMeasureListener. A JSON error reports a finished measure of
     * 0.0 with code 500, and other modes use SizeItSDK's handling.
     */
    @Override
    public void onServerCalculationAvailable(String ret) {
        if (measureMode == MeasureMode.ModeTwoShot)
        {
            try
            {
                Log.d(TAG, "onServerCalculationAvailable: inside TwoShot mode ret = " + ret);
                CalculationServerResult serverResult  = parseAndKeepForCsv(ret);

                if (measureListener instanceof SurfaceAutoMeasureListener) {
                    SurfaceAutoMeasureListener listener = (SurfaceAutoMeasureListener) measureListener;
                    listener.onTwoShotMeasureFinished(serverResult.getTsWidth(),
                            serverResult.getTsDepth(), serverResult.getTsHeight(), serverResult.getVel());
                }

            } catch (JSONException er)
            {
                if (measureListener != null)
                    measureListener.onMeasureFinished(0.0, 500);
            }

        } else
        {
            Log.d(TAG, "onServerCalculationAvailable: inside regular ret = " + ret);
            super.onServerCalculationAvailable(ret);
        }

    }

    @Override
    public void initForScreen(Context context) {
        // On a repeat call the listener is already this object, so setting Idle also resets
        // RestManager; on the first call nothing is notified.
        stateHolder.setMeasureState(BodyStateHolder.MeasureState.Idle);
        stateHolder.setStateChangedListener(this);

        SizeItSDK.getInstance().initForScreen(context);

        // The first rest callback only replaces this action with the real handler, so reporting
        // starts from the second callback. restState, captured from that first callback, is what
        // the inner handler compares with lastRestState.
        RestManager.getInstance(context).setRestChangeAction(new TAction<Double>() {
            @Override
            public void execute(Double restState) {
                RestManager.getInstance(context).setRestChangeAction(new TAction<Double>() {
                    @Override
                    public void execute(Double restStatus) {
                        // Posted to the main looper so listener callbacks and state changes run on
                        // the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (restStatus != null) {
                                    if (stateHolder.getMeasureState() != BodyStateHolder.MeasureState.Idle) {
                                        // A not-allowed report, when restState differs from
                                        // lastRestState, tells the app it cannot start or stop,
                                        // depending on whether recording is on. CANT_STOP also
                                        // arms shouldSwitchState.
                                        if ((restStatus == RestManager.CANT_STOP || restStatus == RestManager.CANT_START) && restState != lastRestState)
                                        {
                                            if (!SensorDataManager.getInstance().isShouldRecord()) {
                                                measureListener.onMeasureCantBeStarted();
                                            } else {
                                                measureListener.onMeasureCantBeStopped();
                                            }

                                            if (restStatus == RestManager.CANT_STOP) {
                                                shouldSwitchState = true;
                                            }
                                        }
                                        else if ((restStatus == RestManager.CAN_STOP ||
                                                (restStatus == RestManager.CAN_START && RestManager.getInstance(context).getBeginMoveTrigger() == 0.0)
                                        ) && restState != lastRestState) {
                                            // Reached for CAN_STOP, or for CAN_START only while
                                            // RestManager's begin-move trigger is 0.0, under the
                                            // same restState check.
                                            if (!SensorDataManager.getInstance().isShouldRecord()) {
                                                measureListener.onMeasureCanBeStarted();
                                            } else {
                                                measureListener.onMeasureCanBeStopped();
                                            }
                                        }

                                        // Either allowed status counts as rest, whichever
                                        // notification was sent above.
                                        boolean isAtRest = (restStatus == RestManager.CAN_STOP || restStatus == RestManager.CAN_START);
                                        performSwitchStateLogic(isAtRest);
                                    }
                                    else
                                        measureListener.onMeasureCanBeStarted();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Advances the state only when rest held in this callback and the previous one, and at least
     * 1000 ms have passed since rest began or the last advance. It also needs either 1500 ms since
     * startMeasure or shouldSwitchState set. Example: start at t=0, rest from t=200 and a callback
     * at t=1600 give 1600 ≥ 1500 and 1400 ≥ 1000. The state advances, the press time clears, and
     * the next advance waits for a CANT_STOP report.
     */
    private void performSwitchStateLogic(boolean isAtRest)
    {
        //handle body state switch
        if (isAtRest && !prevIsAtRest) {
            lastBodyStateSwitchTime = System.currentTimeMillis();
        }
        else if (!isAtRest && prevIsAtRest) {
            lastBodyStateSwitchTime = 0;
        }

        boolean isPressedMoreThan1_5Seconds = (startButtonPressedTime != 0 && System.currentTimeMillis() - startButtonPressedTime >= 1500);
        boolean delayFromSwitchPassed = (System.currentTimeMillis() - lastBodyStateSwitchTime) >= 1000; //if 1 second or more has passed since last switch

        Log.d("didDelayFrom", " " + (System.currentTimeMillis() - lastBodyStateSwitchTime));
        Log.d("DELAY_FROM_START", " " + (System.currentTimeMillis() - startButtonPressedTime) + " " + startButtonPressedTime);
        if (isAtRest && prevIsAtRest) {
            //didChangedState from body side
            if ((isPressedMoreThan1_5Seconds || shouldSwitchState) && delayFromSwitchPassed) {
                if (isPressedMoreThan1_5Seconds) {
                    startButtonPressedTime = 0;
                }

                stateHolder.goToNextState();
                shouldSwitchState = false;
                // Restarting the timer here keeps consecutive advances at least one second apart.
                lastBodyStateSwitchTime = System.currentTimeMillis();
            }
        }

        prevIsAtRest = isAtRest;
    }

    @Override
    public void stopMeasure() {
        super.stopMeasure();

        // The listener is detached during the reset, so the Idle callback and its RestManager
        // reset do not run here, and attached again for the next startMeasure.
        stateHolder.setStateChangedListener(null);
        stateHolder.setMeasureState(BodyStateHolder.MeasureState.Idle);
        stateHolder.setStateChangedListener(this);
    }

    @Override
    public void onMeasureStateChanged(BodyStateHolder.MeasureState measureState) {
        if (bodyMeasureStateListener != null) {
            bodyMeasureStateListener.onMeasureStateChanged(measureState);
        }

        switch (measureState)
        {
            case Idle:
                RestManager.getInstance(context).resetParameters();
                break;

            case AwaitingSecondBeep:
                SensorDataManager.getInstance().clearAllSensorArrays();
                RestManager.getInstance(context).setMeasureStarted();
                clearSensorArrayAndInitFlags();
                SensorDataManager.getInstance().setCurrentState(SensorDataManager.STATE_MEASURING);
                registerForServerResultAction();
                break;

            case Calculating:
                RestManager.getInstance(context).resetParameters();
                SensorDataManager.getInstance().setCurrentState(SensorDataManager.STATE_SHOULD_CALCULATE);
                break;
        }
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setBodyMeasureStateListener(BodyMeasureStateListener bodyMeasureStateListener) {
        this.bodyMeasureStateListener = bodyMeasureStateListener;
    }
}
