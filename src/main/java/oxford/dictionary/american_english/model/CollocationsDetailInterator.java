/*
 * Supplies the detail text (context) of one collocation and manages its favourite mark. WordDetail
 * first looks for a locally stored detail. If none is found, it POSTs the id through the app-wide
 * Volley queue with a bearer token from Session, then stores the answer through
 * UpdateContentCollocations so the next lookup is local. CheckFavourite answers from the
 * favourite_collocations table. SetFavourite adds or removes that mark through the repo inherited
 * from Interator.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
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
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.utils.App;
import oxford.dictionary.american_english.utils.Contants;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.Session;

public class CollocationsDetailInterator extends Interator {
    private Context context;

    public CollocationsDetailInterator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * status = 1 marks a row whose context is stored locally, so no request is made. Otherwise,
     * with a network, the id is POSTed to the detail API and a successful reply is saved with
     * status "1"; a failed one goes to onErrorNoNetwork and is not saved. Without a network a
     * toast is shown and the listener is never called.
     */
    public void WordDetail(Collocations collocations, LoadCallBackListenerOut<Collocations> listener) {
        // This local helper, not the inherited repo, is captured by the response listener. It is
        // used after this method has returned.
        DatabaseHelper repo = new DatabaseHelper(context, new DatabaseHelper.DatabaseHelperListener() {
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
        // Only a row with status 1 counts as stored. A missing id or status 0 falls through to the
        // network path.
        String query = "SELECT context FROM collocations WHERE id = " + collocations.getId() + " AND status = 1 LIMIT 1";
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst() && c.getCount() != 0) {
            // This local String shadows the context field only inside this block. The network
            // branch below uses the Context field.
            String context = c.getString(0);
            collocations.setContext(context);
            // A local hit calls onSuccess synchronously, before the cursor is closed.
            listener.onSuccess(collocations);
        } else {
            if (NetworkUtils.hasNetWork(context)) {
                String uri = Contants.API_COLLOCATIONS_DETAIL;
                StringRequest jsObjRequest = new StringRequest(Request.Method.POST, uri,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The raw server reply is logged under the tag T1.
                                Log.d("T1", response);
                                // context stays null when code is not 1 or the JSON fails to parse.
                                // That failure goes to onErrorNoNetwork and nothing is saved, so
                                // the next call asks the server again.
                                String context = null;
                                try {
                                    JSONObject responseJson = new JSONObject(response);

                                    // "code" is read as a string and parsed. A non-numeric value
                                    // throws NumberFormatException, which the JSONException catch
                                    // does not handle.
                                    int code = Integer.parseInt(responseJson.getString("code"));
                                    if (code == 1) {
                                        context = responseJson.getJSONObject("data").getString("context");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (context == null) {
                                    listener.onErrorNoNetwork(collocations);
                                    return;
                                }
                                // The listener receives the text before it is persisted. The saved
                                // status "1" is what routes later lookups of this id to the local
                                // query.
                                collocations.setContext(context);
                                listener.onSuccess(collocations);
                                repo.UpdateContentCollocations("collocations", collocations, "1");
                            }
                        }, new Response.ErrorListener() {
                    // A network error is reported through onErrorNoNetwork.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorNoNetwork(collocations);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The id is sent as a form parameter named "id".
                        params.put("id", collocations.getId() + "");
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The token is read from Session when Volley builds the headers, at send
                        // time.
                        params.put("Authorization", "Bearer " + Session.getToken(context));
                        return params;
                    }
                };
                // The request runs asynchronously, so this method returns before any response
                // arrives.
                App.getInstance().addToRequestQueue(jsObjRequest);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        // The cursor and database are closed right after queuing, before the response listener
        // runs.
        c.close();
        db.close();
    }


    /**
     * Reports true when at least one favourite row references the id, false otherwise. It uses the
     * shared helper instance and closes only the cursor, leaving the database open.
     */
    public void CheckFavourite(int collocations_id, LoadCallBackListenerOut<Boolean> listenerOut) {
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

        String table_favourite = "favourite_collocations";
        String query = "SELECT id,collocations_id FROM " + table_favourite + " WHERE collocations_id = " + collocations_id + " LIMIT 1";

        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst() && c.getCount() != 0) {
            listenerOut.onSuccess(true);
        } else {
            listenerOut.onSuccess(false);
        }
        c.close();
    }


    /**
     * type 1 removes the mark and type 0 adds it. The listener then gets the resulting favourite
     * state. A delete that affects a row reports false, and a delete that affects none reports
     * true. An insert returning a positive row id reports true. For example, deleting id 5 with
     * one matching row gives onSuccess(false). Any other type returns without calling the
     * listener.
     */
    public void SetFavourite(int collocations_id, int type, LoadCallBackListenerOut<Boolean> listenerOut) {
        if (type == 1) {
            long row = repo.deleteFavouriteCollocations(collocations_id);
            listenerOut.onSuccess(row > 0 ? false : true);
        } else if (type == 0) {
            long row = repo.addFavouriteCollocations(collocations_id);
            listenerOut.onSuccess(row > 0 ? true : false);
        }
    }
}
