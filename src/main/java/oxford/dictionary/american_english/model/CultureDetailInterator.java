/*
 * Loads the full text of one culture entry and toggles its favourite mark. WordDetail reads the
 * text from the local culture table when that row has status 1. Otherwise, if a network is
 * present, it posts the entry's code to the detail API with a bearer token. On success it writes
 * the text back with status 1, so later calls for the same id are answered locally. Favourite
 * checks query favourite_culture, and favourite changes go through the repo inherited from
 * Interator.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.utils.App;
import oxford.dictionary.american_english.utils.Contants;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.Session;

public class CultureDetailInterator extends Interator {

    /**
     * Shadows the context field inherited from Interator; the constructor sets both to the same
     * object.
     */
    private Context context;

    public CultureDetailInterator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Results come through listener in one of two ways: synchronously from the database when the
     * text is stored, or later on the Volley callback after a request. With no stored text and no
     * network, only a toast is shown and neither callback runs. w must carry both the id used in
     * the local query and the code sent to the server.
     */
    public void WordDetail(final Culture w, final LoadCallBackListenerOut<Culture> listener) {
        final DatabaseHelper repo = new DatabaseHelper(context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {

            }

            @Override
            public void copying(int percent) {

            }

            @Override
            public void finished() {

            }
        });
        // Uses a helper created just for this call rather than the inherited repo; the reply
        // callback below stores the downloaded text through this same repo.
        final SQLiteDatabase db = repo.getWritableDatabase();
        // Only rows with status 1 count as already holding their text, so status 0 rows fall
        // through to the server. The id is placed straight into the SQL text.
        String query = "SELECT context FROM culture WHERE id = " + w.getId() + " AND status = 1 LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst already returns false on an empty cursor, so the count check adds no further
        // case.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            String context = cursor.getString(0);
            w.setContext(context);
            listener.onSuccess(w);
        } else {
            if (NetworkUtils.hasNetWork(context)) {
                String uri = Contants.API_CULTURE_DETAIL;

                StringRequest jsObjRequest = new StringRequest(Request.Method.POST, uri,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                String context = null;
                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    int code = Integer.parseInt(responseJson.getString("code"));
                                    // Only code 1 carries data.context; any other code leaves
                                    // context null and ends in the failure branch below.
                                    if (code == 1) {
                                        context = responseJson.getJSONObject("data").getString("context");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A code other than 1 or a reply that fails to parse is a failure:
                                // it is reported and not stored, so the next call asks again.
                                if (context == null) {
                                    listener.onErrorNoNetwork(w);
                                    return;
                                }

                                // The listener is told first. The text is then stored with status
                                // 1, which sends the next WordDetail for this id down the local
                                // branch.
                                w.setContext(context);
                                listener.onSuccess(w);
                                repo.UpdateContentCulture("culture", w, "1");
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and HTTP errors are reported the same way as an error reply,
                        // with w unchanged.
                        listener.onErrorNoNetwork(w);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The server identifies the entry by its code, not by the local id.
                        params.put("code", w.getCode());
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // Volley calls getHeaders when it builds the request, so the token is read
                        // at send time rather than when WordDetail runs.
                        params.put("Authorization", "Bearer " + Session.getToken(context));
                        return params;
                    }
                };
                // Queued on the app-wide Volley queue; the reply callbacks run after this method
                // has returned and closed its cursor and database.
                App.getInstance().addToRequestQueue(jsObjRequest);

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Reports through onSuccess whether any favourite_culture row references culture_id;
     * onErrorNoNetwork is never used here.
     */
    public void CheckFavourite(int culture_id, final LoadCallBackListenerOut<Boolean> listenerOut) {
        DatabaseHelper repo = DatabaseHelper.getInstance(context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {

            }

            @Override
            public void copying(int percent) {

            }

            @Override
            public void finished() {

            }
        });
        SQLiteDatabase db = repo.getWritableDatabase();
        String table_favourite = "favourite_culture";
        String query = "SELECT id,culture_id FROM " + table_favourite + " WHERE culture_id = " + culture_id + " LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            listenerOut.onSuccess(true);
        } else {
            listenerOut.onSuccess(false);
        }
        cursor.close();
    }

    /**
     * type 1 removes the mark and type 0 adds it; any other value does nothing and calls no
     * callback. The delete branch passes true only when the returned value is zero or less. The
     * add branch passes true when the returned value is positive. Both use the repo opened in the
     * Interator constructor.
     */
    public void SetFavourite(int culture_id, int type, final LoadCallBackListenerOut<Boolean> listenerOut) {
        if (type == 1) {//da ton tai
            long row = repo.deleteFavouriteCulture(culture_id);
            listenerOut.onSuccess(row <= 0);
        } else if (type == 0) {
            long row = repo.addFavouriteCulture(culture_id);
            listenerOut.onSuccess(row > 0);
        }
    }
}
