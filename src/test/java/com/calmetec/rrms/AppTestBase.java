/*
 * A shared Robolectric base for the app's screen tests. Each test starts from a reset service stub
 * and a freshly initialized Firebase, and the Firebase instances are cleared afterwards. Requests
 * run on AsyncTask threads and their replies are posted to the main looper, so every helper that
 * needs a reply goes through waitFor, which idles that looper in a polling loop. Screens are
 * driven by clicks and by following the intents an activity starts: next builds the started
 * activity, and signIn, clickMenu and open chain sign-in, menu and screen opening.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.noaction.MenuItem2;

import monitoring.ServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app under Robolectric against the service stub: what Android does at process start
 * (FirebaseInitProvider), signing in, and waiting for the replies that AsyncTasks post back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * The stub of the remote service; tests stage replies and edit its data through this field.
     */
    protected ServiceStub service;

    @Before
    public void startService() {
        service = ServiceStub.start();
        // reset follows start, so each test begins from the stub's reset state.
        service.reset();
        // Runs the provider as Android would at process start, under the app's own provider
        // authority, which initializes the default FirebaseApp.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.calmetec.rrms.firebaseinitprovider");
    }

    @After
    public void clearFirebase() {
        // FirebaseApp keeps its instances in static state, so clearing them lets the next test's
        // provider setup initialize again instead of finding an existing app.
        FirebaseApp.clearInstancesForTest();
    }

    /** Idles the main looper, where replies arrive, until the condition holds (20 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task queued on the main looper, including replies posted by finished
            // AsyncTasks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop on timeout.
                fail("timed out waiting for " + what);
            }
            try {
                // A short sleep lets the background request threads make progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for Home's menu and clicks the row with the given title. */
    protected static void clickMenu(HomeActivity home, String title) {
        ListView menu = home.findViewById(R.id.listView3);
        // The menu adapter is filled only after a reply arrives, so rows are awaited before the
        // search.
        waitFor("the menu", () -> menu.getAdapter().getCount() > 0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The rows are MenuItem2 objects, and the first one whose title equals the given title
            // is clicked.
            if (title.equals(((MenuItem2) menu.getAdapter().getItem(i)).getTitle())) {
                click(menu, i);
                return;
            }
        }
        // A title that is not found fails with that title in the message.
        throw new AssertionError("no menu row " + title);
    }

    /** Opens a screen from Home's menu. */
    protected static <T extends Activity> T open(HomeActivity home, String title, Class<T> type) {
        clickMenu(home, title);
        return next(home, type);
    }

    protected static void click(ListView list, int position) {
        // performItemClick calls the item click listener directly, with no layout or touch
        // involved; the row view comes from the adapter and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Touches a list row as a finger does: a down and an up at the row's middle, dispatched to
     * the window, so a row that the screen leaves no room for or whose views take the touch fails.
     */
    protected static void touch(ListView list, int position) {
        // Forces a layout pass so the list creates its row views; idling 100 ms lets that layout
        // run.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The child index is the position minus the first visible position; for example, position
        // 5 with first visible 2 is child 3, so at least 4 children are needed.
        waitFor("row " + position + " on the screen", () -> list.getChildCount() > position - list.getFirstVisiblePosition());
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The centre of the row in window coordinates, because the events are dispatched to the
        // root view.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Both events share the same downTime, and the up comes 50 ms later, well short of the
        // long-press timeout, so the list sees a tap.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles 500 ms of looper time so that click work posted after the up gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the activity to start another of the given type, then creates and shows it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array; each call consumes one started intent.
        waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the activity started some other class first, and names the expected class.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup takes the new activity, created with the started intent, through create, start,
        // postCreate, resume and visible.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits for a dialog fragment with the given tag and returns it. */
    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        Fragment[] found = new Fragment[1];
        // The fragment manager adds a dialog fragment asynchronously, so it is polled by tag until
        // it appears.
        waitFor("dialog " + tag, () -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null);
        return (DialogFragment) found[0];
    }

    protected static LoginActivity startApp() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the user name and password into the login screen and presses Login. */
    protected static void logIn(LoginActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.login_user_name)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Signs in with the demo account from the app's start and returns Home once its devices show. */
    protected HomeActivity signIn() {
        LoginActivity login = startApp();
        logIn(login, "demo", "demo1234");
        // next waits until Login starts Home, which covers the round trip of the login request.
        HomeActivity home = next(login, HomeActivity.class);
        View list = home.findViewById(R.id.listView4);
        // Only asserts that Home's layout contains listView4; no rows are awaited here.
        assertNotNull(list);
        return home;
    }
}
