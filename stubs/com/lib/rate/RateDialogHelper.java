package com.lib.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.chanel.lib.FeedbackMailer;

/**
 * Stand-in for the maker's rate library (not served by any registry): a dialog that asks the user
 * to rate the app. "Rate now" opens the app's store page (the store app, else the web page); "No,
 * thanks" closes it. However it ends, it reports the flow done through
 * {@link FeedbackMailer#setDone(boolean)}, which the app waits for.
 */
public class RateDialogHelper {

    /**
     * Shows the dialog and returns true, or returns false when the activity is finishing. The four
     * numbers tune the original library's dialog; their meaning is not known and this stand-in
     * does not use them.
     */
    public static boolean showRateDialog(final Activity activity, int arg1, int arg2, int arg3, int arg4) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy the app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity);
                    }
                })
                .setNegativeButton("No, thanks", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FeedbackMailer.setDone(true);
                    }
                })
                .show();
        return true;
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
