/*
 * Dialog for adding or editing one contact's names, passcode, authority level, two yes/no flags
 * and order number. newInstance packs the starting values into the argument Bundle, and
 * onCreateDialog unpacks them into the inputs and into the original fields, so the result carries
 * both the edited and the starting values. Submitting checks the names and authority, then
 * submitContact checks the passcode and either sends the result or opens a format error or
 * confirmation dialog. Those child dialogs and the authority picker report back through
 * onActivityResult by request code. sendResult calls the target fragment's onActivityResult
 * directly, so a target fragment must be set before this dialog runs.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.calmetec.rrms.R;

public class ContactEditDialog extends DialogFragment
{
	/**
	 * Null for a new contact. onCreateDialog also maps a 0 argument to null, and a non-null value
	 * switches the title to "Edit Contact".
	 */
	private Integer contactNum = null;
	String originalFirstName = null;
	String originalLastName = null;
	String originalPasscode = null;
	String originalAuthority = null;
	String originalAuthorityDesc = null;
	String originalEcv = null;
	String originalKeys = null;
	Integer originalOrderNum = null;

	/**
	 * Code of the chosen authority level, which is what sendResult returns; authorityText shows
	 * the matching description instead.
	 */
	private String authorityCode;
	/**
	 * Set true in onCreateDialog. When false, the passcode field and label are hidden and empty
	 * passcodes are sent.
	 */
	private boolean passcodeRequired;
	// request code for the authority level selection dialog
	final static int REQUEST_CODE_AUTH_LEVEL = 0;

	private void prepareSubmit() {
		// nothing to prepare before submitting
	}

	/**
	 * Create a instance of ContactEditDialog that displays the given text.
	 */
	public static ContactEditDialog newInstance(String first, String last, String passcode,
			String authority, String ecv, String keys,
			Integer orderNum, Integer contactNum, String authorityDesc)
	{
		Bundle args = new Bundle();

		try
		{
			// A null order number is stored as -1 because a Bundle int cannot hold null;
			// onCreateDialog turns any negative value back into null.
			if (orderNum != null)
				args.putInt("EXTRA_ORDER_NUM", orderNum);
			else
				args.putInt("EXTRA_ORDER_NUM", -1);
			// Left out when null. Reading it then gives getInt's default of 0, which
			// onCreateDialog treats as a new contact.
			if (contactNum != null)
				args.putInt("EXTRA_CONTACT_NUM", contactNum);

			if (first != null)
				args.putString("EXTRA_FIRST_NAME", first);
			if (last != null)
				args.putString("EXTRA_LAST_NAME", last);
			if (passcode != null)
				args.putString("EXTRA_PASSCODE", passcode);
			if (authority != null)
				args.putString("EXTRA_AUTHORITY", authority);
			if (authorityDesc != null)
				args.putString("EXTRA_AUTHORITY_DESC", authorityDesc);
			if (ecv != null)
				args.putString("EXTRA_ECV", ecv);
			if (keys != null)
				args.putString("EXTRA_KEYS", keys);
		}
		catch (Exception et)
		{
			et.printStackTrace();
		}

		ContactEditDialog fragment = new ContactEditDialog();

		fragment.setArguments(args);

		return fragment;
	}

	private void sendResult(int resultCode)
	{
		String fName = this.firstNameInput.getText().toString();

		String lName = this.lastNameInput.getText().toString();

		String passcode = this.passcodeInput.getText().toString();

		// The displayed description is read and then replaced by authorityCode, so the Intent
		// carries the code rather than the text shown to the user.
		String authLev = this.authorityText.getText().toString();
		authLev = authorityCode;

			// The order number goes out as raw input text, while contactNum goes out as an Integer
			// that may be null.
			String orderNum = this.orderNumInput.getText().toString();

			boolean boolECV = this.ecvCheckBox.isChecked();
			// Checkbox states travel as the strings "true" or "false", the same lowercase form
			// stored in originalEcv and originalKeys.
			String ecvAlert = "false";
			if (boolECV)
				ecvAlert = "true";

			boolean boolKeys = this.keysCheckBox.isChecked();
			String keysRequired = "false";
			if (boolKeys)
				keysRequired = "true";

			Intent intent = new Intent();
			intent.putExtra("EXTRA_FIRST_NAME", fName);
			intent.putExtra("EXTRA_CONTACT_NUM", contactNum);
			intent.putExtra("EXTRA_LAST_NAME", lName);
			intent.putExtra("EXTRA_AUTHORITY", authLev);
			intent.putExtra("EXTRA_ECV", ecvAlert);
			intent.putExtra("EXTRA_KEYS", keysRequired);
			intent.putExtra("EXTRA_ORDER_NUM", orderNum);
			if (passcodeRequired)
				intent.putExtra("EXTRA_PASSCODE",
						passcode);
			else
				intent.putExtra("EXTRA_PASSCODE", "");
			// The starting values let the receiver compare what changed; originalAuthority is a
			// code, not a description.
			intent.putExtra("EXTRA_FIRST_NAME_ORIGINAL",
					originalFirstName);
			intent.putExtra("EXTRA_LAST_NAME_ORIGINAL",
					originalLastName);
			intent.putExtra("EXTRA_AUTHORITY_ORIGINAL",
					originalAuthority);
			intent.putExtra("EXTRA_ECV_ORIGINAL", originalEcv);
			intent.putExtra("EXTRA_KEYS_ORIGINAL", originalKeys);
			// When originalOrderNum is null, unboxing in Integer.toString throws
			// NullPointerException. That is caught, so the original order number is sent as an
			// empty string.
			String orderNumStr = "";
			try
			{
				orderNumStr = Integer.toString(originalOrderNum);
			} catch (Exception ex)
			{
			}
			intent.putExtra("EXTRA_ORDER_NUM_ORIGINAL", orderNumStr);

			if (passcodeRequired)
				intent.putExtra("EXTRA_PASSCODE_ORIGINAL",
						originalPasscode);
			else
				intent.putExtra("EXTRA_PASSCODE_ORIGINAL", "");

			// output to target
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					resultCode, intent);
		
	}

	private String passcodeHelpText()
	{
		return
		"User specific passcodes are entered here only, not in the Passcodes section " +
		"of the account. This passcode is designated for this contact only. Passcodes " +
		"are used for verification of contacts during dispatching and data change " +
		"requests." +
		"\r\n\r\n" +
		"Note: All passcodes must be entered as a single string, consisting of words " +
		"and numbers. The passcode must be entered as 'Pascal Case' formatting (a form " +
		"of medial capitals in which component words adjoin and are capitalized, " +
		"including the first character." +
		"\r\n\r\n" +
		"Acceptable examples include: " +
		"[Response; CodeEntry; Number1Dad; NumberOneDad; 1234DJA; 12DJA34; " +
		"2013FordMustang; 2013FordShelbyGT500; 3/28/2011; 06/06/1944]" +
		"\r\n\r\n" +
		"Unacceptable examples include: " +
		"[CODEGREEN; codegreen; #1Dad, #1 Dad; Number 1 Dad; 12DJA34; 2013FORDMUSTANG; " +
		"2013fordshelbygt500; 3/28/11; March15th; January22nd]";
	}

	/**
	 * Asks whether to accept the Pascal Case conversion. Request code 30 makes a Yes answer reach
	 * onActivityResult, which rewrites the field and sends the result.
	 */
	private void showPasscodeWarning()
	{
		FragmentManager fm = getActivity()
				.getSupportFragmentManager();
		String helpScreenPasscodeTitle = "Passcode Format";
		String helpScreenPasscodeMessage = "Passcodes entered with spaces will be converted to Pascal Case formatting. Do you wish to proceed?";
		final int affirmativeResponse = 30;
		confirmDialog = ConfirmDialog
				.newInstance(helpScreenPasscodeTitle, helpScreenPasscodeMessage, "Yes", "No", true);
		confirmDialog.setTargetFragment(ContactEditDialog.this,
				affirmativeResponse);
		confirmDialog.show(fm, "helpScreenPasscodeMultiWord");
	}

	/**
	 * Only validates: the converted passcode is checked but not written back to the field.
	 * normalizePasscode repeats the conversion after confirmation.
	 */
	private void submitContact()
	{
		String passcode = this.passcodeInput.getText().toString();
		if (passcode != null)
		{
			passcode = passcode.trim();
		}

		boolean needsAlert = false;
		String newPasscode = "";
		if (passcode != null)
		{
			if (passcode.contains(" "))
			{
				needsAlert = true;

				// Splits on single spaces. Each piece is lowercased and, if longer than one
				// character, capitalized, so "number 1 dad" becomes "Number1Dad" and "a big dog"
				// becomes "aBigDog". Double spaces give empty pieces that add nothing.
				String fragments[] = passcode.split(" ");
				if (fragments != null)
				{
					for (String fragment : fragments)
					{
						fragment = fragment.trim();
						fragment = fragment.toLowerCase();
						if (fragment.length() > 1)
						{
							fragment = fragment.substring(0, 1).toUpperCase()
									+ fragment.substring(1).toLowerCase();
						}

						newPasscode += fragment;
					}
				}
				// validate the converted passcode
				passcode = newPasscode;
			}
		}

		// ensure passcode matches required format
		boolean passcodeValid = isValidPasscode(passcode);
		// Three outcomes: no spaces and valid sends at once; invalid after conversion shows the
		// format error, even when spaces were present; valid with spaces asks for confirmation.
		if (!needsAlert && passcodeValid)
		{
			sendResult(Activity.RESULT_OK);
		}
		else if (!passcodeValid)
		{
			showPasscodeFormatError();
		}
		else if (needsAlert)
			showPasscodeWarning();
	}

	private void normalizePasscode()
	{
		String passcode = this.passcodeInput.getText().toString();
		// enteredPasscode keeps the untrimmed text, which is written back unchanged when there are
		// no spaces. Only the space case stores the trimmed, converted form.
		String enteredPasscode = passcode;
		if (passcode != null)
		{
			passcode = passcode.trim();
		}

		String newPasscode = "";
		if (passcode != null)
		{
			if (passcode.contains(" "))
			{
				String fragments[] = passcode.split(" ");
				if (fragments != null)
				{
					for (String fragment : fragments)
					{
						fragment = fragment.trim();
						fragment = fragment.toLowerCase();
						if (fragment.length() > 1)
						{
							fragment = fragment.substring(0, 1).toUpperCase()
									+ fragment.substring(1).toLowerCase();
						}

						newPasscode += fragment;
					}
				}
			}
			else
			{
				newPasscode = enteredPasscode;
			}
		}

		this.passcodeInput.setText(newPasscode);
	}

	private MessageButtonDialogFragment helpDialog;

	private void showPasscodeFormatError()
	{
		FragmentManager fm = getActivity()
				.getSupportFragmentManager();
		String helpScreenPasscodeTitle = "Passcode Format";
		String helpScreenPasscodeMessage = "Passcode must be letters and/or numbers.";
		// Request code 20 routes the OK press back to onActivityResult, which dismisses this
		// dialog.
		final int helpResponse = 20;
		helpDialog = MessageButtonDialogFragment
				.newInstance(helpScreenPasscodeTitle, helpScreenPasscodeMessage,
						"OK");
		helpDialog.setTargetFragment(ContactEditDialog.this, helpResponse);
		helpDialog.show(fm, "helpScreenPasscodeAlumFormat");
	}

	// ensure passcode is alpha-numeric
	public boolean isValidPasscode(String passcode)
	{
		// Null counts as valid, and so does an empty string, since the pattern allows zero
		// characters. "Number1Dad" passes; "#1Dad" fails on the '#'.
		boolean validPasscode = true;
		if (passcode != null)
		{
			passcode = passcode.trim();
			String regex = "^[a-zA-Z0-9]*$";
			if (passcode.matches(regex))
			{
				return true;
			}

			return false;
		}

		return validPasscode;
	}

	public String nullIfBlank(String line)
	{
		// Trims, then returns null for an empty line or the exact text "null", e.g. " null " gives
		// null and " Ann " gives "Ann".
		if (line != null)
		{
			line = line.trim();
			if (line.matches("null") || line.length() <= 0)
				line = null;
		}
		return line;
	}

	private EditText firstNameInput;
	private EditText lastNameInput;
	private EditText passcodeInput;
	private TextView authorityText;
	private CheckBox ecvCheckBox;
	private CheckBox keysCheckBox;
	private EditText orderNumInput;
	private TextView passcodeLabel;
	
	private ConfirmDialog confirmDialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// dismiss any existing confirmation dialog
		if (confirmDialog != null)
		{
			// Any result first closes a pending confirmation dialog, whichever child sent it.
			confirmDialog.dismiss();
			confirmDialog = null;
		}

		// Non-OK results stop here, so a non-OK result from the authority picker leaves
		// authorityCode and authorityText unchanged.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}

		// Code 1 comes from the passcode help dialog and 20 from the format error dialog; both
		// only dismiss helpDialog.
		if (requestCode == 1)
		{
			if (helpDialog != null)
			{
				helpDialog.dismiss();
				helpDialog = null;
			}
		}
		else if (requestCode == REQUEST_CODE_AUTH_LEVEL)
		{
			// Code 0 is the authority picker: its code goes to authorityCode for sendResult and
			// its description to authorityText.
			String authLevelSelected = (String) intent
					.getSerializableExtra("EXTRA_AUTH_LEVEL_CODE");
			String authLevelDesc = (String) intent
					.getSerializableExtra("EXTRA_AUTH_LEVEL_DESC");
			authorityCode = authLevelSelected;
			authorityText.setText(authLevelDesc);

			// dismiss auth level select dialog
			if (authLevelDialog != null)
			{
				authLevelDialog.dismiss();
				authLevelDialog = null;
			}
		}

		if (requestCode == 20)
		{
			if (helpDialog != null)
			{
				helpDialog.dismiss();
				helpDialog = null;
			}
		}

		// Code 30 is the Yes answer from showPasscodeWarning. The field is rewritten in Pascal
		// Case before sendResult reads it.
		if (requestCode == 30 && resultCode == Activity.RESULT_OK)
		{
			normalizePasscode();
			sendResult(Activity.RESULT_OK);
		}
	}

	private AuthorityDialogFragment authLevelDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String passcodeStr = null;
		String first = null;
		Integer orderNum = null;
		String last = null;
		String authority = null;

		// Set before the arguments are read; the rest of this method and sendResult branch on it.
		passcodeRequired = true;

		// These defaults apply only without arguments. With arguments, getString returns null for
		// a missing key, and a null flag leaves its checkbox unchecked.
		String ecvStr = "FALSE", keysStr = "FALSE";

		String authorityDesc = null;

		// grab arguments passed to dialog
		if (getArguments() != null)
		{
			try
			{
				orderNum = getArguments().getInt("EXTRA_ORDER_NUM");
				if (orderNum < 0)
					orderNum = null;
			}
			catch (Exception ett)
			{
			}
			try
			{
				contactNum = getArguments().getInt(
						"EXTRA_CONTACT_NUM");
			}
			catch (Exception ett)
			{
				contactNum = null;
			}
			if (contactNum == 0)
				contactNum = null;

			try
			{
				first = getArguments().getString("EXTRA_FIRST_NAME");
			} catch (Exception ett)
			{
			}
			try
			{
				last = getArguments().getString("EXTRA_LAST_NAME");
			} catch (Exception ett)
			{
			}
			try
			{
				passcodeStr = getArguments().getString(
						"EXTRA_PASSCODE");
			} catch (Exception ett)
			{
			}
			try
			{
				ecvStr = getArguments().getString("EXTRA_ECV");
			} catch (Exception ett)
			{
			}
			// Uppercasing lets "true", "True" or "TRUE" all check the box below.
			if (ecvStr != null)
				ecvStr = ecvStr.toUpperCase();
			try
			{
				keysStr = getArguments().getString("EXTRA_KEYS");
			} catch (Exception ett)
			{
			}
			if (keysStr != null)
				keysStr = keysStr.toUpperCase();
			try
			{
				authority = getArguments().getString(
						"EXTRA_AUTHORITY");
			} catch (Exception ett)
			{
			}
			// Keeps the argument's authority code, so submitting without opening the picker still
			// sends it.
			authorityCode = authority;

			try
			{
				authorityDesc = getArguments().getString(
						"EXTRA_AUTHORITY_DESC");
			} catch (Exception ett)
			{
			}
		}

		final View txtEntryView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_contact_edit, null);

		Button authButton = ((Button) txtEntryView
				.findViewById(R.id.btn_select_authlevel));

		// Opens the authority picker with this dialog as target and request code 0, which
		// onActivityResult handles.
		authButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// display DialogFragment to select authority level
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				authLevelDialog = new AuthorityDialogFragment();
				authLevelDialog.setTargetFragment(ContactEditDialog.this,
						REQUEST_CODE_AUTH_LEVEL);
				authLevelDialog.show(fm, "authLevelSelect");

			}
		});

		// Clicking the help 'i' button displays help dialog
		ImageButton passcodeHelpBtn = ((ImageButton) txtEntryView
				.findViewById(R.id.passcode_help_button));
		passcodeHelpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bring up helpful info.
				String helpScreenTitle = "Passcode Help";
				String helpScreenMessage = passcodeHelpText();

				// show help screen
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();

				helpDialog = MessageButtonDialogFragment
						.newInstance(helpScreenTitle, helpScreenMessage,
								"Done");
				// set target fragment so we can respond to its result later via
				// onActivityResult
				helpDialog.setTargetFragment(ContactEditDialog.this,
						1);
				helpDialog.show(fm, "helpScreen");

			}
		});

		// initialize dialog with any existing or user entered text
		orderNumInput = (EditText) txtEntryView
				.findViewById(R.id.duringOrderNum);
		passcodeInput = (EditText) txtEntryView
				.findViewById(R.id.editContactPasscode);
		firstNameInput = (EditText) txtEntryView
				.findViewById(R.id.editContactFirstName);
		lastNameInput = (EditText) txtEntryView
				.findViewById(R.id.editContactLastName);
		passcodeInput = (EditText) txtEntryView
				.findViewById(R.id.editContactPasscode);
		authorityText = (TextView) txtEntryView
				.findViewById(R.id.editContactAuthLevel);

		ecvCheckBox = (CheckBox) txtEntryView.findViewById(R.id.checkboxECV);
		keysCheckBox = (CheckBox) txtEntryView.findViewById(R.id.checkboxKeys);

		passcodeLabel = (TextView) txtEntryView
				.findViewById(R.id.labelContactPasscode);

		if (orderNum != null)
		{
			try
			{
				orderNumInput.setText(Integer.toString(orderNum));
				originalOrderNum = orderNum;
			} catch (Exception ett)
			{
				ett.printStackTrace();
			}
		}
		if (first != null)
		{
			firstNameInput.setText(first);
			originalFirstName = first;
		}

		if (last != null)
		{
			lastNameInput.setText(last);
			originalLastName = last;
		}

		originalAuthority = authority;
		if (authorityDesc != null)
		{
			authorityText.setText(authorityDesc);
			originalAuthorityDesc = authorityDesc;
		}
		else
			authorityText.setText("");

		// The original flags are stored as lowercase "true" or "false", whatever case the argument
		// used, matching what sendResult sends.
		if (ecvStr != null && ecvStr.matches("TRUE"))
		{
			ecvCheckBox.setChecked(true);
			originalEcv = "true";
		}
		else
		{
			ecvCheckBox.setChecked(false);
			originalEcv = "false";
		}

		if (keysStr != null && keysStr.matches("TRUE"))
		{
			keysCheckBox.setChecked(true);
			originalKeys = "true";
		}
		else
		{
			keysCheckBox.setChecked(false);
			originalKeys = "false";
		}

		if (passcodeRequired)
		{
			if (passcodeStr != null)
			{
				passcodeInput.setText(passcodeStr);
				originalPasscode = passcodeStr;
			}
		}
		else
		{
			passcodeInput.setVisibility(View.GONE);
			passcodeLabel.setVisibility(View.GONE);
		}

		String title = "Add New Contact";
		// A non-null contactNum means an existing contact, so the title changes to "Edit Contact".
		if (this.contactNum != null)
			title = "Edit Contact";

		Button submit = (Button) txtEntryView
				.findViewById(R.id.btn_editContact_OK);
		Button cancel = (Button) txtEntryView
				.findViewById(R.id.btn_editContact_Cancel);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareSubmit();
				// The order of checks matters. With both names and a passcode but no authority,
				// the authority toast wins; otherwise a missing first or last name is reported; a
				// contact with no passcode needs no authority. Blank or "null" text counts as
				// missing.
				String authority = nullIfBlank(authorityCode);

				String fname = null;
				String lname = null;
				String passcode = null;

				try
				{
					fname = nullIfBlank(ContactEditDialog.this.firstNameInput
							.getText().toString());
				} catch (Exception ett)
				{
				}
				try
				{
					lname = nullIfBlank(ContactEditDialog.this.lastNameInput
							.getText().toString());
				} catch (Exception ett)
				{
				}
				try
				{
					passcode = nullIfBlank(ContactEditDialog.this.passcodeInput
							.getText().toString());
				} catch (Exception ett)
				{
				}

				if (fname != null && lname != null && passcode != null
						&& authority == null)
				{
					Toast.makeText(
							ContactEditDialog.this.getActivity(),
							"Authority is required for contacts with a passcode.",
							Toast.LENGTH_LONG).show();
				}
				else if (fname == null || lname == null)
				{
					Toast.makeText(
							ContactEditDialog.this.getActivity(),
							"Missing Required Info! First and Last name are required!",
							Toast.LENGTH_LONG).show();
				}
				else
				{
					submitContact();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prepareSubmit();
				// Cancel still goes through sendResult, so the target receives the current field
				// values along with RESULT_CANCELED.
				sendResult(Activity.RESULT_CANCELED);
			}
		});

		// The OK and Cancel buttons live in the inflated layout; the AlertDialog adds only the
		// view and the title.
		return new AlertDialog.Builder(getActivity())
				.setView(txtEntryView).setTitle(title).create();
	}
}
