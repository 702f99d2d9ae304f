package app.transport;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Supplies the SchedulerConfig built from a Clock.
 */
public final class StoreFactory implements Factory {

    private final Provider<Clock> storeProvider;

    public StoreFactory(Provider<Clock> storeProvider) {
        this.storeProvider = storeProvider;
    }

    @Override
    public SchedulerConfig get() {
        return provideStore(storeProvider.get());
    }

    public static StoreFactory create(Provider<Clock> storeProvider) {
        return new StoreFactory(storeProvider);
    }

    public static SchedulerConfig provideStore(Clock clock) {
        // Each call builds the config from the given clock. The result passes through checkNotNull
        // and is cast back to SchedulerConfig.
        return (SchedulerConfig) Preconditions.checkNotNull(SchedulingConfigModule.config(clock));
    }
}
