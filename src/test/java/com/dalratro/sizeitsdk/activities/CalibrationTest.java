/*
 * Robolectric tests of CalibrationActivity fed by a simulated device. Each test opens the screen
 * through SizeItSDK.startCalibration, then holds the device in orientations by feeding
 * accelerometer samples in windows of 30. It then checks which of the six orientation boxes get
 * ticked, the stored calibration vector, the completion callback and the CSV export. setUp marks
 * early sampling done and initializes the SDK before any screen opens.
 */
package com.dalratro.sizeitsdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalratro.sizeitsdk.R;
import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.managers.CalibrationData;
import com.dalratro.sizeitsdk.managers.EarlySampleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    /**
     * One checkbox for each axis direction; the full calibration expects all six to be ticked.
     */
    private static final int[] BOXES = {R.id.x_up, R.id.x_down, R.id.y_up, R.id.y_down, R.id.z_up, R.id.z_down};
    private Application application;
    private Device device;
    /**
     * Incremented by the completion callback passed to startCalibration.
     */
    private int finished;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        device = new Device(application);
        EarlySampleManager.markSamplesCollected(application);
        SizeItSDK.getInstance().sdkInitialization(application, "key", "secret");
    }

    /** Opens the screen as SizeItSDK.startCalibration asks Android to. */
    private CalibrationActivity open() {
        SizeItSDK.getInstance().startCalibration(context -> finished++);
        // Takes the intent the SDK started and builds the activity from it, as the framework
        // would.
        Intent intent = shadowOf(application).getNextStartedActivity();
        return Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
    }

    /** Holds the device still for a number of 30-sample windows, reading the given g. */
    private void hold(double x, double y, double z, int windows) {
        // Every sample in a hold is identical; six windows means 180 samples.
        for (int i = 0; i < windows * 30; i++) {
            device.sample(x, y, z, 0);
        }
    }

    private boolean checked(CalibrationActivity activity, int box) {
        return ((CheckBox) activity.findViewById(box)).isChecked();
    }

    @Test
    public void sixOrientationsCalibrateTheAccelerometer() {
        CalibrationActivity activity = open();
        assertFalse(SizeItSDK.getInstance().isCalibrated());

        for (int axis = 0; axis < 3; axis++) {
            double[] up = new double[3];
            double[] down = new double[3];
            // Each axis reads 1.02 g up and -0.98 g down, so its scale is (1.02 - -0.98) / 2 = 1.0
            // and its offset is (1.02 + -0.98) / 2 = 0.02, which are the values asserted below.
            up[axis] = 1.02;
            down[axis] = -0.98;
            hold(up[0], up[1], up[2], 6);
            hold(down[0], down[1], down[2], 6);
        }

        for (int box : BOXES) {
            assertTrue(checked(activity, box));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.on_calibration_finished).getVisibility());
        assertEquals(application.getString(R.string.calibration_done_screen_text),
                ((TextView) activity.findViewById(R.id.calibrationActivityDoneText)).getText().toString());
        List<Double> vector = CalibrationData.getCalibrationVector(application);
        for (int i = 0; i < 6; i++) {
            // The first three entries are the scales and the last three are the offsets.
            assertEquals(i < 3 ? 1.0 : 0.02, vector.get(i), 1e-4);
        }
        assertTrue(SizeItSDK.getInstance().isCalibrated());
        assertEquals(1, finished);
        // The CSV summary line ends with those factors, allowing the offsets to round to either
        // 0.019 or 0.020.
        assertTrue(SizeItSDK.getInstance().dumpCSVData().split("\n")[1].matches(".*,1\\.0+\\d*,1\\.0+\\d*,1\\.0+\\d*,0\\.0(19|20)\\d*,0\\.0(19|20)\\d*,0\\.0(19|20)\\d*"));
    }

    @Test
    public void shortOrOutOfRangeHoldsStayUnmarked() {
        CalibrationActivity activity = open();

        // Five windows is too short for x up, while six marks x down; y at 1.2 g is out of range;
        // z up is marked by the six-window hold at 0.95 g that follows a two-window one.
        hold(1, 0, 0, 5);
        hold(-1, 0, 0, 6);
        hold(0, 1.2, 0, 6);
        hold(0, 0, 0.9, 2);
        hold(0, 0, 0.95, 6);

        assertFalse(checked(activity, R.id.x_up));
        assertTrue(checked(activity, R.id.x_down));
        assertFalse(checked(activity, R.id.y_up));
        assertTrue(checked(activity, R.id.z_up));
        // With boxes left unticked, the finished panel stays hidden and the callback never runs.
        assertEquals(View.GONE, activity.findViewById(R.id.on_calibration_finished).getVisibility());
        assertEquals(0, finished);
    }

    @Test
    public void volumeUpSharesTheStepsAsCsv() throws Exception {
        CalibrationActivity activity = open();
        hold(0, 0, 1, 3);

        // onKeyDown returns true, so the key press is consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file is written to the app's external files directory.
        assertEquals(application.getExternalFilesDir(null), csv.getParentFile());
        List<String> lines = Files.readAllLines(csv.toPath());
        // Three windows of holding give three lines in the file.
        assertEquals(3, lines.size());
        // The header has 30 * 8 + 6 + 7 + 4 + 3 + 1 = 261 columns.
        assertEquals(30 * 8 + 6 + 7 + 4 + 3 + 1, Arrays.asList(lines.get(0).split(",")).size());
    }
}
