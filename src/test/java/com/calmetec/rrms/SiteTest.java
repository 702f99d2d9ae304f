/*
 * Covers the passcode, duress code and account information screens by signing in against the
 * service stub, opening each screen from the Home menu and comparing what it lists with the stub's
 * data. Where a case needs it, the test first edits service.data() or stages replies. The static
 * helpers rows and waitShown are shared with the other screen tests. accountInfo returns only
 * after the screen's later request is answered, so every field is filled by then. The error cases
 * count the toasts shown so far instead of resetting them.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import monitoring.ServiceStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: passcodes, duress codes and account information. */
public class SiteTest extends AppTestBase {

    /** Each row of a list as the texts of the given views, joined by " | ". */
    static List<String> rows(ListView list, int... ids) {
        // populateItems makes the ListView create its child rows, so getChildAt works without a
        // real layout pass, and only rows that became children are read.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            // The separator is added only once the row already has text, so an empty first view
            // adds no separator while an empty later view still does. For example, texts "A", ""
            // and "B" give "A |  | B", but "" and "B" give just "B".
            for (int id : ids)
                row.append(row.length() == 0 ? "" : " | ").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Used where a screen makes a view visible once its reply is handled, including empty views
     * that never get adapter rows.
     */
    static void waitShown(Activity activity, int id) {
        waitFor("view " + id, () -> activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** Account Information once its phones, asked for after the site detail's reply, are listed. */
    AccountInfoScreenActivity accountInfo() {
        // Waiting on the phones also means the site detail's reply, which comes first, has been
        // handled, so callers can read its fields at once.
        AccountInfoScreenActivity info = open(signIn(), "Account Information", AccountInfoScreenActivity.class);
        ListView phones = info.findViewById(R.id.phone_list);
        waitFor("the phones", () -> phones.getAdapter().getCount() > 0);
        return info;
    }

    @Test
    public void passcodesListTheCodeWordsInTheChosenFormat() {
        // Settings is built directly rather than opened from Home. Picking the day-first radio is
        // what makes the dates below come out in day-first order.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.radio_ddmmyy).performClick();
        SitePasscodesScreenActivity codes = open(signIn(), "Passcodes", SitePasscodesScreenActivity.class);
        waitShown(codes, R.id.duressCodesListView);
        // The first passcode has no expire date, so its expire view holds only the label.
        assertEquals(List.of(
                "Authority: Full Authority | Passcode: Bluebird | Effective Date: 01/01/24 | Expire Date: ",
                "Authority: Cancel Only | Passcode: Harbor | Effective Date: 15/03/24 | Expire Date: 31/12/30"),
                rows(codes.findViewById(R.id.duressCodesListView), R.id.duressCodeName, R.id.duressCodeCode,
                        R.id.duressCodeEffectiveDate, R.id.duressCodeExpireDate));
    }

    @Test
    public void duressCodesButtonListsTheDuressCodes() {
        SitePasscodesScreenActivity codes = open(signIn(), "Passcodes", SitePasscodesScreenActivity.class);
        // The duressCodesAdd button opens the duress code screen, which is checked here through
        // its comments list.
        codes.findViewById(R.id.duressCodesAdd).performClick();
        SiteDuressCodesActivity duress = next(codes, SiteDuressCodesActivity.class);
        waitShown(duress, R.id.list_comments);
        assertEquals(List.of("9911 | Under duress: send police, do not call the premises", "Sunflower | Spoken duress word"),
                rows(duress.findViewById(R.id.list_comments), R.id.duressCodeText, R.id.comment));
    }

    @Test
    public void accountInformationShowsTheSitePhonesAndMap() throws Exception {
        // OOSStartDate and OOSEndDate are set on the first device before sign-in, so the screen
        // has values to format. The two dates asserted below depend on them and on the date format
        // in use.
        JSONObject device = service.data().getJSONArray("devices").getJSONObject(0);
        device.put("OOSStartDate", 1685595600000L).put("OOSEndDate", 1746853200000L);
        AccountInfoScreenActivity info = accountInfo();
        assertEquals("Demo Residence", text(info, R.id.company_name));
        assertEquals("Residential", text(info, R.id.site_type));
        assertEquals("4321", text(info, R.id.lock_box_code));
        assertEquals("Left of the garage door", text(info, R.id.lock_box_location));
        assertEquals("12 Elm Street", text(info, R.id.site_address));
        assertEquals("Unit B", text(info, R.id.site_address2));
        assertEquals("Springfield, IL 62701", text(info, R.id.city_state_zip));
        assertEquals("Sangamon County", text(info, R.id.county));
        assertEquals("D1001", text(info, R.id.transfer_system));
        assertEquals("NORMAL", text(info, R.id.company_status));
        assertEquals("05/10/25", text(info, R.id.online_date));
        assertEquals("06/01/23", text(info, R.id.site_name));
        ListView phones = info.findViewById(R.id.phone_list);
        // Each phone row joins the number, type, extension and comment views. The first phone has
        // no extension, so its empty text sits between two separators.
        assertEquals(List.of("2175550100 | Type: Premises |  | Comment: Main line", "2175550199 | Type: Alternate | Ext: 12 | Comment: Office"),
                rows(phones, R.id.entry_code_word, R.id.entry_location, R.id.entry_effective_date, R.id.entry_authority));

        // Tapping the second phone asks for confirmation in a dialog tagged "dial.phone" before
        // anything is started.
        touch(phones, 1);
        AlertDialog dial = (AlertDialog) dialog(info, "dial.phone").getDialog();
        assertEquals("Dial Phone?", ((TextView) dial.findViewById(R.id.regionDialog_prompt)).getText().toString());
        dial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the waiting lambda keep the intent it found.
        // getNextStartedActivity removes that intent from the queue, so a second call would return
        // a different one or null.
        Intent[] dialled = new Intent[1];
        waitFor("the dialler", () -> (dialled[0] = shadowOf(info).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DIAL, dialled[0].getAction());
        assertEquals("tel:2175550199", dialled[0].getDataString());

        // Tapping the city line starts a map view with a geo query built from the street and the
        // city, state and zip, joined with "+".
        info.findViewById(R.id.city_state_zip).performClick();
        Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=12 Elm Street+Springfield+IL+62701", map.getData().toString());
    }

    @Test
    public void emptyListsShowTheirEmptyTexts() throws Exception {
        // All three list sources are emptied before sign-in, so every screen gets an empty reply.
        service.data().put("codeWords", new JSONArray()).put("duressCodes", new JSONArray()).put("sitePhones", new JSONArray());
        HomeActivity home = signIn();
        SitePasscodesScreenActivity codes = open(home, "Passcodes", SitePasscodesScreenActivity.class);
        waitShown(codes, R.id.duressCodesListEmpty);
        assertEquals("No Passcodes", text(codes, R.id.duressCodesListEmpty));
        // The empty text replaces the list, and the list itself is hidden, not merely left empty.
        assertEquals(View.GONE, codes.findViewById(R.id.duressCodesListView).getVisibility());

        codes.findViewById(R.id.duressCodesAdd).performClick();
        SiteDuressCodesActivity duress = next(codes, SiteDuressCodesActivity.class);
        waitShown(duress, R.id.empty_list_view_comments);
        assertEquals(View.GONE, duress.findViewById(R.id.list_comments).getVisibility());

        AccountInfoScreenActivity info = open(home, "Account Information", AccountInfoScreenActivity.class);
        waitShown(info, R.id.phone_empty_view);
        assertEquals(View.GONE, info.findViewById(R.id.phone_list).getVisibility());
    }

    /** Waits for one more toast than the given count and checks that it shows the missing payload. */
    static void waitForError(int shown) {
        // Comparing against a count instead of calling ShadowToast.reset lets one test check
        // several errors in a row. The expected text is the JSONException message Android's
        // org.json gives for the missing "d" key.
        waitFor("the error", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("Error: No value for d", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repliesWithoutAPayloadShowTheError() {
        // Every list stage returns "{}", a reply with no "d" payload. They are staged before
        // sign-in so that each screen's first request gets it.
        for (String stage : List.of("SiteCodeWordList_Stages", "SiteDuressCodeList_Stages", "PhoneList_Stages"))
            service.stage(stage, request -> new ServiceStub.Body("{}"));
        HomeActivity home = signIn();
        // Toasts from signing in are counted here so that they cannot satisfy the first wait.
        int shown = ShadowToast.shownToastCount();
        SitePasscodesScreenActivity codes = open(home, "Passcodes", SitePasscodesScreenActivity.class);
        waitForError(shown);
        codes.findViewById(R.id.duressCodesAdd).performClick();
        next(codes, SiteDuressCodesActivity.class);
        // The duress screen adds the second error, and Account Information adds the third.
        waitForError(shown + 1);
        open(home, "Account Information", AccountInfoScreenActivity.class);
        waitForError(shown + 2);
    }

    @Test
    public void cancelledDeviceAndPartialAddress() throws Exception {
        // Setting DevNum to 2002 points the account at another device in the stub data, which the
        // asserts below expect to show as D1002 and Cancelled.
        service.data().getJSONObject("account").put("DevNum", 2002);
        // Null Address2 and City test a partial address: the second line is hidden, and the city
        // with its comma is dropped, leaving state and zip. The county is given in lower case to
        // check that it is printed as received.
        service.data().getJSONObject("siteDetail").put("Address2", JSONObject.NULL).put("City", JSONObject.NULL)
                .put("County", "Sangamon county");
        AccountInfoScreenActivity info = accountInfo();
        assertEquals("D1002", text(info, R.id.transfer_system));
        assertEquals("Cancelled", text(info, R.id.company_status));
        assertEquals(View.GONE, info.findViewById(R.id.site_address2).getVisibility());
        assertEquals("IL 62701", text(info, R.id.city_state_zip));
        assertEquals("Sangamon county", text(info, R.id.county));
        // The online date comes out empty for this device.
        assertTrue(text(info, R.id.online_date).isEmpty());
    }
}
