package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Supplies the WorkScheduler built by SchedulingModule from the context, event store, scheduler
 * config and clock.
 */
public final class BackendFactory implements Factory {

    private final Provider<Context> contextProvider;

    private final Provider<EventStore> storeFactoryProvider;

    private final Provider<SchedulerConfig> schedulerProvider;

    /**
     * configProvider yields the Clock and storeFactoryProvider the EventStore. The types decide
     * what is passed.
     */
    private final Provider<Clock> configProvider;

    public BackendFactory(
            Provider<Context> contextProvider,
            Provider<EventStore> storeFactoryProvider,
            Provider<SchedulerConfig> schedulerProvider,
            Provider<Clock> configProvider) {
        this.contextProvider = contextProvider;
        this.storeFactoryProvider = storeFactoryProvider;
        this.schedulerProvider = schedulerProvider;
        this.configProvider = configProvider;
    }

    @Override
    public WorkScheduler get() {
        // The order must match provideBackend: context, EventStore, SchedulerConfig, Clock.
        return provideBackend(
                contextProvider.get(),
                storeFactoryProvider.get(),
                schedulerProvider.get(),
                configProvider.get());
    }

    public static BackendFactory create(
            Provider<Context> contextProvider,
            Provider<EventStore> storeFactoryProvider,
            Provider<SchedulerConfig> schedulerProvider,
            Provider<Clock> configProvider) {
        return new BackendFactory(
                contextProvider, storeFactoryProvider, schedulerProvider, configProvider);
    }

    /**
     * Here config is the EventStore and synchronizer is the Clock. The result is checked for null
     * and then cast.
     */
    public static WorkScheduler provideBackend(
            Context applicationContext,
            EventStore config,
            SchedulerConfig scheduler,
            Clock synchronizer) {
        return (WorkScheduler)
                Preconditions.checkNotNull(
                        SchedulingModule.workScheduler(
                                applicationContext,
                                config,
                                scheduler,
                                synchronizer));
    }
}
