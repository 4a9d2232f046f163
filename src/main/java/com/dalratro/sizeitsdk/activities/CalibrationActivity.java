/*
 * Full-screen portrait activity that streams accelerometer and gyroscope samples at the fastest
 * rate and computes per-axis gain and offset values from six positions, two per axis.
 * onSensorChanged fills two sample windows in the shared CalibrationState. When both windows are
 * full, runCalibrationStep records them as a CSV line, passes them with the state arrays to the
 * native loopcalib, and reads back which positions reached state 5. Each finished position is
 * marked on its tile; once all six have nonzero values, computeAndPersistCalibration saves the
 * gains and offsets, notifies the SDK listener, and the activity closes itself. Pressing volume up
 * exports the collected CSV lines through a share chooser.
 */
package com.dalratro.sizeitsdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratro.sizeitsdk.R;
import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.managers.CalibrationDataHolder;
import com.dalratro.sizeitsdk.models.SensorSample;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalibrationActivity extends Activity implements SensorEventListener {
    /**
     * Holds one CSV line per calibration step, each ending in a newline; onKeyDown writes them to
     * a file when volume up is pressed.
     */
    List<String> csvLines = new ArrayList<>();
    /**
     * Created in onCreate; holds the sample windows and every array that loopcalib is given.
     */
    CalibrationState state;
    /**
     * The four view arrays share one index order: 0/1 are the X pair, 2/3 the Y pair and 4/5 the Z
     * pair, matching the indices of state.state and state.factors.
     */
    private CheckBox checkBoxes[] = new CheckBox[6];
    private ImageView imageViews[] = new ImageView[6];
    private View layoutViews[] = new View[6];
    private TextView textViews[] = new TextView[6];
    private TextView doneText;
    private View doneView;
    /**
     * Per-axis results of computeAndPersistCalibration, indexed x, y, z.
     */
    private float gains[] = new float[]{0.0f, 0.0f, 0.0f};
    private float offsets[] = new float[]{0.0f, 0.0f, 0.0f};
    /**
     * Built during field initialisation with this activity as its Context;
     * computeAndPersistCalibration fills it and calls persist.
     */
    CalibrationDataHolder calibrationData = new CalibrationDataHolder(this);

    SensorManager sensorManager;
    private Sensor gyroSensor;
    private Sensor accelSensor;

    /**
     * Appends a comma after every value, including the last: {1.5, 2.0} gives "1.5,2.0,".
     * runCalibrationStep depends on this trailing comma to chain several arrays into one row.
     */
    private String joinDoubles(double[] arr){
        StringBuilder ret = new StringBuilder();

        for(double d : arr){
            ret.append(d).append(",");
        }

        return ret.toString();
    }

    private void bindViews(){
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // X
        imageViews[0] = findViewById(R.id.x_up_x);
        imageViews[1] = findViewById(R.id.x_down_x);

        // Y
        imageViews[2] = findViewById(R.id.y_up_x);
        imageViews[3] = findViewById(R.id.y_down_x);

        // Z
        imageViews[4] = findViewById(R.id.z_up_x);
        imageViews[5] = findViewById(R.id.z_down_x);

        // X
        layoutViews[0] = findViewById(R.id.x_up_x_layout);
        layoutViews[1] = findViewById(R.id.x_down_x_layout);

        // Y
        layoutViews[2] = findViewById(R.id.y_up_x_layout);
        layoutViews[3] = findViewById(R.id.y_down_x_layout);

        // Z
        layoutViews[4] = findViewById(R.id.z_up_x_layout);
        layoutViews[5] = findViewById(R.id.z_down_x_layout);

        // Runs after the first layout pass, when the width is known, and sets every tile's height
        // to the first tile's width so the tiles are square.
        layoutViews[0].post(new Runnable(){
            @Override
            public void run(){
                int width = layoutViews[0].getWidth();

                layoutViews[0].getLayoutParams().height = width;
                layoutViews[1].getLayoutParams().height = width;
                layoutViews[2].getLayoutParams().height = width;
                layoutViews[3].getLayoutParams().height = width;
                layoutViews[4].getLayoutParams().height = width;
                layoutViews[5].getLayoutParams().height = width;

                layoutViews[0].requestLayout();
                layoutViews[1].requestLayout();
                layoutViews[2].requestLayout();
                layoutViews[3].requestLayout();
                layoutViews[4].requestLayout();
                layoutViews[5].requestLayout();
            }
        });

        // X
        textViews[0] = findViewById(R.id.x_up_x_text);
        textViews[1] = findViewById(R.id.x_down_x_text);

        // Y
        textViews[2] = findViewById(R.id.y_up_x_text);
        textViews[3] = findViewById(R.id.y_down_x_text);

        // Z
        textViews[4] = findViewById(R.id.z_up_x_text);
        textViews[5] = findViewById(R.id.z_down_x_text);

        // Status texts start empty; onAxisCalibrated fills them in.
        textViews[0].setText("");
        textViews[1].setText("");
        textViews[2].setText("");
        textViews[3].setText("");
        textViews[4].setText("");
        textViews[5].setText("");
    }

    /**
     * Copies arr[index] into calibrationValues. runCalibrationStep calls this on every step while
     * that position's state is 5, so the stored value follows the latest factor.
     */
    private void onAxisCalibrated(double[] arr, int index){
        state.calibrationValues[index] = arr[index];

        // Beeps only the first time, because the checked test runs before setChecked(true) below.
        beepIfUnchecked(checkBoxes[index]);
        checkBoxes[index].setChecked(true);
        imageViews[index].setVisibility(View.VISIBLE);
        textViews[index].setTextColor(Color.BLACK);
        textViews[index].setText(Html.fromHtml(String.format("<b>%s</b>", getString(R.string.calibration_done))));
        imageViews[index].setAlpha(0.7f);
    }

    /**
     * Does not call super, so Back only shows a hint. The close button, onPause and the delayed
     * finish after completion are what end the activity.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, getString(R.string.calibration_before_discarding_calibration_values), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // disable screen
                                                                                       // rotation

        try {
            // getActionBar() returns null when the theme has no action bar; the resulting
            // exception is swallowed.
            getActionBar().hide();
        } catch (Exception ignored) {

        }

        setContentView(R.layout.activity_sensor_details);
        // Loads the native library that provides loopcalib; this must happen before the first
        // calibration step calls that method.
        System.loadLibrary("calib");

        doneView = findViewById(R.id.on_calibration_finished);
        doneText = findViewById(R.id.calibrationActivityDoneText);

        // Check boxes and views are bound before sensors are registered, because the sensor steps
        // update them.
        bindCheckBoxes();
        bindViews();
        initSensors();

        this.state = new CalibrationState();


        Toast.makeText(this, getString(R.string.calibration_device_toast), Toast.LENGTH_SHORT).show();
       }

    /**
     * Native step function. Its return value is ignored; runCalibrationStep reads progress back
     * from the arrays it passes, such as state and factors.
     */
    public native double loopcalib(double[] thresholds, double[] xa, double[] ya, double[] za, double[] ta, double[] xg, double[] yg, double[] zg, double[] tg, double[] result_factors, double[] state, double[] counts, double[] offsets, double[] scales, double[] lastStep, double[] windowSize, double[] limits, double[] attemptCounter, double step, double winSize);

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters both listeners so that no samples reach this activity after it is destroyed.
        sensorManager.unregisterListener(this, accelSensor);
        sensorManager.unregisterListener(this, gyroSensor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up exports and shares the CSV lines. The key is consumed even when the file
        // cannot be written; all other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Collected Data");

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());



            // The name includes the current time in milliseconds, so each export creates a new
            // file.
            File csv = writeCsvFile(this, "FILE_" + System.currentTimeMillis() + ".csv", csvLines);
            if (csv == null) {
                return true;
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + csv.getAbsolutePath()));

            startActivity(Intent.createChooser(sendIntent, "Share via"));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen in any way ends calibration. CalibrationState belongs to this
        // instance, so its progress is lost.
        this.finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorSample sample = new SensorSample(event);
        if(sample.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            state.accelBuffer.addSample(sample);
        }

        else if(sample.sensor.getType() == Sensor.TYPE_GYROSCOPE){
            state.gyroBuffer.addSample(sample);
        }

        // A step runs only when both windows are full. Both are then cleared, so each step works
        // on a fresh window from each sensor.
        if(state.accelBuffer.isFull() && state.gyroBuffer.isFull()){
            runCalibrationStep();
            state.accelBuffer.clear();
            state.gyroBuffer.clear();
        }
    }

    private void initSensors() {
        // init sensors
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // SENSOR_DELAY_FASTEST requests the highest rate the hardware delivers, so the windows
        // fill quickly.
        sensorManager.registerListener(
                this, accelSensor,
                SensorManager.SENSOR_DELAY_FASTEST);

        sensorManager.registerListener(
                this, gyroSensor,
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void beepIfUnchecked(CheckBox axisChanged) {
        // Beeps only for a non-null box that is not yet checked.
        if (isCheckBoxSet(axisChanged) && !axisChanged.isChecked()) {
            // Plays the tone on the alarm stream at full volume (100 of 100).
            final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);

            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200); // 200 is duration
            // in ms
            // Released once the tone has played.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    toneG.release();
                }
            }, 200);
        }
    }

    /**
     * Only a null check: a box missing from the layout gives false.
     */
    private boolean isCheckBoxSet(CheckBox axisChanged) {
        return axisChanged != null;
    }

    private void bindCheckBoxes() {
        checkBoxes[0] = findViewById(R.id.x_up);
        checkBoxes[1] = findViewById(R.id.x_down);
        checkBoxes[2] = findViewById(R.id.y_up);
        checkBoxes[3] = findViewById(R.id.y_down);
        checkBoxes[4] = findViewById(R.id.z_up);
        checkBoxes[5] = findViewById(R.id.z_down);
    }

    private void runCalibrationStep() {
        // Each line records the eight sensor arrays and five state arrays as they stand before the
        // loopcalib call, comma-joined into one row.
        StringBuilder line = new StringBuilder();
        line.append(joinDoubles(state.accelBuffer.getXValues()));
        line.append(joinDoubles(state.accelBuffer.getYValues()));
        line.append(joinDoubles(state.accelBuffer.getZValues()));
        line.append(joinDoubles(state.accelBuffer.getTimestamps()));
        line.append(joinDoubles(state.gyroBuffer.getXValues()));
        line.append(joinDoubles(state.gyroBuffer.getYValues()));
        line.append(joinDoubles(state.gyroBuffer.getZValues()));
        line.append(joinDoubles(state.gyroBuffer.getTimestamps()));
        // result_factors
        line.append(joinDoubles(state.factors));
        // state
        line.append(joinDoubles(state.state));
        // counts
        line.append(joinDoubles(state.counts));
        // scales
        line.append(joinDoubles(state.scales));
        // lastStep
        line.append(joinDoubles(state.lastStep));
        // remove last comma
        line.deleteCharAt(line.length() - 1);
        line.append("\n");
        csvLines.add(line.toString());

        // 0.7, 1.3, 0.2
        double[] limits = {0.7, 1.3, 0.2};

        // The same fields are logged again after the call, so each step appears in the log as a
        // before/after pair.
        Log.d("CalibrationActivity", "sendArraysToJNI: thresholds: " + Arrays.toString(state.thresholds) +
                ", factors: " + Arrays.toString(state.factors) +
                ", state: " + Arrays.toString(state.state) +
                ", limits: " + Arrays.toString(limits) +
                ", attempt counter: " + state.attemptCounter[0] +
                ", step: " + 20.0);


        // Passes 20 as the step and 6 as the window size; both are widened to double.
        loopcalib(
                state.thresholds,
                state.accelBuffer.getXValues(),
                state.accelBuffer.getYValues(),
                state.accelBuffer.getZValues(),
                state.accelBuffer.getTimestamps(),
                state.gyroBuffer.getXValues(),
                state.gyroBuffer.getYValues(),
                state.gyroBuffer.getZValues(),
                state.gyroBuffer.getTimestamps(),
                state.factors,
                state.state,
                state.counts,
                state.offsets,
                state.scales,
                state.lastStep,
                state.windowSize,
                limits,
                state.attemptCounter,
                20,
                6);

        Log.d("CalibrationActivity", "sendArraysToJNI: thresholds: " + Arrays.toString(state.thresholds) +
                ", factors: " + Arrays.toString(state.factors) +
                ", state: " + Arrays.toString(state.state) +
                ", limits: " + Arrays.toString(limits) +
                ", attempt counter: " + state.attemptCounter[0] +
                ", step: " + 20.0);


        // Only the first six of the seven state entries are checked. State 5 marks a position as
        // done, and its value is taken from the same index of factors.
        for(int i = 0; i < 6; i++){
            if(state.state[i] == 5){
                onAxisCalibrated(state.factors, i);
            }
        }


        for(int i = 0; i < 6; i++){
            Log.d("STATE", "---->" + state.state[i]);
        }

        // A position counts as done only when its stored value is nonzero, so a stored 0 is
        // treated as not done.
        if(state.calibrationValues[0] != 0 && state.calibrationValues[1] != 0 &&
           state.calibrationValues[2] != 0 && state.calibrationValues[3] != 0 &&
           state.calibrationValues[4] != 0 && state.calibrationValues[5] != 0){
            // Any step that runs before the delayed finish() below repeats this block. The
            // listener is cleared after its first call, so it is notified only once.
            computeAndPersistCalibration();

            doneText.setText(SizeItSDK.getInstance().getCalibrationDoneText(this));
            doneView.setVisibility(View.VISIBLE);

            // Keeps the done message visible for 3000 ms, then closes the activity.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    finish();
                }
            }, 3000);
        }
    }

    /**
     * Positions 0/1, 2/3 and 4/5 form the pairs for x, y and z.
     */
    private void computeAndPersistCalibration(){
        float[] values = new float[6];
        // convert the double calibration values to float
        for(int i = 0; i < 6; i++){
            values[i] = (float) state.calibrationValues[i];
        }

        // gain
        gains[0] = Math.abs(values[0] - values[1]) / 2.0f;
        gains[1] = Math.abs(values[2] - values[3]) / 2.0f;
        gains[2] = Math.abs(values[4] - values[5]) / 2.0f;

        // offset
        offsets[0] = (values[0] + values[1]) / (2.0f * gains[0]);
        offsets[1] = (values[2] + values[3]) / (2.0f * gains[1]);
        offsets[2] = (values[4] + values[5]) / (2.0f * gains[2]);

        calibrationData.setXGain(gains[0]);
        calibrationData.setXOff(offsets[0]);
        calibrationData.setYGain(gains[1]);
        calibrationData.setYOff(offsets[1]);
        calibrationData.setZGain(gains[2]);
        calibrationData.setZOff(offsets[2]);

        // Saving happens before the listener is notified and cleared. Because it is cleared, a
        // later calibration needs a new listener set on SizeItSDK to be notified.
        calibrationData.persist(this);


        if (SizeItSDK.getInstance().getCalibrationListener() != null) {
            SizeItSDK.getInstance().getCalibrationListener().onFinishedCalibration(this);
            SizeItSDK.getInstance().setCalibrationListener(null);
        }

    }

    /**
     * Returns null, and writes nothing, if the stream cannot be opened.
     */
    public File writeCsvFile(Context context, String fileName, List<String> lines) {
        File file;
        FileOutputStream outputStream = null;

        //file path
        file = new File(context.getExternalFilesDir(null), fileName);

        try {
            // Opening the stream creates the file, or truncates an existing file of the same name.
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // Lines are written as they are, in the platform default charset; each one already
            // ends in a newline.
            for (String line : lines) {
                outputStream.write(line.getBytes());
            }

        } catch (IOException e) {
            // A write error is only logged; the stream is still closed and the partly written file
            // is returned.
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
