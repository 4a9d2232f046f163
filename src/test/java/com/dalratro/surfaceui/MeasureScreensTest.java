/*
 * End-to-end Robolectric tests of the measuring screens. The caller starts SurfaceUISDK, and
 * InitializationActivity asks the local CalculationServer whether this model is supported, then
 * either starts MeasureActivity or shows an alert. MeasureActivity, fed by a simulated Device
 * through the started sensor service, toggles measuring, shows the answer and returns it. setUp
 * resets the shared singletons and the cached support answer so each test asks the server afresh.
 * resultOf decodes a screen's result code the way the caller does.
 */
package com.dalratro.surfaceui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.managers.EarlySampleManager;
import com.dalratro.sizeitsdk.managers.RestManager;
import com.dalratro.sizeitsdk.managers.SensorDataManager;
import com.dalratro.surfacesdk.SurfaceSDK;
import com.dalratro.surfaceui.framework.models.CalculationResult;
import com.dalratro.surfaceui.framework.models.MeasureType;
import com.dalratro.surfaceui.framework.models.MeasureUnit;
import com.dalratro.surfaceui.ui.activities.InitializationActivity;
import com.dalratro.surfaceui.ui.activities.MeasureActivity;
import com.dalratro.surfaceui.ui.custom.views.fontable.FontableTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calcserver.CalculationServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class MeasureScreensTest {
    private Application application;
    private Device device;
    private CalculationServer server;
    private ServiceController<? extends Service> service;
    private ActivityController<MeasureActivity> screenController;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        device = new Device(application);
        // The simulated device reports having a gyroscope.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        // Every media source gets a 200 ms duration and no preparation delay, so the screen's
        // MediaPlayer has media to load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Only this device's own model is listed as supported.
        startServer(Build.MODEL);
        RestManager.killInstance();
        SensorDataManager.getInstance().setCurrentState(0);
        EarlySampleManager.markSamplesCollected(application);
        SurfaceSDK.getInstance().sdkInitialization(application, "key", "secret");
        // Clears the cached support answer so that InitializationActivity asks the server.
        SurfaceUISDK.getInstance().setDeviceSupported(null);
        // A plain activity that starts the SDK and receives its results.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void startServer(String... models) throws Exception {
        // Started on port 0 with the given supported models, and the SDK is pointed at the new
        // server's base URL.
        server = new CalculationServer(0, "key", "secret", models);
        server.start();
        SizeItSDK.getInstance().setCalculationServerBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** The caller starts measuring; the initialization screen runs and asks for its successor. */
    private Intent initialize(MeasureUnit unit) {
        SurfaceUISDK.getInstance().start(caller, unit);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(InitializationActivity.class.getName(), intent.getComponent().getClassName());
        // Cleared so that the next started entry is whatever InitializationActivity starts.
        shadowOf(application).clearNextStartedActivities();
        Robolectric.buildActivity(InitializationActivity.class, intent).setup();
        // Stops waiting once the screen starts its successor or shows an alert; in the alert case
        // the method returns null.
        Device.waitUntil("an answer to the support request", 10000,
                () -> shadowOf(application).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(application).getNextStartedActivity();
    }

    private MeasureActivity open(Intent intent) throws Exception {
        assertEquals(MeasureActivity.class.getName(), intent.getComponent().getClassName());
        screenController = Robolectric.buildActivity(MeasureActivity.class, intent).setup();
        // The sensor service starts after the screen exists and is kept so tearDown can destroy
        // it.
        service = device.runStartedService(application);
        return screenController.get();
    }

    /** The user switches to another app and back. */
    private void leaveAndReturn() {
        // Takes the screen through onStop and back, so the assertions that follow see what the
        // screen keeps or releases while hidden.
        screenController.pause().stop().restart().start().resume();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The number in a text such as "Width:  30 cm". */
    private double number(Activity activity, int id) {
        // Takes the first run of digits and dots, so "Width:  30 cm" gives 30.
        Matcher matcher = Pattern.compile("[0-9.]+").matcher(text(activity, id));
        assertTrue(text(activity, id), matcher.find());
        return Double.parseDouble(matcher.group());
    }

    /** Start, then each slide from rest to rest, until the screen shows the answer. */
    private void measure(MeasureActivity screen, double[]... slides) throws Exception {
        // 1.3 seconds of stillness, the same rest that reaches CAN_START in the sensing tests,
        // before pressing start.
        device.rest(1.3);
        screen.findViewById(R.id.measureActivityStartMeasureButton).performClick();
        // The button first asks the user to place the device, and only after the rest asks them to
        // move it.
        assertEquals(screen.getString(R.string.measure_start_btn_place_measure_text), text(screen, R.id.measureActivityStartMeasureButton));
        String move = screen.getString(R.string.measure_start_btn_move_measure_text);
        device.restUntil("the screen asks to move", 5000, () -> move.equals(text(screen, R.id.measureActivityStartMeasureButton)));
        for (int i = 0; i < slides.length; i++) {
            device.rest(0.3);
            device.slide(slides[i][0], slides[i][1], 1);
            // There is no wait after the last slide, because the screen then moves on to
            // calculating.
            if (i < slides.length - 1) {
                // the next step shows nothing new: rest for twice the second it needs
                long next = System.currentTimeMillis() + 2000;
                device.restUntil("the next step", 5000, () -> System.currentTimeMillis() > next);
            }
        }
        String calculating = screen.getString(R.string.measure_activity_start_btn_calculating_measure_text);
        // Keeps resting until the calculating text appears, then waits in real time for the save
        // button, which shows the answer has arrived.
        device.restUntil("the calculation", 5000, () -> calculating.equals(text(screen, R.id.measureActivityStartMeasureButton)));
        device.rest(0.01);
        Device.waitUntil("the answer", 10000,
                () -> screen.findViewById(R.id.measureActivitySaveButton).getVisibility() == View.VISIBLE);
    }

    private CalculationResult resultOf(Activity screen) {
        // Passes the screen's result code with null data, as the caller would receive it.
        return SurfaceUISDK.getInstance().onActivityResult(SurfaceUISDKConstants.MEASURE_REQUEST,
                shadowOf(screen).getResultCode(), null);
    }

    private String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) alert.findViewById(R.id.dialogMessageText)).getText().toString();
    }

    @Test
    public void aMeasurementInCentimetresIsShownAndSaved() throws Exception {
        MeasureActivity screen = open(initialize(MeasureUnit.CM));
        // Read reflectively because the field is private; its END state after leaving shows the
        // player was released.
        MediaPlayer beep = ReflectionHelpers.getField(screen, "beepPlayer");
        leaveAndReturn();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
        measure(screen, new double[]{32, 0});

        // The button shows whole centimetres: the 32 cm slide reads "32 cm", both before and after
        // leaving the app.
        assertEquals("32 cm", text(screen, R.id.measureActivityStartMeasureButton));
        leaveAndReturn();
        assertEquals("32 cm", text(screen, R.id.measureActivityStartMeasureButton));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.measureActivitySaveButton).getVisibility());
        screen.findViewById(R.id.measureActivitySaveButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        CalculationResult result = resultOf(screen);
        assertEquals(32, result.getResult(), 0.5);
        assertEquals(0, result.getError());
    }

    @Test
    public void theSameMeasurementInInchesShowsHalfInches() throws Exception {
        MeasureActivity screen = open(initialize(MeasureUnit.IN));
        SurfaceSDK.getInstance().stopMeasure(); // a stop with nothing to stop leaves the next start working
        measure(screen, new double[]{32, 0});

        // 32 cm is about 12.6 inches, which is shown at a half-inch step as 12.5.
        assertEquals("12.5 inch", text(screen, R.id.measureActivityStartMeasureButton));
    }

    @Test
    public void twoShotsShowWidthDepthAndHeight() throws Exception {
        // Built directly, skipping InitializationActivity, to request a two-shot measurement.
        Intent intent = new Intent(application, MeasureActivity.class)
                .putExtra(SurfaceUISDKConstants.MEASURE_UNIT_KEY, MeasureUnit.CM)
                .putExtra(SurfaceUISDKConstants.MEASURE_TYPE_KEY, MeasureType.TWO_SHOT);
        MeasureActivity screen = open(intent);
        // The first slide is 30 cm along x and the second 20 cm along y.
        measure(screen, new double[]{30, 0}, new double[]{0, 20});

        assertEquals(30, number(screen, R.id.measureActivityTwoShotWidthResultText), 1);
        assertEquals(20, number(screen, R.id.measureActivityTwoShotDepthResultText), 1);
        // The asserted 36 agrees, within 1, with √(30² + 20²) ≈ 36.06.
        assertEquals(36, number(screen, R.id.measureActivityTwoShotHeightResultText), 1);
        screen.findViewById(R.id.measureActivitySaveButton).performClick();
        // The saved result is the height value.
        assertEquals(36, resultOf(screen).getResult(), 1);
    }

    @Test
    public void noMovementShowsTheAlertForCode3() throws Exception {
        MeasureActivity screen = open(initialize(MeasureUnit.CM));
        // A slide of zero length, whose answer carries error 3 and brings up the repeat-smoothly
        // alert.
        measure(screen, new double[]{0, 0});

        assertEquals(screen.getString(R.string.alert_repeat_measurement_smoothly_error_message), alertMessage());
        screen.findViewById(R.id.measureActivitySaveButton).performClick();
        assertEquals(3, resultOf(screen).getError());
    }

    @Test
    public void backUnsupportedAndFailingRequestsEndWithoutAResult() throws Exception {
        MeasureActivity screen = open(initialize(MeasureUnit.CM));
        // Pressing back before measuring returns NOT_MEASURED with error -1.
        screen.onBackPressed();
        CalculationResult back = resultOf(screen);
        assertEquals(SurfaceUISDKConstants.NOT_MEASURED, back.getResult(), 0);
        assertEquals(-1, back.getError());

        server.stop();
        // Now only another model is supported, and clearing the cached answer forces a new
        // request, so initialize returns null because an alert follows rather than a screen.
        startServer("ANOTHER_MODEL");
        SurfaceUISDK.getInstance().setDeviceSupported(null);
        assertNull(initialize(MeasureUnit.CM));
        assertEquals(application.getString(R.string.alert_device_is_not_supported_message), alertMessage());

        server.stop();
        // There is no server at all this time, and the old alert is cleared so that waitUntil sees
        // only the new one.
        ShadowAlertDialog.reset();
        SurfaceUISDK.getInstance().setDeviceSupported(null);
        SurfaceUISDK.getInstance().start(caller, MeasureUnit.CM);
        Activity initialization = Robolectric.buildActivity(InitializationActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        Device.waitUntil("the generic alert", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(application.getString(R.string.alert_something_went_wrong_message), alertMessage());
        // Confirming the generic alert finishes the screen with RESULT_ERROR, which the SDK
        // decodes as NOT_MEASURED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitUntil("the screen to finish", 1000, initialization::isFinishing);
        assertEquals(SurfaceUISDKConstants.RESULT_ERROR, shadowOf(initialization).getResultCode());
        assertEquals(SurfaceUISDKConstants.NOT_MEASURED, resultOf(initialization).getResult(), 0);
    }

    @Test
    public void aFontableTextViewGetsItsFont() throws Exception {
        MeasureActivity screen = open(initialize(MeasureUnit.CM));
        FontableTextView version = screen.findViewById(R.id.measureActivityVersionNumber);
        // The custom view loads its typeface from this font asset path.
        assertEquals("fonts/YanoneKaffeesatz-Regular.ttf",
                shadowOf(version.getTypeface()).getFontDescription().getFamilyName());
    }
}
