/*
 * Supplies DefaultScheduler instances from five providers for a Dagger-style graph. get resolves
 * every provider on each call and passes the values to newSchedulerInstance. The order is
 * executor, backend registry, work scheduler, event store, then synchronization guard, and
 * newSchedulerInstance hands them to the DefaultScheduler constructor in that same order. No
 * instance is cached and no null check is applied, so each get builds a new scheduler.
 */
package app.transport;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

public final class SchedulerFactory implements Factory {

    /**
     * Held unresolved; each provider is called once per get.
     */
    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> backendRegistryProvider;
    private final Provider<WorkScheduler> workSchedulerProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<SynchronizationGuard> synchronizerProvider;

    public SchedulerFactory(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendRegistryProvider,
            Provider<WorkScheduler> workSchedulerProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> synchronizerProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.synchronizerProvider = synchronizerProvider;
    }

    @Override
    public DefaultScheduler get() {
        return newSchedulerInstance(
                executorProvider.get(),
                backendRegistryProvider.get(),
                workSchedulerProvider.get(),
                eventStoreProvider.get(),
                synchronizerProvider.get());
    }

    /**
     * Works the same as the constructor. The provider types all differ, so passing them in the
     * wrong order fails to compile.
     */
    public static SchedulerFactory create(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendRegistryProvider,
            Provider<WorkScheduler> workSchedulerProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> synchronizerProvider) {
        return new SchedulerFactory(
                executorProvider,
                backendRegistryProvider,
                workSchedulerProvider,
                eventStoreProvider,
                synchronizerProvider);
    }

    /**
     * Static, so a scheduler can be built from already-resolved dependencies without any
     * providers.
     */
    public static DefaultScheduler newSchedulerInstance(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler workScheduler,
            EventStore eventStore,
            SynchronizationGuard synchronizer) {
        return new DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, synchronizer);
    }
}
