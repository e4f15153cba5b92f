/*
 * Supplies an OAuth2 access token. It reuses the token saved in Session while the token is younger
 * than its expires_in, and otherwise requests a new one with the password grant. The saved value
 * is the whole data object of the token response, and access_token, expires_in and created_at are
 * read back from it. A new token is saved before the listener receives it, so the next call can
 * reuse it.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import oxford.dictionary.american_english.utils.App;
import oxford.dictionary.american_english.utils.Session;

public class Oauth2AccessTokenInterator {
    private Context context;

    public Oauth2AccessTokenInterator(Context context) {
        this.context = context;
    }

    /**
     * Delivers the token string through onSuccess; onErrorNoNetwork is never called.
     */
    public void GetToken(final LoadCallBackListenerOut<String> listenerOut) {
        boolean call_server = false;
        String tokenJson = Session.getAccessToken(context);

        // An empty saved value skips the age check and goes straight to the server.
        if (tokenJson.equals("")) {
            call_server = true;
        } else {
            try {
                JSONObject js = new JSONObject(tokenJson);
                int expires_in = Integer.parseInt(js.getString("expires_in"));
                String access_token = js.getString("access_token");
                String created_at = js.getString("created_at");

                // created_at is parsed in the device's default zone. The current time is formatted
                // in the Asia/Ho_Chi_Minh zone and parsed back in the default zone, so the gap
                // measures created_at against the present wall-clock time in that zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date oldDate = dateFormat.parse(created_at);

                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sf.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
                String strDate = sf.format(new Date());

                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDate = dateFormat2.parse(strDate);
                long lTime = currentDate.getTime() - oldDate.getTime();

                // expires_in is in seconds and lTime in milliseconds. For example, expires_in 3600
                // gives a limit of 3,600,000 ms. A token created 30 minutes earlier has an lTime
                // of 1,800,000 and is reused. One created 2 hours earlier has 7,200,000 and
                // triggers a new request.
                if (lTime > expires_in * 1000) {
                    call_server = true;
                } else {
                    listenerOut.onSuccess(access_token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (call_server) {

            String uri = "https://api.example/oauth/v2/token";

            StringRequest jsObjRequest = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                int code = Integer.parseInt(responseJson.getString("code"));
                                // Only code 1 is acted on; any other code saves nothing and calls
                                // no callback.
                                if (code == 1) {
                                    String data = responseJson.getString("data");
                                    // The data object is saved as text, and it must include
                                    // created_at for the age check on later calls.
                                    Session.setAccessToken(context, data);
                                    String access_token = responseJson.getJSONObject("data").getString("access_token");
                                    listenerOut.onSuccess(access_token);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // The password-grant fields are sent as the form body of the POST.
                    Map<String, String> params = new HashMap<>();
                    params.put("client_id", "YOUR_CLIENT_ID");
                    params.put("client_secret", "YOUR_CLIENT_SECRET");
                    params.put("grant_type", "password");
                    params.put("username", "api");
                    params.put("password", "YOUR_PASSWORD");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            App.getInstance().addToRequestQueue(jsObjRequest);

        }


    }
}
