/*
 * Shared keys, request and result codes, and sentinel values that link the start methods, the
 * launched activities and onActivityResult.
 */
package com.dalratro.surfaceui;

public class SurfaceUISDKConstants {
    public static final String IS_SUPPORTED_KEY = "is_supported";
    public static final String MEASURE_TYPE_KEY = "measure_type";

    /**
     * onActivityResult returns these negative values in place of a measurement: -1 after going
     * back or when nothing was measured, -2 for other failures after a result was set.
     */
    public static final double NOT_MEASURED = -1;
    public static final double ERROR = -2;

    /**
     * onActivityResult returns null for any request code other than this one.
     */
    public static final int MEASURE_REQUEST = 234908567;

    public static final int RESULT_BACK = 64563450;
    public static final int RESULT_ERROR = 93986496;

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  Object Actions Keys  ////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public static final String MEASURE_UNIT_KEY = "measure_unit";

    /**
     * Centimetres in one inch.
     */
    public static final double CONVERT_CM_TO_INCH = 2.54;

    private SurfaceUISDKConstants() {
    }
}
