/*
 * Shows a numeric keypad dialog that builds a passcode string digit by digit and mirrors it in a
 * text view. On OK it passes the code to the target fragment's onActivityResult under the extra
 * "com.msa.passcode" with RESULT_OK. Cancel closes the dialog without any callback.
 */
package app.noaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import com.calmetec.rrms.R;

public class PasscodeDialog extends DialogFragment
{
    private TextView display;
    /**
     * Digits typed so far, kept as text so leading zeros survive; it starts empty.
     */
    private String passcode = "";

    public PasscodeDialog()
    {
    }

    /**
     * Calls the target fragment directly, so a target fragment must be set before OK is pressed;
     * the request code is the one set along with that target.
     */
    private void sendResult(int resultCode)
    {
        Intent i = new Intent();
        i.putExtra("com.msa.passcode", this.passcode);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.entercode, null);

        this.display = (TextView)v.findViewById(R.id.dialog_entercode_display);
        // Ten digit buttons: the first nine append 1 to 9 and b10 appends 0.
        Button b1 = (Button)v.findViewById(R.id.dialog_entercode_button1);
        Button b2 = (Button)v.findViewById(R.id.dialog_entercode_button2);
        Button b3 = (Button)v.findViewById(R.id.dialog_entercode_button3);
        Button b4 = (Button)v.findViewById(R.id.dialog_entercode_button4);
        Button b5 = (Button)v.findViewById(R.id.dialog_entercode_button5);
        Button b6 = (Button)v.findViewById(R.id.dialog_entercode_button6);
        Button b7 = (Button)v.findViewById(R.id.dialog_entercode_button7);
        Button b8 = (Button)v.findViewById(R.id.dialog_entercode_button8);
        Button b9 = (Button)v.findViewById(R.id.dialog_entercode_button9);
        Button b10 = (Button)v.findViewById(R.id.dialog_entercode_button10);
        Button okButton = (Button)v.findViewById(R.id.dialog_entercode_buttonok);
        Button backspaceButton = (Button)v.findViewById(R.id.dialog_entercode_buttonbackspace);

        // The display starts blank.
        this.display.setText("");
        // Each key appends its digit and redraws the whole string; for example, pressing 4, 0, 7
        // shows 407.
        b1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "1";
                display.setText(passcode);
            }
        });
        b2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "2";
                display.setText(passcode);
            }
        });
        b3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "3";
                display.setText(passcode);
            }
        });
        b4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "4";
                display.setText(passcode);
            }
        });
        b5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "5";
                display.setText(passcode);
            }
        });
        b6.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "6";
                display.setText(passcode);
            }
        });
        b7.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "7";
                display.setText(passcode);
            }
        });
        b8.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "8";
                display.setText(passcode);
            }
        });
        b9.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "9";
                display.setText(passcode);
            }
        });
        b10.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                passcode = passcode + "0";
                display.setText(passcode);
            }
        });
        // Backspace drops the last digit and does nothing on an empty code; from 407 it leaves 40.
        backspaceButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if ((passcode != null) && (passcode.length() > 0))
                {
                    passcode = passcode.substring(0, passcode.length() - 1);
                    display.setText(passcode);
                }
            }
        });

        // The dialog's own OK button sends the result, while cancel passes a null listener, so no
        // result is sent.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("Enter Passcode:")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        sendResult(Activity.RESULT_OK);
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }
}
