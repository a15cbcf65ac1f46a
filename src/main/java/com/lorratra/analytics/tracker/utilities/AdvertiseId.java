/*
 * Looks up the device advertising ID once through Google Play Services and keeps the result in a
 * lazily created singleton read through static getters. initialize must run before the getters
 * return anything but defaults. gaid stays null when limit-ad-tracking is on or the lookup failed,
 * and in the failure case error holds a description.
 */
package com.lorratra.analytics.tracker.utilities;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.utils.AdLog;

import java.io.IOException;

public class AdvertiseId {


    private static AdLog _log = AnalyticTracker.getLog().nested(AdvertiseId.class);
    private boolean isLAT;
    private String gaid;
    private String error;

    public AdvertiseId() {

    }

    public static void initialize(Context context) {
        getInstance().requestGAID(context);
    }

    public static String getGaid() {
        return getInstance().gaid;
    }

    public static String getError() {
        return getInstance().error;
    }

    /**
     * False until initialize has completed a successful lookup.
     */
    public static boolean isLimitAdTracking() {
        return getInstance().isLAT;
    }

    private static AdvertiseId instance;
    private static AdvertiseId getInstance() {
        if(instance == null) {
            instance = new AdvertiseId();
        }
        return instance;
    }

    /**
     * The lookup blocks. Called on the main thread it throws IllegalStateException, which lands in
     * the matching catch below, so initialize belongs on a background thread.
     */
    @SuppressWarnings("ConstantConditions")
    private void requestGAID(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            isLAT = adInfo.isLimitAdTrackingEnabled();
            // With limit-ad-tracking on, the ID is deliberately not stored, so getGaid keeps
            // whatever it held before.
            if(!isLAT) {
                gaid = adInfo.getId();
            }
        }
        catch (IOException e) {
            error = "signaling connection to Google Play Services failed = " + e;
            _log.v("Error = " + error);
        } catch (IllegalStateException e) {
            error = "indicating this method was called on the main thread = " + e;
            _log.v("Error = " + error);
        } catch (GooglePlayServicesNotAvailableException e) {
            error = "indicating that Google Play is not installed on this device = " + e;
            _log.v("Error = " + error);
        } catch (GooglePlayServicesRepairableException e) {
            error = "indicating that there was a recoverable error connecting to Google Play Services = " + e;
            _log.v("Error = " + error);
        } catch (Exception e){
            error = "AdvertiseId = " + e;
            _log.v("Error = " + error);
        }
    }
}
