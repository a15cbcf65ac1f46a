package com.lorratra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorratra.Ads;
import com.lorratra.Constants;
import com.lorratra.controllers.StorageController;

public class ActivityUtil {
    public static final String EXTRA_PROVIDER_ID = Constants.getNamespace("providerId");

    /**
     * Starts the activity in a task of its own, since the context may be the application's, with
     * the id of the provider that opens it.
     */
    public static void open(Context context, Class<? extends Activity> activityClass, IIntentSetListener intentSetListener, String providerId) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PROVIDER_ID, providerId);
        if (intentSetListener != null) {
            intentSetListener.configIntent(intent);
        }
        context.startActivity(intent);
    }

    /**
     * True when the provider that opened the activity is disabled while the screen is on, and the
     * screen is on.
     */
    public static boolean isNeedFinishWithProviderId(Activity activity) {
        String providerId = activity.getIntent().getStringExtra(EXTRA_PROVIDER_ID);
        if (providerId == null) {
            return false;
        }
        StorageController storage = Ads.get(activity).resolve(StorageController.class);
        return storage.getProviderDisabledWhenScreenIsOn(providerId, false) && Utils.isScreenOn(activity);
    }

    public static int getIntentExtraInt(Activity activity, String name, int defaultValue) {
        Intent intent = activity.getIntent();
        return intent == null ? defaultValue : intent.getIntExtra(name, defaultValue);
    }
}
