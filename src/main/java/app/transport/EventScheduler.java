/*
 * A single-method contract for handing over an event of a transport context for scheduling; send
 * returns nothing, so the outcome reaches the caller only through the callback.
 */
package app.transport;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Schedules an event of a transport context for upload and reports the outcome to the callback.
 */
public interface EventScheduler {

    void send(TransportContext transportContext, EventInternal event, TransportScheduleCallback callback);
}
