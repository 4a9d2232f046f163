/*
 * Decides whether this device may measure, then either opens the measure screen or shows an alert
 * and closes. It asks SurfaceUISDK about Build.MODEL. On a positive JSON answer it also checks the
 * physical screen diagonal and the gyroscope, stores the outcome with setDeviceSupported and reads
 * it back to choose the path. A supported device gets MeasureActivity in NORMAL mode, with the
 * unit passed through from this activity's intent. Request failures and unreadable responses end
 * with RESULT_ERROR after the user closes a generic error alert.
 */
package com.dalratro.surfaceui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalratro.sizeitsdk.abs.Action;
import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.surfaceui.R;
import com.dalratro.surfaceui.SurfaceUISDK;
import com.dalratro.surfaceui.SurfaceUISDKConstants;
import com.dalratro.surfaceui.framework.alerts.AlertPopups;
import com.dalratro.surfaceui.framework.models.MeasureType;
import com.dalratro.surfaceui.framework.models.MeasureUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InitializationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialization);

        // Alerts are posted through this main-looper Handler, so the dialogs are built on the UI
        // thread from inside the SDK callbacks.
        final Handler handler = new Handler(Looper.getMainLooper());

        // May be null if the caller passed no unit; it is forwarded unchanged to SurfaceUISDK and
        // MeasureActivity.
        final MeasureUnit measureUnit = (MeasureUnit) getIntent().getSerializableExtra(SurfaceUISDKConstants.MEASURE_UNIT_KEY);

        SurfaceUISDK.getInstance().requestSupportForDeviceModel(Build.MODEL, new TAction<String>() {
            @Override
            public void execute(String jsonResponse) {
                Log.d("IS_SUPPORTED", "execute: response json = " + jsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // getBoolean throws JSONException when the key is missing or not readable as a
                    // boolean, which leads to the generic error alert below.
                    boolean isSupported = jsonObject.getBoolean("is_supported");

                    // Only small-screen devices with a gyroscope are supported
                    if(isSupported) {
                        // The system display metrics, with xdpi and ydpi, give the physical size
                        // in inches. For example, 1080 by 2340 pixels at 400 dpi is 2.7 by 5.85
                        // inches, a diagonal of about 6.44, so the gyroscope check decides.
                        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                        int height = metrics.heightPixels;
                        int widthPixels = metrics.widthPixels;

                        float widthDpi = metrics.xdpi;
                        float heightDpi = metrics.ydpi;

                        float widthInches = widthPixels / widthDpi;
                        float heightInches = height / heightDpi;
                        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);

                        if(diagonalInches < 6.5) {
                            isSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
                        } else {
                            isSupported = false;
                        }
                    }
                    // The stored flag is read back right after, so SurfaceUISDK holds the same
                    // answer that picks the path here.
                    SurfaceUISDK.getInstance().setDeviceSupported(isSupported);

                    if(SurfaceUISDK.getInstance().getDeviceSupported()) {
                        SurfaceUISDK.getInstance().setMeasureUnit(measureUnit);

                        Intent intent = new Intent(InitializationActivity.this, MeasureActivity.class)
                                .putExtra(SurfaceUISDKConstants.MEASURE_UNIT_KEY, measureUnit)
                                .putExtra(SurfaceUISDKConstants.MEASURE_TYPE_KEY, MeasureType.NORMAL);
                        // With this flag, the result that MeasureActivity sets goes to whoever
                        // started this activity, which then finishes so it leaves the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        InitializationActivity.this.finish();
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Closing this alert finishes the activity without setting a
                                // result code.
                                AlertPopups.showMessageAlertWithAction(InitializationActivity.this,
                                        getString(R.string.alert_error_title),
                                        getString(R.string.alert_device_is_not_supported_message),
                                        new Action() {
                                            @Override
                                            public void execute() {
                                                InitializationActivity.this.finish();
                                            }
                                        });
                            }
                        });
                    }

                } catch (JSONException e) {
                    // Reached for malformed JSON or a missing is_supported value; the alert's
                    // action reports RESULT_ERROR before finishing.
                    Log.d("IS_SUPPORTED", "execute: exception caught = " + e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertPopups.showGenericErrorAlert(InitializationActivity.this, new Action() {
                                @Override
                                public void execute() {
                                    InitializationActivity.this.setResult(SurfaceUISDKConstants.RESULT_ERROR);
                                    InitializationActivity.this.finish();
                                }
                            });
                        }
                    });
                }
            }
        }, new TAction<String>() {
            @Override
            public void execute(String errorMessage) {
                // Failure callback of the support request: it shows the same generic alert and
                // sets the same RESULT_ERROR as a bad response.
                Log.d("IS_SUPPORTED", "execute: error = " + errorMessage);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertPopups.showGenericErrorAlert(InitializationActivity.this, new Action() {
                            @Override
                            public void execute() {
                                InitializationActivity.this.setResult(SurfaceUISDKConstants.RESULT_ERROR);
                                InitializationActivity.this.finish();
                            }
                        });
                    }
                });
            }
        });
    }
}
