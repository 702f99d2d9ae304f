/*
 * Drives the contacts screens end to end against the service stub: the list and its add form, the
 * authority-level picker, a contact's detail with its phones and e-mails, editing and deleting
 * contacts and phones, and the limits on linked contacts and blocked editing. Each test signs in
 * through openContacts, then clicks rows and buttons and waits on the main looper for the stub's
 * replies. Most checks read rows through rows, which flattens each adapter row into its visible
 * non-empty texts, and dialogs are found by their fragment tags. Some tests change the stub's data
 * or stage a reply before opening screens, so the app's first request already sees it.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.noaction.AppState;

import monitoring.ServiceStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Contacts (issue 4): the list and its add form, authority levels, a contact's detail, its phones. */
public class ContactsTest extends AppTestBase {

    @Test
    public void listShowsContactsAndAddSavesOne() {
        ContactListScreenActivity list = openContacts().get();
        ListView rows = list.findViewById(R.id.contactsListView);
        // A row with phones puts each number and type on its own CR LF line after the Phone(s)
        // header; a contact without phones ends at Phone(s):.
        assertEquals("Order#: 10\nName:  Doe, Jane\nPhone(s): \r\n5555550101 - Cell\r\n5555550102 - Work", rows(rows).get(0));
        assertEquals("Order#: 30\nName:  Lee, Pat\nPhone(s):", rows(rows).get(2));

        list.findViewById(R.id.contactAdd).performClick();
        View form = form(list, "Add Contact");
        // The add form proposes 40 for the new contact, ten above the third row's 30.
        assertEquals("40", text(form, R.id.duringOrderNum));
        type(form, R.id.editContactFirstName, "Sam");
        type(form, R.id.editContactLastName, "Reed");
        form.findViewById(R.id.btn_editContact_OK).performClick();

        // The list refreshes once the insert reply arrives, growing from three rows to four.
        waitFor("the new contact", () -> rows.getCount() == 4);
        assertEquals("Contact Added", ShadowToast.getTextOfLatestToast());
        // The new contact is appended last, with the proposed order number.
        assertEquals("Order#: 40\nName:  Reed, Sam\nPhone(s):", rows(rows).get(3));
    }

    @Test
    public void addFormRefusesMissingNamesAuthorityAndOddPasscodes() {
        ContactListScreenActivity list = openContacts().get();
        list.findViewById(R.id.contactAdd).performClick();
        View form = form(list, "Add Contact");
        type(form, R.id.editContactFirstName, "Sam");
        // Only a first name has been typed, so the form refuses to save.
        form.findViewById(R.id.btn_editContact_OK).performClick();
        assertEquals("Missing Required Info! First and Last name are required!", ShadowToast.getTextOfLatestToast());

        type(form, R.id.editContactLastName, "Reed");
        // A passcode makes an authority level required, and that is checked before the passcode's
        // characters.
        type(form, R.id.editContactPasscode, "ab#1");
        form.findViewById(R.id.btn_editContact_OK).performClick();
        assertEquals("Authority is required for contacts with a passcode.", ShadowToast.getTextOfLatestToast());

        // With an authority picked, the # in the passcode is refused through a help dialog rather
        // than a toast.
        pickAuthority(list, form, "Call List Only");
        form.findViewById(R.id.btn_editContact_OK).performClick();
        DialogFragment refusal = dialog(list, "helpScreenPasscodeAlumFormat");
        assertEquals("Passcode must be letters and/or numbers.", text(refusal.getDialog().getWindow().getDecorView(), R.id.message_textview));
        // None of the refusals added a contact, so the list still shows three.
        assertEquals(3, ((ListView) list.findViewById(R.id.contactsListView)).getCount());
    }

    @Test
    public void authorityButtonListsTheSiteLevelsAndAPickFillsTheForm() {
        ContactListScreenActivity list = openContacts().get();
        list.findViewById(R.id.contactAdd).performClick();
        View form = form(list, "Add Contact");
        form.findViewById(R.id.btn_select_authlevel).performClick();
        ListView levels = dialog(list, "authLevelSelect").getDialog().findViewById(R.id.authorityList);
        // The levels come from the stub's site authorities: three of them, in this order.
        waitFor("the authority levels", () -> levels.getCount() == 3);
        assertEquals(List.of("Full Authority", "Cancel Alarms Only", "Call List Only"), rows(levels));

        // Picking the second row writes its description into the form's authority field.
        click(levels, 1);
        assertEquals("Cancel Alarms Only", text(form, R.id.editContactAuthLevel));
        type(form, R.id.editContactFirstName, "Sam");
        type(form, R.id.editContactLastName, "Reed");
        type(form, R.id.editContactPasscode, "Green7");
        form.findViewById(R.id.btn_editContact_OK).performClick();
        // The saved contact becomes row 3, the fourth, and its detail comes back from the service
        // with the chosen level.
        ContactDetailScreenActivity detail = openContact(list, 3);
        assertEquals("Cancel Alarms Only", text(detail, R.id.authority));
    }

    @Test
    public void authorityLevelsAreAskedForAgainAfterAnUnreadableReply() {
        // Clearing the cached authorities in AppState makes the form fetch them from the service.
        AppState.getInstance().setAuthorities(null);
        int[] calls = {0};
        // The first request gets an unparsable body and every later request gets the stub's real
        // list; calls counts the requests.
        service.stage("AuthorityListForSite_StagesCustomerApp3", request -> calls[0]++ == 0 ? "not json"
                : ServiceStub.ok().put("ResultSet", service.data().getJSONArray("authorities")));
        ContactListScreenActivity list = openContacts().get();
        list.findViewById(R.id.contactAdd).performClick();
        View form = form(list, "Add Contact");
        // After the unreadable reply the picker shows no levels.
        assertEquals(0, levels(list, form).getCount());
        // Dismissing and reopening the picker sends a new request, and that reply fills all three
        // levels, so the failed reply did not leave an empty cached list.
        dialog(list, "authLevelSelect").dismiss();
        assertEquals(3, levels(list, form).getCount());
    }

    @Test
    public void detailShowsTheContactWithPhonesAndEmails() {
        ContactDetailScreenActivity detail = openContact(openContacts().get(), 0);
        assertEquals("Jane Doe", text(detail, R.id.contactName));
        assertEquals("10", text(detail, R.id.contactNum));
        assertEquals("Owner", text(detail, R.id.relation));
        assertEquals("Full Authority", text(detail, R.id.authority));
        // The keys flag is shown as the boolean's text.
        assertEquals("true", text(detail, R.id.keys));
        // The lock icon views in the header and on the first phone row both have a drawable set.
        assertNotNull(((ImageView) detail.findViewById(R.id.lockIconImageView)).getDrawable());
        ListView phones = detail.findViewById(R.id.phoneList);
        assertNotNull(((ImageView) phones.getAdapter().getView(0, null, phones).findViewById(R.id.lockIconImageView)).getDrawable());
        // The second phone's row adds Ext and Comment lines that the first lacks, because rows
        // drops empty texts.
        assertEquals(List.of("5555550101\nType: Cell", "5555550102\nType: Work\nExt: 204\nComment: Weekdays only"),
                rows(phones));
        assertEquals(List.of("jane.doe@example.com"), rows(detail.findViewById(R.id.emailList)));
    }

    @Test
    public void listAndDetailCopeWithABlankPhoneNumberAndFailedReplies() throws Exception {
        // Blanks the number of the second contact's first phone in the stub data before the app
        // fetches it.
        service.data().getJSONArray("contacts").getJSONObject(1).getJSONArray("Phones").getJSONObject(0).put("Phone", "");
        // The insert reply is an empty JSON object, missing the field the app reads from it.
        service.stage("ContactInsert_Stages", request -> new ServiceStub.Body("{}"));
        ContactListScreenActivity list = openContacts().get();
        list.findViewById(R.id.contactAdd).performClick();
        View form = form(list, "Add Contact");
        type(form, R.id.editContactFirstName, "Sam");
        type(form, R.id.editContactLastName, "Reed");
        form.findViewById(R.id.btn_editContact_OK).performClick();
        // Parsing the empty insert reply fails on the missing d key, and that error is shown as a
        // toast.
        waitFor("the insert reply", () -> "Error: No value for d".equals(ShadowToast.getTextOfLatestToast()));

        // The blank number leaves only the type line in that phone's row, since rows skips empty
        // texts.
        assertEquals(List.of("Type: Home"), rows(openContact(list, 1).findViewById(R.id.phoneList)));

        // Staged after the list is open, so only the next detail request gets the failure.
        service.stage("ContactDetail_Stages", request -> ServiceStub.failure("Contact not found"));
        click(list.findViewById(R.id.contactsListView), 0);
        ContactDetailScreenActivity failed = next(list, ContactDetailScreenActivity.class);
        // The detail's chain still ends when its first reply is a failure.
        waitFor("the failed reply", () -> loaded(failed));
        // The failure reply has no ContactNum, so parsing it ends in this error toast.
        assertEquals("Error: No value for ContactNum", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsDialogClosesOnceUsedOnARebuiltScreen() {
        ContactListScreenActivity list = openContacts().get();
        click(list.findViewById(R.id.contactsListView), 0);
        // Built through a controller rather than next, so that the activity can be recreated
        // below.
        ActivityController<ContactDetailScreenActivity> controller =
                Robolectric.buildActivity(ContactDetailScreenActivity.class, started(list)).setup();
        waitFor("the contact", () -> loaded(controller.get()));
        controller.get().findViewById(R.id.addPhonelayout).performClick();
        // The contact options dialog is open before recreation.
        dialog(controller.get(), "contact.edit.delete.option");

        // recreate destroys and rebuilds the activity as a configuration change does, and the
        // fragment manager restores the dialog fragment in the new instance.
        ContactDetailScreenActivity detail = controller.recreate().get();
        waitFor("the contact again", () -> loaded(detail));
        // Edit in the restored dialog opens the edit form, and the options dialog's tag must be
        // gone afterwards.
        dialog(detail, "contact.edit.delete.option").getDialog().findViewById(R.id.edit_button).performClick();
        form(detail, "edit.Contact");
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("contact.edit.delete.option"));
    }

    @Test
    public void editOpensTheFormFilledAndSavingUpdatesTheDetail() {
        ContactDetailScreenActivity detail = openContact(openContacts().get(), 0);
        contactOption(detail, R.id.edit_button);
        View form = form(detail, "edit.Contact");
        // The form is filled from the loaded contact, including the passcode, the authority and
        // both check boxes.
        assertEquals("10", text(form, R.id.duringOrderNum));
        assertEquals("Jane", text(form, R.id.editContactFirstName));
        assertEquals("Doe", text(form, R.id.editContactLastName));
        assertEquals("Blue42", text(form, R.id.editContactPasscode));
        assertEquals("Full Authority", text(form, R.id.editContactAuthLevel));
        assertTrue(((CheckBox) form.findViewById(R.id.checkboxECV)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.checkboxKeys)).isChecked());

        type(form, R.id.editContactLastName, "Smith");
        // The order number changes from 10 to 15, and Keys is cleared before saving.
        type(form, R.id.duringOrderNum, "15");
        ((CheckBox) form.findViewById(R.id.checkboxKeys)).setChecked(false);
        form.findViewById(R.id.btn_editContact_OK).performClick();
        // Waits for the new last name in the header and for the reload chain to end, so the other
        // fields are read from the refreshed detail.
        waitFor("the updated contact", () -> text(detail, R.id.contactName).equals("Jane Smith") && loaded(detail));
        assertEquals("Contact Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("15", text(detail, R.id.contactNum));
        assertEquals("false", text(detail, R.id.keys));
        // The authority survives an edit that left it alone.
        assertEquals("Full Authority", text(detail, R.id.authority));
    }

    @Test
    public void deleteConfirmedRemovesTheContactAndClosesTheScreen() {
        ActivityController<ContactListScreenActivity> list = openContacts();
        ContactDetailScreenActivity detail = openContact(list.get(), 1);
        contactOption(detail, R.id.delete_button);
        ((AlertDialog) dialog(detail, "ok.Cancel").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button of the ok.Cancel confirmation, the detail finishes once the
        // delete reply arrives.
        waitFor("the screen to close", detail::isFinishing);
        assertEquals("Contact Deleted", ShadowToast.getTextOfLatestToast());

        ListView rows = list.get().findViewById(R.id.contactsListView);
        // Pausing and resuming the list makes it reload; the deleted second contact is gone,
        // leaving two rows, with the former third row now second.
        list.pause().resume();
        waitFor("the list without the contact", () -> rows.getCount() == 2);
        assertEquals("Order#: 30\nName:  Lee, Pat\nPhone(s):", rows(rows).get(1));
    }

    @Test
    public void addPhoneSavesThePhoneToTheContact() {
        ContactDetailScreenActivity detail = openContact(openContacts().get(), 1);
        // additionalButton starts the phone entry screen; started keeps its intent so returnTo can
        // deliver the result to it.
        detail.findViewById(R.id.additionalButton).performClick();
        Intent started = started(detail);
        PhoneDataEntryActivity entry = Robolectric.buildActivity(PhoneDataEntryActivity.class, started).setup().get();
        // The code word field is not shown on this phone form.
        assertFalse(entry.findViewById(R.id.entry_code_word).isShown());
        ((TextView) entry.findViewById(R.id.phone)).setText("(555) 555-0199");
        ((Spinner) entry.findViewById(R.id.phone_type)).setSelection(1);
        entry.findViewById(R.id.ok).performClick();
        returnTo(detail, started, entry);
        assertEquals("Success: Phone Added", ShadowToast.getTextOfLatestToast());
        // The number is saved as ten bare digits with the parentheses, space and dash dropped,
        // spinner position 1 shows as Cell, and the contact's existing phone stays first.
        assertEquals(List.of("5555550111\nType: Home", "5555550199\nType: Cell"), rows(detail.findViewById(R.id.phoneList)));
    }

    @Test
    public void phoneFormRefusesANumberWithoutTenDigitsOrABlankType() {
        ContactDetailScreenActivity detail = openContact(openContacts().get(), 1);
        detail.findViewById(R.id.additionalButton).performClick();
        PhoneDataEntryActivity entry = Robolectric.buildActivity(PhoneDataEntryActivity.class, started(detail)).setup().get();
        ((TextView) entry.findViewById(R.id.phone)).setText("555-0199");
        ((Spinner) entry.findViewById(R.id.phone_type)).setSelection(2);
        // 555-0199 has only seven digits, so the form refuses it.
        entry.findViewById(R.id.ok).performClick();
        assertEquals("Data Problem! Phone Number must be 10 digits! Please try again!", ShadowToast.getTextOfLatestToast());

        ((TextView) entry.findViewById(R.id.phone)).setText("555-555-0199");
        ((Spinner) entry.findViewById(R.id.phone_type)).setSelection(0);
        // Ten digits now pass, but spinner position 0 is the blank type, so saving is refused
        // again.
        entry.findViewById(R.id.ok).performClick();
        assertEquals("Data Problem! Phone type required  Please add a phone type!", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the entry screen.
        assertFalse(entry.isFinishing());
    }

    @Test
    public void phoneRowEditsDeletesAndDials() {
        ContactDetailScreenActivity detail = openContact(openContacts().get(), 0);
        phoneOption(detail, 0, R.id.edit_button);
        Intent started = started(detail);
        PhoneDataEntryActivity entry = Robolectric.buildActivity(PhoneDataEntryActivity.class, started).setup().get();
        assertEquals("5555550101", text(entry, R.id.phone));
        // The spinner shows the stored type in upper case, CELL, while the list row shows Cell.
        assertEquals("CELL", ((Spinner) entry.findViewById(R.id.phone_type)).getSelectedItem());
        ((TextView) entry.findViewById(R.id.phone)).setText("5555550123");
        entry.findViewById(R.id.ok).performClick();
        returnTo(detail, started, entry);
        assertEquals("Success: Phone Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("5555550123\nType: Cell", rows(detail.findViewById(R.id.phoneList)).get(0));

        phoneOption(detail, 0, R.id.delete_button);
        // After Delete, the phones reload down to a single row.
        waitFor("the phone deleted", () -> loaded(detail) && ((ListView) detail.findViewById(R.id.phoneList)).getCount() == 1);
        assertEquals("Phone Deleted", ShadowToast.getTextOfLatestToast());

        // The remaining phone's dial button starts ACTION_DIAL with a tel: URI of its number,
        // which opens the dialer rather than placing a call.
        phoneOption(detail, 0, R.id.phone_button);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5555550102", dial.getDataString());
    }

    @Test
    public void linkedContactCannotBeChangedAndShowsItsEmptyLists() {
        ContactDetailScreenActivity detail = openContact(openContacts().get(), 2);
        // The third contact has no phones or e-mails, so each list shows a single placeholder row.
        assertEquals(List.of("No Phones"), rows(detail.findViewById(R.id.phoneList)));
        assertEquals(List.of("No Email Address"), rows(detail.findViewById(R.id.emailList)));
        // Clicking the header opens a refusal dialog instead of the edit and delete options.
        detail.findViewById(R.id.addPhonelayout).performClick();
        assertEquals("This contact is linked to multiple accounts. Updating linked contacts is not allowed",
                text(dialog(detail, "linkedAccountMessage").getDialog().getWindow().getDecorView(), R.id.regionDialog_prompt));
    }

    @Test
    public void blockedContactEditingLeavesOnlyDialing() throws Exception {
        // Sets the account's ContactEditBlocked flag before sign-in, so the app reads it with the
        // account.
        service.data().getJSONObject("account").put("ContactEditBlocked", true);
        ContactListScreenActivity list = openContacts().get();
        // The add buttons are INVISIBLE, which keeps their space, rather than GONE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.contactAdd).getVisibility());
        ContactDetailScreenActivity detail = openContact(list, 0);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.additionalButton).getVisibility());
        detail.findViewById(R.id.addPhonelayout).performClick();
        // Idles first, so any dialog the click had shown would already be added when the check
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("contact.edit.delete.option"));

        click(detail.findViewById(R.id.phoneList), 0);
        Dialog options = dialog(detail, "phone.edit.delete.option").getDialog();
        // The phone options still open, with only the dial button left visible.
        assertEquals(View.GONE, options.findViewById(R.id.edit_button).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.delete_button).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.phone_button).getVisibility());
    }

    // ---- helpers ----

    /** Signs in, picks Home "Contacts" and waits for the list. */
    private ActivityController<ContactListScreenActivity> openContacts() {
        HomeActivity home = signIn();
        clickMenu(home, "Contacts");
        // Uses started rather than next, so the activity is built through a controller that tests
        // can pause, resume or recreate.
        Intent started = started(home);
        assertEquals(ContactListScreenActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ContactListScreenActivity> list = Robolectric.buildActivity(ContactListScreenActivity.class, started).setup();
        ListView rows = list.get().findViewById(R.id.contactsListView);
        // Waits for the first reply to fill at least one row.
        waitFor("the contacts", () -> rows.getCount() > 0);
        return list;
    }

    /** Clicks a contact row and waits for its detail, phones and e-mails. */
    private static ContactDetailScreenActivity openContact(ContactListScreenActivity list, int position) {
        ListView rows = list.findViewById(R.id.contactsListView);
        // The row has to exist before clicking, because click reads its view from the adapter.
        waitFor("contact row " + position, () -> rows.getCount() > position);
        click(rows, position);
        ContactDetailScreenActivity detail = next(list, ContactDetailScreenActivity.class);
        // Waits for the end of the chain and for a non-empty name, so the detail has actually been
        // filled and not merely had its progress bar hidden.
        waitFor("the contact", () -> loaded(detail) && text(detail, R.id.contactName).length() > 0);
        return detail;
    }

    /** True once the detail's chain (contact, phones, e-mails) has ended. */
    private static boolean loaded(ContactDetailScreenActivity detail) {
        // Counts as loaded only when progressBarRemoteFragment is GONE; INVISIBLE does not count.
        return detail.findViewById(R.id.progressBarRemoteFragment).getVisibility() == View.GONE;
    }

    /** Header → the contact options → the given button. */
    private static void contactOption(ContactDetailScreenActivity detail, int button) {
        detail.findViewById(R.id.addPhonelayout).performClick();
        dialog(detail, "contact.edit.delete.option").getDialog().findViewById(button).performClick();
    }

    /** A phone row → the phone options → the given button. */
    private static void phoneOption(ContactDetailScreenActivity detail, int position, int button) {
        click(detail.findViewById(R.id.phoneList), position);
        dialog(detail, "phone.edit.delete.option").getDialog().findViewById(button).performClick();
    }

    private static void pickAuthority(FragmentActivity activity, View form, String description) {
        form.findViewById(R.id.btn_select_authlevel).performClick();
        ListView levels = dialog(activity, "authLevelSelect").getDialog().findViewById(R.id.authorityList);
        waitFor("the authority levels", () -> levels.getCount() > 0);
        // The row is found by its text; a description that is not in the list gives index -1.
        click(levels, rows(levels).indexOf(description));
    }

    /** Opens the authority levels from the form and returns their list once the reply is handled. */
    private static ListView levels(FragmentActivity activity, View form) {
        form.findViewById(R.id.btn_select_authlevel).performClick();
        Dialog levels = dialog(activity, "authLevelSelect").getDialog();
        // Waits on the loading view rather than on a row count, so an empty list left by a failed
        // reply can also be returned.
        waitFor("the authority reply", () -> levels.findViewById(R.id.authorityLoadingView).getVisibility() != View.VISIBLE);
        return levels.findViewById(R.id.authorityList);
    }

    /** The content of a contact form dialog, once shown. */
    private static View form(FragmentActivity activity, String tag) {
        DialogFragment form = dialog(activity, tag);
        // The dialog and its content exist only once the fragment has shown, so both are polled;
        // the root view of the OK button is the form.
        waitFor("the form", () -> form.getDialog() != null && form.getDialog().findViewById(R.id.btn_editContact_OK) != null);
        return form.getDialog().findViewById(R.id.btn_editContact_OK).getRootView();
    }

    /** Waits for the phone screen to close, then hands its result to the detail screen. */
    private static void returnTo(ContactDetailScreenActivity detail, Intent started, Activity entry) {
        waitFor("the phone screen to close", entry::isFinishing);
        // The phone screen must have set RESULT_OK, and its code and intent are then delivered to
        // the detail as an activity result, since Robolectric does not pass results between
        // activities by itself.
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        shadowOf(detail).receiveResult(started, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        // The delivered result makes the detail reload its phones.
        waitFor("the phones", () -> loaded(detail));
    }

    private static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        // Consumes the next started intent like next does, but without building the activity.
        waitFor("a started activity", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void type(View form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    /**
     * An overload for views such as forms and dialog decor views, since AppTestBase's text takes
     * an Activity.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each row's visible texts, one a line. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row view is built fresh by the adapter, so rows that are off screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(String.join("\n", texts(list.getAdapter().getView(i, null, list), new ArrayList<>())));
        return rows;
    }

    private static List<String> texts(View view, List<String> into) {
        // A view that is not visible is skipped together with all its children, because visibility
        // is checked before descending.
        if (view.getVisibility() != View.VISIBLE)
            return into;
        // Empty TextViews are skipped, so blank fields leave no empty line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            into.add(((TextView) view).getText().toString());
        // Descends depth first in child order, so texts come out in layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }
}
