/*
 * Copies an id and a token from the preferences file named by DeviceInfo._userIdKey into
 * Configuration. It runs only while the stored version is below Constants.VERSION and then records
 * that version, so later calls do nothing. Configuration must already be initialized. Missing or
 * empty old values are not copied, and the old entries are left as they are.
 */
package com.lorratra.analytics.tracker.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorratra.analytics.tracker.Constants;
import com.lorratra.analytics.tracker.DeviceInfo;

public class Migration {

    private static String facebookIdKey = "facebookId";
    private static String facebookTokenKey = "facebookToken";

    public void migrate(Context context) {
        if(Configuration.getInstance().getVersion() < Constants.VERSION) {

            SharedPreferences sharedPreferences = context.getSharedPreferences(DeviceInfo._userIdKey, Context.MODE_PRIVATE);
            String fbId = sharedPreferences.getString(facebookIdKey, null);
            String fbToken = sharedPreferences.getString(facebookTokenKey, null);
            if(fbId != null && fbId.length() > 0) {
                Configuration.getInstance().setFacebookId(fbId);
            }

            if(fbToken != null && fbToken.length() > 0) {
                Configuration.getInstance().setFacebookToken(fbToken);
            }

            Configuration.getInstance().setVersion(Constants.VERSION);
        }
    }

}
