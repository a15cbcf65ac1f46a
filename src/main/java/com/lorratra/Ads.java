package com.lorratra;

import android.content.Context;

import com.controllers.Controller;
import com.injections.IInjector;
import com.injections.Injector;
import com.lifetimes.Lifetime;
import com.lorratra.ads.AdProvider;
import com.lorratra.controllers.StorageController;
import com.lorratra.controllers.UpdateController;
import com.lorratra.controllers.UserAdsController;
import com.lorratra.controllers.WorkerController;
import com.lorratra.providers.unity.UnityInterstitial;
import com.lorratra.settings.Settings;
import com.lorratra.utils.AdLog;
import com.lorratra.utils.OnAdsInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's start. One instance per process, built on the application context: it binds the
 * context, its lifetime and the injector, then creates and initializes the controllers and the
 * providers.
 */
public class Ads {
    private static final AdLog _log = AdLog.get(Ads.class);
    private static final Settings _settings = new Settings();
    private static final Rules _rules = new Rules();
    private static Ads _instance;

    /**
     * Pre-initialized in this order, then initialized in this order.
     */
    private static final List<Class<? extends Controller>> _controllerTypes = Arrays.asList(
            StorageController.class,
            WorkerController.class,
            UpdateController.class,
            UserAdsController.class);

    private final Lifetime.Definition _definition = Lifetime.Eternal.define();
    private final Injector _injector = new Injector();
    private final List<AdProvider> _providers = new ArrayList<>();

    public static synchronized Ads get(Context context) {
        if (_instance == null) {
            _instance = new Ads(context.getApplicationContext());
        }
        return _instance;
    }

    /**
     * The host app sets the fields before it calls get.
     */
    public static Settings getSettings() {
        return _settings;
    }

    public static Rules rules() {
        return _rules;
    }

    private Ads(Context context) {
        _log.v("create");
        _injector.bind(Context.class, context);
        _injector.bind(Lifetime.class, _definition.getLifetime());
        _injector.bind(IInjector.class, _injector);

        List<Controller> controllers = new ArrayList<>();
        for (Class<? extends Controller> type : _controllerTypes) {
            controllers.add(_injector.resolve(type));
        }
        for (Controller controller : controllers) {
            controller.preinitialize();
        }
        for (Controller controller : controllers) {
            controller.initialize();
        }

        UnityInterstitial unityInterstitial = _injector.resolve(UnityInterstitial.class);
        unityInterstitial.init();
        _providers.add(unityInterstitial);
    }

    public Lifetime getLifetime() {
        return _definition.getLifetime();
    }

    /**
     * get() returns only initialized instances, so the initializer runs at once.
     */
    public void executeOnInitialized(OnAdsInitializer initializer) {
        initializer.run(this);
    }

    public <T> T resolve(Class<T> type) {
        return _injector.resolve(type);
    }

    /**
     * The providers that StorageController has enabled, in start order.
     */
    public List<AdProvider> getEnabledProviders() {
        List<AdProvider> enabled = new ArrayList<>();
        for (AdProvider provider : _providers) {
            if (provider.isEnabled()) enabled.add(provider);
        }
        return enabled;
    }
}
