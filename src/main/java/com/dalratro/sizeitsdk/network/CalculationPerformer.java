/*
 * Contract for a calculation back end that reports a version string or a result string through
 * success and failure callbacks.
 */
package com.dalratro.sizeitsdk.network;

import android.content.Context;

import com.dalratro.sizeitsdk.abs.TAction;

public interface CalculationPerformer {
    void getVersion(Context context, TAction<String> onSucc, TAction<String> onFail);

    void perform(Context context, TAction<String> onSucc, TAction<String> onFail);
}
