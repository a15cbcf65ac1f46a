package com.lorratra.providers.unity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lifetimes.Lifetime;
import com.lorratra.Ads;
import com.lorratra.R;
import com.lorratra.ads.IAdListener;
import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.analytics.tracker.Events;
import com.lorratra.settings.UnitySettings;
import com.lorratra.utils.ActivityUtil;
import com.lorratra.utils.AdLog;
import com.lorratra.utils.ErrorCode;
import com.lorratra.utils.IIntentSetListener;
import com.lorratra.utils.OnAdsInitializer;
import com.lorratra.utils.Utils;
import com.unity3d.ads.UnityAds;

/**
 * Host activity for one interstitial. Listener and provider are static so that open can hand them
 * over. A second open replaces the first one's listener and provider.
 */
public class UnityInterstitialActivity extends AppCompatActivity {
    private static final AdLog _log = AdLog.get(UnityInterstitialActivity.class);

    private boolean _isResume;
    private boolean _isReady;

    private static IAdListener _listener;
    private static UnityInterstitial _provider;

    /**
     * _extra is written into the intent. onCreate finishes any instance whose value differs from
     * the latest one, so an instance started by an earlier open exits.
     */
    public static void open(Context context, UnityInterstitial unityInterstitial, Lifetime lifetime, final IAdListener adListener) {
        _listener = adListener;
        _provider = unityInterstitial;
        // Ending the caller's lifetime only stops callbacks to its own listener; the activity keeps
        // running, and a later open's listener stays.
        lifetime.add(new Runnable() {
            @Override
            public void run() {
                if (_listener == adListener) {
                    _listener = null;
                }
            }
        });

        _extra = Ads.rules().getAndSet();
        ActivityUtil.open(context, UnityInterstitialActivity.class, new IIntentSetListener() {
            @Override
            public void configIntent(Intent intent) {
                intent.putExtra(TAG, true);
                intent.putExtra(EXTRA_TAG, _extra);
            }
        }, unityInterstitial.getId());
    }

    private static int _extra;
    public static final String TAG = "unity-tag";
    public static final String EXTRA_TAG = "extra.tag";
    private Lifetime.Definition _def;
    private Lifetime.Definition _resumeDef;
    private boolean _waitFailed;

    @Override
    protected void onPause() {
        super.onPause();
        _log.v("onPause");
        // A ready ad waits for the next onResume to show.
        _isResume = false;
        // Stops the screen-on polling while paused; onResume starts it again.
        if (_resumeDef != null) {
            _resumeDef.terminate();
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, and reset in onPause.
        _isResume = true;
        super.onResume();
        _log.v("onResume");

        if (_isReady) {
            if (Utils.isScreenOn(getApplicationContext())) {
                show();
            } else {
                checkScreen(getApplicationContext());
            }
        }
    }

    /**
     * Polls once a second until the screen is on, then shows. Each call terminates the previous
     * definition, so only one poll is ever pending.
     */
    private void checkScreen(final Context context) {
        if (_resumeDef != null) {
            _resumeDef.terminate();
        }

        _resumeDef = Lifetime.Eternal.define();
        Utils.delayInMainThread(context, _resumeDef.getLifetime(),
                new Runnable() {
                    @Override
                    public void run() {
                        // Skips a run that fires after onPause or onDestroy terminated the
                        // definition.
                        if (_resumeDef == null || _resumeDef.isTerminated()) {
                            return;
                        }

                        if (!Utils.isScreenOn(context)) {
                            checkScreen(context);
                        } else {
                            show();
                        }
                    }
                }, 1000);
    }

    private void show() {
        Unity.show(this, Ads.getSettings().unity.placements.interstitial);
    }

    @Override
    protected void onDestroy() {
        _log.v("onDestroy");

        // Clear first so that Unity never finishes this destroyed instance later.
        Unity.clear(this);

        if (_resumeDef != null) {
            _resumeDef.terminate();
        }

        if (_def != null) {
            _log.v("onDestroy def terminate");
            _def.terminate();
        }

        // Only the instance of the latest open owns the listener and provider; one that a later
        // open replaced leaves them to the newer instance. Any listener still attached gets
        // INITIALIZE_FAILED on destroy, unless waitToInitialization already reported. Nulling both
        // afterwards makes later callbacks skip.
        if (ActivityUtil.getIntentExtraInt(this, EXTRA_TAG, 0) == _extra) {
            if (!_waitFailed && _listener != null && _provider != null) {
                _listener.onFail(_provider, UnityAds.UnityAdsError.INITIALIZE_FAILED.name(), UnityAds.UnityAdsError.INITIALIZE_FAILED.ordinal());
            }

            _listener = null;
            _provider = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        _log.v("onCreate");
        super.onCreate(savedInstanceState);

        setTitle(getText(R.string.recommendation_title) + Ads.rules().getSpace());
        setContentView(R.layout.activity_unity_interstitial);

        // _provider is null when the activity starts without open, or after an earlier instance's
        // onDestroy cleared it.
        if (_provider == null || ActivityUtil.isNeedFinishWithProviderId(this)) {
            finish();
            return;
        }

        if (ActivityUtil.getIntentExtraInt(this, EXTRA_TAG, 0) != _extra) {
            finish();
            return;
        }

        final Context applicationContext = getApplicationContext();
        try {
            final Intent intent = getIntent();
            if (null != intent) {
                boolean isUnity = intent.getBooleanExtra(TAG, false);
                if (!isUnity) {
                    close();
                    return;
                }

                Ads ads = Ads.get(applicationContext);
                // Child of the Ads lifetime. Every timeout and subscription below hangs off it and
                // ends in onDestroy.
                _def = ads.getLifetime().define();
                ads.executeOnInitialized(new OnAdsInitializer() {
                    @Override
                    public void run(Ads ads) {
                        UnityInterstitialActivity.this.load();
                    }
                });
            } else {
                close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            _log.e(e.getMessage());
            close();
        }
    }

    private void load() {
        try {
            UnitySettings unitySettings = Ads.getSettings().unity;
            // The callback runs immediately, so isInitialized may still be false here, which falls
            // through to polling.
            Unity.initialize(this, unitySettings.gameID, new Runnable() {
                @Override
                public void run() {
                    _log.v("initialized");
                }
            });

            if (Unity.isInitialized()) {
                _log.v("load initialized");
                loadInterstitial(unitySettings);

                AnalyticTracker.sendAd(Events.Ads.AD_REQUEST, Events.Ads.Platforms.UNITY, Events.Ads.Types.INTERSTITIAL);
            } else {
                _log.v("load not initialized");
                // 20 attempts one second apart, roughly 20 seconds before failing.
                waitToInitialization(20);
            }
        } catch (Exception ex) {
            close();
        }
    }

    private void loadInterstitial(final UnitySettings unitySettings) {
        if (Unity.isReady(unitySettings.placements.interstitial)) {
            _log.v("loadInterstitial isReady");
            // Shows now only if already resumed and the screen is on. Otherwise onResume shows it
            // through _isReady.
            if (_isResume && Utils.isScreenOn(getApplicationContext())) {
                show();
            }

            _isReady = true;
            if (_listener != null && _provider != null) {
                _listener.onLoaded(_provider);
            }
        } else {
            _log.v("show not isReady");

            // Child of _def. Terminating it on ready or start cancels both the subscription and
            // the 29-second close.
            final Lifetime.Definition defTimeout = _def.getLifetime().define();
            Unity.subscribe(defTimeout.getLifetime(), new Unity.UnityAdsExtendedListener() {
                @Override
                public void onUnityAdsClick(String placementId) {
                    Unity.close(UnityInterstitialActivity.this);
                }

                @Override
                public void onUnityAdsReady(String placementId) {
                    _log.v("onUnityAdsReady placement:" + placementId);
                    // Ready for another placement is a failure: the wait ends and the activity
                    // closes, so no onLoaded follows.
                    if (placementId.equals(unitySettings.placements.interstitial)) {
                        defTimeout.terminate();
                        _log.v("onUnityAdsReady def.terminate");

                        if (_listener != null && _provider != null) {
                            _listener.onLoaded(_provider);
                        }

                        _isReady = true;
                        if (_isResume && Utils.isScreenOn(getApplicationContext())) {
                            show();
                        }
                    } else {
                        defTimeout.terminate();
                        if (_listener != null && _provider != null) {
                            _listener.onFail(_provider, ErrorCode.UNITY_PLACEMENT_NOT_EQUAL.message, ErrorCode.UNITY_PLACEMENT_NOT_EQUAL.code);
                        }

                        _log.e("onUnityAdsReady, expected placement: " + unitySettings.placements.interstitial + ", but receive: " + placementId);
                        UnityInterstitialActivity.this.close();
                    }
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                    _log.v("onUnityAdsStart");
                    defTimeout.terminate();
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String errorMessage) {
                    _log.e("onUnityAdsError: " + errorMessage + ", error:" + unityAdsError.name());

                    if (_listener != null && _provider != null) {
                        _listener.onFail(_provider, unityAdsError.name(), unityAdsError.ordinal());
                    }

                    UnityInterstitialActivity.this.close();
                }
            });

            // If no ad is ready within 29 seconds, close. Destroying then reports
            // INITIALIZE_FAILED to any listener still attached.
            Utils.delayInMainThread(getApplicationContext(), defTimeout.getLifetime(), new Runnable() {
                @Override
                public void run() {
                    _log.v("close activity after delay seconds: " + 29 + ", because ad not loaded");
                    Unity.close(UnityInterstitialActivity.this);
                }
            }, Utils.secondsToMillis(29));
        }
    }

    private void waitToInitialization(final int count) {
        _log.v("waitToInitialization count: " + count);
        if (count <= 0) {
            // Marks the failure as reported so onDestroy does not send a second one.
            _waitFailed = true;
            if (_listener != null && _provider != null) {
                _listener.onFail(_provider, UnityAds.UnityAdsError.INITIALIZE_FAILED.name(), UnityAds.UnityAdsError.INITIALIZE_FAILED.ordinal());
            }

            Unity.close(this);
        } else {
            final Lifetime.Definition def = _def.getLifetime().define();
            Utils.delayInMainThread(getApplicationContext(), def.getLifetime(), new Runnable() {
                @Override
                public void run() {
                    // Each attempt's definition ends as it fires. _def still cancels a pending
                    // attempt on destroy.
                    def.terminate();

                    if (!Unity.isInitialized()) {
                        _log.v("waitToInitialization not initialized: " + count);
                        waitToInitialization(count - 1);
                    } else {
                        _log.v("waitToInitialization initialized");
                        load();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Safe to call repeatedly; finish runs only once.
     */
    public void close() {
        _log.v("close");
        if (!isFinishing()) {
            finish();
        }
    }
}
