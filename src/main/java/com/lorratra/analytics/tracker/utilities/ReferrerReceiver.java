/*
 * Stores an install referrer string in a private preferences file, "referrer", either from the
 * "referrer" extra of a received broadcast or through setReferrer; getReferrer reads it back. Both
 * writers use commit, so the value is on disk before they return.
 */
package com.lorratra.analytics.tracker.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.utils.AdLog;

public class ReferrerReceiver extends BroadcastReceiver {

    private static AdLog _log = AnalyticTracker.getLog().nested(ReferrerReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is absent this is null, and putString with null removes the key, so
        // getReferrer then returns null.
        String incoming = intent.getStringExtra("referrer");
        _log.v("[onReceive] Refferer = " + incoming);

        SharedPreferences.Editor editor = context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit();
        editor.putString("referrer", incoming);
        editor.commit();
    }

    public static String getReferrer(Context context){
        String referrer = null;
        SharedPreferences sharedPref = context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            referrer = sharedPref.getString("referrer", null);
        }
        return referrer;
    }

    /**
     * Null and "" count as equal, so a switch between them is no change. Returns true only when a
     * different value was written, and false otherwise or on error; for example, stored null with
     * referrer "" returns false and writes nothing.
     */
    public static boolean setReferrer(Context context, String referrer){
        boolean changed = false;
        try {
            String current = ReferrerReceiver.getReferrer(context);
            if(current == null) {
                current = "";
            }

            if(referrer == null) {
                referrer = "";
            }

            changed = !current.equals(referrer);
            if(!changed) {
                return changed;
            }

            _log.v("[setReferrer] Refferer = " + referrer);
            SharedPreferences.Editor editor = context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit();
            editor.putString("referrer", referrer);
            editor.commit();
        }
        catch (Exception e) {
            _log.v("[setReferrer] error = " + e.getLocalizedMessage());
            return false;
        }
        return changed;
    }
}
