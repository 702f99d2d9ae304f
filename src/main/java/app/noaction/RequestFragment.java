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
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public abstract class RequestFragment extends Fragment {

    public String formatDate(String text, String format){
        return JsonDates.formatJsonDate(text, format);
    }

    protected abstract void onResponse(JSONObject object, Boolean success, String message);


    public String trimToNull(String text) {
        return JsonDates.trimToNull(text);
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

    /**
     * A body whose values hold JSON objects or arrays as text gets those values as JSON; every
     * other value, and a body that isn't a JSON object, stays as it is.
     */
    static String unquoteEmbeddedJson(String json) {
        try {
            JSONObject body = new JSONObject(json);
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = body.get(key);
                if (value instanceof String && ((String) value).trim().matches("(?s)\\{.*\\}|\\[.*\\]")) {
                    try {
                        JSONTokener tokener = new StrictTokener((String) value);
                        Object embedded = tokener.nextValue();
                        if (tokener.nextClean() == 0) body.put(key, embedded);
                    } catch (JSONException e) {
                        // bracketed text that is no JSON stays text
                    }
                }
            }
            return body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    /** Reads strict JSON alone: text that org.json would take unquoted, such as [urgent], is refused. */
    private static class StrictTokener extends JSONTokener {
        StrictTokener(String text) {
            super(text);
        }

        @Override
        public Object nextValue() throws JSONException {
            char first = nextClean();
            back();
            Object value = super.nextValue();
            if ("\"{[".indexOf(first) >= 0 || value instanceof Number && (first == '-' || Character.isDigit(first))
                    || (value instanceof Boolean || value == JSONObject.NULL) && Character.isLetter(first)) {
                return value;
            }
            throw syntaxError("Not strict JSON");
        }
    }

    /**
     * A fragment that routes its replies by a request-kind field gives that field here, and takes
     * a value back in setRequestKind. Each task keeps the kind that stood when it was made and puts
     * it back while its own reply is handled, so a request made later can't take the reply;
     * afterwards the field holds again what it held before.
     */
    protected Object getRequestKind() {
        return null;
    }

    protected void setRequestKind(Object kind) {
    }

    public class PostTask extends AsyncTask<String, Object, String> {

        String lastPayload = "x";
        String lastUrl = "x";
        final Object requestKind = getRequestKind();

        /**
         * params[0] is the JSON body, params[1] the URL.
         */
        protected String postJson(String... params) {

            String json = params[0];
            String url = params[1];
            String response = "";

            // Each task keeps its own, so handleResponse reads the URL that this task posted to.
            lastPayload = json;
            lastUrl = url;

            // Unquote nested objects and arrays that were embedded as escaped strings.
            if( json.contains("AdvancedDetailsList") ){
                json = unquoteEmbeddedJson(json);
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
            // A reply that arrives after the user left the screen (the fragment is no longer
            // added) is dropped: it has no screen to show on.
            if( !isAdded() ) {
                return;
            }
            Object latestKind = getRequestKind();
            setRequestKind(requestKind);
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

                        // On an invalid session onResponse is never called. Any other message
                        // reaches onResponse in the reply, whose Success and ErrorMessage the
                        // fragment reads.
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
            setRequestKind(latestKind);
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
