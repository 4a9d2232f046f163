package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.function.BooleanSupplier;

/**
 * A phone lying on a table, fed to Robolectric's SensorManager at 100 Hz: it rests, or slides
 * along its x axis. Accelerations are given in g, with gravity along z.
 */
public final class Device {
    private static final double STEP_SECONDS = 0.01;
    private final ShadowSensorManager sensors;
    private final Sensor accelerometer;
    private final Sensor gravity;
    private final Sensor gyroscope;
    private long timestamp = 1_000_000_000L;

    public Device(Context context) {
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        gravity = add(Sensor.TYPE_GRAVITY);
        gyroscope = add(Sensor.TYPE_GYROSCOPE);
    }

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, double x, double y, double z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor)
                .setValues(new float[]{(float) x, (float) y, (float) z})
                .setTimestamp(timestamp)
                .build(), sensor);
    }

    /** One sample of each sensor: acceleration in g, rotation rate in rad/s. */
    public void sample(double ax, double ay, double az, double rotation) {
        timestamp += (long) (STEP_SECONDS * 1e9);
        send(accelerometer, ax * SensorManager.GRAVITY_EARTH, ay * SensorManager.GRAVITY_EARTH, az * SensorManager.GRAVITY_EARTH);
        send(gravity, 0, 0, SensorManager.GRAVITY_EARTH);
        send(gyroscope, rotation, 0, 0);
    }

    public void rest(double seconds) {
        for (int i = 0; i < Math.round(seconds / STEP_SECONDS); i++) {
            sample(0, 0, 1, 0);
        }
    }

    /**
     * Slides xCm along x and yCm along y in the given time, speeding up and slowing down smoothly,
     * and turning a little.
     */
    public void slide(double xCm, double yCm, double seconds) {
        slide(xCm, yCm, seconds, 0.1);
    }

    /** The same slide, turning at the given rate in rad/s. */
    public void slide(double xCm, double yCm, double seconds, double rotation) {
        double scale = 2 * Math.PI / 100 / (seconds * seconds) / SensorManager.GRAVITY_EARTH;
        for (int i = 1; i <= Math.round(seconds / STEP_SECONDS); i++) {
            double wave = Math.sin(2 * Math.PI * i * STEP_SECONDS / seconds);
            sample(xCm * scale * wave, yCm * scale * wave, 1, rotation);
        }
    }

    /** Rests, window by window and in wall-clock time, until the condition holds. */
    public void restUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out resting until " + what);
            }
            rest(0.61);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(150);
        }
    }

    /**
     * Runs the service that the app last asked to start, as Android would, and waits until it
     * listens to the sensors.
     */
    @SuppressWarnings("unchecked")
    public ServiceController<? extends Service> runStartedService(Application application) throws ClassNotFoundException {
        Intent intent = shadowOf(application).getNextStartedService();
        ServiceController<? extends Service> service = Robolectric.buildService(
                (Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                .create().startCommand(0, 1);
        waitUntil("the service to listen", 5000, () -> !sensors.getListeners().isEmpty());
        return service;
    }

    /** Runs what the main looper holds until the condition holds, for at most timeoutMs. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
