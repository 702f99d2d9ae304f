/*
 * Exercises the alarm panel screen and the group arm/disarm screen against the service stub.
 * Helpers open each screen from the Home menu, type passcodes on the keypad dialog, pick stay or
 * away, and open cameras. The tests change service.data() or stage replies, then check texts,
 * images, toasts, started intents and what the stub recorded. The main looper is advanced by hand
 * wherever the screen waits on timed work. The panel screen leaves a hangup flag in the shared
 * AppState, so clearHangupFlag resets it after each test.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import app.noaction.AppState;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Videofied panel and the Immix group screens, opened from the Home menu. */
public class VideofiedTest extends AppTestBase {

    /** The screen sets AppState's hangup flag; a test that does not go back Home clears it here. */
    @After
    public void clearHangupFlag() {
        // AppState is a shared instance, so without this reset the flag would still be set when
        // the next test starts.
        AppState.getInstance().setVideofiedHangupPending(false);
    }

    /** Opens Videofied from Home and waits until the panel's status shows. */
    private static VideofiedActivity openVideofied(HomeActivity home) {
        clickMenu(home, "Videofied");
        VideofiedActivity panel = next(home, VideofiedActivity.class);
        // The arm button becomes visible once the panel counts as connected.
        waitFor("the panel connected", () -> panel.findViewById(R.id.buttonarm).getVisibility() == View.VISIBLE);
        // idleFor moves the main looper's clock 3 s ahead and runs tasks posted with a delay up to
        // that, so work the screen schedules later can happen before the status is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the panel status", () -> !text(panel, R.id.panelstandardstatus).isEmpty());
        return panel;
    }

    /** Opens Immix from Home and waits until the group's status shows. */
    private ImmixArmDisarmActivity openImmix(String status) {
        // Signs in afresh so each caller gets its own Home. The expected status lets a test start
        // from either a disarmed or an armed group.
        HomeActivity home = signIn();
        clickMenu(home, "Immix");
        ImmixArmDisarmActivity immix = next(home, ImmixArmDisarmActivity.class);
        waitFor("the status", () -> text(immix, R.id.main_panelcontrol_status).equals(status));
        return immix;
    }

    private static void enterPasscode(VideofiedActivity panel, String tag, String code) {
        AlertDialog keypad = (AlertDialog) dialog(panel, tag).getDialog();
        // keys is indexed by digit: button10 sits at index 0 as the zero key, and buttonN sits at
        // index N. For example, "2468" clicks keys[2], keys[4], keys[6] and keys[8]. The code must
        // hold only digits, or the index falls outside the array.
        int[] keys = {R.id.dialog_entercode_button10, R.id.dialog_entercode_button1, R.id.dialog_entercode_button2,
                R.id.dialog_entercode_button3, R.id.dialog_entercode_button4, R.id.dialog_entercode_button5,
                R.id.dialog_entercode_button6, R.id.dialog_entercode_button7, R.id.dialog_entercode_button8,
                R.id.dialog_entercode_button9};
        for (char digit : code.toCharArray())
            keypad.findViewById(keys[digit - '0']).performClick();
        // The positive button submits the typed code.
        keypad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * After the passcode the screen asks for stay or away. mode is the id of the button to click
     * in that dialog, such as R.id.stay_but.
     */
    private static void arm(VideofiedActivity panel, String code, int mode) {
        panel.findViewById(R.id.buttonarm).performClick();
        enterPasscode(panel, "enter.passcode.arm", code);
        ((AlertDialog) dialog(panel, "stay.or.away").getDialog()).findViewById(mode).performClick();
    }

    private static void waitForToast(String toast) {
        waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int picture(VideofiedActivity panel) {
        // Returns the resource id the panel image's drawable was made from, so tests compare
        // against R.drawable values instead of pixels.
        return shadowOf(((ImageView) panel.findViewById(R.id.panelimage)).getDrawable()).getCreatedFromResId();
    }

    private int events() {
        // The stub records logged comments under "events". That key may be absent before anything
        // is logged, and absent counts as zero.
        org.json.JSONArray events = service.data().optJSONArray("events");
        return events == null ? 0 : events.length();
    }

    private static void clickCamera(VideofiedActivity panel, int button) {
        // Tapping the first camera row brings up a dialog that chooses between a still image and a
        // video.
        touch(panel.findViewById(R.id.playbacklist), 0);
        dialog(panel, "image.or.video").getDialog().findViewById(button).performClick();
    }

    @Test
    public void videofiedArmsDisarmsShowsCamerasAndHangsUp() throws Exception {
        // This test signs in by hand and builds Home from the started intent, so it holds Home's
        // controller and can move Home through its lifecycle.
        LoginActivity login = startApp();
        logIn(login, "demo", "demo1234");
        Intent[] started = new Intent[1];
        waitFor("Home", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup();

        VideofiedActivity panel = openVideofied(home.get());
        // Home is paused and stopped as it would be under the panel screen, so the later restart
        // and resume run the path that follows the panel's close.
        home.pause().stop();
        assertEquals("Disarmed", text(panel, R.id.panelstandardstatus));
        assertEquals("House", text(panel, R.id.by_area_area_1_name));
        assertEquals("Disarmed", text(panel, R.id.by_area_area_2_arm_status));
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.panel_by_area_layout_3).getVisibility());
        assertEquals(R.drawable.panel_disarmed, picture(panel));
        assertEquals(ContextCompat.getColor(panel, R.color.panel_disarmed_background),
                ((ColorDrawable) panel.findViewById(R.id.panel_by_area_layout_1).getBackground()).getColor());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.buttonarm).getVisibility());

        // A wrong code first gives the arm failure toast. The right code is then accepted, and the
        // new status is read through the refresh button.
        arm(panel, "1111", R.id.stay_but);
        waitForToast("Arm Failure\r\nIncorrect User Code!");
        arm(panel, "2468", R.id.stay_but);
        waitForToast("Arm Command Accepted\r\nSystem is Currently Arming.");
        panel.findViewById(R.id.buttonpanelrefresh).performClick();
        waitFor("armed", () -> text(panel, R.id.panelstandardstatus).equals("Armed - Stay"));
        assertEquals("Armed - Stay", text(panel, R.id.by_area_area_1_arm_status));
        assertEquals(R.drawable.panel_armed_stay, picture(panel));
        assertEquals(ContextCompat.getColor(panel, R.color.panel_armed_background),
                ((ColorDrawable) panel.findViewById(R.id.panel_by_area_layout_2).getBackground()).getColor());

        // Disarm skips the stay-or-away dialog and goes straight from the passcode to the reply.
        panel.findViewById(R.id.buttondisarm).performClick();
        enterPasscode(panel, "enter.passcode.disarm", "2468");
        waitFor("disarmed", () -> text(panel, R.id.panelstandardstatus).equals("Disarmed"));
        assertEquals("Disarm Success\r\nPanel Disarmed Successfully.", ShadowToast.getTextOfLatestToast());

        // The image choice starts an outside viewer with an ACTION_VIEW intent on the downloaded
        // still under the app's files directory. The video choice opens the app's own player on
        // the downloaded clip.
        clickCamera(panel, R.id.dialog_attachment_button_getimage);
        ListView cameras = panel.findViewById(R.id.playbacklist);
        assertEquals("Front Door", ((TextView) cameras.getChildAt(0).findViewById(R.id.cameraidentity)).getText().toString());
        Intent[] viewer = new Intent[1];
        waitFor("the image viewer", () -> (viewer[0] = shadowOf(panel).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertTrue(viewer[0].getDataString().endsWith("/files/camera1-live.jpg"));
        clickCamera(panel, R.id.dialog_attachment_button_getvideo);
        VideoViewActivity player = next(panel, VideoViewActivity.class);
        VideoView video = player.findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/camera1-clip.mp4"));

        // The stub stays connected while the panel screen is open. Finishing that screen and
        // bringing Home back is what lets the stub record the hangup.
        assertTrue(service.data().getJSONObject("videofied").getBoolean("Connected"));
        panel.finish();
        home.restart().resume();
        waitFor("the hangup", () -> !service.data().optJSONObject("videofied").optBoolean("Connected"));
    }

    @Test
    public void smsConnectsToATenDigitNumberWithItsCode() throws Exception {
        // With a ten-digit SimNumber the panel connects using the current SmsUserCode.
        JSONObject videofied = service.data().getJSONObject("videofied");
        videofied.put("SimNumber", "5551234567");
        HomeActivity home = signIn();
        VideofiedActivity panel = openVideofied(home);
        assertEquals("Disarmed", text(panel, R.id.panelstandardstatus));

        // Changing SmsUserCode and dropping the connection makes the next open fail. The screen
        // shows the error toast, leaves the arm button hidden, and the stub stays disconnected.
        videofied.put("SmsUserCode", "9999").put("Connected", false);
        clickMenu(home, "Videofied");
        VideofiedActivity refused = next(home, VideofiedActivity.class);
        waitForToast("SMS Panel connect request error.");
        assertEquals(View.GONE, refused.findViewById(R.id.buttonarm).getVisibility());
        assertFalse(videofied.getBoolean("Connected"));
    }

    @Test
    public void aRefusedDisarmStillRereadsTheStatus() throws Exception {
        VideofiedActivity panel = openVideofied(signIn());
        // The stub's ArmStatus is changed behind the screen's back, so the status shown after the
        // refused disarm has to come from a new read rather than from the old Disarmed.
        service.data().getJSONObject("videofied").put("ArmStatus", "1");
        panel.findViewById(R.id.buttondisarm).performClick();
        enterPasscode(panel, "enter.passcode.disarm", "1357");
        waitFor("the status", () -> text(panel, R.id.panelstandardstatus).equals("Armed - Away"));
        assertEquals("Disarm Failure\r\nIncorrect User Code!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.panel_armed_away, picture(panel));
    }

    @Test
    public void anOfflinePanelIsCheckedAgainWithoutHoldingTheScreen() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        // Every connection check is counted and answered with the same not-connected result, so
        // the screen keeps checking again.
        service.stage("Videofied_PanelIsConnectedTask", request -> {
            checks.incrementAndGet();
            return new JSONObject().put("StringDataResult", "0");
        });
        HomeActivity home = signIn();
        clickMenu(home, "Videofied");
        VideofiedActivity panel = next(home, VideofiedActivity.class);
        // Each answer is handled at once, with the spinner off, and the next check follows 3 s on.
        waitFor("the first answer", () -> checks.get() == 1
                && panel.findViewById(R.id.status_connect_progress).getVisibility() == View.INVISIBLE);
        // The second check runs only after the clock moves on, so without idleFor the count would
        // stay at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the next check", () -> checks.get() == 2);
    }

    @Test
    public void aRefreshWhileArmingStillShowsTheArmResult() {
        VideofiedActivity panel = openVideofied(signIn());
        arm(panel, "2468", R.id.stay_but);
        // Tapped before the arm's reply is handled.
        panel.findViewById(R.id.buttonpanelrefresh).performClick();
        // Both the arm toast and the armed status must still arrive even though a refresh came in
        // between.
        waitForToast("Arm Command Accepted\r\nSystem is Currently Arming.");
        waitFor("armed", () -> text(panel, R.id.panelstandardstatus).equals("Armed - Stay"));
    }

    @Test
    public void armAndDisarmRepliesWithoutACodeShowAnError() throws Exception {
        VideofiedActivity panel = openVideofied(signIn());
        // Per the test's name, both replies lack a code, so each is expected to end in a toast
        // that starts with "Error\r\n".
        service.stage("Videofied_PanelArm", request -> new JSONObject().put("StringDataResult", "Arming"));
        service.stage("Videofied_PanelDisarm", request -> new JSONObject().put("StringDataResult", "x - Disarmed"));
        arm(panel, "2468", R.id.stay_but);
        waitFor("the arm error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error\r\n"));
        // The reset keeps the disarm wait from passing on the arm's toast.
        ShadowToast.reset();
        panel.findViewById(R.id.buttondisarm).performClick();
        enterPasscode(panel, "enter.passcode.disarm", "2468");
        waitFor("the disarm error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error\r\n"));
    }

    @Test
    public void aCameraGoneFromThePanelGivesNoImageOrVideo() throws Exception {
        VideofiedActivity panel = openVideofied(signIn());
        // The cameras are removed after the panel has opened, so the list row still exists but the
        // download finds no camera.
        service.data().getJSONObject("videofied").put("Cameras", new org.json.JSONArray());
        clickCamera(panel, R.id.dialog_attachment_button_getimage);
        waitForToast("File download error: Camera not found");
        clickCamera(panel, R.id.dialog_attachment_button_getvideo);
        AlertDialog message = (AlertDialog) dialog(panel, "DIALOG_POP_UP_MESSAGE_RESPONSE").getDialog();
        assertEquals("Video download error. Camera not found",
                ((TextView) message.findViewById(R.id.regionDialog_prompt)).getText().toString());
        assertEquals("Video download error.", text(panel, R.id.status_text));
        // Neither the image nor the video choice may start a viewer or player once the camera is
        // gone.
        assertNull(shadowOf(panel).getNextStartedActivity());
    }

    @Test
    public void immixArmsDisarmsAndLogsComments() throws Exception {
        // Events are counted before opening, because the stub data may already hold some.
        int logged = events();
        ImmixArmDisarmActivity immix = openImmix("Site is Disarmed");
        ImageView icon = immix.findViewById(R.id.panelcontrol_status_icon);
        assertEquals("Immix Panel Control: IMX-1001", text(immix, R.id.main_panelcontrol_info));
        assertEquals(R.drawable.group_disarmed, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // As the waits show, button5 arms, button6 disarms and button7 refreshes. Each successful
        // arm or disarm logs one comment in the stub.
        immix.findViewById(R.id.button5).performClick();
        waitFor("armed", () -> text(immix, R.id.main_panelcontrol_status).equals("Site is Armed"));
        assertEquals("Group armed", text(immix, R.id.main_panelcontrol_result));
        assertEquals(R.drawable.group_armed, shadowOf(icon.getDrawable()).getCreatedFromResId());
        String events = service.data().getJSONArray("events").toString();
        assertTrue(events.contains("Video site armed from Acme Android App - User Demo Customer"));

        immix.findViewById(R.id.button6).performClick();
        waitFor("disarmed", () -> text(immix, R.id.main_panelcontrol_status).equals("Site is Disarmed"));
        assertEquals("Group disarmed", text(immix, R.id.main_panelcontrol_result));
        assertEquals(logged + 2, events());

        // Setting Armed in the stub and then refreshing checks that the status is read again from
        // the stub rather than kept from the last disarm.
        service.data().getJSONObject("immix").put("Armed", true);
        immix.findViewById(R.id.button7).performClick();
        waitFor("refreshed", () -> text(immix, R.id.main_panelcontrol_status).equals("Site is Armed"));
    }

    @Test
    public void immixArmTappedWithARefreshIsStillLogged() throws Exception {
        int logged = events();
        ImmixArmDisarmActivity immix = openImmix("Site is Disarmed");
        immix.findViewById(R.id.button5).performClick();
        // Refresh, tapped before the arm's reply is handled.
        immix.findViewById(R.id.button7).performClick();
        // The arm's result text, its single comment and the armed status must all arrive despite
        // the refresh tapped in between.
        waitFor("the arm result", () -> text(immix, R.id.main_panelcontrol_result).equals("Group armed"));
        waitFor("the comment", () -> events() == logged + 1);
        waitFor("armed", () -> text(immix, R.id.main_panelcontrol_status).equals("Site is Armed"));
    }

    @Test
    public void immixRefusalRefreshesWithoutAComment() throws Exception {
        // The group starts armed, so arming is refused. The status is still refreshed, and no
        // comment is added to the events.
        service.data().getJSONObject("immix").put("Armed", true);
        int logged = events();
        ImmixArmDisarmActivity immix = openImmix("Site is Armed");
        immix.findViewById(R.id.button5).performClick();
        waitFor("the refusal", () -> text(immix, R.id.main_panelcontrol_result).equals("Group is already armed"));
        waitFor("the status", () -> text(immix, R.id.main_panelcontrol_status).equals("Site is Armed"));
        assertEquals(logged, events());
    }
}
