/*
 * Hides a non-null view, keeping its layout space, and stops its animation.
 */
package com.dalratro.surfaceui.framework.alerts;

import android.view.View;

public final class ViewUtils {
    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            view.clearAnimation();
        }
    }
}
