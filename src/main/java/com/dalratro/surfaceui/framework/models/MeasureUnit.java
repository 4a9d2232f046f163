/*
 * Display unit; MeasureActivity shows inches for anything other than CM.
 */
package com.dalratro.surfaceui.framework.models;

public enum MeasureUnit {
    CM, //Centimeter
    IN //Inch
    ;
}
