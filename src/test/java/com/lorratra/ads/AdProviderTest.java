/*
 * Robolectric test of how AdProvider picks among providers. It uses three do-nothing provider
 * subclasses resolved through Ads, so each gets its own id. Priorities are set on the provider and
 * through StorageController, and weights through StorageController. getTopProvider and
 * getNextProvider are then checked with weighting off and on, including an empty list, a lone
 * start provider and all-zero weights.
 */
package com.lorratra.ads;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.lifetimes.Lifetime;
import com.lorratra.Ads;
import com.lorratra.controllers.StorageController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdProviderTest {

    /**
     * Three distinct classes, because resolve returns one instance per class and the checks need
     * three providers with their own ids.
     */
    public static class First extends TestProvider {
    }

    public static class Second extends TestProvider {
    }

    public static class Third extends TestProvider {
    }

    @After
    public void cancelWork() {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
    }

    @Test
    public void choosesByStoredPriorityAndWeight() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        Ads ads = Ads.get(RuntimeEnvironment.getApplication());
        StorageController storage = ads.resolve(StorageController.class);
        AdProvider first = ads.resolve(First.class);
        AdProvider second = ads.resolve(Second.class);
        AdProvider third = ads.resolve(Third.class);
        // first's 5 is set on the provider and the others' 20 in storage; every check below relies
        // on second and third ranking above first.
        first.setPriority(5);
        storage.setProviderPriority(second.getId(), 20);
        storage.setProviderPriority(third.getId(), 20);

        // Priority: the highest wins, the earliest on a tie.
        assertSame(second, AdProvider.getTopProvider(list(first, second, third), false));
        // Swapping second and third in the list changes the winner, showing the tie goes to list
        // order.
        assertSame(third, AdProvider.getTopProvider(list(first, third, second), false));
        assertNull(AdProvider.getTopProvider(new ArrayList<AdProvider>(), false));
        // Next: another provider not above the start's priority, none when all are above it.
        assertSame(third, AdProvider.getNextProvider(list(first, second, third), second, false));
        // With third absent, first is the only other provider not above second's 20.
        assertSame(first, AdProvider.getNextProvider(list(first, second), second, false));
        // From first at 5, both others sit at 20, above it, so none qualifies.
        assertNull(AdProvider.getNextProvider(list(first, second, third), first, false));
        // A single provider is returned even when it is the start.
        assertSame(first, AdProvider.getNextProvider(list(first), first, false));

        // Weights 0, 1, 0 draw 0 every time: the only weighted provider wins, never a zero weight.
        storage.setProviderWeight(first.getId(), 0);
        storage.setProviderWeight(second.getId(), 1);
        storage.setProviderWeight(third.getId(), 0);
        // Total weight 1 means the draw can only be 0, which falls in second's share; zero-weight
        // providers have an empty share.
        assertSame(second, AdProvider.getTopProvider(list(first, second, third), true));
        // From third, second is still the only provider with a weight.
        assertSame(second, AdProvider.getNextProvider(list(first, second, third), third, true));

        // Weight zero everywhere: any of them, without failing on the empty range.
        for (AdProvider provider : list(first, second, third)) storage.setProviderWeight(provider.getId(), 0);
        List<AdProvider> all = list(first, second, third);
        assertTrue(all.contains(AdProvider.getTopProvider(list(first, second, third), true)));
        assertTrue(all.contains(AdProvider.getNextProvider(list(first, second, third), first, true)));
    }

    private static List<AdProvider> list(AdProvider... providers) {
        // Copied into an ArrayList so the result is a full mutable list, not Arrays.asList's
        // fixed-size view.
        return new ArrayList<>(Arrays.asList(providers));
    }

    /**
     * Minimal provider: load, init and reInit do nothing and it reports itself initialized, so
     * only the selection logic is exercised.
     */
    static class TestProvider extends AdProvider {
        @Override
        public void load(Lifetime lifetime, IAdListener listener) {
        }

        @Override
        public AdType getType() {
            return AdType.Interstitial;
        }

        @Override
        public void init() {
        }

        @Override
        public void reInit() {
        }

        @Override
        public boolean isInitialized() {
            return true;
        }
    }
}
