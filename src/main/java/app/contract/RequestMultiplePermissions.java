/*
 * Asks the system for a set of runtime permissions and reports the outcome as a map from
 * permission name to Boolean. createIntent wraps the names in a REQUEST_PERMISSIONS intent through
 * Companion. getSynchronousResult lets the caller skip that request when nothing needs granting,
 * and parseResult pairs the returned names with their grant codes. The Object overloads cast their
 * input to String[], so any other input type throws ClassCastException.
 */
package app.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class RequestMultiplePermissions extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return createIntent(context, (String[]) input);
    }

    @Override
    public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object input) {
        return getSynchronousResult(context, (String[]) input);
    }

    public Intent createIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return Companion.createIntent(input);
    }

    // Answers synchronously only when every requested permission is already granted
    public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request gives an empty map at once, with no launch.
        if (input.length == 0) {
            return new ActivityResultContract.SynchronousResult(MapsKt.emptyMap());
        }
        for (String permission : input) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // One permission not yet held is enough to return null, which tells the caller to
                // launch the request intent.
                return null;
            }
        }
        // The capacity has a floor of 16, so 3 permissions still get 16. LinkedHashMap keeps the
        // request order, and duplicate names collapse into one entry.
        LinkedHashMap granted = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
        for (String permission : input) {
            granted.put(permission, Boolean.TRUE);
        }
        return new ActivityResultContract.SynchronousResult(granted);
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // Any code but RESULT_OK, such as a cancel, gets the same result as missing extras.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // Both arrays must be present; if either extra is missing the result is an empty map.
        if (grantResults == null || permissions == null) {
            return MapsKt.emptyMap();
        }
        // A code becomes true only when it equals PERMISSION_GRANTED; any other code, such as
        // PERMISSION_DENIED, becomes false.
        ArrayList grants = new ArrayList(grantResults.length);
        for (int grantResult : grantResults) {
            grants.add(Boolean.valueOf(grantResult == PackageManager.PERMISSION_GRANTED));
        }
        // Null names are dropped before zipping, and zip stops at the shorter list. So names [A,
        // null, B] with codes [granted, denied, granted] give {A=true, B=false}, because dropping
        // the null moves B onto the second code. A later duplicate name overwrites an earlier one.
        return MapsKt.toMap(kotlin.collections.CollectionsKt.zip(ArraysKt.filterNotNull(permissions), grants));
    }

    public final static class Companion {
        private Companion() {
        }

        public final Intent createIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return intent;
        }

        /**
         * The marker parameter only gives access to the private constructor; the static Companion
         * field is built through it with null.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
