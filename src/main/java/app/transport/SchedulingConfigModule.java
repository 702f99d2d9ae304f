/*
 * A static provider that delegates to SchedulerConfig.getDefault, so that schedule delays are
 * measured against the clock passed in.
 */
package app.transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Builds the library's default SchedulerConfig over the given clock.
 */
public abstract class SchedulingConfigModule {

    public static SchedulerConfig config(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
