/*
 * Holds one timestamped three-axis sensor reading tagged with a type code. Static helpers split a
 * list of readings into separate axis and time lists for calculation. The public fields default to
 * zero rather than null, so readings built with the no-argument constructor pass the null filters.
 */
package com.dalratro.sizeitsdk.models;

import java.util.ArrayList;
import java.util.List;

public class DataModel {

    public static int TYPE_GRAV = 0;
    public static int TYPE_ACCEL = 1;
    public static int TYPE_ROT = 3;
    public static int TYPE_ATTIT = 2;
    public static int TYPE_LIN =4;
    public static int TYPE_MAG = 5;
    /**
     * -1 marks a reading built with the no-argument constructor.
     */
    private int type = -1;
    public Double x = 0.0;
    public Double y = 0.0;
    public Double z = 0.0;
    public Long timestamp = 0L;

    public DataModel() {
    }

    public DataModel(int type, Double x, Double y, Double z, Long timestamp) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public Double getZ() {
        return z;
    }

    /**
     * Readings whose x is null are skipped, so the output can be shorter than the input and its
     * indexes can drift from those of the time list built by the other helpers.
     */
    static public List<Double> extractXArr(List<DataModel> x){
        List<Double> o = new ArrayList<>();
        for(DataModel v : x){
            if(v.getX()!= null)o.add(v.getX());
        }
        return o;
    }

    static  public List<Double> extractYArr(List<DataModel> x){
        List<Double> o = new ArrayList<>();
        for(DataModel v : x){
            if(v.getY()!= null)o.add(v.getY());
        }
        return o;
    }

    static  public List<Double> extractZArr(List<DataModel> x){
        List<Double> o = new ArrayList<>();
        for(DataModel v : x){

            if(v.getZ()!= null)o.add(v.getZ());
        }
        return o;
    }

    static public List<Long> extractTArr(List<DataModel> x){
        List<Long> o = new ArrayList<>();
        for(DataModel v : x){
            if(v.getTimestamp()!= null)o.add(v.getTimestamp());
        }
        return o;
    }

    /**
     * Gives each time relative to start as a double: a timestamp of 1500 with start 1000 yields
     * 500.0. Null timestamps are skipped.
     */
    static  public List<Double> extractTArrForCalcNano(List<DataModel> x, long start){
        List<Double> o = new ArrayList<>();
        for(DataModel v : x){
            if(v.getTimestamp()!= null)o.add((double)(v.getTimestamp()-start));
        }
        return o;
    }

    /**
     * Needs x, y and z all non-null, since each is unboxed.
     */
    public float[] getArray() {
        return new float[]{x.floatValue(), y.floatValue(), z.floatValue()};
    }
}
