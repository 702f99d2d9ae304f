/*
 * Defines how to launch an activity and turn its reply into a result: createIntent builds the
 * request, parseResult reads the result code and returned Intent, and getSynchronousResult can
 * answer without any launch.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityResultContract {

    public abstract Intent createIntent(Context context, Object input);

    public SynchronousResult getSynchronousResult(Context context, Object input) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returning null by default means every call goes through a real launch; subclasses
        // override this to answer early.
        return null;
    }

    public abstract Object parseResult(int resultCode, Intent intent);

    public final static class SynchronousResult {
        private final Object value;

        public SynchronousResult(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return this.value;
        }
    }
}
