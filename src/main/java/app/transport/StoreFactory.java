/*
 * Supplies a SchedulerConfig built from a Clock provider. get resolves the clock on every call and
 * hands it to provideSchedulerConfig, which delegates to SchedulingConfigModule.config.
 */
package app.transport;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

public final class StoreFactory implements Factory {

    /**
     * Not resolved until get runs, so each get may see a different clock instance.
     */
    private final Provider<Clock> clockProvider;

    public StoreFactory(Provider<Clock> clockProvider) {
        this.clockProvider = clockProvider;
    }

    @Override
    public SchedulerConfig get() {
        return provideSchedulerConfig(clockProvider.get());
    }

    /**
     * Static factory that works the same as the constructor.
     */
    public static StoreFactory create(Provider<Clock> clockProvider) {
        return new StoreFactory(clockProvider);
    }

    public static SchedulerConfig provideSchedulerConfig(Clock clock) {
        // Each call builds the config from the given clock. The result passes through checkNotNull.
        return Preconditions.checkNotNull(SchedulingConfigModule.config(clock));
    }
}
