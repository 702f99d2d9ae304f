/*
 * Checks that Logger2 prefixes tags with TRuntime., formats messages with String.format arguments,
 * and drops calls below the level set as loggable for the prefixed tag.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Logger2Test {

    @Test
    public void logsUnderPrefixedTagOnlyAtLoggableLevels() {
        // The tag is loggable only from WARN upward, so the debug and info calls that follow leave
        // nothing.
        ShadowLog.setLoggable("TRuntime.Net", Log.WARN);
        Logger2.debug("Net", "debug %s", "x");
        Logger2.info("Net", "info %s", "x");
        Logger2.warn("Net", "warn %s", "x");
        Logger2.error("Net", "error %s", new IllegalStateException());
        ShadowLog.setLoggable("TRuntime.Db", Log.DEBUG);
        Logger2.debugArgs("Db", "%s=%d", "rows", 2);

        // The error line keeps its literal %s because the exception argument is not formatted into
        // the message.
        assertEquals(Arrays.asList(Log.WARN + " warn x", Log.ERROR + " error %s"), messages("TRuntime.Net"));
        assertEquals(Arrays.asList(Log.DEBUG + " rows=2"), messages("TRuntime.Db"));
    }

    /**
     * Renders each entry as its numeric level followed by its message, so that level and text are
     * checked together.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.type + " " + item.msg);
        }
        return messages;
    }
}
