/*
 * Drives the schedule and zone screens through the shared service stub. Each test signs in, opens
 * a screen from the Home menu, waits for the stub's reply to be shown, and compares the rows or
 * fields with the stub's data. Data changes go into service.data(), and staged replies into
 * service.stage(), before the screen that reads them opens. The list helpers rows and waitShown
 * come from SiteTest. shownList and shownError here follow the same pattern, and shownError is
 * read after ShadowToast.reset so that only the newest toast counts.
 */
package com.calmetec.rrms;

import static com.calmetec.rrms.SiteTest.rows;
import static com.calmetec.rrms.SiteTest.waitShown;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import monitoring.ServiceStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: schedules and zones. */
public class ScheduleTest extends AppTestBase {

    /**
     * Returns the list once its adapter holds at least one row, so a caller can read rows without
     * racing the stub's reply. A screen that shows an empty view instead never satisfies this
     * wait, which is why the empty cases use waitShown on the empty view.
     */
    static ListView shownList(android.app.Activity activity, int id) {
        ListView list = activity.findViewById(id);
        waitFor("list " + id, () -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void schedulesShowDetailTimesAndHolidays() {
        // The date format is written to the "LoginData" preferences before sign-in, and commit()
        // writes it synchronously, so it is stored before any screen reads it. The holiday dates
        // below depend on this day-first pattern.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginData", Context.MODE_PRIVATE)
                .edit().putString("DateFormat", "dd/MM/yy").commit();
        ScheduleListActivity schedules = open(signIn(), "Schedules", ScheduleListActivity.class);
        waitShown(schedules, R.id.list);
        ListView list = schedules.findViewById(R.id.list);
        // As the expected strings show, contactDetail carries the description and phoneNumber
        // carries the schedule type.
        assertEquals(List.of("Schedule #: 1 | Description: Business hours | Schedule Type: Permanent",
                "Schedule #: 2 | Description: Weekend cleaning | Schedule Type: Temporary"),
                rows(list, R.id.scheduleNum, R.id.contactDetail, R.id.phoneNumber));

        // Clicking position 1 opens the second schedule, and next() yields the activity that the
        // list screen started.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ScheduleDetailActivity detail = next(schedules, ScheduleDetailActivity.class);
        // The detail fills in only after its own reply, so the number is awaited before the other
        // fields are read.
        waitFor("the detail", () -> text(detail, R.id.schedule_scan_number).equals("Schedule #: 2"));
        assertEquals("Schedule Desc: Cleaning crew, Saturdays", text(detail, R.id.schedule_scan_description));
        assertEquals("Schedule Type: Temporary", text(detail, R.id.schedule_type));
        assertEquals("Late Open Window: 60", text(detail, R.id.late_open_window));
        assertEquals("Early Close Window: 0", text(detail, R.id.early_close_window));
        assertEquals("Late Close Event: LC - Late Closing", text(detail, R.id.late_close_event));
        // For this schedule the early-open event line is hidden rather than shown empty.
        assertEquals(View.GONE, detail.findViewById(R.id.early_open_event).getVisibility());

        detail.findViewById(R.id.btn_schedules_times).performClick();
        ScheduleTimesActivity times = next(detail, ScheduleTimesActivity.class);
        // The times screen lists one row per day, and this schedule has a single entry.
        assertEquals(List.of("Saturday | 09:00 - 12:00"), rows(shownList(times, R.id.daytimes), R.id.dayOfWeek, R.id.times));

        // The list activity is still alive under the detail, so its row 0 can be clicked again to
        // open a second detail, this time for the first schedule.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ScheduleDetailActivity first = next(schedules, ScheduleDetailActivity.class);
        waitFor("the detail", () -> text(first, R.id.schedule_scan_number).equals("Schedule #: 1"));
        first.findViewById(R.id.btn_schedules_holidays).performClick();
        ScheduleHolidayListActivity holidays = next(first, ScheduleHolidayListActivity.class);
        // Holidays come from the first schedule and are formatted with the day-first pattern set
        // above.
        assertEquals(List.of("Thanksgiving | Effective Date:  27/11/25 | Expire Date:  28/11/25",
                "Christmas Day | Effective Date:  25/12/25 | Expire Date:  26/12/25",
                "New Year's Day | Effective Date:  01/01/26 | Expire Date:  02/01/26"),
                rows(shownList(holidays, R.id.holiday_list), R.id.holiday_date, R.id.holiday_edate, R.id.holiday_exdate));
    }

    @Test
    public void zonesShowTheirSignalRules() {
        ZoningScreenActivity zones = open(signIn(), "Zones", ZoningScreenActivity.class);
        ListView list = shownList(zones, R.id.zone_list_view);
        assertEquals(List.of(
                "Zone: 001 - Front Door | Signal Status: A | Signal Class: BA | Signal Code: E130 | Event Code: BA - Burglary Alarm",
                "Zone: 002 - Kitchen Smoke | Signal Status: A | Signal Class: FA | Signal Code: E110 | Event Code: FA - Fire Alarm",
                "Zone: 003 - Basement Motion | Signal Status: A | Signal Class: BA | Signal Code: E132 | Event Code: BA - Burglary Alarm"),
                rows(list, R.id.item_zone_value, R.id.item_signal_status_value, R.id.item_signal_class_value,
                        R.id.item_signal_code_value, R.id.item_event_code_value));

        // Row 1 is the kitchen smoke zone, and its detail lists each field as its own child of
        // details_container.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ZoningDetailScreenActivity detail = next(zones, ZoningDetailScreenActivity.class);
        LinearLayout lines = detail.findViewById(R.id.details_container);
        waitFor("the detail", () -> lines.getChildCount() > 0);
        // The detail rows are read in layout order, so the expected list also pins the order in
        // which the fields are added. The signal class shows as a code in the list but as a
        // description here.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++)
            shown.add(((TextView) lines.getChildAt(i).findViewById(R.id.details_data)).getText().toString());
        assertEquals(List.of("Zone: 002", "Signal Status: A", "Signal Status Desc: Alarm", "Signal Class: Fire",
                "Signal Code: E110", "Event Code: FA", "Event Code Desc: Fire Alarm", "Restore: Yes",
                "Equipment Location: Kitchen ceiling", "Equipment Type: Smoke Detector", "Zone Desc: Kitchen Smoke",
                "Area: 1", "Area Description: Main floor", "Action Plan Match: Zone", "Separate Alarm Flag: Yes"), shown);
    }

    @Test
    public void emptySchedulesHolidaysTimesAndZones() throws Exception {
        // Clearing the second schedule's Times before sign-in makes its times screen show the
        // placeholder row.
        JSONObject second = service.data().getJSONArray("schedules").getJSONObject(1);
        second.put("Times", new JSONArray());
        HomeActivity home = signIn();
        ScheduleListActivity schedules = open(home, "Schedules", ScheduleListActivity.class);
        ListView list = shownList(schedules, R.id.list);
        // getView builds row 1 fresh from the adapter, because shownList waits only for the
        // adapter's count and the ListView may not have laid out its children yet.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ScheduleDetailActivity detail = next(schedules, ScheduleDetailActivity.class);
        detail.findViewById(R.id.btn_schedules_holidays).performClick();
        ScheduleHolidayListActivity holidays = next(detail, ScheduleHolidayListActivity.class);
        // The holiday list for this schedule comes back empty, so the empty view is shown instead
        // of rows.
        waitShown(holidays, R.id.empty_view);
        assertEquals("No holidays found", text(holidays, R.id.empty_view));
        // The detail screen stays open under the holiday list, so its times button can still be
        // clicked.
        detail.findViewById(R.id.btn_schedules_times).performClick();
        ScheduleTimesActivity times = next(detail, ScheduleTimesActivity.class);
        // With no times the screen shows one placeholder row whose times view is empty, and rows()
        // still appends the separator, which gives the trailing " | ".
        assertEquals(List.of("No Results | "), rows(shownList(times, R.id.daytimes), R.id.dayOfWeek, R.id.times));

        // put returns the same JSONObject, so both lists are emptied in one chain, and any screen
        // opened after this reads the new data.
        service.data().put("schedules", new JSONArray()).put("zones", new JSONArray());
        // Opening again from the same Home starts a new list screen, which fetches the now empty
        // schedules.
        ScheduleListActivity none = open(home, "Schedules", ScheduleListActivity.class);
        waitShown(none, R.id.emptyText);
        assertEquals("No schedules found", text(none, R.id.emptyText));

        ZoningScreenActivity zones = open(home, "Zones", ZoningScreenActivity.class);
        // An empty zone list is reported through a dialog fragment whose tag is its own message,
        // not through an empty view.
        DialogFragment noZones = dialog(zones, "No zones defined on this account");
        AlertDialog shown = (AlertDialog) noZones.getDialog();
        assertEquals("No zones defined on this account", ((TextView) shown.findViewById(R.id.message_textview)).getText().toString());
        shown.findViewById(R.id.dialog_message_button).performClick();
        // Closing the dialog removes the fragment, which is looked up again by the same tag.
        waitFor("the dialog to close", () -> zones.getSupportFragmentManager().findFragmentByTag("No zones defined on this account") == null);
    }

    /** A reply that can't be read, lacks "d" or reports a failure shows an error, and the spinner goes. */
    @Test
    public void failedRepliesShowAnError() throws Exception {
        HomeActivity home = signIn();
        ZoningScreenActivity zones = open(home, "Zones", ZoningScreenActivity.class);
        ListView list = shownList(zones, R.id.zone_list_view);
        // The three replies cover text that is not JSON, a body without the "d" payload, and a
        // failure from the stub. Each staged lambda captures the reply of its own round.
        for (Object reply : new Object[] {"not json", new ServiceStub.Body("{}"), ServiceStub.failure("Signal rule not found")}) {
            // The reset comes before each round so that shownError sees only the toast from this
            // round.
            ShadowToast.reset();
            service.stage("DeviceConfigDetail_Stages", request -> reply);
            // Each round opens a new detail from the same zone list, and that new detail is what
            // reads the staged reply.
            click(list, 0);
            ZoningDetailScreenActivity detail = next(zones, ZoningDetailScreenActivity.class);
            waitFor("the error and no spinner", () -> shownError()
                    && detail.findViewById(R.id.event_details_progress).getVisibility() == View.GONE);
        }
        // The list stages get only the missing-payload and failure replies, and both stages are
        // set before either screen opens.
        for (Object reply : new Object[] {new ServiceStub.Body("{}"), ServiceStub.failure("Device not found")}) {
            service.stage("DeviceConfigList_Stages", request -> reply);
            service.stage("ScheduleList_Stages", request -> reply);
            ShadowToast.reset();
            open(home, "Zones", ZoningScreenActivity.class);
            waitFor("the zones' error", ScheduleTest::shownError);
            ShadowToast.reset();
            open(home, "Schedules", ScheduleListActivity.class);
            waitFor("the schedules' error", ScheduleTest::shownError);
        }
    }

    /**
     * String.valueOf turns a missing toast into "null", so the check returns false instead of
     * throwing while the wait polls.
     */
    static boolean shownError() {
        return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: ");
    }
}
