/*
 * Robolectric tests of the request layer against a local CalculationServer. calculate builds a
 * synthetic 30 cm slide, sends it through ApiCalcPlainSurface and returns whichever of the success
 * and failure callbacks fires. The other tests query device support for a listed and an unlisted
 * model, and the calculation version. The server accepts "key" with "secret" and lists a single
 * supported model string.
 */
package com.dalratro.surfacesdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.models.CalculationServerResult;
import com.dalratro.sizeitsdk.network.ServerConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import calcserver.CalculationServer;

@RunWith(RobolectricTestRunner.class)
public class CalculationServerTest {
    private CalculationServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = new CalculationServer(0, "key", "secret", "PIXEL");
        server.start();
        SizeItSDK.getInstance().setCalculationServerBaseUrl(server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Asks for the calculation of a 30 cm slide along x, between two half seconds of rest. */
    private String[] calculate(String secret) throws Exception {
        SurfaceSDK.getInstance().sdkInitialization(context, "key", secret);
        List<Double> x = new ArrayList<>(), y = new ArrayList<>(), z = new ArrayList<>(), t = new ArrayList<>();
        // Peak acceleration in g, chosen so that a(t) = peak·g·sin(2πt) over one second integrates
        // to a velocity of 0.30·(1 - cos 2πt) m/s and a displacement of 0.30 m, which is 30 cm.
        double peak = 2 * Math.PI * 0.30 / 9.80665;
        for (int i = 0; i < 200; i++) {
            // Seconds since the motion began: samples 0 to 50 and 151 to 199 are at rest, and
            // samples 51 to 150 form the one-second slide.
            double moving = i * 0.01 - 0.5;
            x.add(moving > 0 && moving <= 1 ? peak * Math.sin(2 * Math.PI * moving) : 0.0);
            y.add(0.0);
            z.add(1.0);
            // Timestamps are 1e7 ns (10 ms) apart, matching the 0.01 s step.
            t.add(i * 1e7);
        }
        CompletableFuture<String> success = new CompletableFuture<>();
        CompletableFuture<String> failure = new CompletableFuture<>();
        // The all-zero y list and the t list are passed again for the remaining series.
        new ApiCalcPlainSurface().getCalculationForData(context, x, y, z, t, y, y, y, t, true, 0,
                success::complete, failure::complete);
        // Waits up to ten seconds for either callback; the one that didn't fire reads as null.
        CompletableFuture.anyOf(success, failure).get(10, TimeUnit.SECONDS);
        return new String[]{success.getNow(null), failure.getNow(null)};
    }

    @Test
    public void aRecordedSlideComesBackWithItsLength() throws Exception {
        CalculationServerResult result = CalculationServerResult.parse(calculate("secret")[0]);
        assertEquals(30, result.getResult(), 1);
        assertEquals(0, result.getVel());
    }

    @Test
    public void aWrongSecretIsRefused() throws Exception {
        // A refused request calls the failure callback with the server's message.
        assertEquals("Bad Credentials", calculate("wrong")[1]);
    }

    @Test
    public void deviceSupportAndVersionAreAnswered() throws Exception {
        CompletableFuture<String> listed = new CompletableFuture<>();
        CompletableFuture<String> other = new CompletableFuture<>();
        CompletableFuture<String> version = new CompletableFuture<>();
        // Both callbacks complete the same future, so the assertions see the body whichever path
        // it took.
        new ServerConnector().requestIsDeviceSupport("PIXEL", listed::complete, listed::complete);
        new ServerConnector().requestIsDeviceSupport("OTHER", other::complete, other::complete);
        new SurfaceCalculationPerformer().getVersion(context, version::complete, version::complete);

        assertEquals("{\"is_supported\": true}", listed.get(10, TimeUnit.SECONDS));
        assertEquals("{\"is_supported\": false}", other.get(10, TimeUnit.SECONDS));
        assertEquals(CalculationServer.VERSION, version.get(10, TimeUnit.SECONDS));
    }
}
