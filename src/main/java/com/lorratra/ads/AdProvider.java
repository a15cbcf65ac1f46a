package com.lorratra.ads;

import com.injections.IInjector;
import com.injections.Inject;
import com.lifetimes.Lifetime;
import com.lorratra.controllers.StorageController;
import com.lorratra.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Settings are stored per class name, so instances of one class share them.
 */
public abstract class AdProvider {

    @Inject
    private IInjector _injector;
    @Inject
    private StorageController _storage;

    /**
     * The fully qualified class name is the storage key, so renaming or moving a subclass loses
     * its saved settings.
     */
    public static String getProviderId(AdProvider p){
        return p.getClass().getName();
    }

    /**
     * Returns null on a null or empty list. Weighted mode sorts the caller's list in place.
     */
    public static AdProvider getTopProvider(List<AdProvider> providers, boolean useWeight){
        if(providers == null || providers.size() == 0) return null;
        if(useWeight){
            int maxRand = 0;
            for(AdProvider p : providers) maxRand+=p.getWeight();
            // When every weight is zero, all providers are equally likely.
            if(maxRand == 0) return providers.get(new Random().nextInt(providers.size()));
            Collections.sort(providers, new Comparator<AdProvider>() {
                @Override
                public int compare(AdProvider o1, AdProvider o2) {
                    return  Utils.compare(o1.getWeight(), o2.getWeight());
                }
            });
            // weighted random pick over the accumulated weights
            int rand = new Random().nextInt(maxRand);
            // Weights 2, 3, 5 give running totals 2, 5, 10 and rand in 0..9, so the third provider
            // wins when rand is 5..9, and a provider of weight zero never wins.
            int index = 0;
            for(AdProvider p : providers){
                index+=p.getWeight();
                if(index > rand) return p;
            }
            return providers.get(0);
        }else {
            // Ties keep the earliest provider because the comparison is strict.
            AdProvider topProvider = providers.get(0);
            for (AdProvider p : providers) {
                if (p.getPriority() > topProvider.getPriority()) topProvider = p;
            }
            return topProvider;
        }
    }

    /**
     * Sorts the caller's list in place. A single-element list returns that element even if it is
     * startProvider.
     */
    public static AdProvider getNextProvider(List<AdProvider> providers, AdProvider startProvider, boolean useWeight){
        if(providers == null || providers.size() == 0) return null;
        if(providers.size() == 1) return providers.get(0);
        Collections.sort(providers, new Comparator<AdProvider>() {
            @Override
            public int compare(AdProvider o1, AdProvider o2) {
                if(useWeight) return Utils.compare(o1.getWeight(), o2.getWeight());
                else return Utils.compareInvert(o1.getPriority(), o2.getPriority());
            }
        });

        if(useWeight){
            int maxRand = 0;
            // startProvider's weight is left out, so the pick is spread only over the others.
            for(AdProvider p : providers) if(startProvider != p) maxRand+=p.getWeight();
            // This fallback may return startProvider itself.
            if(maxRand == 0) return providers.get(new Random().nextInt(providers.size()));
            int rand = new Random().nextInt(maxRand);
            int index = 0;
            for(AdProvider p : providers){
                if(startProvider == p) continue;
                index+=p.getWeight();
                if(index > rand) return p;
            }
            return providers.get(0);
        }else {
            // Priority mode requires a non-null startProvider. It returns the first other
            // provider, in sorted order, with priority at or below the start's, or null if there
            // is none.
            for (AdProvider p : providers) {
                if (p.getPriority() <= startProvider.getPriority() && p != startProvider) return p;
            }
            return null;
        }
    }

    public boolean isEnabled(){
        // Providers with no stored value are disabled.
        return _storage.getProviderEnable(this.getId(), false);
    }

    public boolean isDisabledWhenScreenInOn(){
        return _storage.getProviderDisabledWhenScreenIsOn(this.getId(), false);
    }

    public int getPriority(){
        // The unset priority and weight both default to 10.
        return _storage.getProviderPriority(this.getId(), 10);
    }

    public void setPriority(int priority){
        _storage.setProviderPriority(this.getId(), priority);
    }

    public int getWeight(){
        return _storage.getProviderWeight(this.getId(), 10);
    }

    public void setWeight(int weight){
        _storage.setProviderWeight(this.getId(), weight);
    }

    public String getId(){ return getProviderId(this);}

    /**
     * Valid only after injection has filled _injector.
     */
    public <T> T resolve(Class<T> type){
        return this._injector.resolve(type);
    }

    public void onActivityReady(Lifetime lifetime, IAdDisplayListener listener){
    }

    public abstract void load(Lifetime lifetime, IAdListener listener);

    public abstract AdType getType();

    public abstract void init();

    public abstract void reInit();

    public abstract boolean isInitialized();

}
