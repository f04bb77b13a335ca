/*
 * Opens Play Store pages and a share chooser through ACTION_VIEW and ACTION_SEND intents. Each
 * intent started here carries FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start it. Each
 * store method first tries the market: scheme. If no app handles that scheme, it retries with the
 * matching https Play Store address and ignores any failure of that retry. shareApp asks
 * buildShareIntent for one targeted intent per name in its list and offers them all in one
 * chooser.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class StoreLinks {

    /**
     * Points at the package ID ending in ".pro.pro", a listing separate from the one openAppPage
     * opens.
     */
    public static void openProAppStorePage(Context context) {
        Intent storeLink = new Intent(Intent.ACTION_VIEW);
        storeLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            storeLink.setData(Uri.parse("market://details?id=com.weather.forecast.radar.widget.accurate.pro.pro"));
            context.startActivity(storeLink);
        } catch (ActivityNotFoundException e) {
            try {
                // Reached only when no activity handles market: links; the https address can then
                // open in a browser.
                storeLink.setData(Uri
                        .parse("https://play.google.com/store/apps/details?id=com.weather.forecast.radar.widget.accurate.pro.pro"));
                context.startActivity(storeLink);
            } catch (Exception se) {
            }
        }
    }
    /**
     * Opens the developer listing by developer name, with the same market-then-https fallback.
     */
    public static void openDeveloperPage(Context context) {
        Intent storeLink = new Intent(Intent.ACTION_VIEW);
        storeLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            storeLink.setData(Uri.parse("market://developer?id=Sample+Studio"));
            context.startActivity(storeLink);
        } catch (ActivityNotFoundException e) {
            try {
                storeLink.setData(Uri
                        .parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                context.startActivity(storeLink);
            } catch (Exception se) {
            }
        }
    }

    public static void openAppPage(Context context) {
        Intent storeLink = new Intent(Intent.ACTION_VIEW);
        storeLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            storeLink.setData(Uri.parse("market://details?id=com.weather.forecast.radar.widget.accurate.pro"));
            context.startActivity(storeLink);
        } catch (ActivityNotFoundException e) {
            try {
                storeLink.setData(Uri
                        .parse("https://play.google.com/store/apps/details?id=com.weather.forecast.radar.widget.accurate.pro"));
                context.startActivity(storeLink);
            } catch (Exception se) {
            }
        }
    }

    /**
     * Returns without any action for a null context, or when no name in shareApps matches an
     * installed handler.
     */
    public static void shareApp(final Context context) {
        if (context == null) {
            return;
        }
        List<Intent> targetedShareIntents = new ArrayList<>();
        // Names are matched as lowercase substrings, so a short name can also match any app whose
        // package or activity name happens to contain it.
        String[] shareApps = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String shareApp : shareApps) {
            Intent intent = buildShareIntent(context, shareApp);
            if (intent != null) {
                targetedShareIntents.add(intent);
            }
        }
        if (!targetedShareIntents.isEmpty()) {
            try {
                Intent chooser;
                // The first match in shareApps order becomes the chooser target, and the rest are
                // offered as extra entries through EXTRA_INITIAL_INTENTS. If nothing matched, no
                // chooser is shown.
                chooser = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent[] apps = new Intent[targetedShareIntents.size()];
                apps = targetedShareIntents.toArray(apps);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, apps);
                context.startActivity(chooser);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private static Intent buildShareIntent(Context context, String name) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (name.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        PackageManager pm = context.getPackageManager();
        boolean shared = false;
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        if (!activityList.isEmpty()) {
            for (ResolveInfo app : activityList) {
                // Only the app names are lowercased, so name must already be lowercase to match,
                // as every entry in shareApps is.
                if ((app.activityInfo.packageName.toLowerCase().contains(name)) ||
                        (app.activityInfo.name.toLowerCase().contains(name))) {
                    String subject = "Android Weather app";
                    String text = "http://play.google.com/store/apps/details?id=com.weather.forecast.radar.widget.accurate.pro";

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.setPackage(app.activityInfo.packageName);
                    shared = true;
                    break;
                }
            }
            if (shared) {
                return shareIntent;
            } else {
                return null;
            }
        }
        return null;
    }

}
