/*
 * Covers the account-test screens: the list opened from Home's Account Test row, its detail and
 * pending-restore screens, and the quick, setup and advanced paths that end in the
 * review-and-submit screen. Each test starts from a reset AppState and a UTC default time zone, so
 * the shown helper can predict the dates the app prints. Tests edit the stub's deviceTests,
 * pendingRestores, testCategories and devices data, or stage replies. They then drive buttons and
 * dialog fragments by tag, and read outcomes back from the stub's clearedTests and deviceTests.
 * Synchronizing on the stub lets a test act before a reply arrives.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.noaction.AppState;
import app.noaction.AuthorityOption;
import app.noaction.MenuItem2;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import monitoring.NoActionStages;
import monitoring.ServiceStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NoActionTest extends AppTestBase {
    /**
     * Holds the default zone found before each test, because TimeZone.setDefault is JVM-wide and
     * would otherwise leak UTC into every later test.
     */
    private TimeZone zone;

    /** A fresh process: AppState's caches start empty; the device's clock runs in UTC. */
    @Before
    public void freshApp() {
        AppState.getInstance().reset();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        // Must run even when a test fails, which @After ensures.
        TimeZone.setDefault(zone);
    }

    @Test
    public void listShowsTheTestsAndReloads() throws Exception {
        // The stub seeds two tests: a running one on the first device and an advanced-list one,
        // shown in that order.
        NoActionListScreenActivity list = openTests();
        ListView rows = list.findViewById(R.id.deviceTestsListView);
        assertEquals(2, rows.getAdapter().getCount());
        JSONObject running = tests().getJSONObject(0);
        // Dates are compared through shown, which applies the same fixed offset as the app. This
        // keeps the check valid for any seeded time.
        assertEquals("Begin Date: " + shown(running.getLong("TestEffectiveDate")), row(rows, 0, R.id.no_action_effective_date));
        assertEquals("End Date: " + shown(running.getLong("TestExpireDate")), row(rows, 0, R.id.no_action_expire_date));
        assertEquals("System#: D1001", row(rows, 0, R.id.no_action_system_number));
        assertEquals("Details: All Points", row(rows, 0, R.id.no_action_details_name));
        assertNotNull(((ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.no_action_item_status_id)).getDrawable());
        assertEquals("Details: AdvList 3", row(rows, 1, R.id.no_action_details_name));

        // An expire time a minute in the past makes the refresh drop the first test. The list's
        // visibility is checked as well as its count, so the wait ends only once the list is shown
        // again.
        running.put("TestExpireDate", System.currentTimeMillis() - 60000);
        list.findViewById(R.id.zonesRefresh).performClick();
        waitFor("the ended test hidden", () -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() == 1);
        assertEquals("Details: AdvList 3", row(rows, 0, R.id.no_action_details_name));

        // Removing the last test at the stub and pulling down must show the empty text and hide
        // the list itself.
        tests().remove(1);
        pullToRefresh(list.findViewById(R.id.deviceTestSwipeRefresh));
        waitFor("empty text", () -> list.findViewById(R.id.no_action_empty).getVisibility() == View.VISIBLE);
        assertEquals("No tests found for this account.", text(list, R.id.no_action_empty));
        assertEquals(View.GONE, rows.getVisibility());

        list.findViewById(R.id.help_button_id).performClick();
        // The help dialog's text is long, so only its opening words are checked.
        assertTrue(message(dialog(list, "helpScreen")).startsWith("* Quick - The Quick option will place the entire account"));
    }

    @Test
    public void deleteFromTheListTakesTheTestOff() throws Exception {
        NoActionListScreenActivity list = openTests();
        ListView rows = list.findViewById(R.id.deviceTestsListView);
        // The first test is test number 501, and deleting it without a comment stores only the
        // fixed clear comment.
        deleteAndOpenPending(list, rows);
        assertEquals("Deleted From Android MSA App", cleared(501));

        // With no points waiting, a later delete must not open the pending-restore screen, which
        // the final assert checks.
        service.data().put("pendingRestores", new JSONArray());
        // The comment button asks for text first, and the stored comment joins it to the fixed
        // text with " - ".
        click(rows, 1, R.id.no_action_delete_comment_btn_id);
        enter(dialog(list, "dialogDesc"), "keys returned");
        ok(dialog(list, "No-Action-Deleted-Succesfully"));
        waitFor("empty list", () -> list.findViewById(R.id.no_action_empty).getVisibility() == View.VISIBLE);
        assertEquals("Deleted From Android MSA App - keys returned", cleared(502));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void pendingRestoresWaitOrAreCleared() throws Exception {
        NoActionListScreenActivity list = openTests();
        ListView rows = list.findViewById(R.id.deviceTestsListView);
        PendingRestoreListActivity pending = deleteAndOpenPending(list, rows);
        ListView points = pending.findViewById(R.id.zone_listing);
        // Both waiting points are listed. The second point's lines show each field with its label,
        // including its wait in minutes.
        assertEquals(Arrays.asList("Zone: 3", "Zone: 7"), lines(points, R.id.text_view_zone_number));
        assertEquals("Description: Kitchen Smoke", row(points, 1, R.id.text_view_zone_description));
        assertEquals("Status: Trouble", row(points, 1, R.id.text_view_zone_status));
        assertEquals("Wait: 60 min", row(points, 1, R.id.text_view_zone_wait));
        assertEquals("System #: D1001", row(points, 1, R.id.text_view_zone_system));

        // doRestore leaves the points waiting: the first point keeps its Alarm status, while the
        // list reloads without the deleted test.
        pending.findViewById(R.id.doRestore).performClick();
        closeResult(list, pending, "The automation system will continue checking for a restoral.");
        waitFor("reloaded list", () -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() == 1);
        assertEquals("Alarm", service.data().getJSONArray("pendingRestores").getJSONObject(0).getString("PointStatus"));

        // Deleting the remaining test opens the points again. noRestore must set every waiting
        // point to Normal.
        pending = deleteAndOpenPending(list, rows);
        pending.findViewById(R.id.noRestore).performClick();
        closeResult(list, pending, "The automation system will NOT look for a restoral. The expected events have been removed and all zones have been set back to normal status.");
        waitFor("empty list", () -> list.findViewById(R.id.no_action_empty).getVisibility() == View.VISIBLE);
        JSONArray cleared = service.data().getJSONArray("pendingRestores");
        assertEquals("Normal", cleared.getJSONObject(0).getString("PointStatus"));
        assertEquals("Normal", cleared.getJSONObject(1).getString("PointStatus"));
    }

    @Test
    public void aRefusedPointClearIsNotReportedAsCleared() throws Exception {
        NoActionListScreenActivity list = openTests();
        PendingRestoreListActivity pending = deleteAndOpenPending(list, list.findViewById(R.id.deviceTestsListView));
        // A failure reply must produce the failure toast, and the results dialog must never be
        // shown.
        service.stage("PointStatusClear_Stages", request -> ServiceStub.failure("Point still in alarm"));
        pending.findViewById(R.id.noRestore).performClick();
        waitFor("the refusal", () -> "Point Clear Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, pending.getSupportFragmentManager().findFragmentByTag("pending.restore.results"));
    }

    /** A row the service gives without a test number or started flag, drawn in a recycled row view. */
    @Test
    public void aRowWithoutATestNumberDeletesNoOtherTest() throws Exception {
        NoActionListScreenActivity list = openTests();
        ListView rows = list.findViewById(R.id.deviceTestsListView);
        // The view of the first row is kept while two rows are on screen. assertSame below proves
        // the reloaded single row reuses that exact view, so the test covers a recycled row.
        View first = laidOut(rows, 2);
        // The odd row is built from the second seed test, but with test number 0, an empty started
        // flag, style F and not in effect.
        JSONObject odd = ServiceStub.row(tests().getJSONObject(1)).put("TestNum", 0).put("StartedFlag", "")
                .put("StyleCode", "F").put("InEffect", "N");
        service.stage("DeviceTestsList_Stages", request -> ServiceStub.ok().put("ResultSet", new JSONArray().put(odd)));
        list.findViewById(R.id.zonesRefresh).performClick();
        waitFor("the reloaded list", () -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() == 1);
        assertSame(first, laidOut(rows, 1));
        first.findViewById(R.id.no_action_delete_btn_id).performClick();
        // A row without a test number must only toast, and test 501 must stay uncleared even
        // though its old row view was reused.
        assertEquals("Test Number: ???", ShadowToast.getTextOfLatestToast());
        assertEquals(null, cleared(501));
    }

    /** Submit pressed, or the category dialog cancelled, while the service has not yet answered. */
    @Test
    public void repliesThatComeAfterTheUserActedGoWhereTheyBelong() throws Exception {
        NoActionListScreenActivity list = openTests();
        reviewLines(openQuick(list)); // an earlier review's dates stand in no later one
        NoActionReviewAndSubmitActivity review;
        synchronized (service) { // the service answers nothing until the block ends
            review = openQuick(list);
            review.findViewById(R.id.noActionSubmitButton).performClick();
        }
        // Submitting before the category reply must be refused with a toast. The review then still
        // fills in once the reply comes.
        assertEquals("Missing Critical Data!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Category: N1H", reviewLines(review).get(0));

        // A throwing stage makes the category fetch fail. The setup screen opens and its category
        // dialog is cancelled before that failure arrives.
        service.stage("TestCategoryListForAppNum", request -> {
            throw new IllegalStateException("service down");
        });
        NoActionSetupOptionsActivity setup;
        synchronized (service) {
            list.findViewById(R.id.setup_button_id).performClick();
            setup = next(list, NoActionSetupOptionsActivity.class);
            ((AlertDialog) dialog(setup, "durationSelect").getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor("the dialog gone", () -> setup.getSupportFragmentManager().findFragmentByTag("durationSelect") == null);
        }
        setup.findViewById(R.id.fragment_na3_select_category_btn).performClick();
        // Asking again after the failure must toast an error. String.valueOf copes with there
        // being no toast yet while polling.
        waitFor("the failed fetch", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));

        // The delete and the refresh are both pressed before either reply. The delete's success
        // dialog must still appear on the list.
        synchronized (service) {
            click(list.findViewById(R.id.deviceTestsListView), 0, R.id.no_action_delete_btn_id);
            list.findViewById(R.id.zonesRefresh).performClick();
        }
        assertEquals("Success! No Action deleted successfully!", message(dialog(list, "No-Action-Deleted-Succesfully")));
    }

    /** Replies that come without their "d" show the error instead of ending the app. */
    @Test
    public void repliesWithoutTheirResultShowTheError() throws Exception {
        NoActionListScreenActivity list = openTests();
        ListView rows = list.findViewById(R.id.deviceTestsListView);
        // Each stage in turn answers "{}", which holds no result. The action that uses it must
        // toast an error, so the order of staging matters: the delete stage serves both the
        // detail's delete and the list's delete.
        service.stage("TestCategoryPickList_Stages", request -> new ServiceStub.Body("{}"));
        showsError(() -> openQuick(list));
        service.stage("DeviceClearTest_Stages", request -> new ServiceStub.Body("{}"));
        showsError(() -> openDetail(list, rows, 0).findViewById(R.id.delete_button).performClick());
        showsError(() -> click(rows, 0, R.id.no_action_delete_btn_id));
        service.stage("DeviceTestsList_Stages", request -> new ServiceStub.Body("{}"));
        showsError(() -> list.findViewById(R.id.zonesRefresh).performClick());
    }

    @Test
    public void detailShowsItsLinesAndDeletes() throws Exception {
        NoActionListScreenActivity list = openTests();
        ListView rows = list.findViewById(R.id.deviceTestsListView);
        // The detail shows twelve labelled lines for the running test, with dates passed through
        // shown.
        NoActionEntryDetailActivity detail = openDetail(list, rows, 0);
        JSONObject running = tests().getJSONObject(0);
        assertEquals(Arrays.asList("System #: D1001", "No Action Begin Date: " + shown(running.getLong("TestEffectiveDate")),
                "No Action End Date: " + shown(running.getLong("TestExpireDate")), "This No Action is currently In-Effect",
                "Schedule Date: " + shown(running.getLong("ScheduledDate")), "Test Category: No Action 4 Hours", "Details: All Points",
                "Test Type: ALL", "Entered By: DEMO", "Comment: Painters in the house",
                "Authorization: Demo Customer", "Advanced Test (Y/N)?: No"), lines(detail.findViewById(R.id.no_action_list_view), R.id.info_list_view_row));
        // Deleting from the detail goes to the pending-restore screen, because the stub still has
        // points waiting.
        detail.findViewById(R.id.delete_button).performClick();
        ok(dialog(detail, "No-Action-Deleted-Succesfully"));
        next(detail, PendingRestoreListActivity.class);
        assertEquals("Deleted From Android MSA App", cleared(501));

        // With the waiting points cleared, the comment delete of test 502 returns to the list
        // instead of the pending-restore screen.
        service.data().put("pendingRestores", new JSONArray());
        detail = openDetail(list, rows, 1);
        assertEquals("Test Category: No Action 2 Hours", lines(detail.findViewById(R.id.no_action_list_view), R.id.info_list_view_row).get(5));
        detail.findViewById(R.id.comment_button).performClick();
        enter(dialog(detail, "dialogDesc"), "sensor fixed");
        ok(dialog(detail, "No-Action-Deleted-Succesfully"));
        waitLoaded(next(detail, NoActionListScreenActivity.class));
        assertEquals("Deleted From Android MSA App - sensor fixed", cleared(502));
    }

    @Test
    public void quickTestIsReviewedAndEntered() throws Exception {
        NoActionListScreenActivity list = openTests();
        NoActionReviewAndSubmitActivity review = openQuick(list);
        List<String> lines = reviewLines(review);
        // The quick path always uses the one-hour category, the ALL test type and an account-wide
        // test.
        assertEquals(Arrays.asList("Category: N1H", "Category Desc: No Action 1 Hour", "Test Type: ALL", "Account Test: Y"), lines.subList(0, 4));
        assertEquals("User: Demo Customer Comment: Android MSA App - Quick No Action", lines.get(8));
        review.findViewById(R.id.noActionSubmitButton).performClick();
        // After a successful submit, the reloaded list holds the new test as a third row.
        list = submitted(review, "Success! No Action/Live Test Entered Successfully!");
        ListView rows = list.findViewById(R.id.deviceTestsListView);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Details: All Points", row(rows, 2, R.id.no_action_details_name));

        review = openQuick(list);
        reviewLines(review);
        // An edited comment is appended to the fixed quick comment with " - ", and it is stored in
        // the new test's CommentBig.
        review.findViewById(R.id.noActionEditCommentButton).performClick();
        enter(dialog(review, "dialogDesc"), "alarm tech on site");
        submitted(review, "Success! No Action/Live Test Entered Successfully!");
        assertEquals("User: Demo Customer Comment: Android MSA App - Quick No Action - alarm tech on site",
                tests().getJSONObject(tests().length() - 1).getString("CommentBig"));
    }

    @Test
    public void setupOffersTheCategoriesWithinMaxHours() throws Exception {
        NoActionListScreenActivity list = openTests();
        list.findViewById(R.id.setup_button_id).performClick();
        NoActionSetupOptionsActivity setup = next(list, NoActionSetupOptionsActivity.class);
        // Only categories within the account's allowed hours are offered, three for the seed
        // account.
        ListView categories = categories(setup);
        assertEquals(Arrays.asList("No Action 1 Hour", "No Action 2 Hours", "No Action 4 Hours"), lines(categories, R.id.test_category_list_view_row));
        waitFor("setup reply", () -> setup.findViewById(R.id.siteTestCheckbox).getVisibility() == View.VISIBLE);
        // The panel choice stays hidden when no device names another as its primary; the last test
        // below covers the other case.
        assertEquals(View.GONE, setup.findViewById(R.id.radioGroup).getVisibility());
        // Picking position 2 sets the label, and the review shows its code N4H.
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
        assertEquals("No Action 4 Hours", text(setup, R.id.na_fragment_3_category_label));
        ((CheckBox) setup.findViewById(R.id.siteTestCheckbox)).setChecked(true);
        setup.findViewById(R.id.fragment_na3_add_btn).performClick();
        NoActionReviewAndSubmitActivity review = next(setup, NoActionReviewAndSubmitActivity.class);
        List<String> lines = reviewLines(review);
        assertEquals(Arrays.asList("Category: N4H", "Category Desc: No Action 4 Hours", "Test Type: ALL", "Account Test: Y"), lines.subList(0, 4));
    }

    @Test
    public void advancedTestTakesItems() throws Exception {
        NoActionListScreenActivity list = openTests();
        list.findViewById(R.id.advanced_button_id).performClick();
        NoActionSetupOptionsActivity advanced = next(list, NoActionSetupOptionsActivity.class);
        ListView categories = categories(advanced);
        // Picking the second category opens the item dialog. Its zone button lists the stub's
        // zones, and picking the first fills in its zone number.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        DialogFragment item = dialog(advanced, "detail_add");
        item.getDialog().findViewById(R.id.zone_button).performClick();
        ListView zones = dialog(advanced, "zoneSelect").getDialog().findViewById(R.id.listView1);
        assertEquals(Arrays.asList("Zone: 001 - Front Door", "Zone: 002 - Kitchen Smoke", "Zone: 003 - Basement Motion"), lines(zones, R.id.zoneItem));
        zones.performItemClick(zones.getAdapter().getView(0, null, zones), 0, 0);
        assertEquals("001", ((TextView) item.getDialog().findViewById(R.id.edit_adv_zone)).getText().toString());
        ((TextView) item.getDialog().findViewById(R.id.edit_adv_code)).setText("e130");
        ((TextView) item.getDialog().findViewById(R.id.edit_adv_area)).setText("1");
        ((Spinner) item.getDialog().findViewById(R.id.app_item_level)).setSelection(2);
        item.getDialog().findViewById(R.id.button_na_save).performClick();
        ListView items = advanced.findViewById(R.id.fragment_na3_listview);
        assertEquals(Arrays.asList("Adv. Details: Zn: 001  SigCls: B  Area: 1  Evt: E130"), lines(items, R.id.fragment_na3_adv_subtext));

        advanced.findViewById(R.id.fragment_na3_add2_btn).performClick();
        // The wait passes only once a new detail_add fragment replaces the first one. Saving it
        // with no fields must toast and add no item.
        waitFor("second item dialog", () -> advanced.getSupportFragmentManager().findFragmentByTag("detail_add") != item);
        dialog(advanced, "detail_add").getDialog().findViewById(R.id.button_na_save).performClick();
        assertEquals("Empty Test Item! You Must enter at least one test parameter!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, items.getAdapter().getCount());

        advanced.findViewById(R.id.fragment_na3_add_btn).performClick();
        NoActionReviewAndSubmitActivity review = next(advanced, NoActionReviewAndSubmitActivity.class);
        List<String> lines = reviewLines(review);
        assertEquals("Test Type: AdvList", lines.get(2));
        // The review shows the advanced type, with the item's fields as its last line. After
        // submit, the new row's details name the zone.
        assertEquals("Adv Details:   Zone: 001  Area: 1  Event Code: E130  Signal Class: B", lines.get(lines.size() - 1));
        review.findViewById(R.id.noActionSubmitButton).performClick();
        ListView rows = submitted(review, "Success! No Action/Live Test Entered Successfully!").findViewById(R.id.deviceTestsListView);
        assertEquals("Details: AdvList 001", row(rows, 2, R.id.no_action_details_name));
    }

    @Test
    public void categoryDialogKeepsItsOwnCacheWithinMaxHours() throws Exception {
        // A two-hour limit leaves only the first two categories. The single owner authority is put
        // into AppState before the list opens.
        service.data().getJSONObject("account").put("MaxHoursLogin", 2);
        AuthorityOption owner = new AuthorityOption();
        owner.set("OWN", "Owner");
        AppState.getInstance().setAuthorities(new ArrayList<>(Arrays.asList(owner)));
        NoActionListScreenActivity list = openTests();
        list.findViewById(R.id.setup_button_id).performClick();
        NoActionSetupOptionsActivity setup = next(list, NoActionSetupOptionsActivity.class);
        assertEquals(Arrays.asList("No Action 1 Hour", "No Action 2 Hours"), lines(categories(setup), R.id.test_category_list_view_row));

        // The stub's categories are emptied, but the reopened dialog must still list both, so it
        // uses the categories it already fetched.
        service.data().put("testCategories", new JSONArray());
        DialogFragment first = dialog(setup, "durationSelect");
        first.dismiss();
        setup.findViewById(R.id.fragment_na3_select_category_btn).performClick();
        waitFor("cached categories", () -> dialog(setup, "durationSelect") != first);
        assertEquals(Arrays.asList("No Action 1 Hour", "No Action 2 Hours"), lines(categories(setup), R.id.test_category_list_view_row));
    }

    @Test
    public void anUnreadableCategoryListIsAskedForAgain() throws Exception {
        // With no cached categories and an unreadable reply, the dialog opens empty.
        AppState.getInstance().setTestCategories(null);
        service.stage("TestCategoryListForAppNum", request -> new ServiceStub.Body("{}"));
        NoActionListScreenActivity list = openTests();
        list.findViewById(R.id.setup_button_id).performClick();
        NoActionSetupOptionsActivity setup = next(list, NoActionSetupOptionsActivity.class);
        assertEquals(0, categories(setup).getAdapter().getCount());

        // After registering the stages again, reopening the dialog must fetch and show categories,
        // so the empty reply was not kept as the answer.
        NoActionStages.register(service);
        DialogFragment first = dialog(setup, "durationSelect");
        first.dismiss();
        setup.findViewById(R.id.fragment_na3_select_category_btn).performClick();
        waitFor("the categories", () -> dialog(setup, "durationSelect") != first);
        assertTrue(categories(setup).getAdapter().getCount() > 0);
    }

    @Test
    public void setupOffersThePanelChoiceWhenTheSiteHasASecondary() throws Exception {
        // Naming the first device as the second's primary makes the panel choice appear. Checking
        // the site-test box must hide it again.
        service.data().getJSONArray("devices").getJSONObject(1).put("PrimaryTransmitterCode", "D1001");
        NoActionListScreenActivity list = openTests();
        list.findViewById(R.id.setup_button_id).performClick();
        NoActionSetupOptionsActivity setup = next(list, NoActionSetupOptionsActivity.class);
        categories(setup);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.radioGroup).getVisibility());
        ((CheckBox) setup.findViewById(R.id.siteTestCheckbox)).setChecked(true);
        assertEquals(View.GONE, setup.findViewById(R.id.radioGroup).getVisibility());
    }

    @Test
    public void deletingATestAlreadyOffIsRefused() throws Exception {
        NoActionListScreenActivity list = openTests();
        ListView rows = list.findViewById(R.id.deviceTestsListView);
        // The test is removed at the stub only, so the list still shows it and the delete must be
        // refused. OK then reloads one row and starts nothing.
        tests().remove(0);
        click(rows, 0, R.id.no_action_delete_btn_id);
        DialogFragment refused = dialog(list, "Cannot-delete-No-Action");
        assertEquals("Cannot delete No Action", message(refused));
        ok(refused);
        waitFor("reloaded list", () -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() == 1);
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionOpensItsScreen() {
        NoActionListScreenActivity list = openTests();
        // reset makes the stub forget the session, so the refresh must open the expired screen.
        service.reset();
        list.findViewById(R.id.zonesRefresh).performClick();
        next(list, InvalidSessionActivity.class);
    }

    // ---- helpers ----

    private static NoActionReviewAndSubmitActivity openQuick(NoActionListScreenActivity list) {
        // This button is the quick path, which goes straight to review with no setup screen.
        list.findViewById(R.id.review_submit_button_id).performClick();
        return next(list, NoActionReviewAndSubmitActivity.class);
    }

    /** The review screen's lines, once its category reply has come. */
    private static List<String> reviewLines(NoActionReviewAndSubmitActivity review) {
        ListView lines = review.findViewById(R.id.authenticatedTop10List);
        // The adapter is empty until the category reply fills it.
        waitFor("review", () -> lines.getAdapter().getCount() > 0);
        return lines(lines, R.id.authTop10ItemText);
    }

    /** Waits for the submit's result, presses its OK, and returns the reloaded list. */
    private static NoActionListScreenActivity submitted(NoActionReviewAndSubmitActivity review, String text) {
        // The message must match exactly before its button is pressed. The list that opens is
        // waited on until its loading panel is gone.
        press(dialog(review, "DIALOG_DEVICE_ON_TEST_RESPONSE"), text);
        NoActionListScreenActivity list = next(review, NoActionListScreenActivity.class);
        waitLoaded(list);
        return list;
    }

    /** The setup screen's category dialog, once its categories have come. */
    private static ListView categories(NoActionSetupOptionsActivity setup) {
        DialogFragment dialog = dialog(setup, "durationSelect");
        // The spinner stops being visible once the categories arrive or fail, after which the list
        // view is read.
        waitFor("categories", () -> dialog.getDialog().findViewById(R.id.test_category_spinner).getVisibility() != View.VISIBLE);
        return dialog.getDialog().findViewById(R.id.test_category_list_view_id);
    }

    private String cleared(int testNum) throws Exception {
        // Returns the clear comment of the first clearedTests entry with that test number, or null
        // when none matches. getJSONArray throws if the stub has no clearedTests at all.
        JSONArray cleared = service.data().getJSONArray("clearedTests");
        for (int i = 0; i < cleared.length(); i++) {
            if (cleared.getJSONObject(i).getInt("TestNum") == testNum)
                return cleared.getJSONObject(i).getString("ClearComment");
        }
        return null;
    }

    /** Deletes the list's first test; its device has points waiting, so their screen opens. */
    private static PendingRestoreListActivity deleteAndOpenPending(NoActionListScreenActivity list, ListView rows) {
        // Assumes the stub still has points waiting, since otherwise next would find no
        // pending-restore screen.
        click(rows, 0, R.id.no_action_delete_btn_id);
        DialogFragment deleted = dialog(list, "No-Action-Deleted-Succesfully");
        assertEquals("Success! No Action deleted successfully!", message(deleted));
        ok(deleted);
        return next(list, PendingRestoreListActivity.class);
    }

    /** Checks the pending-restore result, presses its OK, and hands the screen's result to the list. */
    private static void closeResult(NoActionListScreenActivity list, PendingRestoreListActivity pending, String text) {
        press(dialog(pending, "pending.restore.results"), text);
        assertTrue(pending.isFinishing());
        // receiveResult hands the pending screen's intent and result code to the list, standing in
        // for the delivery of the result; the tests then wait for the list's reload that follows
        // it.
        shadowOf(list).receiveResult(pending.getIntent(), shadowOf(pending).getResultCode(), null);
    }

    private static NoActionEntryDetailActivity openDetail(NoActionListScreenActivity list, ListView rows, int position) {
        // The tapped view is a fresh row from getView, and the position is used as the item id as
        // well.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return next(list, NoActionEntryDetailActivity.class);
    }

    /** Does the action and waits for the error toast that it brings. */
    private static void showsError(Runnable action) {
        // Toasts are counted before the action, so an older error toast cannot satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor("the error", () -> ShadowToast.shownToastCount() > shown && ShadowToast.getTextOfLatestToast().startsWith("Error: "));
    }

    /** Lays the list out until it shows the given number of rows; returns the first row's view. */
    private static View laidOut(ListView list, int count) {
        list.requestLayout();
        // Idling the main looper for 100 ms runs the requested layout before the child count is
        // polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(count + " rows on the screen", () -> list.getChildCount() == count);
        return list.getChildAt(0);
    }

    private static void click(ListView list, int position, int button) {
        // The button belongs to a freshly inflated row rather than the on-screen one. Its click
        // listener therefore acts for the given position, whatever is laid out.
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
    }

    private static List<String> lines(ListView list, int id) {
        List<String> lines = new ArrayList<>();
        // One fresh row view is built per position, so every adapter item is read, not only those
        // on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            lines.add(row(list, i, id));
        return lines;
    }

    /** Types into a TextInputDialogFragment and presses OK. */
    private static void enter(DialogFragment dialog, String text) {
        ((TextView) dialog.getDialog().findViewById(R.id.text_input)).setText(text);
        ok(dialog);
    }

    /** A stored date as the app shows it on this UTC device: the service's wall time (-05:00). */
    static String shown(long ms) {
        // The offset is fixed at -05:00 with no daylight saving, so a stored time always prints as
        // the service's wall clock. For example, 0 ms prints as 12/31/69 19:00.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        return format.format(new Date(ms));
    }

    private JSONArray tests() throws Exception {
        return service.data().getJSONArray("deviceTests");
    }

    /** Signs in, picks "Account Test" on Home and waits for the list's reply. */
    private NoActionListScreenActivity openTests() {
        HomeActivity home = signIn();
        ListView menu = home.findViewById(R.id.listView3);
        // The adapter can still be null just after Home starts, so it is checked before counting.
        waitFor("menu", () -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Every row is tested by title, and only the Account Test row is clicked.
            if ("Account Test".equals(((MenuItem2) menu.getAdapter().getItem(i)).getTitle()))
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        }
        NoActionListScreenActivity list = next(home, NoActionListScreenActivity.class);
        waitLoaded(list);
        return list;
    }

    private static void waitLoaded(FragmentActivity list) {
        // The loading panel going GONE marks the end of the list's reply, whether it succeeded or
        // not.
        waitFor("test list", () -> list.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
    }

    private static String row(ListView list, int position, int id) {
        // Each call inflates a fresh row, so repeated reads never see a recycled view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String message(DialogFragment dialog) {
        // Reads the prompt text of the app's message dialogs, such as the delete result or the
        // help screen.
        return ((TextView) dialog.getDialog().findViewById(R.id.regionDialog_prompt)).getText().toString();
    }

    /** Checks a MessageButtonDialogFragment's text and presses its button. */
    private static void press(DialogFragment dialog, String text) {
        assertEquals(text, ((TextView) dialog.getDialog().findViewById(R.id.message_textview)).getText().toString());
        dialog.getDialog().findViewById(R.id.dialog_message_button).performClick();
    }

    /** Presses the positive button of an AlertDialog-based dialog fragment. */
    private static void ok(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Drags the list down from its top far enough to refresh. The spinner's animation, whose end
     * calls the refresh listener, does not run to its end under Robolectric, so it is ended by hand.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 pixels down and moves in 40-pixel steps from 30 to 790, then lifts at
        // 810: 800 pixels in all, with every event sharing one timestamp.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 810; y += 40)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 810, 0));
        // The release must already have put the layout into refreshing, before the listener has
        // run.
        assertTrue(swipe.isRefreshing());
        // getDeclaredMethod on View finds its protected onAnimationEnd, which is made accessible
        // and called on every child other than the list.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof ListView))
                animationEnd.invoke(swipe.getChildAt(i));
        }
    }
}
