/*
 * A static provider that builds the upload WorkScheduler and backs it with Android's JobScheduler
 * through JobInfoScheduler.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Builds the WorkScheduler: a JobInfoScheduler over the context, event store and config. The
 * clock is not used.
 */
public abstract class SchedulingModule {

    public static WorkScheduler workScheduler(
            Context context, EventStore eventStore, SchedulerConfig config, Clock clock) {
        // The scheduler reads the event store for a context's next call time and the config for
        // delays; DefaultSchedulerTest sees one getNextCallTime call on the store for each
        // schedule.
        return new JobInfoScheduler(context, eventStore, config);
    }
}
