/*
 * Checks that JsonDates.formatJsonDate and RequestFragment.formatDate both render
 * /Date(millis±hhmm)/ strings at the offset written in the string, whatever the default time zone.
 * An unknown suffix or a non-numeric body comes back as text starting with Error instead of a
 * date.
 */
package app.noaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's dates, as both date formatters of the app show them. */
@RunWith(RobolectricTestRunner.class)
public class JsonDatesTest {

    @Test
    public void serviceDatesShowTheServiceWallTimeInAnyZone() {
        // The default zone is process-wide, so it is saved here and restored in finally, which
        // keeps other tests from seeing a changed zone.
        TimeZone zone = TimeZone.getDefault();
        // formatDate is an instance method, so a LoginFragment instance supplies it.
        RequestFragment fragment = new LoginFragment();
        try {
            // These zones have different offsets, some with daylight shifts, so a result that
            // depended on the default zone would differ in at least one of them.
            for (String id : new String[]{"UTC", "Europe/Berlin", "America/Chicago", "Asia/Tokyo"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                // 1688187600000 is 2023-07-01 05:00 UTC: midnight at -0500, 01:00 at -0400.
                assertEquals(id, "07/01/23 00:00", JsonDates.formatJsonDate("/Date(1688187600000-0500)/", "MM/dd/yy HH:mm"));
                assertEquals(id, "07/01/23 01:00", fragment.formatDate("/Date(1688187600000-0400)/", "MM/dd/yy HH:mm"));
                // One hour before 1970 is 18:00 the day before at -0500.
                assertEquals(id, "12/31/69 18:00", JsonDates.formatJsonDate("/Date(-3600000-0500)/", "MM/dd/yy HH:mm"));
                assertEquals(id, "12/31/69 18:00", fragment.formatDate("/Date(-3600000-0500)/", "MM/dd/yy HH:mm"));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anUnknownSuffixIsAnErrorNotTheEpoch() {
        // Both a +0100 suffix and a non-numeric body yield a message that begins with Error rather
        // than a formatted date.
        assertTrue(JsonDates.formatJsonDate("/Date(1688187600000+0100)/", "MM/dd/yy").startsWith("Error "));
        assertTrue(new LoginFragment().formatDate("/Date(soon)/", "MM/dd/yy").startsWith("Error "));
    }
}
