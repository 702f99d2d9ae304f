/*
 * Robolectric tests that sign in, open the event history list and follow its events into the
 * detail, picture, video, SureView record and no action screens, checking what each screen shows.
 * Every test reads its answers from the shared service stub, whose JSON data the tests extend or
 * empty before or during a run, or override per request with staged handlers. The helpers chain as
 * openHistory, then openDetail, then next, and each waits for its asynchronous load before
 * returning. AppState is a process-wide singleton, so the category lists a test puts there are
 * cleared after every test.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.noaction.AppState;
import app.noaction.AuthorityOption;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import monitoring.ServiceStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class HistoryTest extends AppTestBase {

    @Test
    public void historyShowsTheEventsOfTheChosenDayAndSystem() {
        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.listView1);
        // The first load covers the default day and all systems: seven rows, and row 0 is the
        // videofied event opened by later tests.
        assertEquals(7, list.getCount());
        assertEquals("System #: D1001|02/14/24 21:15:00|Alarm#: 10031|Video reviewed - police dispatched|Desc: 3  Front door motion",
                row(list, 0));
        assertEquals("Desc: 12  Driveway camera", text(list, 1, R.id.bottomtext));
        // Rows 0, 1 and 3 show the video icon and the other four do not; row 4, a picture event,
        // is among those without it.
        assertEquals("VVGVGGG", icons(list));

        history.findViewById(R.id.ibDatePick).performClick();
        // The picker dialog is found by its fragment tag. DatePicker months are zero-based, so
        // updateDate(2024, 1, 13) chooses February 13, 2024, which matches the 02/13/24 time in
        // the first row.
        DialogFragment picker = dialog(history, "Select Date");
        ((DatePicker) picker.getDialog().findViewById(R.id.dialog_date_date_picker)).updateDate(2024, 1, 13);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date reloads in the background, so the count is polled rather than read
        // at once.
        waitFor("the 13th", () -> list.getCount() == 4);
        assertEquals("02/13/24 23:10:00", text(list, 0, R.id.toptext));

        // pickSystem waits by itself until the list holds the two rows of a single system.
        pickSystem(history, "D1002");
        assertEquals("History: D1002", text(history, R.id.bSystemNumber));
        assertEquals("System #: D1002|02/12/24 07:45:00|Alarm#: 10026|Service call scheduled|Desc: 8  Basement smoke",
                row(list, 0));
        assertEquals(2, list.getCount());
        // The helper also waits for seven rows here, so after All Systems the list shows the same
        // seven rows as the first load, not the four of the 13th.
        pickSystem(history, "All Systems");
        assertEquals("History: All Systems", text(history, R.id.bSystemNumber));
        assertEquals(7, list.getCount());
    }

    @Test
    public void historyPagesAndRefreshes() throws Exception {
        // The events are appended to the stub's data before the screen opens, so the first load
        // already includes them.
        JSONArray events = service.data().getJSONArray("events");
        // Thirty events one minute apart; the alarm number is "9" plus 100 + i, so i = 1 gives
        // "9101" and i = 30 gives "9130".
        for (int i = 1; i <= 30; i++)
            events.put(event(1707541200000L + i * 60000L, "9" + (100 + i)));
        HistoryActivity history = openHistory();
        ListView list = history.findViewById(R.id.listView1);
        // A page holds 25 rows. With 37 events, rows 0 to 6 are the seven original ones and rows 7
        // to 24 the added ones from 9130 down to 9113.
        assertEquals(25, list.getCount());
        assertEquals("Alarm#: 9113", text(list, 24, R.id.midtext));

        // The right button loads the older page, which holds the remaining 37 - 25 = 12 events,
        // 9112 down to 9101.
        history.findViewById(R.id.bHistoryRight).performClick();
        waitFor("the older page", () -> list.getCount() == 12);
        assertEquals("Alarm#: 9112", text(list, 0, R.id.midtext));
        assertEquals("Alarm#: 9101", text(list, 11, R.id.midtext));
        // Left goes back to the newer page, whose first row is again the original 10031.
        history.findViewById(R.id.bHistoryLeft).performClick();
        waitFor("the newer page", () -> list.getCount() == 25);
        assertEquals("Alarm#: 10031", text(list, 0, R.id.midtext));

        // An event added after the load appears only once the refresh button fetches again, and it
        // becomes row 0.
        events.put(event(1707970000000L, "10040"));
        history.findViewById(R.id.ibRefresh).performClick();
        waitFor("the refresh", () -> text(list, 0, R.id.midtext).equals("Alarm#: 10040"));

        events.put(event(1707980000000L, "10041"));
        SwipeRefreshLayout swipe = history.findViewById(R.id.swiperefresh);
        // Pulling the swipe layout is not driven here; the private listener field is read by
        // reflection and its onRefresh called directly. A rename of that field in the library
        // makes getDeclaredField throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("the pull to refresh", () -> text(list, 0, R.id.midtext).equals("Alarm#: 10041"));
    }

    @Test
    public void detailShowsTheEventAndItsVideofiedRecordings() {
        HistoryActivity history = openHistory();
        HistoryDetailActivity detail = openDetail(history, 0);
        assertEquals(String.join("\n", "System #: D1001", "Date/Time: 02/14/24 21:15:00", "Alarm #: 10031",
                "Task Info: Videofied task 88120", "Raw Data: AV 003 CNX 5501", "Signal Status: Alarm", "Signal Code: AV",
                "Signal Code Desc: Alarm with video", "Event/Op Action: Video reviewed - police dispatched",
                "Zone: 3 Front door motion", "Comment: Panel sent 2 clips", "Area: 1 - Main Floor",
                "Signal Info: Intrusion verified by video", "Signal Format: VIDEOFIED",
                "Action Plan: Review video, call premises, dispatch", "Full Clear Step [Y/N]: Yes"),
                String.join("\n", lines(detail)));
        // The videofied event hides the no action button; row 2 does the opposite, hiding the
        // video button and showing no action.
        assertEquals(View.GONE, detail.findViewById(R.id.button_view_no_action).getVisibility());

        // The button label depends on the event kind: "video events" here, "image" for row 4 and
        // "video" for row 3.
        assertEquals("Press to view video events", text(detail, R.id.button_view_video));
        detail.findViewById(R.id.button_view_video).performClick();
        DialogFragment recordings = dialog(detail, "Select a Video Event");
        ListView list = recordings.getDialog().findViewById(R.id.videoEventsList);
        assertEquals(2, list.getCount());
        assertEquals("Camera: 2", text(list, 1, R.id.videoEventCameraView));
        assertEquals("Description: Living room", text(list, 1, R.id.videoEventDescriptionView));
        // Choosing the second recording, camera 2, starts the player with that recording's file
        // URL.
        click(list, 1);
        assertEquals(ServiceStub.fileUrl("vf_5501_2.mp4"), playedUrl(next(detail, VideoViewActivity.class)));
    }

    @Test
    public void detailOpensSystemVImagesAndVideosAndSureViewRecords() {
        HistoryActivity history = openHistory();
        // Row 4 is a picture event: it is opened by an ACTION_VIEW intent with an image type
        // rather than by the app's own player.
        HistoryDetailActivity image = openDetail(history, 4);
        assertEquals("Press to view image", text(image, R.id.button_view_video));
        image.findViewById(R.id.button_view_video).performClick();
        Intent[] viewer = new Intent[1];
        // The intent is started only after a background request, so the check polls. The
        // one-element array carries it out of the lambda, which can only capture effectively final
        // locals.
        waitFor("the image viewer", () -> (viewer[0] = shadowOf(image).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals(ServiceStub.fileUrl("sysv_0001.jpg"), viewer[0].getDataString());
        assertEquals("image/*", viewer[0].getType());

        HistoryDetailActivity sureView = openDetail(history, 1);
        // The comment of the SureView event carries 7001, the same number that appears in the clip
        // file name its first record plays.
        assertTrue(lines(sureView).contains("Comment: -E 7001 Camera 2 driveway"));
        sureView.findViewById(R.id.button_view_video).performClick();
        SureViewEventsActivity records = next(sureView, SureViewEventsActivity.class);
        ListView list = records.findViewById(R.id.eventrecord_listview);
        waitFor("the records", () -> list.getCount() == 2);
        assertEquals("02/14/24 18:40:00", text(list, 0, R.id.label));
        assertEquals("Person detected, camera 2", text(list, 0, R.id.description));
        // Only the first record shows the record icon; the second keeps its space but is
        // invisible.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.record_icon).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.record_icon).getVisibility());
        click(list, 0);
        assertEquals(ServiceStub.fileUrl("sv_7001_1.mp4"), playedUrl(next(records, VideoViewActivity.class)));
    }

    @Test
    public void noActionFromHistoryPutsTheTestOn() throws Exception {
        // The home screen is kept so that the Account Test list can be opened from it at the end.
        HomeActivity home = signIn();
        HistoryActivity history = openHistory(home);
        HistoryDetailActivity detail = openDetail(history, 2);
        assertEquals(View.GONE, detail.findViewById(R.id.button_view_video).getVisibility());
        detail.findViewById(R.id.button_view_no_action).performClick();
        NoActionFromHistoryActivity form;
        // While the lookup is held the form has no category yet, so Submit gives the missing data
        // toast. Leaving the block lets the lookup finish and fill in the default one hour
        // category.
        synchronized (service) { // the service holds the form's category lookup while Submit is pressed
            form = next(detail, NoActionFromHistoryActivity.class);
            form.findViewById(R.id.deviceOnTestFormSubmitButton).performClick();
        }
        assertEquals("Missing Critical Data!!", ShadowToast.getTextOfLatestToast());
        waitFor("the category", () -> text(form, R.id.deviceOnTestFormCategoryText).equals("No Action 1 Hour"));
        assertEquals("5", text(form, R.id.deviceOnTestFormZoneText));
        assertEquals("BA", text(form, R.id.zoneAddFormEventCodeText));
        String begin = text(form, R.id.deviceOnTestFormBeginText);
        // The begin time is a two-digit date, two spaces, then hours and minutes.
        assertTrue(begin, begin.matches("\\d\\d/\\d\\d/\\d\\d  \\d\\d:\\d\\d"));

        AuthorityOption authority = new AuthorityOption();
        // Test categories are cleared so the picker has to load its list again, which is why the
        // code waits for three entries.
        authority.set("M", "Master"); // as the contacts' authority picker leaves it
        AppState.getInstance().setAuthorities(new ArrayList<>(List.of(authority)));
        AppState.getInstance().setTestCategories(null);
        form.findViewById(R.id.deviceOnTestFormBeginEditButton).performClick();
        DialogFragment categories = dialog(form, "durationSelect");
        ListView list = categories.getDialog().findViewById(R.id.test_category_list_view_id);
        waitFor("the categories", () -> list.getCount() == 3);
        assertEquals("No Action 4 Hours", text(list, 2, R.id.test_category_list_view_row));
        click(list, 2);
        // The one-hour end time is captured first, then the code waits until choosing four hours
        // has recomputed it.
        String end1h = text(form, R.id.deviceOnTestFormEndText);
        waitFor("the 4 hour window", () -> !text(form, R.id.deviceOnTestFormEndText).equals(end1h));
        assertEquals("No Action 4 Hours", text(form, R.id.deviceOnTestFormCategoryText));

        ((TextView) form.findViewById(R.id.deviceOnTestFormCommentText)).setText("door repair");
        form.findViewById(R.id.deviceOnTestFormSubmitButton).performClick();
        waitFor("the submit", () -> "Success! No Action/Live Test Entered Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray tests = service.data().getJSONArray("deviceTests");
        JSONObject test = tests.getJSONObject(tests.length() - 1);
        // The stored test joins category code N4H, point 5, the fixed comment prefix plus the
        // typed comment, and device 2001.
        assertEquals("N4H|5|Android MSA App - No Action From History - door repair|2001", test.getString("TestCategory") + "|"
                + test.getString("PointsList") + "|" + test.getString("CommentBig") + "|" + test.getInt("DevNum"));
        // The window is 4 × 3,600,000 = 14,400,000 ms from the effective date to the expiry.
        assertEquals(4 * 3600000L, test.getLong("TestExpireDate") - test.getLong("TestEffectiveDate"));

        NoActionListScreenActivity testList = open(home, "Account Test", NoActionListScreenActivity.class);
        ListView rows = testList.findViewById(R.id.deviceTestsListView);
        // The new test is the third row, index 2.
        waitFor("the new test", () -> rows.getCount() == 3);
        // The list shows the begin time with one space where the form shows two, hence the
        // replace.
        assertEquals("Begin Date: " + text(form, R.id.deviceOnTestFormBeginText).replace("  ", " "),
                text(rows, 2, R.id.no_action_effective_date));
        click(rows, 2);
        ListView lines = next(testList, NoActionEntryDetailActivity.class).findViewById(R.id.no_action_list_view);
        // The begin time was taken as the form opened, so the test is already in effect.
        assertEquals("This No Action is currently In-Effect", text(lines, 3, R.id.info_list_view_row));
    }

    @Test
    public void videoPlayerPlaysTheUrlItIsHanded() throws Exception {
        HistoryActivity history = openHistory();
        HistoryDetailActivity detail = openDetail(history, 3);
        // Row 3 is a single video event, which opens the player directly without a list.
        assertEquals("Press to view video", text(detail, R.id.button_view_video));
        detail.findViewById(R.id.button_view_video).performClick();
        VideoViewActivity player = next(detail, VideoViewActivity.class);
        String url = playedUrl(player);
        assertEquals(ServiceStub.fileUrl("sysv_0002.mp4"), url);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // Robolectric never prepares the video by itself, so the prepared listener is fired by
        // hand; the playback state reaching START shows the activity's listener started playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The URL is downloaded and compared byte for byte with the local stub file it should
        // serve.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/sysv_0002.mp4")), in.readAllBytes());
        }
    }

    @Test
    public void emptyAnswersAndRefusals() throws Exception {
        HistoryActivity history = openHistory();
        // The recordings are emptied after the history loaded, so only the detail's request sees
        // an empty list and toasts instead of opening a dialog.
        service.data().put("videofiedRecordings", new JSONArray());
        HistoryDetailActivity detail = openDetail(history, 0);
        detail.findViewById(R.id.button_view_video).performClick();
        waitFor("no recordings", () -> "Video Not Found".equals(ShadowToast.getTextOfLatestToast()));

        // The first SureView record now points at a path with no file, so playing it ends in the
        // file not found toast.
        service.data().getJSONArray("sureViewRecords").getJSONObject(0).put("VideoFilePath", "\\\\SUREVIEW\\CLIPS\\GONE.MP4");
        HistoryDetailActivity sureView = openDetail(history, 1);
        sureView.findViewById(R.id.button_view_video).performClick();
        SureViewEventsActivity records = next(sureView, SureViewEventsActivity.class);
        ListView list = records.findViewById(R.id.eventrecord_listview);
        waitFor("the records", () -> list.getCount() == 2);
        click(list, 0);
        waitFor("the missing clip", () -> "Error: File not found".equals(ShadowToast.getTextOfLatestToast()));

        history.findViewById(R.id.ibDatePick).performClick();
        DialogFragment picker = dialog(history, "Select Date");
        ((DatePicker) picker.getDialog().findViewById(R.id.dialog_date_date_picker)).updateDate(2020, 0, 1);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(history, "No History Returned");
        assertEquals(0, ((ListView) history.findViewById(R.id.listView1)).getAdapter().getCount());
        // After the reset, the refresh leads to InvalidSessionActivity.
        service.reset();
        history.findViewById(R.id.ibRefresh).performClick();
        next(history, InvalidSessionActivity.class);
    }

    @Test
    public void systemPickerSurvivesAnUnreadableReplyAndACancel() throws Exception {
        HistoryActivity history = openHistory();
        // A reply that is not JSON still lets the picker open, with only the All Systems entry and
        // an "Error: " toast.
        service.stage("DeviceList_Stages", request -> "not json");
        history.findViewById(R.id.bSystemNumber).performClick();
        DialogFragment picker = dialog(history, "Select Xmit");
        waitFor("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
        ListView systems = picker.getDialog().findViewById(R.id.system_list);
        assertEquals(1, systems.getCount());
        assertEquals("All Systems", text(systems, 0, R.id.system_label));
        cancel(picker);

        // This handler blocks until released and then throws, so its failure arrives after the
        // dialog was cancelled.
        CountDownLatch hold = new CountDownLatch(1);
        service.stage("DeviceList_Stages", request -> {
            hold.await();
            throw new IllegalStateException("service down");
        });
        history.findViewById(R.id.bSystemNumber).performClick();
        cancel(dialog(history, "Select Xmit"));
        release(hold);
        // The one toast counted is the earlier parse error, so the failure that arrived after the
        // cancel showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void repliesAfterTheUserLeftOpenNothing() throws Exception {
        HistoryActivity history = openHistory();
        HistoryDetailActivity recorded = openDetail(history, 0);
        CountDownLatch hold = new CountDownLatch(1);
        // The download answers only after the recordings dialog has been cancelled; no player may
        // start then.
        service.stage("VideofiedFileDownload", request -> {
            hold.await();
            return new JSONObject().put("Error", false).put("UserErrorMessage", "").put("FileURL", ServiceStub.fileUrl("vf_5501_2.mp4"));
        });
        recorded.findViewById(R.id.button_view_video).performClick();
        DialogFragment recordings = dialog(recorded, "Select a Video Event");
        click(recordings.getDialog().findViewById(R.id.videoEventsList), 1);
        cancel(recordings);
        release(hold);
        assertNull(shadowOf(recorded).getNextStartedActivity());

        click(history.findViewById(R.id.listView1), 2);
        // The detail is built through its own controller so it can be taken through pause, stop
        // and destroy.
        ActivityController<HistoryDetailActivity> controller = Robolectric.buildActivity(HistoryDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup();
        HistoryDetailActivity detail = controller.get();
        detail.findViewById(R.id.button_view_no_action).performClick();
        // A RESULT_OK from the no action form is fed back by hand, and the detail shows its
        // progress layout.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progressLayout).getVisibility());
        controller.pause().stop().destroy(); // the user goes back within the three seconds
        // Idling four seconds runs anything posted for that span against the destroyed activity;
        // the test passes when nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void anUpperCaseImageUrlOpensTheImageViewer() {
        // The staged reply gives the picture URL in upper case; the viewer must still get the
        // image type.
        service.stage("SystemVVideoRequest", request -> ServiceStub.ok().put("FileURL", ServiceStub.fileUrl("SYSV_0001.JPG")));
        HistoryDetailActivity image = openDetail(openHistory(), 4);
        image.findViewById(R.id.button_view_video).performClick();
        Intent[] viewer = new Intent[1];
        waitFor("the image viewer", () -> (viewer[0] = shadowOf(image).getNextStartedActivity()) != null);
        assertEquals("image/*", viewer[0].getType());
    }

    /** AppState outlives a test (the app clears it at logout): leave no category lists behind. */
    @After
    public void clearCategoryLists() {
        AppState.getInstance().setAuthorities(null);
        AppState.getInstance().setTestCategories(null);
    }

    // ---- helpers ----

    private HistoryActivity openHistory() {
        // Each call signs in anew.
        return openHistory(signIn());
    }

    private static HistoryActivity openHistory(HomeActivity home) {
        HistoryActivity history = open(home, "Event History", HistoryActivity.class);
        ListView list = history.findViewById(R.id.listView1);
        // Waiting for a non-empty list means callers always start from the loaded first page.
        waitFor("the history", () -> list.getCount() > 0);
        return history;
    }

    private static HistoryDetailActivity openDetail(HistoryActivity history, int position) {
        // next returns the activity the row click started.
        click(history.findViewById(R.id.listView1), position);
        return next(history, HistoryDetailActivity.class);
    }

    private static void pickSystem(HistoryActivity history, String xmit) {
        history.findViewById(R.id.bSystemNumber).performClick();
        DialogFragment picker = dialog(history, "Select Xmit");
        ListView systems = picker.getDialog().findViewById(R.id.system_list);
        // The picker holds All Systems plus two systems in this data.
        waitFor("the systems", () -> systems.getCount() == 3);
        for (int i = 0; i < systems.getCount(); i++) {
            if (text(systems, i, R.id.system_label).equals(xmit))
                click(systems, i);
        }
        // The row count expected, 7 for All Systems and 2 otherwise, fits only the stub's default
        // events.
        waitFor("the history of " + xmit, () -> text(history, R.id.bSystemNumber).endsWith(xmit)
                && ((ListView) history.findViewById(R.id.listView1)).getCount() == (xmit.startsWith("All") ? 7 : 2));
    }

    private static String text(ListView list, int position, int id) {
        // A fresh row view is built from the adapter with no view to recycle, so positions off
        // screen can be read as well.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // The five fields are joined with "|" so that one assertion checks a whole row.
        return text(list, position, R.id.xmitNam) + "|" + text(list, position, R.id.toptext) + "|"
                + text(list, position, R.id.midtext) + "|" + text(list, position, R.id.middlerext) + "|"
                + text(list, position, R.id.bottomtext);
    }

    /** V where a row shows the video icon, G where it does not. */
    private static String icons(ListView list) {
        StringBuilder icons = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            icons.append(list.getAdapter().getView(i, null, list).findViewById(R.id.audioPlay).getVisibility() == View.VISIBLE ? "V" : "G");
        return icons.toString();
    }

    private static List<String> lines(Activity detail) {
        ListView list = detail.findViewById(R.id.history_from_home_list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            lines.add(text(list, i, R.id.history_from_home_row_text));
        return lines;
    }

    private static String playedUrl(VideoViewActivity player) {
        // The URI handed to the VideoView, as recorded by its shadow.
        return shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString();
    }

    /** Presses a dialog's Cancel button. */
    private static void cancel(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the handlers that the click posted before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a held stage answer, waits until the tasks started so far have their replies, and delivers them. */
    private static void release(CountDownLatch hold) throws InterruptedException {
        // SERIAL_EXECUTOR runs its tasks one at a time in queue order. The count down is queued
        // before the hold opens, so it runs only after every task queued earlier, the held one
        // included, has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        hold.countDown();
        // A stuck task fails the test after 20 seconds instead of hanging it; the idle that
        // follows delivers the results on the main thread.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject event(long when, String alarmNum) throws Exception {
        // A minimal event of system D1001, signal code OP, point 1.
        return new JSONObject().put("SiteNum", 1001).put("DevNum", 2001).put("TransmitterCode", "D1001")
                .put("HistoryDate", when).put("AlarmNumOrTest", alarmNum).put("SignalCode", "OP")
                .put("EventOpAct", "Logged").put("Point", "1").put("PointDescription", "User 1");
    }
}
