/*
 * Nests an AsyncTask in a RequestFragment so that a post runs off the main thread and its reply is
 * handled back on the main thread.
 */
package app.noaction;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * A RequestFragment whose calls run as RemoteCallTask: execute(jsonBody, url) posts the body and
 * hands the reply to onResponse, the same way PostTask does.
 */
public abstract class RemoteFragment extends RequestFragment {

    public class RemoteCallTask extends AsyncTask<String, Integer, JSONObject> {
        private final PostTask post = new PostTask();
        /**
         * Holds the raw reply text; doInBackground writes it on the worker thread and
         * onPostExecute reads it afterwards on the main thread.
         */
        private String response;

        @Override
        protected JSONObject doInBackground(String... params) {
            response = post.postJson(params);
            // The reply travels through the field rather than the return value, so onPostExecute
            // ignores its null argument.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            post.handleResponse(response);
        }
    }
}
