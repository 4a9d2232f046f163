/*
 * Shows one-button alert dialogs built from a custom title-and-message layout, each with an
 * optional Action. The public methods fill in the title, message and OK label from string
 * resources, and all of them end in showCustomAlert. That method runs the Action when the button
 * is tapped or the dialog is cancelled. The button colour is read from resources once and kept in
 * a static field that every later dialog uses, whatever Context shows it.
 */
package com.dalratro.surfaceui.framework.alerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalratro.sizeitsdk.abs.Action;
import com.dalratro.surfaceui.R;

public final class AlertPopups {

    /**
     * Null until the first dialog is shown; after that it holds the colour read from that first
     * Context's resources, and all later dialogs use it.
     */
    static Integer cachedButtonColor;

    public static void showUnsupportedDeviceAlert(final Context context) {
        // A null action means the dialog just closes, with nothing run afterwards.
        showMessageAlertWithAction(context,
                context.getString(R.string.alert_error_title),
                context.getString(R.string.alert_device_is_not_supported_message), null);
    }

    public static void showGenericErrorAlert(Context context, Action action) {
        showMessageAlertWithAction(context,
                context.getString(R.string.alert_oops_title),
                context.getString(R.string.alert_something_went_wrong_message),
                action);
    }

    public static void showMessageAlert(final Context context,
                                        final String title,
                                        final String message) {
        // Same as showMessageAlertWithAction with a null action.
        showCustomAlert(context, title, message, context.getResources().getString(R.string.alert_ok_button_title), null);
    }

    public static void showMessageAlertWithAction(final Context context,
                                                  final String title,
                                                  final String message,
                                                  final Action action) {
        showCustomAlert(context, title, message, context.getResources().getString(R.string.alert_ok_button_title), action);
    }

    private static void showCustomAlert(final Context context,
                                        final String title,
                                        final String message,
                                        final String buttonText,
                                        final Action action) {
        // Inflated without a parent view, because the dialog becomes its container through
        // setView.
        View alertContainer = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_popup_regular, null);
        TextView alertTitle = alertContainer.findViewById(R.id.dialogTitleText);
        TextView alertMessage = alertContainer.findViewById(R.id.dialogMessageText);
        alertTitle.setText(title);
        alertMessage.setText(message);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(alertContainer)
                .setPositiveButton(buttonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                // Tapping the button dismisses the dialog rather than cancelling
                                // it, so the cancel listener below does not also fire and the
                                // action runs once.
                                if (action != null) {
                                    action.execute();
                                }
                            }
                        });

        final AlertDialog alertDialog = dialogBuilder.create();
        // Tapping outside or pressing back cancels the dialog, which runs the action as the button
        // does, so callers that finish their activity from the action close it then too.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (action != null) {
                    action.execute();
                }
            }
        });
        // The positive button exists only once the dialog is shown, so its colour, its 14 dip text
        // size and its mixed case are applied from the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getCachedButtonColor(context));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            }
        });
        alertDialog.show();
    }

    /**
     * Loads the button colour lazily on first use; later calls return the cached value without
     * touching the given Context.
     */
    private static int getCachedButtonColor(Context context) {
        if (cachedButtonColor == null) {
            cachedButtonColor = context.getResources().getColor(R.color.dark_sky_blue);
        }
        return cachedButtonColor;
    }
}
