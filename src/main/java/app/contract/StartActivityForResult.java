/*
 * Launches the Intent the caller supplies, unchanged, and wraps the reply's result code and data
 * Intent in an ActivityResult without inspecting either. The Object overload casts its input to
 * Intent. It keeps the base class's null synchronous result, so each use leads to a real launch.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StartActivityForResult extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return createIntent(context, (Intent) input);
    }

    public Intent createIntent(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // No result code is filtered, so a cancel also yields an ActivityResult.
        return new ActivityResult(resultCode, intent);
    }

    public final static class Companion {
        private Companion() {}
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
