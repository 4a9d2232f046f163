package com.zebra.jamesswinton.boxsizedemo;

import android.app.Application;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.managers.EarlySampleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calcserver.CalculationServer;
import testsupport.Device;

/**
 * Starts the app under Robolectric, its host here (README: the start command): the calculation
 * server's stand-in on loopback, the launcher, and the first-run sampling on a resting device.
 * Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        CalculationServer server = new CalculationServer(0, application.getString(R.string.auth_key),
                application.getString(R.string.auth_secret), Build.MODEL);
        server.start();
        SizeItSDK.getInstance().setCalculationServerBaseUrl(server.getBaseUrl());
        Device device = new Device(application);

        MeasureLocalActivity launcher = Robolectric.buildActivity(MeasureLocalActivity.class).setup().get();
        device.runStartedService(application);
        device.rest(3.2);

        System.out.println("Calculation server: " + server.getBaseUrl());
        System.out.println("Sampled: accelerometer " + EarlySampleManager.getAccSampleRate(application)
                + "/s, gyroscope " + EarlySampleManager.getRotSampleRate(application) + "/s");
        System.out.println("Screen of " + application.getString(R.string.app_name) + ":");
        print(launcher.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            System.out.println(indent + (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
