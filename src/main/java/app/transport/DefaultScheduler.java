/*
 * Queues each event on an executor. On that executor it finds the backend named by the transport
 * context and lets the backend decorate the event. Then, inside the synchronization guard's
 * critical section, it stores the event and asks the work scheduler to schedule work for that
 * context. The callback receives null on success or the exception on failure, so send returns
 * before the outcome is known.
 */
package app.transport;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements EventScheduler{

    /**
     * Logs under TransportRuntime's logger name, not this class's.
     */
    private static final Logger LOG = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;

    private final BackendRegistry backendRegistry;

    private final WorkScheduler workScheduler;

    private final EventStore eventStore;

    private final SynchronizationGuard synchronizer;

    public DefaultScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler workScheduler,
            EventStore eventStore,
            SynchronizationGuard synchronizer) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    @Override
    public void send(final TransportContext transportContext,
                     final EventInternal event,
                     final TransportScheduleCallback callback) {
        // Only the lambda runs on the executor. Errors inside scheduleEvent go to the callback and
        // are not thrown to the caller of send.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }

    private void scheduleEvent(TransportContext transportContext,
                               TransportScheduleCallback callback,
                               EventInternal event) {
        try {
            TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
            // An unregistered backend name reaches the callback as an IllegalArgumentException,
            // and nothing is stored or scheduled.
            if (backend == null) {
                String errorMessage = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                LOG.warning(errorMessage);
                callback.onSchedule(new IllegalArgumentException(errorMessage));
            } else {
                // The decorated event, not the original, is what gets persisted.
                final EventInternal finalEvent = backend.decorate(event);
                synchronizer.runCriticalSection(() -> persistEvent(transportContext, finalEvent));
                // Success is reported only after the critical section returns, that is, after
                // persist and schedule have both finished.
                callback.onSchedule(null);
            }
        } catch (Exception e) {
            // An exception from lookup, decoration, storage or scheduling is logged and passed to
            // the callback.
            LOG.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }

    /**
     * Returns null only to serve as the critical section's result. Persisting comes before
     * scheduling, so the scheduled work can find the stored event; 1 is passed as schedule's int
     * argument.
     */
    private Object persistEvent(TransportContext transportContext, EventInternal event) {
        eventStore.persist(transportContext, event);
        workScheduler.schedule(transportContext, 1);
        return null;
    }
}
