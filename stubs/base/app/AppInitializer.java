package base.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.chanel.lib.RateDialogActivity;

/**
 * Stand-in for the maker's base application library (not served by any registry): start-up work.
 * It counts the launches that the rate dialog's rule reads.
 */
public class AppInitializer {

    public static void initialize(Application application) {
        SharedPreferences prefs = application.getSharedPreferences(RateDialogActivity.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(RateDialogActivity.KEY_LAUNCH_COUNT, prefs.getInt(RateDialogActivity.KEY_LAUNCH_COUNT, 0) + 1).apply();
    }
}
