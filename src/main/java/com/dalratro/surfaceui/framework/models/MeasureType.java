/*
 * Picks single-length measuring or two-shot box measuring in MeasureActivity.
 */
package com.dalratro.surfaceui.framework.models;

public enum MeasureType {
    NORMAL,
    TWO_SHOT
}
