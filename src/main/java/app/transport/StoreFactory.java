package app.transport;

import factories.Checks;
import factories.InstanceFactory;

import inject.InstanceProvider;

import scheduling.SchedulerConfig;

import time.Clock;

/**
 * Supplies the SchedulerConfig built from a Clock.
 */
public final class StoreFactory implements InstanceFactory {

    private final InstanceProvider<Clock> storeProvider;

    public StoreFactory(InstanceProvider<Clock> storeProvider) {
        this.storeProvider = storeProvider;
    }

    @Override
    public SchedulerConfig get() {
        return provideStore(storeProvider.get());
    }

    public static StoreFactory create(InstanceProvider<Clock> storeProvider) {
        return new StoreFactory(storeProvider);
    }

    public static SchedulerConfig provideStore(Clock clock) {
        // Each call builds the config from the given clock. The result passes through checkNotNull
        // and is cast back to SchedulerConfig.
        return (SchedulerConfig) Checks.checkNotNull(SchedulingConfigModule.config(clock));
    }
}
