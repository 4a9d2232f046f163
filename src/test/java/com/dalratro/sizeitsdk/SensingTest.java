/*
 * Robolectric tests of SizeItSDK's sensing path. A simulated Device feeds motion into the sensor
 * service, and RestManager and SensorDataManager turn it into rest states and recorded samples. A
 * local CalculationServer answers the calculation, and the Listener receives the answer. The SDK
 * objects are singletons shared across tests, so setUp resets RestManager and the
 * SensorDataManager state and points the SDK at a fresh server, and tearDown destroys the started
 * service and stops that server. Tests that toggle measuring go through startSensing, which marks
 * early sampling done before the service starts.
 */
package com.dalratro.sizeitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;

import com.dalratro.sizeitsdk.abs.MeasureListener;
import com.dalratro.sizeitsdk.managers.CalibrationDataHolder;
import com.dalratro.sizeitsdk.managers.EarlySampleManager;
import com.dalratro.sizeitsdk.managers.RestManager;
import com.dalratro.sizeitsdk.managers.SensorDataManager;
import com.dalratro.sizeitsdk.services.SensorServiceMediator;
import com.dalratro.surfacesdk.SurfaceSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import calcserver.CalculationServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class SensingTest {
    private Application application;
    private Device device;
    private ServiceController<? extends Service> service;
    private CalculationServer server;
    /**
     * One per test instance; each test sets it on the singleton SDK, replacing the listener a
     * previous test left there.
     */
    private final Listener listener = new Listener();

    /** Records each call, and the last result. */
    static class Listener implements MeasureListener {
        /**
         * A synchronized list, because SDK callbacks may arrive off the test thread while
         * waitUntil and the assertions read it.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Only the last onMeasureFinished values are kept; a later answer overwrites an earlier
         * one.
         */
        double result;
        int code;

        public void onMeasureCantBeStarted() { calls.add("cantBeStarted"); }
        public void onMeasureCanBeStarted() { calls.add("canBeStarted"); }
        public void onMeasureStarted() { calls.add("started"); }
        public void onMeasureStopped() { calls.add("stopped"); }
        public void onSystemInitialized() { calls.add("initialized"); }
        public void onMeasureCanBeStopped() { calls.add("canBeStopped"); }
        public void onMeasureCantBeStopped() { calls.add("cantBeStopped"); }

        public void onMeasureFinished(double result, int code) {
            this.result = result;
            this.code = code;
            calls.add("finished");
        }

        /**
         * Counts exact matches, so count("finished") is the number of answers this listener
         * received.
         */
        int count(String call) {
            return Collections.frequency(calls, call);
        }
    }

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        device = new Device(application);
        // Dropping the RestManager instance keeps rest state from carrying over between tests, and
        // state 0 clears any measuring state left in SensorDataManager.
        RestManager.killInstance();
        SensorDataManager.getInstance().setCurrentState(0);
        // Started on port 0, and the SDK is then given whatever base URL the server reports; "key"
        // and "secret" are the credentials that succeed.
        server = new CalculationServer(0, "key", "secret");
        server.start();
        SizeItSDK.getInstance().setCalculationServerBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Null when a test never started the service or has already destroyed it itself.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /**
     * An SDK that has sampled before, listening to the sensor service; SurfaceSDK, initialized
     * as the app does, calculates.
     */
    private SizeItSDK startSensing(String secret) throws Exception {
        // Marks first-run sampling as done so the service goes straight to sensing, unlike the
        // first test, which exercises the sampling run.
        EarlySampleManager.markSamplesCollected(application);
        // Both SDKs get the same secret, so passing a wrong one makes the calculation request
        // fail.
        SurfaceSDK.getInstance().sdkInitialization(application, "key", secret);
        SizeItSDK sdk = SizeItSDK.getInstance();
        sdk.sdkInitialization(application, "key", secret);
        sdk.setMeasureListener(listener);
        sdk.initForScreen(application);
        sdk.startSensors();
        // The service starts only after sensors are requested, and it is kept so tearDown can
        // destroy it.
        service = device.runStartedService(application);
        return sdk;
    }

    /** Rest, a 30 cm slide between the two toggles, rest, and the calculation's answer. */
    private void measure(String secret) throws Exception {
        SizeItSDK sdk = startSensing(secret);
        device.rest(0.5);
        Thread.sleep(1000); // the SDK takes one toggle a second, and the last test's may be recent
        sdk.startStopMeasure();
        device.rest(0.3);
        // Moves the device 30 cm along x over one second; the asserted result of about 30 comes
        // from this slide.
        device.slide(30, 0, 1);
        device.rest(0.5);
        Thread.sleep(1600);
        // The second toggle stops measuring, and the answer then arrives asynchronously.
        sdk.startStopMeasure();
        device.rest(0.1);
        // Polls for up to ten seconds; the failure message lists the calls seen so far.
        Device.waitUntil("the answer after " + listener.calls, 10000, () -> listener.count("finished") > 0);
    }

    @Test
    public void theFirstRunSamplesTheRatesAndTellsTheListenerOnce() throws Exception {
        SizeItSDK sdk = SizeItSDK.getInstance();
        sdk.sdkInitialization(application, "key", "secret");
        sdk.setMeasureListener(listener);
        assertEquals("key", sdk.getAuthKey());
        // Without markSamplesCollected, the service runs first-run sampling on a worker thread
        // whose name contains EarlySampleService.
        service = device.runStartedService(application);
        Thread worker = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().contains("EarlySampleService")).findFirst().get();

        // 3.2 seconds of rest lets sampling finish and report a rate of 100 for both sensors.
        device.rest(3.2);

        assertTrue(EarlySampleManager.areSamplesCollected(application));
        assertEquals(100, EarlySampleManager.getAccSampleRate(application));
        assertEquals(100, EarlySampleManager.getRotSampleRate(application));
        assertEquals(1, listener.count("initialized"));

        // A listener set after initialization still receives initialized exactly once, as the
        // assertion shows.
        Listener later = new Listener();
        sdk.setMeasureListener(later);
        assertEquals(1, later.count("initialized"));

        service.destroy();
        service = null;
        // A bounded wait, so a worker that outlives onDestroy fails the assertion instead of
        // hanging the test.
        worker.join(5000);
        assertFalse("the worker loop ends after onDestroy", worker.isAlive());
    }

    @Test
    public void restStatesFollowTheDeviceBeforeAndAfterTheMovementBegan() throws Exception {
        startSensing("secret");
        RestManager restManager = RestManager.getInstance(application);

        // 1.3 seconds of stillness gives CAN_START and a slide gives CANT_START, and the listener
        // hears both changes.
        device.rest(1.3);
        assertEquals(RestManager.CAN_START, restManager.getCurrentState(), 0);
        device.slide(30, 0, 1.3);
        assertEquals(RestManager.CANT_START, restManager.getCurrentState(), 0);
        assertTrue(listener.calls.contains("canBeStarted") && listener.calls.contains("cantBeStarted"));
        device.rest(1.3);
        listener.calls.clear();
        // Even with rotation zero, linear acceleration alone keeps the state at CANT_START.
        device.slide(0, 40, 1.5, 0); // straight, with no turning at all
        assertEquals(RestManager.CANT_START, restManager.getCurrentState(), 0);
        assertTrue(listener.calls.contains("cantBeStarted"));

        // Once measuring has started, the same rest and slide map to CAN_STOP and CANT_STOP
        // instead.
        restManager.setMeasureStarted();
        SensorDataManager.getInstance().setCurrentState(SensorDataManager.STATE_MEASURING);
        device.rest(1.3);
        assertEquals(RestManager.CAN_STOP, restManager.getCurrentState(), 0);
        device.slide(30, 0, 1.3);
        assertEquals(RestManager.CANT_STOP, restManager.getCurrentState(), 0);
        device.rest(1.3);
        listener.calls.clear();
        device.slide(0, 40, 1.5, 0);
        assertEquals(RestManager.CANT_STOP, restManager.getCurrentState(), 0);
        assertTrue(listener.calls.contains("cantBeStopped"));
        // Restores the shared state so later tests don't begin in measuring.
        SensorDataManager.getInstance().setCurrentState(0);
    }

    @Test
    public void aToggledMeasurementGetsTheServersLength() throws Exception {
        measure("secret");
        assertTrue(listener.count("started") > 0);
        assertEquals(1, listener.count("stopped"));
        // Within 1.5 cm of the 30 cm slide, with code 0 for a normal answer.
        assertEquals(30, listener.result, 1.5);
        assertEquals(0, listener.code);
    }

    @Test
    public void aRefusedCalculationFinishesWithCode500() throws Exception {
        // The server refuses the wrong secret, so the listener gets result 0 and code 500.
        measure("wrong");
        assertEquals(0, listener.result, 0);
        assertEquals(500, listener.code);
    }

    @Test
    public void theCsvHoldsEachRecordedSampleAndTheFactors() throws Exception {
        // Stores factors with nonzero y and z offsets before measuring, so the CSV summary line
        // must carry them.
        CalibrationDataHolder factors = new CalibrationDataHolder(application);
        factors.loadFromPrefs(application);
        factors.setYOff(0.02f);
        factors.setZOff(0.03f);
        factors.persist(application);
        measure("secret");

        String[] lines = SizeItSDK.getInstance().dumpCSVData().split("\n");

        assertTrue(lines[0].startsWith("xAcc,yAcc,zAcc,accTS,") && lines[0].endsWith(",xOff,yOff,zOff"));
        // The summary row ends with three factors of 1.0 and then offsets of 0.0, 0.02 and 0.03,
        // in the header's xOff, yOff, zOff order.
        assertTrue(lines[1], lines[1].endsWith(",1.0,1.0,1.0,0.0,0.02,0.03"));
        String[] answer = lines[1].split(",");
        // Fields 20 and 22 of the summary hold the code and result that the listener received.
        assertEquals(String.valueOf(listener.code), answer[20]);
        assertEquals(listener.result, Double.parseDouble(answer[22]), 0);
        int samples = SensorDataManager.getInstance().getArrAcc().size();
        assertTrue(samples > 150);
        // A header line, then the summary line, then one line per recorded accelerometer sample.
        assertEquals(2 + samples, lines.length);
        // Sample lines begin with three numbers, possibly negative or in E notation, followed by
        // an integer timestamp.
        assertTrue(lines[2].matches("-?[0-9.E-]+,-?[0-9.E-]+,-?[0-9.E-]+,[0-9]+,.*"));
    }

    @Test
    public void answersReachOnlyAScreenAttachedForOverOneAndAHalfSeconds() {
        SizeItSDK sdk = SizeItSDK.getInstance();
        sdk.sdkInitialization(application, "key", "secret");
        sdk.setMeasureListener(listener);
        SensorDataManager data = SensorDataManager.getInstance();

        // Neither 0 nor one second ago passes: 0, though it is the earliest time possible, is
        // treated like a screen that was never attached.
        for (long attached : new long[]{0, System.currentTimeMillis() - 1000}) {
            data.setTimeFromScreenInit(attached);
            sdk.registerForServerResultAction();
            // The first two values of the string become the result and the code, as the later
            // delivery of 12.5 and 2 shows.
            SensorServiceMediator.getInstance().deliverResult("[12.5, 0, 1.0, 0]");
        }
        assertEquals(0, listener.count("finished"));

        data.setTimeFromScreenInit(System.currentTimeMillis() - 2000);
        sdk.registerForServerResultAction();
        SensorServiceMediator.getInstance().deliverResult("[12.5, 2, 1.0, 0]");
        assertEquals(12.5, listener.result, 0);
        assertEquals(2, listener.code);

        sdk.registerForServerResultAction();
        // An unparseable answer still finishes, with result 0 and code 500, just as a refused
        // calculation does.
        SensorServiceMediator.getInstance().deliverResult("not a result");
        assertEquals(0, listener.result, 0);
        assertEquals(500, listener.code);
    }
}
