/*
 * Turns each push data message into a PhoneRequest, hands it to the shared AppState through
 * addPushAlarm, and announces it with a long toast posted to the main thread. New registration
 * tokens are saved in the "MSA.RRMS" preferences, where a changed token keeps the previous one and
 * sets a flag for later reading.
 */
package com.calmetec.rrms;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.noaction.AppState;
import app.noaction.PhoneRequest;

import java.util.Map;
import java.util.Objects;

public class MyFirebaseMessagingService extends
        FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message)
            {

        String TAG = "MyFirebaseMsgService";

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + message.getData().toString());

            try {
                Map<String, String> data = message.getData();
                // Each get(...).toString() throws a NullPointerException when its key is missing,
                // as does requireNonNull for userName; the catch below then drops the whole
                // message, so all ten keys must be present.
                final String siteName = data.get("siteName").toString();
                final String xmit = data.get("xmit").toString();
                final String devNum = data.get("devNum").toString();
                final String siteNum = data.get("siteNum").toString();
                final String shortAlarmNum = data.get("shortAlarmNum").toString();
                final String date = data.get("date").toString();
                final String eventCode = data.get("eventCode").toString();
                final String eventCodeDesc = data.get("eventCodeDesc").toString();
                final String point = data.get("point").toString();
                String userName = Objects.requireNonNull(data.get("userName")).toString();

                PhoneRequest phoneRequest = new PhoneRequest();
                // parseInt throws NumberFormatException for values such as "" or "12a", which also
                // lands in the catch before any alarm is stored.
                phoneRequest.setDevNum(Integer.parseInt(devNum));
                phoneRequest.setSiteNum(Integer.parseInt(siteNum));
                phoneRequest.setSiteName(siteName);            // Site Name
                phoneRequest.setXmit(xmit);                     // Account Number
                phoneRequest.setShortAlarmNum(shortAlarmNum);          // Event Number
                phoneRequest.setDate(date);
                phoneRequest.setEventCode(eventCode);
                phoneRequest.setEventCodeDesc(eventCodeDesc);
                phoneRequest.setPoint(point);
                phoneRequest.setUserName(userName);                // User ID

                AppState appState = AppState.getInstance();
                // The alarm is stored before the toast is queued, so it is kept even if showing
                // the toast fails.
                appState.addPushAlarm(phoneRequest);

                // Toasts must be shown on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                // The values shown are final locals so the anonymous Runnable can capture them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Event Received:\r\n"
                                + siteName + "\r\n" + "Acct# "
                                + xmit     + "\r\n" + "Date: "
                                + date     + "\r\n" + "Event: "
                                + eventCodeDesc + "\r\n" + "Zone: "
                                + point    + "\r\n" + "Event#: "
                                + shortAlarmNum, Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                // Only the exception message is logged, without the stack trace.
                Log.e(TAG, "Exception: " + e.getMessage());
            }

        }

    }


    /**
     * GCM Registration
     * @param token    registration_id
     */
    @Override
    public void onNewToken(String token) {
       saveRegistrationId(token);
    }

    /**
     * Example: with "abc" stored, a new "abd" saves "abc" as GCM_Reg_Id_Old and sets
     * PushUpdateInfoDialog to "Y"; with nothing stored, the flag becomes "N". GCM_Reg_Id always
     * ends as the new id, and the result is always true.
     */
    public boolean saveRegistrationId(String id) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("MSA.RRMS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String oldId = sharedPreferences.getString("GCM_Reg_Id", null);

        // A missing entry is treated as empty, so the first token takes the else branch.
        if (oldId == null) {oldId = "";}
        if (oldId.length() > 0) {
            // matches treats id as a regular expression that must cover all of oldId. When it
            // matches, the old value and the flag stay untouched.
            if (!oldId.matches(id)) {
                editor.putString("GCM_Reg_Id_Old", oldId);
                editor.putString("PushUpdateInfoDialog", "Y");
                editor.apply();
            }
        } else {
            editor.putString("PushUpdateInfoDialog", "N");
            editor.apply();
        }
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // this last call stores the new id whichever branch ran.
        editor.putString("GCM_Reg_Id", id);
        editor.apply();
        return true;
    }
}
