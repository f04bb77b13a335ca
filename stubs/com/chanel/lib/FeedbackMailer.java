package com.chanel.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the maker's rate/feedback library (not served by any registry): opens the user's
 * mail app on a feedback mail, and holds the flag that tells the app the rate/feedback flow has
 * ended.
 */
public class FeedbackMailer {
    private static volatile boolean done = false;

    /** Opens a new mail to {@code email} with the subject and body filled in. */
    public static void send(Context context, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("FeedbackMailer", "no mail app", e);
        }
    }

    public static boolean isDone() {
        return done;
    }

    public static void setDone(boolean value) {
        done = value;
    }
}
