/*
 * Boots the app's launcher activity under Robolectric against a server started in the same JVM,
 * then reports what came up as printed text and as an image. launch() runs the whole sequence and
 * passes the finished window's root to dump(), which walks the view tree recursively. The server
 * is stopped in a finally block, so it is released even when the launch or the screenshot throws.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import weatherserver.StandInServer;

/**
 * The host's part of starting the app: starts the stand-in server, points the app at it, opens the
 * manifest's launcher activity as the system does when a user taps the icon, lets the main looper
 * settle, prints the visible views and writes target/launch.png. Not matched by Surefire's includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.start("Hanoi");
        // The property is set before any activity is built, so it is already in place throughout
        // the app's startup.
        System.setProperty("weather.server", server.getBaseUrl());
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // asSubclass throws ClassCastException if the manifest's launcher component is not an
            // Activity, so the failure surfaces here rather than inside buildActivity.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // Each of the thirty rounds advances the paused main looper's clock by 100 ms and runs
            // what is due, about 3 s of app time in all. The 50 ms real sleep gives other threads
            // wall-clock time to finish and post back to the looper.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            dump(root, "");
            // The bitmap takes the decor view's size, and Bitmap.createBitmap rejects a zero width
            // or height, so the window must already have been laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
                // The quality value 100 has no effect on PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("LAUNCHED " + activity.getClass().getSimpleName() + "; screenshot target/launch.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the visible tree depth-first, indenting two spaces per level and showing a TextView's
     * text in quotes. A view that is INVISIBLE or GONE is skipped along with all its children.
     */
    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
