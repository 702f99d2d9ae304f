package app.transport;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

/**
 * Every get() asks each provider again, so whether the parts are shared depends on the providers.
 */
public final class SchedulerFactory implements Factory {

    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> backendRegistryProvider;
    private final Provider<WorkScheduler> eventStoreProvider;
    /**
     * clockProvider yields the EventStore and configProvider the SynchronizationGuard. The types
     * bind them, not the names.
     */
    private final Provider<EventStore> clockProvider;
    private final Provider<SynchronizationGuard> configProvider;

    public SchedulerFactory(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendRegistryProvider,
            Provider<WorkScheduler> eventStoreProvider,
            Provider<EventStore> clockProvider,
            Provider<SynchronizationGuard> configProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.clockProvider = clockProvider;
        this.configProvider = configProvider;
    }

    @Override
    public DefaultScheduler get() {
        // The order must match DefaultScheduler's constructor, with the WorkScheduler third and
        // the EventStore fourth.
        return newSchedulerInstance(
                executorProvider.get(),
                backendRegistryProvider.get(),
                eventStoreProvider.get(),
                clockProvider.get(),
                configProvider.get());
    }

    public static SchedulerFactory create(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendRegistryProvider,
            Provider<WorkScheduler> eventStoreProvider,
            Provider<EventStore> clockProvider,
            Provider<SynchronizationGuard> configProvider) {
        return new SchedulerFactory(
                executorProvider,
                backendRegistryProvider,
                eventStoreProvider,
                clockProvider,
                configProvider);
    }

    /**
     * Lets callers that already hold the parts build a scheduler without providers.
     */
    public static DefaultScheduler newSchedulerInstance(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler eventStore,
            EventStore workScheduler,
            SynchronizationGuard synchronizer) {
        return new DefaultScheduler(executor, backendRegistry, eventStore, workScheduler, synchronizer);
    }
}
