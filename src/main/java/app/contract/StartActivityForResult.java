package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import s1.g_2;
import s1.l_2;

public final class StartActivityForResult extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object obj) {
        return d(context, (Intent) obj);
    }

    /**
     * The caller's intent is launched as given, and no new intent is built.
     */
    public Intent d(Context context, Intent input) {
        l_2.e(context, "context");
        l_2.e(input, "input");
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // The result is not interpreted: any code, cancel included, becomes an ActivityResult with
        // the data as returned.
        return new ActivityResult(resultCode, intent);
    }

    public final static class Companion {
        private Companion() {}
        public Companion(g_2 marker) {
            this();
        }

    }
}
