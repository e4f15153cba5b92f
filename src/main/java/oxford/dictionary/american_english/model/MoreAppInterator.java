/*
 * Fetches a list of app entries from the more-app API for a given type and turns each JSON item
 * into a MoreApp holding id, name, pack, image and rating. The request is an authorised GET, and
 * the reply arrives later on the Volley callback. One list is created per call and shared by the
 * success and error paths.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oxford.dictionary.american_english.model.entity.MoreApp;
import oxford.dictionary.american_english.utils.App;
import oxford.dictionary.american_english.utils.Contants;
import oxford.dictionary.american_english.utils.Session;

public class MoreAppInterator {

    public static void GetListMoreApp(final Context context, String type, final LoadCallBackListenerOut<ArrayList<MoreApp>> listenerOut) {
        final ArrayList<MoreApp> list = new ArrayList<>();
        // type is appended to the query string as given.
        String uri = Contants.API_MORE_APP + "?type=" + type;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // If parsing fails partway, the items added before the failure stay in the list,
                // and onSuccess still runs with that partial list.
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int code = Integer.parseInt(responseJson.getString("code"));
                    // Any code other than 1 sends an empty list through onSuccess, not through the
                    // error callback.
                    if (code == 1) {
                        JSONArray data = responseJson.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            int id = Integer.parseInt(o.getString("id"));
                            String name = o.getString("name");
                            String pack = o.getString("pack");
                            String img = o.getString("img");
                            int rate = Integer.parseInt(o.getString("rate"));

                            MoreApp moreApp = new MoreApp(id, name, pack, img, rate);
                            list.add(moreApp);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listenerOut.onSuccess(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a Volley error the list has not been filled, so onErrorNoNetwork always
                // receives it empty.
                listenerOut.onErrorNoNetwork(list);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + Session.getToken(context));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }
}
