package com.lorratra.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GoogleStore {

    /**
     * Opens the app's page in the store app, or in the browser when no store app takes it.
     */
    public static void openAppMarket(Context context) {
        String packageName = context.getPackageName();
        try {
            open(context, "market://details?id=" + packageName);
        }
        catch (ActivityNotFoundException e) {
            open(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private static void open(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
