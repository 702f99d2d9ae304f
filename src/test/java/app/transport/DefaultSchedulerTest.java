/*
 * Tests the transport scheduling wiring: DefaultScheduler as built by SchedulerFactory, and the
 * SchedulerConfig and WorkScheduler built by StoreFactory and BackendFactory. The collaborators
 * are hand-written fakes or reflection proxies that all append to one shared calls list. The
 * assertions therefore check both which calls happen and their order, such as persisting and
 * scheduling falling between the guard's begin and end. Robolectric's JobScheduler shows the job
 * that scheduling leaves behind.
 */
package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.BackendRequest;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultSchedulerTest {
    /**
     * The shared log written by the guard and by every recorder proxy; each entry is a method name
     * followed by its argument list.
     */
    private final List<String> calls = new ArrayList<>();
    private final TransportContext transportContext = TransportContext.builder().setBackendName("cct").build();
    private final EventInternal event = EventInternal.builder().setTransportName("t").setEventMillis(1)
            .setUptimeMillis(2).setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[] {1})).build();
    /**
     * What the backend's decorate returns for event, with one extra metadata entry, so the store
     * can be seen receiving the decorated copy rather than the original.
     */
    private final EventInternal decorated = event.toBuilder().addMetadata("decorated", "yes").build();
    private final EventStore store = recorder(EventStore.class);
    /**
     * Starts as a non-null sentinel, so assertNull on it passes only if the callback ran and
     * stored null.
     */
    private final Exception[] outcome = {new Exception("callback not called")};

    /**
     * Runs the critical section inline and brackets it with begin and end entries, so calls made
     * inside it can be located in the log.
     */
    private final SynchronizationGuard guard = new SynchronizationGuard() {
        @Override
        public <T> T runCriticalSection(CriticalSection<T> criticalSection) {
            calls.add("begin");
            T result = criticalSection.execute();
            calls.add("end");
            return result;
        }
    };

    private final TransportBackend backend = new TransportBackend() {
        @Override
        public EventInternal decorate(EventInternal eventInternal) {
            // Returns the decorated copy only for the exact event instance; any other event gets
            // null.
            return eventInternal == event ? decorated : null;
        }

        @Override
        public BackendResponse send(BackendRequest backendRequest) {
            // Reaching send throws, so scheduling is seen to stop short of uploading.
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Resolves only the backend name cct; any other name gets null, which the second send uses to
     * reach the failure path.
     */
    private final BackendRegistry registry = name -> "cct".equals(name) ? backend : null;

    @Test
    public void sendPersistsDecoratedEventAndSchedulesItUnderTheGuard() {
        WorkScheduler work = recorder(WorkScheduler.class);
        // The executor supplier runs each task on the calling thread through Runnable::run, so all
        // effects are visible as soon as send returns.
        DefaultScheduler scheduler = SchedulerFactory.create(
                () -> Runnable::run, () -> registry, () -> work, () -> store, () -> guard).get();

        // The callback stores whatever it receives: null on success, or the exception on failure.
        scheduler.send(transportContext, event, e -> outcome[0] = e);
        assertNull(outcome[0]);
        // Inside the guard, the decorated event is persisted and then its context is scheduled
        // with attempt number 1.
        assertEquals(Arrays.asList("begin", "persist" + Arrays.asList(transportContext, decorated),
                "schedule" + Arrays.asList(transportContext, 1), "end"), calls);

        calls.clear();
        // This context names an unknown backend, so the failure reaches the callback as an
        // IllegalArgumentException and nothing is guarded, persisted or scheduled.
        scheduler.send(TransportContext.builder().setBackendName("none").build(), event, e -> outcome[0] = e);
        assertTrue(outcome[0] instanceof IllegalArgumentException);
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void factoriesBuildJobSchedulerWithConfigOnTheGivenClock() {
        Application context = RuntimeEnvironment.getApplication();
        // A fixed clock that always reads 1000 ms.
        Clock clock = () -> 1_000L;
        SchedulerConfig config = StoreFactory.create(() -> clock).get();
        // The timestamp passed in is one hour after the clock's 1000 ms, and the delay returned is
        // exactly that hour, 3,600,000 ms, which shows the config measures against the supplied
        // clock.
        assertEquals(3_600_000L, config.getScheduleDelay(Priority.DEFAULT, 1_000L + 3_600_000L, 1));

        // The store is a recorder, so getNextCallTime returns 0L.
        WorkScheduler work = BackendFactory.create(() -> context, () -> store, () -> config, () -> clock).get();
        work.schedule(transportContext, 1);

        // Robolectric's JobScheduler keeps pending jobs, so the single scheduled job and its
        // extras can be inspected.
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(JobInfoSchedulerService.class.getName(), jobs.get(0).getService().getClassName());
        // The job's extras carry the backend name taken from the transport context.
        assertEquals("cct", jobs.get(0).getExtras().getString("backendName"));
        // Scheduling consulted the store exactly once, for the context's next call time.
        assertEquals(Collections.singletonList("getNextCallTime" + Arrays.asList(transportContext)), calls);
    }

    /** An implementation of the interface that records each call and returns a zero value. */
    private <T> T recorder(Class<T> type) {
        // A dynamic proxy whose handler logs every call to any method of the interface into calls.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // A call with no arguments has null args, which is logged as [].
            calls.add(method.getName() + (args == null ? "[]" : Arrays.asList(args).toString()));
            Class<?> returnType = method.getReturnType();
            // Returning null for a primitive return type would throw NullPointerException, so
            // long, boolean and int get 0L, false and 0, and object types get null.
            return returnType == long.class ? (Object) 0L : returnType == boolean.class ? (Object) false
                    : returnType == int.class ? (Object) 0 : null;
        }));
    }
}
