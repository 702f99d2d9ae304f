package app.transport;

import factories.InstanceFactory;

import inject.InstanceProvider;

import backends.BackendRegistry;

import scheduling.WorkScheduler;

import store.EventStore;

import synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

/**
 * Every get() asks each provider again, so whether the parts are shared depends on the providers.
 */
public final class SchedulerFactory implements InstanceFactory {

    private final InstanceProvider<Executor> executorProvider;
    private final InstanceProvider<BackendRegistry> backendRegistryProvider;
    private final InstanceProvider<WorkScheduler> eventStoreProvider;
    /**
     * clockProvider yields the EventStore and configProvider the SynchronizationGuard. The types
     * bind them, not the names.
     */
    private final InstanceProvider<EventStore> clockProvider;
    private final InstanceProvider<SynchronizationGuard> configProvider;

    public SchedulerFactory(
            InstanceProvider<Executor> executorProvider,
            InstanceProvider<BackendRegistry> backendRegistryProvider,
            InstanceProvider<WorkScheduler> eventStoreProvider,
            InstanceProvider<EventStore> clockProvider,
            InstanceProvider<SynchronizationGuard> configProvider) {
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
            InstanceProvider<Executor> executorProvider,
            InstanceProvider<BackendRegistry> backendRegistryProvider,
            InstanceProvider<WorkScheduler> eventStoreProvider,
            InstanceProvider<EventStore> clockProvider,
            InstanceProvider<SynchronizationGuard> configProvider) {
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
