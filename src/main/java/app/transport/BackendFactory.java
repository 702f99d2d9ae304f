package app.transport;

import android.content.Context;

import factories.Checks;
import factories.InstanceFactory;

import inject.InstanceProvider;

import scheduling.SchedulerConfig;
import scheduling.WorkScheduler;

import store.EventStore;

import time.Clock;

/**
 * Supplies the WorkScheduler built by SchedulingModule from the context, event store, scheduler
 * config and clock.
 */
public final class BackendFactory implements InstanceFactory {

    private final InstanceProvider<Context> contextProvider;

    private final InstanceProvider<EventStore> storeFactoryProvider;

    private final InstanceProvider<SchedulerConfig> schedulerProvider;

    /**
     * configProvider yields the Clock and storeFactoryProvider the EventStore. The types decide
     * what is passed.
     */
    private final InstanceProvider<Clock> configProvider;

    public BackendFactory(
            InstanceProvider<Context> contextProvider,
            InstanceProvider<EventStore> storeFactoryProvider,
            InstanceProvider<SchedulerConfig> schedulerProvider,
            InstanceProvider<Clock> configProvider) {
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
            InstanceProvider<Context> contextProvider,
            InstanceProvider<EventStore> storeFactoryProvider,
            InstanceProvider<SchedulerConfig> schedulerProvider,
            InstanceProvider<Clock> configProvider) {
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
                Checks.checkNotNull(
                        SchedulingModule.workScheduler(
                                applicationContext,
                                config,
                                scheduler,
                                synchronizer));
    }
}
