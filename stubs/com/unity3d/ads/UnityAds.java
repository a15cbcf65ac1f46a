/*
 * Stand-in for the Unity Ads SDK, an ad service that is not rebuilt here. It serves no ads: a
 * placement asked about with isReady loads a moment after initialization has finished, and
 * show reports the ad as started and finished. Every report goes to the listeners on the main
 * looper.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnityAds {
    public enum PlacementState { WAITING, READY }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR }

    /**
     * How long initialization and a placement's load take.
     */
    private static final long DELAY_MILLIS = 100;

    private static final List<IUnityAdsListener> _listeners = new ArrayList<>();
    private static final Set<String> _requested = new HashSet<>();
    private static final Set<String> _ready = new HashSet<>();
    private static boolean _initializing;
    private static boolean _initialized;
    private static Handler _handler;

    /**
     * Always true in this stub, unlike Unity Ads, which answers by the device's Android version.
     */
    public static boolean isSupported() {
        return true;
    }

    public static synchronized boolean isInitialized() {
        return _initialized;
    }

    public static synchronized void initialize(Activity activity, final String gameId) {
        if (gameId == null || gameId.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener listener : listeners()) {
                        listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "empty game id");
                    }
                }
            });
            return;
        }
        if (_initializing || _initialized) return;
        _initializing = true;
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (UnityAds.class) {
                    _initialized = true;
                }
                loadRequested();
            }
        });
    }

    /**
     * Asking about a placement that is not ready starts its load.
     */
    public static synchronized boolean isReady(String placementId) {
        if (_ready.contains(placementId)) return true;
        // In Unity Ads, initialization loads the game's placements by itself; this stub loads only
        // those asked about through isReady.
        if (_requested.add(placementId) && _initialized) loadRequested();
        return false;
    }

    /**
     * The activity is ignored in this stub, whereas Unity Ads opens its ad screen from it.
     */
    public static void show(Activity activity, final String placementId) {
        final boolean ready;
        synchronized (UnityAds.class) {
            ready = _ready.remove(placementId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : listeners()) {
                    if (ready) listener.onUnityAdsStart(placementId);
                    listener.onUnityAdsFinish(placementId, ready ? FinishState.COMPLETED : FinishState.ERROR);
                }
            }
        });
    }

    public static synchronized void addListener(IUnityAdsListener listener) {
        _listeners.add(listener);
    }

    public static synchronized void removeListener(IUnityAdsListener listener) {
        _listeners.remove(listener);
    }

    private static synchronized List<IUnityAdsListener> listeners() {
        return new ArrayList<>(_listeners);
    }

    private static synchronized void loadRequested() {
        final List<String> placements = new ArrayList<>(_requested);
        _requested.clear();
        post(new Runnable() {
            @Override
            public void run() {
                for (String placementId : placements) {
                    synchronized (UnityAds.class) {
                        _ready.add(placementId);
                    }
                    for (IUnityAdsListener listener : listeners()) {
                        if (listener instanceof IUnityAdsExtendedListener) {
                            ((IUnityAdsExtendedListener) listener).onUnityAdsPlacementStateChanged(placementId, PlacementState.WAITING, PlacementState.READY);
                        }
                        listener.onUnityAdsReady(placementId);
                    }
                }
            }
        });
    }

    private static synchronized void post(Runnable runnable) {
        if (_handler == null) _handler = new Handler(Looper.getMainLooper());
        _handler.postDelayed(runnable, DELAY_MILLIS);
    }
}
