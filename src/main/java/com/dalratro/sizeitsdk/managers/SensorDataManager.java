/*
 * A subclass singleton with its own static instance, so it never shares data with
 * SensorDataBuffer.getInstance().
 */
package com.dalratro.sizeitsdk.managers;

public class SensorDataManager extends SensorDataBuffer{

    private static SensorDataManager instance;
    public static SensorDataManager getInstance() {
        if (instance == null) {
            instance = new SensorDataManager();
        }
        return instance;
    }
}
