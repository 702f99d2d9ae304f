/*
 * Checks sign-in, the Home screen's device list, logo and menu, and the screens that the menu rows
 * start, all run under Robolectric against the service stub held in the base class's service
 * field. Each test seeds the stub's data or stages a reply before signing in. Because replies come
 * back asynchronously, tests poll views with waitFor before reading them. The three helpers read a
 * dialog fragment's title by its tag and read list rows once they are populated. Session checks
 * read the number and password from the RequestBuilder singleton, so they must capture them while
 * the session is still open.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.noaction.AppState;

import monitoring.ServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, the Home screen and the screens that it opens without the service's other areas. */
public class HomeTest extends AppTestBase {

    /**
     * The fragment's dialog is cast to the framework AlertDialog, so a tag whose fragment builds
     * any other dialog type fails with a ClassCastException. The title is read from the shadow
     * rather than from a view.
     */
    private static String dialogTitle(FragmentActivity activity, String tag) {
        AlertDialog shown = (AlertDialog) dialog(activity, tag).getDialog();
        return shadowOf(shown).getTitle().toString();
    }

    /**
     * populateItems lays every adapter row out as a child, so getChildCount and getChildAt cover
     * the whole list and not only what would fit on screen.
     */
    private static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // One helper serves both lists because each keeps its label in a different view: the
            // device list (listView4) uses text11, and the menu uses ttile.
            TextView label = list.getChildAt(i).findViewById(list.getId() == R.id.listView4 ? R.id.text11 : R.id.ttile);
            labels.add(label.getText().toString());
        }
        return labels;
    }

    /**
     * Waiting until the adapter has rows is also used as the sign that Home has finished loading,
     * because the menu still appears when the device list fails.
     */
    private static ListView menu(HomeActivity home) {
        ListView menu = home.findViewById(R.id.listView3);
        waitFor("the menu", () -> menu.getAdapter().getCount() > 0);
        return menu;
    }

    @Test
    public void signInOpensHome() {
        HomeActivity home = signIn();
        // The pair is read from the singleton after sign-in, and the stub must report exactly that
        // pair as an open session.
        assertTrue(service.isOpen(app.noaction.RequestBuilder.getInstance().getSessionNumber(),
                app.noaction.RequestBuilder.getInstance().getSessionPassword()));
        assertNotNull(home.findViewById(R.id.listView3));
    }

    @Test
    public void wrongPasswordAndBlockedAccessAreRefused() throws Exception {
        LoginActivity login = startApp();
        logIn(login, "demo", "wrong");
        // A wrong password leaves the login screen with its error dialog, and no activity is
        // queued to start.
        assertEquals("MSA Login", dialogTitle(login, "DIALOG_DATA_LOGIN_ERROR"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Each flag is tried on its own: reset clears the flag set by the previous pass, and the
        // account JSON is changed before startApp so that the login reply carries it.
        for (String flag : new String[]{"CustAppAccessBlocked", "MSAAccessBlocked"}) {
            service.reset();
            service.data().getJSONObject("account").put(flag, true);
            LoginActivity blocked = startApp();
            logIn(blocked, "demo", "demo1234");
            assertEquals("Access not allowed!", dialogTitle(blocked, "x.cust.app"));
            assertNull(shadowOf(blocked).getNextStartedActivity());
        }
    }

    @Test
    public void rememberedLoginSignsInByItself() {
        LoginActivity login = startApp();
        ((CheckBox) login.findViewById(R.id.ckRemPW)).setChecked(true);
        // The box is checked before logging in, which is what lets the next startApp fill in the
        // user name and go on to Home without a tap.
        logIn(login, "demo", "demo1234");
        next(login, HomeActivity.class);

        LoginActivity again = startApp();
        // The remembered name comes back in upper case, even though it was typed in lower case.
        assertEquals("DEMO", text(again, R.id.login_user_name));
        next(again, HomeActivity.class);

        ((CheckBox) again.findViewById(R.id.ckRemPW)).setChecked(false);
        // Logging in with the box unchecked drops the remembered login, so a third start shows an
        // empty password and status and does not move on by itself.
        logIn(again, "demo", "demo1234");
        next(again, HomeActivity.class);
        LoginActivity third = startApp();
        assertEquals("", text(third, R.id.login_password));
        assertEquals("", text(third, R.id.textStatus));
    }

    @Test
    public void homeShowsDevicesLogoAndMenu() {
        HomeActivity home = signIn();
        ListView devices = home.findViewById(R.id.listView4);
        // The stub's seed data has exactly two devices, so the wait ends only once both have
        // arrived.
        waitFor("the devices", () -> devices.getAdapter().getCount() == 2);
        menu(home);
        // Each row reads as "device - status", in the order the stub returns them.
        assertEquals(List.of("D1001 - Active", "D1002 - Cancelled"), rows(devices));
        ImageView active = devices.getChildAt(0).findViewById(R.id.selection_status_icon);
        ImageView cancelled = devices.getChildAt(1).findViewById(R.id.selection_status_icon);
        // The icon is identified by the resource id its drawable was created from: green for
        // Active, red for Cancelled.
        assertEquals(R.drawable.ic_status_green, shadowOf(active.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_status_red, shadowOf(cancelled.getDrawable()).getCreatedFromResId());

        ImageView logo = home.findViewById(R.id.logoView);
        // The logo becomes visible only once its image has loaded, and that image must then be a
        // bitmap.
        waitFor("the logo", () -> logo.getVisibility() == View.VISIBLE);
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);

        ListView menu = menu(home);
        List<String> titles = rows(menu);
        // containsAll is used because the menu has other rows and its order is not under test;
        // these four rows depend on the account flags tested below.
        assertTrue(titles.containsAll(List.of("Push Notifications", "Home Control:", "Videofied", "Immix")));
        // The first menu row must carry a drawable in its check image.
        assertNotNull(((ImageView) menu.getChildAt(0).findViewById(R.id.check)).getDrawable());
    }

    @Test
    public void anUnreadableDeviceListShowsAnErrorAndStillTheMenu() {
        // A staged "{}" body is readable but holds no result. Home must then show an empty device
        // list and a toast starting "Error: ", while the menu still loads.
        service.stage("DeviceList_Stages", request -> new ServiceStub.Body("{}"));
        HomeActivity home = signIn();
        menu(home);
        assertEquals(0, ((ListView) home.findViewById(R.id.listView4)).getAdapter().getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
    }

    @Test
    public void menuFollowsTheAccountFlags() throws Exception {
        JSONObject account = service.data().getJSONObject("account");
        // With these three flags off, none of the four rows below may show. Passcodes is asserted
        // as well, to prove that the menu did load.
        account.put("PushNotificationsAllowed", false).put("VideofiedAccount", false).put("ImmixAccountFlag", false);
        HomeActivity home = signIn();
        List<String> titles = rows(menu(home));
        for (String hidden : new String[]{"Push Notifications", "Home Control:", "Videofied", "Immix"}) {
            assertFalse(hidden, titles.contains(hidden));
        }
        assertTrue(titles.contains("Passcodes"));
    }

    @Test
    public void eachMenuRowOpensItsScreen() {
        HomeActivity home = signIn();
        // The LinkedHashMap keeps the click order. Each click's intent is taken off the queue by
        // getNextStartedActivity, so every pass sees only the intent its own row started.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("Monitoring Center", MonitoringCenterActivity.class);
        screens.put("Panel Status", PanelStatusActivity.class);
        screens.put("Account Test", NoActionListScreenActivity.class);
        screens.put("Event History", HistoryActivity.class);
        screens.put("Account Information", AccountInfoScreenActivity.class);
        screens.put("Contacts", ContactListScreenActivity.class);
        screens.put("Passcodes", SitePasscodesScreenActivity.class);
        screens.put("Schedules", ScheduleListActivity.class);
        screens.put("Zones", ZoningScreenActivity.class);
        screens.put("Equipment", EquipmentScreenActivity.class);
        screens.put("Settings", SettingsActivity.class);
        screens.put("Push Notifications", PushControlPanel.class);
        screens.put("About", AboutActivity.class);
        screens.put("Videofied", VideofiedActivity.class);
        screens.put("Immix", ImmixArmDisarmActivity.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            clickMenu(home, screen.getKey());
            Intent started = shadowOf(home).getNextStartedActivity();
            // The row title is the failure message, so a mismatch names the row that opened the
            // wrong screen.
            assertEquals(screen.getKey(), screen.getValue().getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void passcodesNeedTheirAuthority() throws Exception {
        // With ViewPasscodes off, the Passcodes row must show the authority dialog and start
        // nothing.
        service.data().getJSONObject("account").put("ViewPasscodes", false);
        HomeActivity home = signIn();
        clickMenu(home, "Passcodes");
        assertEquals("Insufficient Authority!", dialogTitle(home, "no.view.pc"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logoutEndsTheSession() {
        HomeActivity home = signIn();
        menu(home);
        // Both values are captured before the click, so the check after logout still names the
        // session that was open.
        String number = app.noaction.RequestBuilder.getInstance().getSessionNumber();
        String password = app.noaction.RequestBuilder.getInstance().getSessionPassword();
        home.findViewById(R.id.logout_button).performClick();
        next(home, LoginActivity.class);
        // The stub closes the session asynchronously, so this polls until it is no longer open.
        waitFor("the logout", () -> !service.isOpen(number, password));
    }

    @Test
    public void pushUpdateNoticeShowsOnce() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes the flag synchronously, so it is in place before Home reads it during
        // signIn.
        context.getSharedPreferences("MSA.RRMS", Context.MODE_PRIVATE).edit().putString("PushUpdateInfoDialog", "Y").commit();
        HomeActivity home = signIn();
        assertEquals("Alarm Portal Update Message", dialogTitle(home, "DIALOG_POP_UP_PUSH_CHECK"));
        // Home must set the flag to "N" once it shows the notice, which is why a second Home below
        // shows no dialog.
        assertEquals("N", context.getSharedPreferences("MSA.RRMS", Context.MODE_PRIVATE).getString("PushUpdateInfoDialog", null));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        menu(again);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("DIALOG_POP_UP_PUSH_CHECK"));
    }

    @Test
    public void expiredSessionLeadsBackToLogin() {
        HomeActivity home = signIn();
        menu(home);
        // reset makes the stub forget the open session, so the new Home's requests come back as an
        // invalid session and open InvalidSessionActivity. Its Banow button leads back to the
        // login screen.
        service.reset();
        HomeActivity reopened = Robolectric.buildActivity(HomeActivity.class).setup().get();
        InvalidSessionActivity expired = next(reopened, InvalidSessionActivity.class);
        expired.findViewById(R.id.Banow).performClick();
        next(expired, LoginActivity.class);
    }

    @Test
    public void anExpiredSessionReplyAfterTheScreenIsGoneOpensNothing() throws Exception {
        menu(signIn());
        // "gone" holds the stub's reply until the Home screen has been destroyed, and "answered"
        // proves the reply was really produced.
        CountDownLatch gone = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        service.stage("DeviceList_Stages", request -> {
            // This runs on the stub's request thread and blocks it for up to five seconds, until
            // the screen has been torn down.
            gone.await(5, TimeUnit.SECONDS);
            answered.countDown();
            return ServiceStub.invalidSession();
        });
        ActivityController<HomeActivity> reopened = Robolectric.buildActivity(HomeActivity.class).setup();
        reopened.pause().stop().destroy();
        gone.countDown();
        long until = System.currentTimeMillis() + 1000;
        // After the reply, at least one more second must pass before the check, so that a late
        // start of the expired screen would have been queued.
        waitFor("the late reply", () -> answered.getCount() == 0 && System.currentTimeMillis() > until);
        assertNull(shadowOf(reopened.get()).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersions() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The app version must read 1.0, and the platform version must be taken from
        // Build.VERSION.RELEASE.
        assertEquals("Version: 1.0", text(about, R.id.fragment_version_number));
        assertEquals("Android Version: " + android.os.Build.VERSION.RELEASE, text(about, R.id.android_version));
    }

    @Test
    public void settingsChoosesTheDatePattern() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // mm/dd/yy is checked by default. Clicking dd/mm/yy only takes effect in AppState after
        // the next sign-in, and a reopened Settings screen must still show the new choice.
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_mmddyy)).isChecked());
        ((RadioButton) settings.findViewById(R.id.radio_ddmmyy)).performClick();

        signIn();
        assertEquals("dd/MM/yy", AppState.getInstance().getDatePattern());
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.radio_ddmmyy)).isChecked());
    }

    @Test
    public void startFromAPushOpensHistoryOnce() {
        Intent push = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class);
        // A devNum extra on the launch intent marks the start as coming from a push. After login,
        // Home goes straight on to History.
        push.putExtra("devNum", "2001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, push).setup().get();
        logIn(login, "demo", "demo1234");
        HomeActivity home = next(login, HomeActivity.class);
        next(home, HistoryActivity.class);

        // A second Home must not open History again, so the push request is used up after its
        // first use.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        menu(again);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
