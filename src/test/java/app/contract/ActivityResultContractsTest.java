/*
 * Robolectric tests for two activity-result contracts. RequestMultiplePermissions builds a
 * permission-request intent, answers synchronously only when nothing needs to be asked, and turns
 * grant results into a map with one entry per permission. StartActivityForResult passes the launch
 * intent through unchanged and wraps the result code and data.
 */
package app.contract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultContractsTest {
    /**
     * These are the extra keys that the contract writes into its request and reads from a reply;
     * the reply intents here are built by hand with the same keys.
     */
    private static final String PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    private static final String GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Two permissions are used so that the order of the map and the value of each entry can both
     * be seen.
     */
    private final String[] input = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    @Test
    public void requestMultiplePermissions() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        Intent request = contract.createIntent(context, input);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(input, request.getStringArrayExtra(PERMISSIONS));

        // Nothing is granted yet, so there is no synchronous result and a real request would have
        // to be launched.
        assertNull(contract.getSynchronousResult(context, input));
        // An empty request needs no round trip, so it is answered at once with an empty map.
        assertEquals(Collections.emptyMap(), contract.getSynchronousResult(context, new String[0]).getValue());
        // Once the shadow grants both permissions, the synchronous result maps each one to true,
        // in input order.
        shadowOf(context).grantPermissions(input);
        Map granted = (Map) contract.getSynchronousResult(context, input).getValue();
        assertEquals(Arrays.asList(input), new ArrayList<>(granted.keySet()));
        assertEquals(Arrays.asList(true, true), new ArrayList<>(granted.values()));

        // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so the parsed map
        // pairs RECORD_AUDIO with true and CAMERA with false.
        Intent result = new Intent().putExtra(PERMISSIONS, input).putExtra(GRANT_RESULTS, new int[] {0, -1});
        Map<String, Boolean> expected = new LinkedHashMap<>();
        expected.put(Manifest.permission.RECORD_AUDIO, true);
        expected.put(Manifest.permission.CAMERA, false);
        assertEquals(expected, contract.parseResult(Activity.RESULT_OK, result));
        // A cancelled result, or a reply without the extras, yields an empty map rather than null.
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_CANCELED, result));
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void startActivityForResult() {
        StartActivityForResult contract = new StartActivityForResult();
        Intent launch = new Intent(Intent.ACTION_VIEW);
        // createIntent returns the very same intent object, and parseResult keeps the exact data
        // intent together with the code.
        assertSame(launch, contract.createIntent(context, launch));

        Intent data = new Intent();
        ActivityResult result = contract.parseResult(Activity.RESULT_CANCELED, data);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertSame(data, result.getData());
    }
}
