/*
 * Holds one process-wide SurfaceUIBase, created when the class loads; getInstance recreates it
 * only if the field is null.
 */
package com.dalratro.surfaceui;

public class SurfaceUISDK extends SurfaceUIBase {
    private static SurfaceUISDK instance = new SurfaceUISDK();

    private SurfaceUISDK() {

    }

    public static SurfaceUISDK getInstance() {
        if (instance == null) {
            instance = new SurfaceUISDK();
        }
        return instance;
    }
}
