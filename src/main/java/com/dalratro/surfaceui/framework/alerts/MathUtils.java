package com.dalratro.surfaceui.framework.alerts;

public final class MathUtils {

    // Rounds to a whole number, or to the nearest half when not rounding whole
    public static double roundMeasurement(boolean roundToWhole, double answer) {
        if (roundToWhole) {
            answer = Math.round(answer);
        } else {
            // Doubling, rounding and halving snaps to the nearest 0.5, e.g. 12.3 becomes 24.6,
            // then 25, then 12.5.
            answer = Math.round(answer * 2) / 2.0;
        }

        return answer;
    }
}
