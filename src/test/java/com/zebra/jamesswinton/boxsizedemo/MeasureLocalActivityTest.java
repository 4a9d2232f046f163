package com.zebra.jamesswinton.boxsizedemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dalratro.sizeitsdk.activities.CalibrationActivity;
import com.dalratro.sizeitsdk.services.EarlySampleService;
import com.dalratro.surfacesdk.SurfaceSDK;
import com.dalratro.surfaceui.SurfaceUISDK;
import com.dalratro.surfaceui.SurfaceUISDKConstants;
import com.dalratro.surfaceui.framework.models.MeasureUnit;
import com.dalratro.surfaceui.ui.activities.InitializationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MeasureLocalActivityTest {

    @Test
    public void theLauncherInitializesTheSdkAndOpensTheScreens() {
        Application application = RuntimeEnvironment.getApplication();
        SurfaceUISDK.getInstance().setDeviceSupported(null);
        Activity launcher = Robolectric.buildActivity(MeasureLocalActivity.class).setup().get();

        assertEquals(application.getString(R.string.auth_key), SurfaceSDK.getInstance().getAuthKey());
        assertEquals(EarlySampleService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());

        launcher.findViewById(R.id.unit_inch).performClick();
        launcher.findViewById(R.id.measure_button).performClick();
        ShadowActivity.IntentForResult measure = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(InitializationActivity.class.getName(), measure.intent.getComponent().getClassName());
        assertEquals(MeasureUnit.IN, measure.intent.getSerializableExtra(SurfaceUISDKConstants.MEASURE_UNIT_KEY));
        assertEquals(SurfaceUISDKConstants.MEASURE_REQUEST, measure.requestCode);

        shadowOf(application).clearNextStartedActivities();
        launcher.findViewById(R.id.calibrate_button).performClick();
        Intent calibration = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CalibrationActivity.class.getName(), calibration.getComponent().getClassName());

        SurfaceUISDK.getInstance().setMeasureUnit(MeasureUnit.CM);
        SurfaceUISDK.getInstance().setMeasureResult(32.4);
        SurfaceUISDK.getInstance().setErrorCode(0);
        shadowOf(launcher).receiveResult(measure.intent, Activity.RESULT_OK, null);
        TextView shown = launcher.findViewById(R.id.result_text);
        assertEquals("32.4 cm", shown.getText().toString());

        SurfaceUISDK.getInstance().setHasMeasureResult(true);
        shadowOf(launcher).receiveResult(measure.intent, Activity.RESULT_CANCELED, null);
        assertEquals(application.getString(R.string.result_error), shown.getText().toString());
        SurfaceUISDK.getInstance().setHasMeasureResult(false);
        shadowOf(launcher).receiveResult(measure.intent, Activity.RESULT_CANCELED, null);
        assertEquals(application.getString(R.string.result_not_measured), shown.getText().toString());
    }
}
