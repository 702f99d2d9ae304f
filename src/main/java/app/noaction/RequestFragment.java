package app.noaction;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.calmetec.rrms.InvalidSessionActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class RequestFragment extends Fragment {

    String lastPayload = "x";
    String lastUrl = "x";

    public String formatDate(String text, String format){
        return formatJsonDate(text, format);
    }

    // Parses a "/Date(millis-offset)/" value and formats it in the default time zone.
    private String formatJsonDate(String text, String format) {
        text = trimToNull(text);

        if( text == null ){
            return null;
        }

        try {
            int offsetMils = 0;

            text = text.replace("/Date(", "");
            text = text.replace(")/", "");

            // Only -0500 and -0400 are stripped. Any other suffix, such as +0100, stays in the
            // text, parsing fails and the value falls back to 0. 18000000 ms is 5 hours and
            // 14400000 ms is 4 hours.
            if( text.contains("-0500") ){
                text = text.replace("-0500", "");
                offsetMils = 18000000;
            }else if( text.contains("-0400") ){
                text = text.replace("-0400", "");
                offsetMils = 14400000;
            }

            double dTextValue = 0;
            try {
                dTextValue = Double.parseDouble(text);
            } catch (Exception e) {
                e.printStackTrace();
            }

            long value = Math.round(dTextValue);

            // Values at or below the offset are not shifted, so a failed parse (0) stays at the
            // epoch instead of going negative.
            if( value > offsetMils ){
                value -= offsetMils;
            }

            TimeZone timeZone = TimeZone.getDefault();
            // The absolute zone offset is added, so zones east and west of GMT both move the time
            // forward. Example: 1600000000000-0500 becomes 1599982000000, then 1599985600000 in a
            // GMT+1 zone.
            long offsetGmt = Math.abs((long) timeZone.getOffset(value));
            value += offsetGmt;

            Date date = new Date(value);
            DateFormat df2= new SimpleDateFormat(format);
            df2.setTimeZone(timeZone);

            String dateText = df2.format(date);
            return dateText;
        } catch (Exception e) {
            // A bad pattern or null format ends here as an "Error ..." string, not an exception.
            return "Error " + e.getMessage();
        }
    }

    protected abstract void onResponse(JSONObject object, Boolean success, String message);


    public String trimToNull(String op) {
        if( op != null ) {
            op = op.trim();
            // Both the exact text "null" and blank strings map to null.
            if( op.matches("null") ){
                op = null;
            }else if(op.length() <= 0 ){
                op = null;
            }
        }
        return op;
    }

    /**
     * Keys and values pair by index. A shorter args array throws, extra args are ignored, and null
     * args become JSON null.
     */
    public String toJsonObject(String[] params, Object[] args) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int i = 0;

        for(String param:params){
            Object arg = args[i++];

            try {
                jsonStringer.key(param).value(arg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStringer.toString();
    }

    public class PostTask extends AsyncTask<String, Object, String> {

        /**
         * params[0] is the JSON body, params[1] the URL.
         */
        protected String postJson(String... params) {

            String json = params[0];
            String url = params[1];
            String response = "";

            // These fields are shared by every task of this fragment, so handleResponse reads the
            // URL of the most recently started post.
            lastPayload = json;
            lastUrl = url;

            // Unquote nested objects and arrays that were embedded as escaped strings.
            if( json.contains("AdvancedDetailsList") ){
                // The replacements run over the whole body, so any string value that starts with {
                // or [ or ends with } or ] also loses its quotes.
                json = json.replace("\\\"", "\"");
                json = json.replace("\"{", "{");
                json = json.replace("}\"", "}");
                json = json.replace("\"[", "[");
                json = json.replace("]\"", "]");
            }

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                out.write(json);
                out.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuilder responseBuilder = new StringBuilder();
                try {
                    while ((line = reader.readLine()) != null) {
                        responseBuilder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                response = responseBuilder.toString();
                connection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
            // On any I/O failure, including an error HTTP status, an empty string comes back and
            // handleResponse reports it as a JSON parse failure.
            return response;
        }

        protected void handleResponse(String response) {
            if( lastPayload == null ) {
                lastPayload = "";
            }

            // Log-entry posts report success without parsing the response.
            if( lastUrl.contains("MobileAppLoginLogEntry") ){
                onResponse(null, true, "");
            }else {
                try {
                    JSONObject obj = new JSONObject(response);
                    String errmsg = "";

                    if (obj.has("d")) {
                        // "d" holds an object encoded as a string, so it is parsed a second time.
                        final JSONObject o = new JSONObject(obj.getString("d"));

                        if (o.has("UserErrorMessage")) {
                            errmsg = o.getString("UserErrorMessage");
                        }
                        // ErrorMessage wins when both keys are present.
                        if (o.has("ErrorMessage")) {
                            errmsg = o.getString("ErrorMessage");
                        }

                        if (errmsg == null) {
                            errmsg = "";
                        }

                        // On an invalid session onResponse is never called. Any other message is
                        // dropped and the call still counts as success.
                        if (errmsg.contains("Invalid Session")) {
                            Intent intent = new Intent(getActivity(), InvalidSessionActivity.class);
                            startActivity(intent);
                        } else {
                            onResponse(obj, true, "");
                        }

                    } else {
                        onResponse(obj, true, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResponse(null, false, e.getMessage());
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return postJson(params);
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread after doInBackground.
            handleResponse(response);
        }
    }
}
