/*
 * Runs one measurement through the SurfaceSDK singleton, either a single length or, in two-shot
 * mode, a box's width, depth and height, and shows its progress and result. setupViews reads the
 * unit and mode from the intent and binds the views. onResume registers this activity as both SDK
 * listeners, and onSystemInitialized prepares the screen, starts the sensors and wires the start
 * and measure-again buttons. State changes drive the beep, the loader and the button text; the
 * Calculating state arms onMeasureFinished, which shows the result and pushes it to SurfaceUISDK.
 * Save returns RESULT_OK and both back paths return RESULT_BACK; onPause stops the measurement and
 * onStop stops the sensors.
 */
package com.dalratro.surfaceui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratro.surfacesdk.BodyMeasureStateListener;
import com.dalratro.surfacesdk.BodyStateHolder;
import com.dalratro.surfacesdk.SurfaceAutoMeasureListener;
import com.dalratro.surfacesdk.SurfaceSDK;
import com.dalratro.surfaceui.R;
import com.dalratro.surfaceui.SurfaceUISDK;
import com.dalratro.surfaceui.SurfaceUISDKConstants;
import com.dalratro.surfaceui.framework.alerts.AlertPopups;
import com.dalratro.surfaceui.framework.alerts.MathUtils;
import com.dalratro.surfaceui.framework.alerts.ViewUtils;
import com.dalratro.surfaceui.framework.models.MeasureType;
import com.dalratro.surfaceui.framework.models.MeasureUnit;

import java.text.DecimalFormat;

public class MeasureActivity extends Activity implements BodyMeasureStateListener, SurfaceAutoMeasureListener {

    /**
     * Last single-length result in the shown unit: whole centimetres or half inches.
     */
    private double measureResult;
    /**
     * These three hold the two-shot dimensions, each already in the shown unit and rounded the
     * same way as measureResult.
     */
    private double heightResult;
    private double widthResult;
    private double depthResult;

    private ImageView backButton;
    private TextView startMeasureButton;
    private TextView measureAgainButton;
    private TextView versionNumberText;
    private TextView saveButton;
    private TextView measureDetailsText;

    private MediaPlayer beepPlayer;

    private ImageView measureLoader;
    private View loaderContainer;

    /**
     * This is only a default; setupViews sets it from the intent before any result is handled.
     */
    private boolean useCentimeters = true;
    private boolean isTwoShot = false;
    /**
     * Set when the SDK reports the Calculating state; onMeasureFinished ignores results until
     * then.
     */
    private boolean isCalculating = false;
    /**
     * Set by onMeasureFinished and cleared by resetMeasureUi, and copied into SurfaceUISDK each
     * time it changes.
     */
    private boolean hasMeasureResult = false;

    /**
     * Divides by CONVERT_CM_TO_INCH and rounds. Callers use it only when inches are shown, so it
     * rounds to the nearest half; for example, 11.7 inches gives round(23.4) / 2 = 11.5.
     */
    private double convertFromCentimeters(double measurementInCentimeters) {
        return MathUtils.roundMeasurement(useCentimeters, (measurementInCentimeters / SurfaceUISDKConstants.CONVERT_CM_TO_INCH));
    }

    /**
     * Runs from both onCreate and onResume, so views, listeners and the beep player are set up
     * again on every resume that shows no result.
     */
    private void setupViews() {
        // A new MediaPlayer is created on each call, so the earlier one is released first.
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        beepPlayer = MediaPlayer.create(this, R.raw.measure_beep);

        measureLoader = findViewById(R.id.measureActivityMeasureLoader);
        loaderContainer = findViewById(R.id.measureActivityLoaderContainer);
        // The loader stays hidden until the AwaitingFirstBeep state shows it.
        measureLoader.setVisibility(View.INVISIBLE);

        startMeasureButton = findViewById(R.id.measureActivityStartMeasureButton);
        measureDetailsText = findViewById(R.id.measureActivityMeasureDetailsText);
        measureAgainButton = findViewById(R.id.measureActivityMeasureAgainButton);
        backButton = findViewById(R.id.measureActivityBackButton);
        saveButton = findViewById(R.id.measureActivitySaveButton);
        versionNumberText = findViewById(R.id.measureActivityVersionNumber);
        measureAgainButton.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        MeasureUnit measureUnit = (MeasureUnit) intent.getSerializableExtra(SurfaceUISDKConstants.MEASURE_UNIT_KEY);
        MeasureType measureType = (MeasureType)intent.getSerializableExtra(SurfaceUISDKConstants.MEASURE_TYPE_KEY);

        // A missing mode counts as normal, and a missing unit counts as inches.
        if (measureType == MeasureType.TWO_SHOT) {
            isTwoShot = true;
        } else {
            isTwoShot = false;
        }

        if (measureUnit == MeasureUnit.CM) {
            useCentimeters = true;
        } else {
            useCentimeters = false;
        }

        // Both this button and the system back key leave through cancelMeasure.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMeasure();
            }
        });

        // onMeasureFinished has already handed the result to SurfaceUISDK; saving only sets
        // RESULT_OK and closes.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Must come after the views are bound and isTwoShot is set, since it uses both.
        resetMeasureUi();
    }

    private void cancelMeasure() {
        setResult(SurfaceUISDKConstants.RESULT_BACK);
        MeasureActivity.this.finish();
    }

    private void resetMeasureUi() {
        // Clearing the flag in SurfaceUISDK as well keeps it from reporting a result the user
        // chose to measure again.
        hasMeasureResult = false;
        SurfaceUISDK.getInstance().setHasMeasureResult(hasMeasureResult);
        resetLoader();
        loaderContainer.setVisibility(View.VISIBLE);

        // The two-shot result lines are emptied in either mode.
        TextView twoShotHeightResultText = findViewById(R.id.measureActivityTwoShotHeightResultText);
        TextView twoShotDepthResultText = findViewById(R.id.measureActivityTwoShotDepthResultText);
        TextView twoShotWidthResultText = findViewById(R.id.measureActivityTwoShotWidthResultText);
        twoShotHeightResultText.setText("");
        twoShotDepthResultText.setText("");
        twoShotWidthResultText.setText("");

        // Measure-again and save reappear only at the end of onMeasureFinished.
        measureAgainButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.INVISIBLE);

        startMeasureButton.setText(getString(R.string.measure_activity_start_btn_start_measure_text));
        measureDetailsText.setText(getString(isTwoShot ? R.string.measure_start_two_shots_details : R.string.measure_start_details));
        measureDetailsText.setVisibility(View.VISIBLE);
    }

    private void resetLoader() {
        // Undoes the lock that onMeasureStarted and onMeasureCantBeStopped put on the start
        // button.
        loaderContainer.setAlpha(1);
        startMeasureButton.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        cancelMeasure();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);

        setupViews();

    }

    /**
     * Of the start and stop availability callbacks, only onMeasureCantBeStopped changes the UI;
     * the others just log.
     */
    @Override
    public void onMeasureCanBeStarted() {
        Log.d("TALL", "onMeasureCanBeStarted");
    }

    @Override
    public void onMeasureCanBeStopped() {
        Log.d("TALL", "onMeasureCanBeStopped");
    }

    @Override
    public void onMeasureCantBeStarted() {
        Log.d("TALL", "onMeasureCantBeStarted");
    }

    @Override
    public void onMeasureCantBeStopped() {
        Log.d("TALL", "onMeasureCantBeStopped");

        // Blocks further taps until resetLoader makes the button clickable again.
        startMeasureButton.setClickable(false);
    }

    @Override
    public void onMeasureFinished(double result, int errorCode) {
        // The flag and error code go to SurfaceUISDK before the finishing and calculating checks,
        // so they are recorded even when nothing is displayed.
        hasMeasureResult = true;
        Log.d("MEASURE_TEST", "onMeasureFinished: got answer from calculation server");
        SurfaceUISDK.getInstance().setHasMeasureResult(hasMeasureResult);
        SurfaceUISDK.getInstance().setErrorCode(errorCode);

        if (isFinishing()) {
            return;
        }

        // Results that arrive before the Calculating state was seen are not shown.
        if (!isCalculating) return;

        if (measureLoader.getAnimation() != null) {
            ViewUtils.hideView(measureLoader);
        }

        // Two-shot results come in through onTwoShotMeasureFinished, which has already converted
        // the height; here the result is formatted and kept as the SDK's result.
        if (isTwoShot) {
            SurfaceUISDK.getInstance().setMeasureResult(result);
            loaderContainer.setVisibility(View.INVISIBLE);
            TextView heightResultText = findViewById(R.id.measureActivityTwoShotHeightResultText);
            // The pattern "##.#" keeps at most one decimal, so 12.5 shows as 12.5 and 30.0 shows
            // as 30.
            DecimalFormat decimalFormat = new DecimalFormat("##.#");

            String formattedResult = decimalFormat.format(result);
            String measureResultText = String.format("%s %s", "Height: ", formattedResult + " " + getString((useCentimeters ?
                    R.string.measure_activity_result_cm : R.string.measure_activity_result_inch)));
            heightResultText.setText(measureResultText);
        } else {

            Log.d("TALL", "onMeasureFinished - error code: " + errorCode);
            // Rounded to whole cm or converted to half inches.
            measureResult = useCentimeters ? MathUtils.roundMeasurement(true, result) : convertFromCentimeters(result);

            if(!useCentimeters) {
                // SurfaceUISDK gets the half-inch value in inch mode but the unrounded centimetre
                // value in cm mode, while the screen shows the rounded one. For example, 30.4 cm
                // is stored as 30.4 and shown as 30 cm.
                SurfaceUISDK.getInstance().setMeasureResult(convertFromCentimeters(result));
            } else {
                SurfaceUISDK.getInstance().setMeasureResult(result);
            }

            DecimalFormat decimalFormat = new DecimalFormat(useCentimeters ? "#" : "##.#");
            String formattedResult = decimalFormat.format(measureResult);
            String measureResultText = formattedResult + " " + getString((useCentimeters ?
                    R.string.measure_activity_result_cm : R.string.measure_activity_result_inch));

            startMeasureButton.setText(measureResultText);

            String alertTitle = getString(R.string.alert_bad_measurement_error_title);

            // Each known error code gets its own advice alert; 0 and any other code show none,
            // though the result is still displayed.
            if (errorCode == 5) {
                AlertPopups.showMessageAlert(this, alertTitle, getString(R.string.alert_pause_between_tapping_error_message));
            } else if (errorCode == 1) {
                AlertPopups.showMessageAlert(this, alertTitle, getString(R.string.alert_move_slightly_faster_error_message));
            } else if (errorCode == 2) {
                AlertPopups.showMessageAlert(this, alertTitle, getString(R.string.alert_move_in_straight_line_error_message));
            } else if (errorCode == 3) {
                AlertPopups.showMessageAlert(this, alertTitle, getString(R.string.alert_repeat_measurement_smoothly_error_message));
            } else if (errorCode == 10) {
                AlertPopups.showMessageAlert(this, alertTitle, getString(R.string.alert_place_gently_on_surface_error_message));
            } else if (errorCode == 500) {
                AlertPopups.showMessageAlert(this, alertTitle, getString(R.string.alert_measure_error_occurred_error_message));
            }
        }
        // Reached in both modes, so the user can then save or start over.
        measureAgainButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMeasureStarted() {
        Log.d("TALL", "onMeasureStarted");

        // The start button and the details text are locked for the run.
        loaderContainer.setAlpha(1);
        startMeasureButton.setClickable(false);
        measureDetailsText.setClickable(false);
    }

    @Override
    public void onMeasureStateChanged(BodyStateHolder.MeasureState measureState) {

        // These checks are separate ifs, not an else chain. Every state except Idle and
        // AwaitingFirstBeep beeps and first shows its enum name, and a later block may replace
        // that text, as AwaitingSecondBeep and Calculating do; a normal-mode AwaitingThirdBeep
        // keeps the name.
        if (measureState != BodyStateHolder.MeasureState.Idle && measureState != BodyStateHolder.MeasureState.AwaitingFirstBeep) {
            beepPlayer.start();
            startMeasureButton.setText(measureState.name());
        } if (measureState == BodyStateHolder.MeasureState.AwaitingFirstBeep) {
            startMeasureButton.setText(getString(R.string.measure_start_btn_place_measure_text));
            measureDetailsText.setText(getString(R.string.measure_stop_details));

            measureLoader.setVisibility(View.VISIBLE);

            // Starts the rotation only if no animation is attached, so repeated AwaitingFirstBeep
            // events don't restart it.
            if (measureLoader.getAnimation() == null) {
                Animation loaderRotationAnimation = AnimationUtils.loadAnimation(measureLoader.getContext(), R.anim.progrss_bar_infinite_rotation);
                measureLoader.clearAnimation();
                measureLoader.startAnimation(loaderRotationAnimation);
            }
        } if (measureState == BodyStateHolder.MeasureState.AwaitingSecondBeep) {
            startMeasureButton.setText(getString(R.string.measure_start_btn_move_measure_text));
            measureDetailsText.setText(getString(R.string.measure_move_details));
        } if (measureState == BodyStateHolder.MeasureState.AwaitingThirdBeep) {
            if (isTwoShot) {
                startMeasureButton.setText(getString(R.string.measure_start_btn_move_measure_text));
            }
        } if (measureState == BodyStateHolder.MeasureState.Calculating) {
            measureDetailsText.setVisibility(View.GONE);
            startMeasureButton.setText(getString(R.string.measure_activity_start_btn_calculating_measure_text));
            // Arms onMeasureFinished to display the coming result.
            isCalculating = true;
        } if (measureState == BodyStateHolder.MeasureState.Idle) {

            // Idle hides the loader; hideView also clears its animation, so the next
            // AwaitingFirstBeep starts a fresh one.
            measureLoader.setVisibility(View.INVISIBLE);
            if (measureLoader.getAnimation() != null) {
                ViewUtils.hideView(measureLoader);
            }
        }

    }

    @Override
    public void onMeasureStopped() {
        Log.d("TALL", "onMeasureStopped");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any running measurement is abandoned when the screen leaves the foreground; the sensors
        // keep running until onStop.
        SurfaceSDK.getInstance().stopMeasure();
        if (measureLoader.getAnimation() != null) {
            ViewUtils.hideView(measureLoader);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are registered on every resume, before setupViews may rebuild the screen.
        SurfaceSDK.getInstance().setMeasureListener(this);
        SurfaceSDK.getInstance().setBodyMeasureStateListener(this);
        // A shown result stays until it is saved or measured again.
        if (!hasMeasureResult) {
            setupViews();
        }
    }

    @Override
    protected void onDestroy() {
        // setupViews may have replaced the player several times, but it released the old one each
        // time, so only the current one is left.
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Sensors are started again only in onSystemInitialized.
        SurfaceSDK.getInstance().stopSensors();
        super.onStop();
    }

    @Override
    public void onSystemInitialized() {
        // Looks the buttons up again rather than relying on setupViews having bound them.
        startMeasureButton = findViewById(R.id.measureActivityStartMeasureButton);
        measureAgainButton = findViewById(R.id.measureActivityMeasureAgainButton);

        // The SDK is given this screen before its sensors are started.
        SurfaceSDK.getInstance().initForScreen(this);
        SurfaceSDK.getInstance().startSensors();

        measureAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMeasureUi();
            }
        });

        startMeasureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at tap time from isTwoShot, as setupViews set it.
                SurfaceSDK.getInstance().startMeasure(isTwoShot ? SurfaceSDK.MeasureMode.ModeTwoShot : SurfaceSDK.MeasureMode.ModeNormal);
            }
        });

        Log.d("TALL", "onSystemInitialized");
    }

    @Override
    public void onTwoShotMeasureFinished(double boxWidth, double boxDepth, double boxHeight, int errorCode) {
        Log.d("MeasureActivity", "onTwoShotMeasureFinished: width = " + boxWidth + ", depth = " + boxDepth + ", height = " + boxHeight);

        // Width, depth and height are each rounded to whole cm or converted to half inches.
        widthResult     = useCentimeters ? MathUtils.roundMeasurement(true, boxWidth)  : convertFromCentimeters(boxWidth);
        depthResult     = useCentimeters ? MathUtils.roundMeasurement(true, boxDepth) : convertFromCentimeters(boxDepth);
        heightResult    = useCentimeters ? MathUtils.roundMeasurement(true, boxHeight) : convertFromCentimeters(boxHeight);

        // Hands the converted height to onMeasureFinished, which applies its finishing and
        // calculating checks and shows it on the height line; the width and depth lines below are
        // filled in either way.
        onMeasureFinished(heightResult, errorCode);

        TextView widthResultText = findViewById(R.id.measureActivityTwoShotWidthResultText);
        // Uses the same one-decimal format as the height; for example, a 40.6 cm width becomes 41
        // and shows as "41", while 16.2 inches becomes 16.0 and shows as "16".
        DecimalFormat decimalFormat = new DecimalFormat("##.#");
        String formattedResult = decimalFormat.format(widthResult);
        String label = "Width: ";

        String measureResultText = String.format("%s %s", label, formattedResult + " " + getString((useCentimeters ?
                R.string.measure_activity_result_cm : R.string.measure_activity_result_inch)));
        widthResultText.setText(measureResultText);

        TextView depthResultText = findViewById(R.id.measureActivityTwoShotDepthResultText);
        decimalFormat = new DecimalFormat("##.#");
        formattedResult = decimalFormat.format(depthResult);
        label = "Depth: ";
        measureResultText = String.format("%s %s", label, formattedResult + " " + getString((useCentimeters ?
                R.string.measure_activity_result_cm : R.string.measure_activity_result_inch)));
        depthResultText.setText(measureResultText);

        // Two-shot errors get a toast with the raw code instead of the advice alerts, which
        // onMeasureFinished shows only in normal mode.
        if (errorCode != 0) {
            Toast.makeText(this, "There was a problem with TwoShots measurement, error code: " + errorCode, Toast.LENGTH_LONG).show();
        }
    }
}
