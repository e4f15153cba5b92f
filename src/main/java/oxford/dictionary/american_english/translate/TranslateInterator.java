/*
 * Sends translation requests through the app's shared Volley queue. Each method first checks for a
 * network and, if there is none, calls onErrorNoNetwork(null) at once. Otherwise it queues a form
 * POST carrying a bearer token from Session, and the reply is handled in Volley's response
 * callbacks. TransServer hands a Trans to the listener in every networked outcome, and
 * TransPlayMp3 takes the translation_id from such a Trans to ask for its audio url.
 */
package oxford.dictionary.american_english.translate;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.utils.App;
import oxford.dictionary.american_english.utils.Contants;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.Session;

/**
 * Talks to the translation endpoints: API_TRANSLATE gives a Trans, API_TRANSLATE_MP3 the audio
 * url of a translation.
 */
public class TranslateInterator {
    /**
     * Used for the network check and for reading the session token.
     */
    Context context;

    public TranslateInterator(Context context) {
        this.context = context;
    }

    /**
     * Without network only onErrorNoNetwork(null) is called. Otherwise onSuccess always gets a
     * Trans: a failed request or an unreadable reply gives one whose result is "error".
     */
    public void TransServer(final String text, final String from, final String to, final LoadCallBackListenerOut<Trans> listener) {
        // The early return means no request is queued and onSuccess is never called in this case.
        if (!NetworkUtils.hasNetWork(context)) {
            listener.onErrorNoNetwork(null);
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Contants.API_TRANSLATE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Trans trans;
                try {
                    // result is required: if it is missing, getString throws and the reply becomes
                    // an "error" Trans. The other five keys use optString, which gives "" when a
                    // key is absent; for example, a reply holding only result and translated_text
                    // yields a Trans whose translation_id is "".
                    JSONObject json = new JSONObject(response);
                    trans = new Trans(json.getString("result"), json.optString("original_text"),
                            json.optString("translated_text"), json.optString("translation_id"),
                            json.optString("uri_slug"), json.optString("seo_directory_url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The fallback keeps the user's text as original_text, so the caller can still
                    // show what was asked.
                    trans = new Trans("error", text, "", "", "", "");
                }
                listener.onSuccess(trans);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are reported exactly like an unreadable body: onSuccess
                // receives a Trans whose result is "error". Callers must check result rather than
                // wait for an error callback.
                listener.onSuccess(new Trans("error", text, "", "", "", ""));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these as form fields in the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("text", text);
                params.put("from", from);
                params.put("to", to);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read when Volley asks for the headers, not when the request is
                // built.
                headers.put("Authorization", "Bearer " + Session.getToken(context));
                return headers;
            }
        };
        // addToRequestQueue tags the request with App.TAG before adding it to the shared queue.
        App.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * onSuccess gets the audio url when the reply has code 1; otherwise nothing is called.
     */
    public void TransPlayMp3(final Trans trans, final LoadCallBackListenerOut<String> listener) {
        // Same network precondition as TransServer.
        if (!NetworkUtils.hasNetWork(context)) {
            listener.onErrorNoNetwork(null);
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Contants.API_TRANSLATE_MP3, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // code arrives as a string and is parsed. For example, "1" with a data.url
                    // passes the url on, and "0" leaves the listener uncalled. A non-numeric code
                    // or a missing data object throws and is swallowed by the catch below.
                    if (Integer.parseInt(json.getString("code")) == 1) {
                        listener.onSuccess(json.getJSONObject("data").getString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Transport errors are dropped, so the caller receives no callback at all in that
            // case.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The only parameter sent. A Trans from TransServer's error fallback has
                // translation_id "", and that empty value is sent as is.
                params.put("translation_id", trans.getTranslation_id());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + Session.getToken(context));
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }
}
