/*
 * Holds six calibration values, a gain and an offset for each of x, y and z, backed by key-value
 * preferences through Prefs. A getter fills a null field lazily from the store with default 0.
 * loadFromPrefs overwrites all six with defaults of 1 for gains and 0 for offsets, and
 * isCalibrated relies on it. Setters write through to the store at once, and persist writes all
 * six again through a separate save call. getCalibrationVector loads the stored values into a new
 * holder and returns them as doubles.
 */
package com.dalratro.sizeitsdk.managers;

import android.content.Context;

import com.dalratro.sizeitsdk.models.Prefs;

import java.util.ArrayList;
import java.util.List;

public class CalibrationData {
    public static final String X_GAIN = "x_gain";
    public static final String Y_GAIN = "y_gain";
    public static final String Z_GAIN = "z_gain";
    public static final String X_OFF = "x_off";
    public static final String Y_OFF = "y_off";
    public static final String Z_OFF = "z_off";

    /**
     * Used by the getters, setters and isCalibrated; loadFromPrefs and persist take their own
     * context argument instead.
     */
    private Context context;
    /**
     * Kept in memory only; no method here stores it.
     */
    private String name;
    /**
     * Null until read, set or loaded; while a field is null its getter reads the store.
     */
    private Float xGain;
    private Float xOff;
    private Float yGain;
    private Float yOff;
    private Float zGain;
    private Float zOff;

    public CalibrationData(Context context) {
        this.context = context;
    }

    /**
     * The result order is fixed: x, y and z gains at indexes 0 to 2, then x, y and z offsets at 3
     * to 5. Values come from loadFromPrefs, so it uses that method's defaults rather than the
     * getters' default of 0.
     */
    public static List<Double> getCalibrationVector(Context context) {
        List<Double> ans = new ArrayList<>();
        CalibrationDataHolder ch = new CalibrationDataHolder(context);
        ch.loadFromPrefs(context);
        ans.add((double) ch.getXGain());
        ans.add((double) ch.getYGain());
        ans.add((double) ch.getZGain());

        ans.add((double) ch.getXOff());
        ans.add((double) ch.getYOff());
        ans.add((double) ch.getZOff());
        return ans;
    }

    public String getName() {
        return name;
    }

    public Float getXGain() {
        // The default here is 0 even for a gain, unlike loadFromPrefs which uses 1. Once a value
        // is cached, the store is not read again by this getter.
        if (xGain == null) {
            xGain = Prefs.getFloat(context, X_GAIN, 0);
        }
        return xGain;
    }

    public Float getXOff() {
        if (xOff == null) {
            xOff = Prefs.getFloat(context, X_OFF, 0);
        }
        return xOff;
    }

    public Float getYGain() {
        if (yGain == null) {
            yGain = Prefs.getFloat(context, Y_GAIN, 0);
        }
        return yGain;
    }

    public Float getYOff() {
        if (yOff == null) {
            yOff = Prefs.getFloat(context, Y_OFF, 0);
        }
        return yOff;
    }

    public Float getZGain() {
        if (zGain == null) {
            zGain = Prefs.getFloat(context, Z_GAIN, 0);
        }
        return zGain;
    }

    public Float getZOff() {
        if (zOff == null) {
            zOff = Prefs.getFloat(context, Z_OFF, 0);
        }
        return zOff;
    }

    public boolean isCalibrated() {
        // Reloads all six first, replacing any cached values.
        loadFromPrefs(context);
        // Untouched defaults give 1 + 1 + 1 + 0 + 0 + 0 = 3, which counts as not calibrated. Any
        // stored set with a different sum counts as calibrated, and a set that happens to sum to
        // exactly 3 counts as not calibrated.
        return (xGain + yGain + zGain + xOff + yOff + zOff) != 3;
    }

    public void loadFromPrefs(Context context) {
        xGain = Prefs.readFloat(context, X_GAIN, 1f);
        yGain = Prefs.readFloat(context, Y_GAIN, 1f);
        zGain = Prefs.readFloat(context, Z_GAIN, 1f);
        xOff = Prefs.readFloat(context, X_OFF, 0f);
        yOff = Prefs.readFloat(context, Y_OFF, 0f);
        zOff = Prefs.readFloat(context, Z_OFF, 0f);
    }

    public void persist(Context context) {
        // Writes all six fields through saveFloat, while each setter has already stored its own
        // value with putFloat.
        Prefs.saveFloat(context, X_GAIN, xGain);
        Prefs.saveFloat(context, Y_GAIN, yGain);
        Prefs.saveFloat(context, Z_GAIN, zGain);
        Prefs.saveFloat(context, X_OFF, xOff);
        Prefs.saveFloat(context, Y_OFF, yOff);
        Prefs.saveFloat(context, Z_OFF, zOff);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setXGain(Float xGain) {
        // The field updates at once and the value is also written under X_GAIN; the other five
        // setters follow the same pattern.
        this.xGain = xGain;
        Prefs.putFloat(context, X_GAIN, xGain);
    }

    public void setXOff(Float xOff) {
        this.xOff = xOff;
        Prefs.putFloat(context, X_OFF, xOff);
    }

    public void setYGain(Float yGain) {
        this.yGain = yGain;
        Prefs.putFloat(context, Y_GAIN, yGain);
    }

    public void setYOff(Float yOff) {
        this.yOff = yOff;
        Prefs.putFloat(context, Y_OFF, yOff);
    }

    public void setZGain(Float zGain) {
        this.zGain = zGain;
        Prefs.putFloat(context, Z_GAIN, zGain);
    }

    public void setZOff(Float zOff) {
        this.zOff = zOff;
        Prefs.putFloat(context, Z_OFF, zOff);
    }
}
