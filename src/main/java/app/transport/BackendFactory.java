/*
 * Builds a WorkScheduler for a Dagger-style graph from four providers. On every call, get pulls
 * one value from each provider and passes them to provideWorkScheduler. That method delegates to
 * SchedulingModule.workScheduler and rejects a null result. Nothing is cached here, so whether
 * repeated get calls return the same scheduler depends on SchedulingModule and the providers.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

public final class BackendFactory implements Factory {

    /**
     * The providers are stored unresolved; none is called until get runs, and each is called once
     * per get.
     */
    private final Provider<Context> contextProvider;

    private final Provider<EventStore> eventStoreProvider;

    private final Provider<SchedulerConfig> configProvider;

    private final Provider<Clock> clockProvider;

    public BackendFactory(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public WorkScheduler get() {
        // The order must match provideWorkScheduler: context, EventStore, SchedulerConfig, Clock.
        return provideWorkScheduler(
                contextProvider.get(),
                eventStoreProvider.get(),
                configProvider.get(),
                clockProvider.get());
    }

    /**
     * Works the same as the constructor. The provider types all differ, so passing them in the
     * wrong order fails to compile instead of mixing up dependencies.
     */
    public static BackendFactory create(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> clockProvider) {
        return new BackendFactory(
                contextProvider, eventStoreProvider, configProvider, clockProvider);
    }

    /**
     * The result is checked for null.
     */
    public static WorkScheduler provideWorkScheduler(
            Context applicationContext,
            EventStore eventStore,
            SchedulerConfig config,
            Clock clock) {
        // Arguments are forwarded in the order they arrive; checkNotNull throws rather than return
        // a null scheduler.
        return Preconditions.checkNotNull(
                SchedulingModule.workScheduler(
                        applicationContext,
                        eventStore,
                        config,
                        clock));
    }
}
