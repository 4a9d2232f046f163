/*
 * Turns a JSON-array reply from the calculation server into a result object whose fields are read
 * by position and exposed only through getters. The private constructor makes parse the only way
 * to get an instance.
 */
package com.dalratro.sizeitsdk.models;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class CalculationServerResult {

    private static final String TAG = "CalculationServerResult";

    private double result;
    private double conf;
    private int major, minor;
    private double tsWidth, tsDepth, tsHeight;
    private int vel;


    private CalculationServerResult() {

    }

    /**
     * Needs a JSON array. getDouble and getInt throw JSONException when positions 0 to 3 are
     * missing or not numeric, so a short array fails the whole parse.
     */
    public static CalculationServerResult parse(String response) throws JSONException {
        Log.d(TAG, "parse: "+response);
        JSONArray jsonArr = new JSONArray(response);

        for(int i =0;i<jsonArr.length();i++){
            Log.d(TAG,"("+i+", "+jsonArr.get(i)+")");
        }
        CalculationServerResult res = new CalculationServerResult();

        res.result = jsonArr.getDouble(0);
        res.vel = jsonArr.getInt(1);
        res.conf = jsonArr.getDouble(2);
        res.major = jsonArr.getInt(2);
        res.minor = jsonArr.getInt(3);
        // Positions 6 to 8 are optional: if one is missing or not boxed as a Double, the exception
        // is swallowed, and that dimension and any after it stay 0.0.
        try {
            res.tsWidth = ((double) jsonArr.get(6));
            res.tsDepth = ((double) jsonArr.get(7));
            res.tsHeight = ((double) jsonArr.get(8));
        }catch (Exception ex){

        }
        return res;
    }


    public double getResult() {
        return result;
    }

    public double getConf() {
        return conf;
    }

    public double getTsWidth() {
        return tsWidth;
    }

    public double getTsDepth() {
        return tsDepth;
    }

    public double getTsHeight() {
        return tsHeight;
    }

    public int getVel() {
        return vel;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

}
