/*
 * Exercises the Panel Status, Equipment and Monitoring Center screens, opened from the Home menu
 * against the stub's seeded devices, site groups and events. The row helpers inflate each adapter
 * row afresh, so text is read regardless of layout, and the legend circle is identified by the
 * resource id of its drawable. Monitoring Center tests type into the comment dialog tagged
 * msa.comment, then read back what the stub appended to its events array. Staged replies make
 * answers unreadable, late, empty or session-less, so tests can check the error toasts, the
 * loading indicators and the session-expired screen.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.noaction.RequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import monitoring.ServiceStub;

/** Panel Status, Equipment and the Monitoring Center, from the Home menu. */
public class MonitoringTest extends AppTestBase {

    /** 2024-03-01 and 2024-03-04, midnight at the service (-0500). */
    private static final long MARCH_1 = 1709269200000L;
    private static final long MARCH_4 = 1709528400000L;

    /** Each row of the list as the texts of the given views, joined by " | ". */
    private static List<String> rows(ListView list, int... ids) {
        // getView with a null convertView inflates a new row for each position, so the result does
        // not depend on what is laid out. Every id passed must name a TextView in the row, or the
        // cast fails.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids)
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static int circle(ListView list, int position) {
        // The circle is identified by the resource id its drawable was created from, as with
        // Home's status icons.
        ImageView image = list.getAdapter().getView(position, null, list).findViewById(R.id.legendCircle);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private MonitoringCenterActivity openMonitoringCenter() {
        MonitoringCenterActivity center = open(signIn(), "Monitoring Center", MonitoringCenterActivity.class);
        // The progress bar going GONE is taken as the sign that the phone numbers have arrived.
        waitFor("phone numbers", () -> center.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return center;
    }

    /** Presses the button and types the comment into the dialog that it opens. */
    private static AlertDialog comment(MonitoringCenterActivity center, int button, String comment) {
        center.findViewById(button).performClick();
        // Each comment dialog is found by its tag, and the typed text is what ends up in the
        // event's comment.
        AlertDialog dialog = (AlertDialog) dialog(center, "msa.comment").getDialog();
        ((TextView) dialog.findViewById(R.id.text_input)).setText(comment);
        return dialog;
    }

    /**
     * This takes the next started intent off the queue, so each call must follow its own click. It
     * also requires ACTION_DIAL, which opens the dialer rather than placing a call.
     */
    private static String dialled(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent.getData().toString();
    }

    private static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JSONObject lastEvent() throws Exception {
        // The last element is the most recently recorded event. getJSONArray throws if no event
        // was ever recorded.
        JSONArray events = service.data().getJSONArray("events");
        return events.getJSONObject(events.length() - 1);
    }

    @Test
    public void panelStatusShowsEachDeviceWithItsCircleDatesAndCommunication() throws Exception {
        JSONArray devices = service.data().getJSONArray("devices");
        // The first device gets an out-of-service window. Its end shows as the Online Date and its
        // start as the Offline Date, both in MM/dd/yy.
        devices.getJSONObject(0).put("OOSStartDate", MARCH_1).put("OOSEndDate", MARCH_4);
        // The second device's out-of-service start is 30 days ahead (30 × 86,400,000 ms). That row
        // shows Pending Cancellation with a gray circle, and its Offline Date varies with the
        // clock, so only the text around it is checked.
        devices.getJSONObject(1).put("OOSStartDate", System.currentTimeMillis() + 30 * 86400000L);

        PanelStatusActivity status = open(signIn(), "Panel Status", PanelStatusActivity.class);
        ListView list = status.findViewById(R.id.station_list);
        waitFor("devices", () -> status.findViewById(R.id.loading).getVisibility() == View.GONE);

        List<String> rows = rows(list, R.id.text_view_value01, R.id.text_view_value03, R.id.text_view_value05, R.id.text_view_value07);
        assertEquals("D1001 - Active | Online Date: 03/04/24 | Offline Date: 03/01/24 | Comm Type: Cellular", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("D1002 - Pending Cancellation | Online Date:  | Offline Date: "));
        assertTrue(rows.get(1), rows.get(1).endsWith(" | Comm Type: Phone Line"));
        assertEquals(R.mipmap.circle_green_64, circle(list, 0));
        assertEquals(R.mipmap.circle_gray_64, circle(list, 1));
    }

    @Test
    public void equipmentShowsTheDevicesAndTheDetailsOfTheOneTapped() {
        EquipmentScreenActivity equipment = open(signIn(), "Equipment", EquipmentScreenActivity.class);
        ListView devices = equipment.findViewById(R.id.lstDevices);
        ListView details = equipment.findViewById(R.id.lstDetails);
        waitFor("devices", () -> equipment.findViewById(R.id.devices_progress).getVisibility() == View.GONE);

        int[] views = {R.id.txtDeviceStatus, R.id.txtDeviceState, R.id.txtDeviceOnlineDate, R.id.txtDeviceOfflineDate, R.id.txtDeviceCommunicationType};
        // The Equipment list leaves dates blank where the device has none. The cancelled second
        // device shows its Offline Date.
        assertEquals(Arrays.asList(
                "D1001 | Status: Active | Online:  | Offline:  | Communication Type: Cellular",
                "D1002 | Status: Cancelled | Online:  | Offline: 07/01/23 | Communication Type: Phone Line"), rows(devices, views));
        assertTrue(rows(details, R.id.txtStringValue).contains("Panel Type: Burglary Panel"));

        // Tapping position 1 must replace the details, which first showed the first device, with
        // the second device's full set of lines in this order.
        devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 1);

        assertEquals(Arrays.asList(
                "System #: D1002",
                "Offline Date: 07/01/23 00:00:00",
                "Offline Category: Cancelled",
                "Panel Type: Fire Panel",
                "Default Fail Test Event: FTT",
                "Timer Test Description: Weekly",
                "Timer Test Days: 7",
                "Timer Test Hours: 0",
                "Timer Test Minutes: 0",
                "Fail Test Event: FTT",
                "First Signal: 01/01/20 00:00:00",
                "Signal Format: SIA",
                "Primary System #: D1002",
                "Communication Type: Phone Line",
                "Location: Basement",
                "Information: Old fire panel"), rows(details, R.id.txtStringValue));
    }

    /** Opens Panel Status and Equipment and checks that each shows an error and ends its loading. */
    private static void devicesEndWithAnError(HomeActivity home) {
        // ShadowToast.reset after each screen ensures that the next check cannot pass on the
        // previous screen's toast.
        PanelStatusActivity status = open(home, "Panel Status", PanelStatusActivity.class);
        waitFor("devices", () -> status.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        ShadowToast.reset();
        EquipmentScreenActivity equipment = open(home, "Equipment", EquipmentScreenActivity.class);
        waitFor("devices", () -> equipment.findViewById(R.id.devices_progress).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        ShadowToast.reset();
    }

    @Test
    public void unreadableRepliesShowTheErrorAndEndTheLoading() {
        HomeActivity home = signIn();
        // Reading the devices' stages during Home's own load would break sign-in itself, hence the
        // wait before staging.
        ListView menu = home.findViewById(R.id.listView3);
        // Home reads the devices too, so their stages fail only once its menu shows.
        waitFor("the menu", () -> menu.getAdapter().getCount() > 0);
        // Raw "not json" text is tried first on the detail stage, then on the list stage. A
        // parseable "{}" with no result is tried last; each case must still end both screens'
        // loading.
        service.stage("DeviceDetail_Stages", request -> "not json");
        devicesEndWithAnError(home);
        service.stage("DeviceList_Stages", request -> "not json");
        devicesEndWithAnError(home);
        service.stage("DeviceList_Stages", request -> new ServiceStub.Body("{}"));
        devicesEndWithAnError(home);

        // Each phone-number stage is broken on its own. Either one failing must toast and still
        // hide the progress bar.
        for (String stage : new String[]{"ServicePhoneNumbersForXmit", "SiteGroupCallBackNumbersForXmit"}) {
            service.stage(stage, request -> new ServiceStub.Body("{}"));
            MonitoringCenterActivity center = open(home, "Monitoring Center", MonitoringCenterActivity.class);
            waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(View.GONE, center.findViewById(R.id.progressBar).getVisibility());
            ShadowToast.reset();
        }
    }

    @Test
    public void monitoringCenterCallsAndSendsDispatchAndCancelToTheHistory() throws Exception {
        MonitoringCenterActivity center = openMonitoringCenter();

        center.findViewById(R.id.button_callback).performClick();
        // The call-back button dials the site group's call-back number, and the call-service
        // button dials the service number, each from the stub's seed data.
        assertEquals("tel:800-555-0142", dialled(center));
        center.findViewById(R.id.button_call_service).performClick();
        assertEquals("tel:800-555-0177", dialled(center));

        AlertDialog dispatch = comment(center, R.id.button_dispatch, "smoke in the kitchen");
        assertEquals("Enter Dispatch Comment!", shadowOf(dispatch).getTitle().toString());
        // The positive button sends the dispatch. The stub's newest event must then carry the
        // dispatch signal code, the first device and the comment after the fixed prefix.
        dispatch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Dispatch Request Entered Successfully.");
        JSONObject event = lastEvent();
        assertEquals("XCRD", event.getString("SignalCode"));
        assertEquals("D1001", event.getString("TransmitterCode"));
        assertEquals("Alarm Dispatch - Android MSA App: smoke in the kitchen", event.getString("HistoryCommentBig"));

        AlertDialog cancel = comment(center, R.id.button_cancel_dispatch, "false alarm");
        assertEquals("Enter Cancel Comment!", shadowOf(cancel).getTitle().toString());
        // Cancel follows the same path with its own title, signal code and prefix, and it is
        // recorded as a separate, later event.
        cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Cancel Request Entered Successfully.");
        event = lastEvent();
        assertEquals("XCRC", event.getString("SignalCode"));
        assertEquals("Alarm Cancel - Android MSA App: false alarm", event.getString("HistoryCommentBig"));
    }

    @Test
    public void aDispatchTappedWhileTheNumbersLoadIsSentAndTheNumbersStillLoad() throws Exception {
        CountDownLatch tapped = new CountDownLatch(1);
        // The stub's request thread waits on the latch for up to ten seconds, which keeps the
        // call-back numbers pending while the dialog opens.
        service.stage("SiteGroupCallBackNumbersForXmit", request -> {
            tapped.await(10, TimeUnit.SECONDS);
            return ServiceStub.ok().put("ResultSet", new JSONArray().put(new JSONObject().put("UDFValue", "800-555-0142")));
        });
        MonitoringCenterActivity center = open(signIn(), "Monitoring Center", MonitoringCenterActivity.class);
        // The call-back numbers answer only once Dispatch is tapped.
        AlertDialog dispatch = comment(center, R.id.button_dispatch, "smoke");
        tapped.countDown();
        // Once released, the numbers must still finish loading, even though a dialog opened
        // meanwhile.
        waitFor("phone numbers", () -> center.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        dispatch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Dispatch Request Entered Successfully.");
        assertEquals("XCRD", lastEvent().getString("SignalCode"));
        center.findViewById(R.id.button_call_service).performClick();
        assertEquals("tel:800-555-0177", dialled(center));
    }

    @Test
    public void withoutNumbersCallBackDialsTheDefaultAndCallServiceSaysSo() throws Exception {
        JSONObject group = service.data().getJSONArray("siteGroups").getJSONObject(0);
        // With both lists empty, call-back falls back to a default number, while call-service
        // shows a message and dials nothing.
        group.put("CallBackNumbers", new JSONArray()).put("ServicePhoneNumbers", new JSONArray());
        MonitoringCenterActivity center = openMonitoringCenter();

        center.findViewById(R.id.button_callback).performClick();
        assertEquals("tel:800-555-0100", dialled(center));

        center.findViewById(R.id.button_call_service).performClick();
        AlertDialog message = (AlertDialog) dialog(center, "DIALOG_DEVICE_ON_TEST_RESPONSE").getDialog();
        assertEquals("Could not locate service phone number", ((TextView) message.findViewById(R.id.message_textview)).getText().toString());
        assertNull(shadowOf(center).getNextStartedActivity());
        // The message's button must dismiss its fragment, which is polled until the fragment is
        // gone from the manager.
        message.findViewById(R.id.dialog_message_button).performClick();
        waitFor("dialog closed", () -> center.getSupportFragmentManager().findFragmentByTag("DIALOG_DEVICE_ON_TEST_RESPONSE") == null);
    }

    @Test
    public void cancellingTheCommentSendsNothing() throws Exception {
        MonitoringCenterActivity center = openMonitoringCenter();

        // The negative button must close the dialog without sending anything.
        comment(center, R.id.button_dispatch, "never mind").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("dialog closed", () -> center.getSupportFragmentManager().findFragmentByTag("msa.comment") == null);

        assertNull(ShadowToast.getTextOfLatestToast());
        // The has check guards against a stub that never recorded an event, in which case
        // getJSONArray would throw.
        assertFalse(service.data().has("events") && service.data().getJSONArray("events").toString().contains("never mind"));
    }

    @Test
    public void aRequestAfterTheSessionEndedOpensTheSessionExpiredScreen() throws Exception {
        MonitoringCenterActivity center = openMonitoringCenter();
        // Ending the current session at the stub makes the next request fail, so the dispatch must
        // open the expired screen and record no event.
        service.endSession(RequestBuilder.getInstance().getSessionNumber());

        comment(center, R.id.button_dispatch, "help").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        next(center, InvalidSessionActivity.class);
        assertFalse(service.data().has("events") && service.data().getJSONArray("events").toString().contains("help"));
    }
}
