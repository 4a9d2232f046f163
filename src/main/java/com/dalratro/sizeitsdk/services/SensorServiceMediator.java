/*
 * Lazily created singleton that connects the sensor services to their callers. It holds one pair
 * of string callbacks for a calculation result and one cleanup action. Each of these is dropped
 * after it is used, so callers must register again for every measurement.
 */
package com.dalratro.sizeitsdk.services;

import android.util.Log;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.abs.Action;
import com.dalratro.sizeitsdk.abs.TAction;

public class SensorServiceMediator {

    private static SensorServiceMediator instance;
    private TAction<String> successCallback;
    private TAction<String> failureCallback;
    private Action cleanupAction;

    private SensorServiceMediator() { }

    /**
     * The instance is created on the first call.
     */
    public static SensorServiceMediator getInstance() {
        if (instance == null)
            instance = new SensorServiceMediator();
        return instance;
    }

    public void setCleanupAction(Action cleanupAction) {
        this.cleanupAction = cleanupAction;
    }

    public void setCallbacks(TAction<String> successCallback, TAction<String> failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    /**
     * With a success callback set, the result is delivered and both callbacks are cleared.
     * Otherwise SizeItSDK.registerForServerResultAction is called and delivery is retried, which
     * repeats until a success callback is present.
     */
    public void deliverResult(String string) {
        Log.d("SDK-CALC", "SensorServiceMediator : "+string);
        if(this.successCallback!=null)
        {
            this.successCallback.execute(string);
            this.successCallback = null;
            this.failureCallback = null;
        }
        else
        {
            Log.d("SDK-CALC", "SensorServiceMediator : I AM NULL");
            SizeItSDK.getInstance().registerForServerResultAction();
            deliverResult(string);
        }

    }

    /**
     * The action is cleared even when it was null, so each action runs at most once.
     */
    public void runCleanup() {
        if (cleanupAction != null)
            cleanupAction.execute();
        cleanupAction = null;
    }

    /**
     * Both callbacks are cleared whether or not a failure callback was set.
     */
    public void deliverFailure(String string) {
        if(this.failureCallback!=null)
            this.failureCallback.execute(string);
        this.successCallback = null;
        this.failureCallback = null;
    }
}
