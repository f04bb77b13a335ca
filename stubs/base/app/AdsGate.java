package base.app;

import android.app.Application;

/**
 * Stand-in for the maker's base application library (not served by any registry): the
 * Application that the app's own BaseApplication extends. It adds nothing.
 */
public class AdsGate extends Application {
}
