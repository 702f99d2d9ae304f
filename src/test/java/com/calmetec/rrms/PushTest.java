/*
 * Robolectric tests of push notifications: the messaging service saving new tokens and turning
 * incoming messages into toasts, and the Push Notifications screen registering, unregistering and
 * resetting against a service stub whose JSON data the tests seed and then read back. Tests share
 * state through the stub's data, the "MSA.RRMS" preferences and the AppState singleton. Order
 * matters: a token must be handed in and any earlier registrations seeded before signing in and
 * opening the screen, because the screen reads both when it first loads its status. Network
 * replies arrive asynchronously, so every check of the screen after a click waits for the state to
 * change.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.noaction.AppState;

import monitoring.ServiceStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on AppTestBase for the stub field service and the helpers signIn, startApp, clickMenu,
 * next, dialog and waitFor; the helpers at the end only package these into push-specific steps.
 */
public class PushTest extends AppTestBase {

    @Test
    public void pushSettingsRegisterChooseClassesAndUnregister() throws Exception {
        // Saving the token first gives the enable switch a token to register; without it the click
        // fails as in withoutATokenRegistrationFails.
        newToken("token-A");
        PushControlPanel push = openPushSettings(signIn());
        // Opening the screen asks for the notification permission before anything else.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(push).getLastRequestedPermission().requestedPermissions);
        CheckBox enable = push.findViewById(R.id.enableCheckBox);
        // No registration exists for token-A yet, so the switch starts off and the account line
        // stays hidden.
        assertFalse(enable.isChecked());
        assertEquals(View.GONE, push.findViewById(R.id.textViewAccount).getVisibility());

        enable.performClick();
        // The account text changes only once the stub's reply has been handled, which marks the
        // end of registration.
        waitFor("registered status", () -> text(push, R.id.textViewAccount).equals("Registered for Account: D1001"));
        assertEquals("Registration Successful", latestMessage());
        assertTrue(enable.isChecked());
        assertEquals(View.VISIBLE, push.findViewById(R.id.detailsScrollView).getVisibility());
        // A new registration starts with signal class B off.
        assertFalse(((CheckBox) push.findViewById(R.id.signalClassBCheckBox)).isChecked());
        // Registering turns on the site-wide flag in the stub's account data.
        assertTrue(service.data().getJSONObject("account").getBoolean("PushNotificationsActiveForSite"));

        ((CheckBox) push.findViewById(R.id.signalClassBCheckBox)).setChecked(true);
        ((CheckBox) push.findViewById(R.id.signalClassGCheckBox)).setChecked(true);
        // Sends the registration again with classes B and G chosen; the button is enabled again
        // and the overlay hidden only after the reply.
        push.findViewById(R.id.registerButton).performClick();
        waitFor("status after register", () -> push.findViewById(R.id.registerButton).isEnabled() && !busy(push));
        assertTrue(((CheckBox) push.findViewById(R.id.signalClassBCheckBox)).isChecked());
        assertTrue(((CheckBox) push.findViewById(R.id.signalClassGCheckBox)).isChecked());
        // Class E was never set, so it stays off after the reply.
        assertFalse(((CheckBox) push.findViewById(R.id.signalClassECheckBox)).isChecked());

        // A second click on the switch unregisters; this was the only registration, so the list
        // empties and the site flag goes off.
        enable.performClick();
        waitFor("unregistered status", () -> push.findViewById(R.id.textViewAccount).getVisibility() == View.GONE);
        assertFalse(enable.isChecked());
        assertEquals(0, service.data().getJSONArray("pushRegistrations").length());
        assertFalse(service.data().getJSONObject("account").getBoolean("PushNotificationsActiveForSite"));
    }

    @Test
    public void settingsButtonYesResetsTheRegistration() throws Exception {
        // Both the old and the current token get registrations, so a reset has two to remove.
        newToken("token-old");
        newToken("token-A");
        registered("token-old");
        registered("token-A");
        PushControlPanel push = openPushSettings(signIn());
        assertTrue(((CheckBox) push.findViewById(R.id.enableCheckBox)).isChecked());

        push.findViewById(R.id.imageButtonSettings).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset Push Notification Settings", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until two response dialogs exist, one for each removed registration, before
        // checking the results.
        waitFor("both resets", () -> push.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "DIALOG_POP_UP_MESSAGE_RESPONSE".equals(f.getTag())).count() == 2);
        assertEquals(0, service.data().getJSONArray("pushRegistrations").length());
        assertEquals("Reset complete. Close and restart the application to continue.", latestMessage());
        assertEquals(View.GONE, push.findViewById(R.id.optionsLayout).getVisibility());
        // Reset clears both saved tokens and sets the update-notice flag to "Y".
        assertEquals("", prefs().getString("GCM_Reg_Id", null));
        assertEquals("", prefs().getString("GCM_Reg_Id_Old", null));
        assertEquals("Y", prefs().getString("PushUpdateInfoDialog", null));
    }

    @Test
    public void siteStaysActiveWhileAnotherDeviceIsRegistered() throws Exception {
        newToken("token-A");
        registered("token-A");
        // token-B stands for another device registered to the same site.
        registered("token-B");
        service.data().getJSONObject("account").put("PushNotificationsActiveForSite", true);
        PushControlPanel push = openPushSettings(signIn());
        assertEquals("Registered for Account: D1001", text(push, R.id.textViewAccount));
        // Class F shows as checked because registered() saves SignalClassF as true.
        assertTrue(((CheckBox) push.findViewById(R.id.signalClassFCheckBox)).isChecked());

        push.findViewById(R.id.enableCheckBox).performClick();
        waitFor("unregistered status", () -> push.findViewById(R.id.textViewAccount).getVisibility() == View.GONE);
        assertEquals("Unregistration Successful", latestMessage());
        JSONArray left = service.data().getJSONArray("pushRegistrations");
        assertEquals(1, left.length());
        assertEquals("token-B", left.getJSONObject(0).getString("RegId"));
        // token-B's registration remains, so the site flag stays on after token-A unregisters.
        assertTrue(service.data().getJSONObject("account").getBoolean("PushNotificationsActiveForSite"));
    }

    @Test
    public void withoutATokenRegistrationFails() throws Exception {
        // No newToken call here, so the preferences hold no token to register.
        PushControlPanel push = openPushSettings(signIn());
        CheckBox enable = push.findViewById(R.id.enableCheckBox);
        assertFalse(enable.isChecked());

        enable.performClick();
        waitFor("refusal", () -> push.getSupportFragmentManager().findFragmentByTag("DIALOG_POP_UP_MESSAGE_RESPONSE") != null);
        assertEquals("Registration Failed", latestMessage());
        assertEquals(0, service.data().getJSONArray("pushRegistrations").length());
        assertFalse(service.data().getJSONObject("account").getBoolean("PushNotificationsActiveForSite"));
        // The switch is turned back off only after the failure is handled, so this waits instead
        // of asserting at once.
        waitFor("the switch put back", () -> !enable.isChecked());
    }

    @Test
    public void anUnreadableRegisterReplyFailsAndTheButtonWorksAgain() throws Exception {
        newToken("token-A");
        registered("token-A");
        PushControlPanel push = openPushSettings(signIn());
        // The insert reply becomes an empty JSON object, which the screen cannot read as a result
        // and reports as a failure.
        service.stage("RegisteredDeviceInsert", request -> new ServiceStub.Body("{}"));
        push.findViewById(R.id.registerButton).performClick();
        waitFor("refusal", () -> push.getSupportFragmentManager().findFragmentByTag("DIALOG_POP_UP_MESSAGE_RESPONSE") != null);
        assertTrue(latestMessage().startsWith("Registration Failed: "));
        // After the failure the button must be usable again, and the switch stays on because the
        // earlier registration in the stub is untouched.
        waitFor("the button", () -> push.findViewById(R.id.registerButton).isEnabled() && !busy(push));
        assertTrue(((CheckBox) push.findViewById(R.id.enableCheckBox)).isChecked());
    }

    @Test
    public void noPushRowWhenPushIsNotAllowed() throws Exception {
        // With push not allowed for the account, Home leaves out the Push Notifications row.
        service.data().getJSONObject("account").put("PushNotificationsAllowed", false);
        List<String> titles = menuTitles(signIn());
        assertTrue(titles.contains("About"));
        assertFalse(titles.contains("Push Notifications"));
    }

    @Test
    public void pushMessageShowsAToastAndIsKept() {
        // AppState is a singleton that may already hold alarms from earlier tests, so the check
        // counts from this baseline.
        int kept = AppState.getInstance().getPushAlarms().size();
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("siteName", "Demo Residence").addData("xmit", "D1001").addData("devNum", "2001")
                .addData("siteNum", "1001").addData("shortAlarmNum", "4711").addData("date", "05/01/2024 10:15")
                .addData("eventCode", "BA").addData("eventCodeDesc", "Burglary Alarm").addData("point", "3");
        // Without userName the message shows no toast and is not stored.
        receive(message.build());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(kept, AppState.getInstance().getPushAlarms().size());

        // The builder keeps its earlier data, so this message differs from the first only by
        // userName.
        receive(message.addData("userName", "demo").build());
        // The toast joins its lines with CRLF: Event comes from eventCodeDesc, Zone from point and
        // Event# from shortAlarmNum.
        assertEquals("Event Received:\r\nDemo Residence\r\nAcct# D1001\r\nDate: 05/01/2024 10:15\r\n"
                + "Event: Burglary Alarm\r\nZone: 3\r\nEvent#: 4711", ShadowToast.getTextOfLatestToast());
        assertEquals(kept + 1, AppState.getInstance().getPushAlarms().size());
    }

    @Test
    public void newTokenIsSavedAndAChangeIsNoticedOnce() {
        newToken("token-A");
        assertEquals("token-A", prefs().getString("GCM_Reg_Id", null));
        // A first token is saved with the update-notice flag set to "N".
        assertEquals("N", prefs().getString("PushUpdateInfoDialog", null));
        newToken("token-A");
        // The same token again is not treated as a change, so no old token is kept.
        assertNull(prefs().getString("GCM_Reg_Id_Old", null));
        assertEquals("N", prefs().getString("PushUpdateInfoDialog", null));

        newToken("token-B");
        assertEquals("token-B", prefs().getString("GCM_Reg_Id", null));
        // A different token moves the previous one into GCM_Reg_Id_Old.
        assertEquals("token-A", prefs().getString("GCM_Reg_Id_Old", null));
        // The token change makes signing in show the push-check notice.
        dialog(signIn(), "DIALOG_POP_UP_PUSH_CHECK");
        assertTrue(latestMessage().startsWith("If you are using the Push Notifications option, then you will need to reset"));
        assertEquals("N", prefs().getString("PushUpdateInfoDialog", null));
        // A later sign-in shows the notice no longer, although the flag stays "N".
        assertNull(signIn().getSupportFragmentManager().findFragmentByTag("DIALOG_POP_UP_PUSH_CHECK"));
    }

    @Test
    public void loginStartsFirebaseMessaging() {
        LoginActivity login = startApp();
        assertNotNull(login.findViewById(R.id.login_button));
        // Starting the login screen turns on auto-init for Firebase messaging.
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    // ---- helpers ----

    /** A new token, handed to the service as Android's messaging hands it in. */
    private static void newToken(String token) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // FirebaseMessagingService passes an intent with this action and a "token" extra to
        // onNewToken.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    /** A push message, handed to the service as Android's messaging hands it in. */
    private static void receive(RemoteMessage message) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The RECEIVE action sends the message to onMessageReceived; idling the main looper runs
        // any work posted to it, such as the toast, before the test checks.
        service.handleIntent(message.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A registration of the token for the demo site, made earlier (signal class F on). */
    private void registered(String token) throws Exception {
        // Matches the demo site signed in by signIn(): site 1001, transmitter D1001.
        JSONObject registration = new JSONObject().put("RegId", token).put("SiteNum", 1001)
                .put("AppType", "A").put("AppName", "MSA").put("Xmit", "D1001").put("SignalClassF", true);
        // Appends to the stub's list, so it must run before the screen loads for the registration
        // to count.
        service.data().getJSONArray("pushRegistrations").put(registration);
    }

    private static SharedPreferences prefs() {
        // The same preferences file the app reads and writes for tokens and the notice flag.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MSA.RRMS", Context.MODE_PRIVATE);
    }

    /** The Home menu's row titles, once the menu is built (after the devices). */
    private static List<String> menuTitles(HomeActivity home) {
        ListView menu = home.findViewById(R.id.listView3);
        // The menu is filled only after the devices load, so this waits for a non-empty adapter.
        waitFor("Home menu", () -> menu.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            titles.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.ttile)).getText().toString());
        return titles;
    }

    /** Opens Push Notifications from Home and waits for the first status. */
    private PushControlPanel openPushSettings(HomeActivity home) {
        clickMenu(home, "Push Notifications");
        PushControlPanel push = next(home, PushControlPanel.class);
        // The overlay hides once the first status request has returned.
        waitFor("status", () -> !busy(push));
        return push;
    }

    private static boolean busy(Activity screen) {
        return screen.findViewById(R.id.progress_overlay).getVisibility() == View.VISIBLE;
    }

    /** The prompt of the latest ConfirmDialog. */
    private static String latestMessage() {
        // Reads the prompt of the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.regionDialog_prompt)).getText().toString();
    }
}
