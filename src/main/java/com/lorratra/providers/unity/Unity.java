package com.lorratra.providers.unity;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.lifetimes.Lifetime;
import com.lorratra.Ads;
import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.analytics.tracker.Events;
import com.lorratra.utils.AdLog;
import com.lorratra.utils.Utils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.lang.ref.WeakReference;

/**
 * Static wrapper around UnityAds. Every public entry that touches the SDK first checks
 * isSupported, and does nothing or returns false when it is unsupported. The activity last passed
 * to show is kept weakly, so listener callbacks can finish it without keeping it alive.
 */
public class Unity {
    static AdLog _log = AdLog.get(Unity.class);
    private static WeakReference<Activity> _currentActivity;

    /**
     * onInitialize runs right after UnityAds.initialize is called, not when the SDK reports it is
     * ready. On an unsupported device it never runs. The whole body goes through Utils.safe.
     */
    public static void initialize(@NonNull Activity activity, @NonNull String gameId, @NonNull Runnable onInitialize) {
        Utils.safe(new Runnable() {
            @Override
            public void run() {
                if (!UnityAds.isSupported()) {
                    _log.v("UnityAds not supported");
                    return;
                }

                if (!UnityAds.isInitialized()) {
                    // The global listener is added only while the SDK is not yet initialized, so
                    // later calls add no further copies.
                    UnityAds.addListener(new IUnityAdsExtendedListener() {
                        @Override
                        public void onUnityAdsReady(String placementId) {
                            _log.v("onUnityAdsReady: " + placementId);
                        }

                        @Override
                        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
                            _log.v("onUnityAdsPlacementStateChanged: " + placementId + ", from: " + oldState + ", to: " + newState);
                        }

                        @Override
                        public void onUnityAdsStart(String placementId) {
                            _log.v("onUnityAdsStart: " + placementId);
                        }

                        @Override
                        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                            _log.v("onUnityAdsFinish: " + placementId + ", state: " + finishState);
                            if (_currentActivity != null) {
                                Activity currentActivity = _currentActivity.get();
                                // Only an ERROR finish closes the remembered activity. Any other
                                // finish state leaves it open for other paths to close.
                                if (currentActivity != null && !currentActivity.isFinishing() && finishState.equals(UnityAds.FinishState.ERROR)) {
                                    currentActivity.finish();
                                }
                            }
                        }

                        @Override
                        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                            _log.v("onUnityAdsError: " + unityAdsError.name() + ", " + message);
                            // Every SDK error is reported as an interstitial error, and then the
                            // remembered activity is finished.
                            AnalyticTracker.sendAdError(Events.Ads.Platforms.UNITY, Events.Ads.Types.INTERSTITIAL, unityAdsError.name() + ":" + message);
                            finishCurrentActivity();
                        }

                        @Override
                        public void onUnityAdsClick(String placementId) {
                            _log.v("onUnityAdsClick: " + placementId);
                            AnalyticTracker.sendAd(Events.Ads.AD_CLICK, Events.Ads.Platforms.UNITY, Events.Ads.Types.INTERSTITIAL);
                        }
                    });
                    UnityAds.initialize(activity, gameId);

                    onInitialize.run();
                } else {
                    onInitialize.run();
                }
            }
        });
    }

    public static boolean isInitialized() {
        if (!UnityAds.isSupported()) {
            _log.v("UnityAds not supported");
            return false;
        }

        return UnityAds.isInitialized();
    }


    public static boolean isReady(String placementId) {
        if (!UnityAds.isSupported()) {
            _log.v("UnityAds not supported");
            return false;
        }

        return UnityAds.isReady(placementId);
    }

    public static void show(@NonNull Activity activity, @NonNull String placementId) {
        if (!UnityAds.isSupported()) {
            _log.v("UnityAds not supported");
            return;
        }

        // Must run before the reference is replaced, because it compares the old activity with the
        // new one and finishes the old one if it differs and is still alive.
        checkActivity(activity);
        _currentActivity = new WeakReference<>(activity);

        UnityAds.show(activity, placementId);
        AnalyticTracker.sendAd(Events.Ads.AD_SHOW, Events.Ads.Platforms.UNITY, Events.Ads.Types.INTERSTITIAL);
        _log.v("show");
    }

    /**
     * The reference is cleared only when this call actually finishes the activity. A collected or
     * already finishing activity stays referenced.
     */
    private static void finishCurrentActivity() {
        if (_currentActivity != null) {
            Activity activity = _currentActivity.get();
            if (activity != null && !activity.isFinishing()) {
                _log.v("finishCurrentActivity");
                activity.finish();
                _currentActivity = null;
            }
        }
    }

    /**
     * Side effect: drops the reference whenever it no longer points to a live activity.
     */
    private static boolean isCurrentActivityOk() {
        if (_currentActivity != null) {
            Activity activity = _currentActivity.get();
            if (activity != null && !activity.isFinishing()) {
                return true;
            }
        }

        _currentActivity = null;
        return false;
    }

    /**
     * A live remembered activity other than newActivity is finished. Passing null, as close()
     * does, finishes any live remembered activity.
     */
    private static void checkActivity(Activity newActivity) {
        if (_currentActivity != null) {
            Activity oldActivity = _currentActivity.get();
            if (oldActivity != null && oldActivity != newActivity) {
                _log.v("checkActivity: old:" + oldActivity + " === new:" + newActivity);
                if (isCurrentActivityOk()) {
                    finishCurrentActivity();
                }
            }
        }
    }

    public static boolean isSupported() {
        return UnityAds.isSupported();
    }

    /**
     * The listener is removed when the lifetime terminates. An already terminated lifetime adds
     * nothing, so nothing is left registered.
     */
    public static void subscribe(Lifetime lifetime, IUnityAdsListener unityAdsListener) {
        if (lifetime.isTerminated()) {
            return;
        }

        UnityAds.addListener(unityAdsListener);

        lifetime.add(new Runnable() {
            @Override
            public void run() {
                UnityAds.removeListener(unityAdsListener);
            }
        });
    }

    /**
     * Runs at once if the placement is ready. Otherwise it runs on every onUnityAdsReady for any
     * placement until the lifetime ends, because the callback does not compare ids.
     */
    public static void subscribeOnReady(@NonNull Lifetime lifetime, String placementId, @NonNull final Runnable runnable) {
        if (UnityAds.isReady(placementId)) {
            runnable.run();
        } else {
            subscribe(lifetime, new UnityAdsExtendedListener() {
                @Override
                public void onUnityAdsReady(String placementId) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Clears only when the remembered activity is this one, so destroying an older activity keeps
     * a newer reference.
     */
    public static void clear(UnityInterstitialActivity unityInterstitialActivity) {
        if (_currentActivity != null) {
            Activity activity = _currentActivity.get();
            if (activity != null && activity == unityInterstitialActivity) {
                _currentActivity = null;
            }
        }
    }

    /**
     * With the same activity checkActivity does nothing. With a different one the older activity
     * is finished first.
     */
    public static void close(UnityInterstitialActivity unityInterstitialActivity) {
        _log.v("close");
        checkActivity(unityInterstitialActivity);

        unityInterstitialActivity.close();
    }

    public static void close() {
        checkActivity(null);
    }

    /**
     * No-op adapter, so subclasses override only the callbacks they need.
     */
    static class UnityAdsExtendedListener implements IUnityAdsExtendedListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            //do nothing
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            //do nothing
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            //do nothing
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            //do nothing
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            //do nothing
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            //do nothing
        }
    }

    public static void showInterstitial(@NonNull final Activity activity) {
        _log.v("showInterstitial");

        Utils.safe(new Runnable() {
            @Override
            public void run() {
                _log.nested("showInterstitial").v("show");
                // Terminated either when the ad is ready or after 5 seconds, whichever comes
                // first. After that the ready callback is detached and no show happens.
                final Lifetime.Definition def = Lifetime.Eternal.define();
                subscribeOnReady(def.getLifetime(),
                        Ads.getSettings().unity.placements.interstitial,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Terminate before showing, so further ready callbacks cannot show
                                // a second time.
                                def.terminate();
                                UnityAds.show(activity, Ads.getSettings().unity.placements.interstitial);
                            }
                        });

                Utils.terminateAfterDelay(activity.getApplicationContext(), def, Utils.secondsToMillis(5));
            }
        });
    }
}
