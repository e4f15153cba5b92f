/*
 * Loads the word entries that belong to one thesaurus item, preferring rows already stored locally
 * and otherwise fetching them from the API and writing them back, and reads or toggles whether
 * that item is a favourite. ThesaurusWordDetail opens its own DatabaseHelper, CheckFavourite takes
 * the shared one from getInstance, and SetFavourite works through repo. Results reach the caller
 * through a LoadCallBackListenerOut, synchronously for database reads and from a Volley callback
 * for network fetches.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Thesaurus;
import oxford.dictionary.american_english.model.entity.ThesaurusWord;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.App;
import oxford.dictionary.american_english.utils.Contants;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.Session;

public class ThesaurusDetailInterator extends Interator {
    private Context context;

    public ThesaurusDetailInterator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The listener is called right away with the local rows, or later from the API response; a
     * failed request goes to onErrorNoNetwork. If there is no network, only a toast is shown. A
     * JSON parse error never reaches the listener.
     */
    public void ThesaurusWordDetail(final Thesaurus thesaurus, final LoadCallBackListenerOut<ArrayList<ThesaurusWord>> listener) {
        final ArrayList<ThesaurusWord> list = new ArrayList<ThesaurusWord>();
        // The copy-progress callbacks are left empty; this method only needs a database handle.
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

        SQLiteDatabase db = repo.getWritableDatabase();
        String table = "thesaurus_word";
        // Only rows with status 1 count as present locally; if none exist for this thesaurus id,
        // even when rows with other statuses do, the else branch fetches from the API.
        Cursor cursor = db.rawQuery("SELECT id,groups,title,code,context,status FROM " + table + " WHERE thesaurus_id = " + thesaurus.getId() + " AND status = 1", null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            while (!cursor.isAfterLast()) {
                // Both numeric columns are read as strings and parsed, so a non-numeric value
                // throws NumberFormatException out of the method.
                int id = Integer.parseInt(cursor.getString(0));
                String groups = cursor.getString(1);
                String title = cursor.getString(2);
                String code = cursor.getString(3);
                // This local String shadows the Context field only inside the loop body; the
                // network branch below sees the field again.
                String context = cursor.getString(4);

                int status = Integer.parseInt(cursor.getString(5));
                // If decoding fails, code keeps the stored value and the row is still added, so
                // one bad entry does not drop the list.
                try {
                    code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                ThesaurusWord w = new ThesaurusWord(id, thesaurus, groups, title, code, context, status);
                list.add(w);
                cursor.moveToNext();
            }
            listener.onSuccess(list);
        } else {
            if (NetworkUtils.hasNetWork(context)) {
                String uri = Contants.API_THESAURUS_WORD_DETAIL;
                StringRequest jsObjRequest =
                        new StringRequest(Request.Method.POST, uri,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(final String result) {
                                        try {
                                            final JSONObject json = new JSONObject(result);
                                            int code = Integer.parseInt(json.getString("code"));
                                            // When the response code is anything but 1, the loop
                                            // is skipped and onSuccess still runs with the empty
                                            // list.
                                            if (code == 1) {
                                                JSONArray data = json.getJSONArray("data");
                                                for (int i = 0; i < data.length(); i++) {
                                                    JSONObject item = data.getJSONObject(i);
                                                    int id = Integer.parseInt(item.getString("id"));
                                                    String groups = item.getString("groups");
                                                    String title = item.getString("title");
                                                    // Unlike local rows, API items keep code exactly as
                                                    // received, without decoding, and get status 0.
                                                    String itemCode = item.getString("code");
                                                    String context = item.getString("context");

                                                    ThesaurusWord thesaurusWord = new ThesaurusWord(id, thesaurus, groups, title, itemCode, context, 0);
                                                    list.add(thesaurusWord);
                                                    // Each fetched item's context is stored through repo
                                                    // before the list is returned, one update per item.
                                                    repo.UpdateContentThesaurusWord("thesaurus_word", id, context, "1");
                                                }
                                            }
                                            listener.onSuccess(list);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        // The error path passes the list while it is still empty,
                                        // since nothing was added before the request failed.
                                        listener.onErrorNoNetwork(list);
                                    }
                                }) {

                            @Override
                            protected Map<String, String> getParams() {
                                final Map<String, String> params = new HashMap<String, String>();
                                params.put("thesaurus_id", thesaurus.getId() + "");

                                return params;
                            }

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                final Map<String, String> params = new HashMap<String, String>();
                                // The bearer token is read from Session when Volley asks for the
                                // headers, not when the request object is built.
                                params.put("Authorization", "Bearer " + Session.getToken(ThesaurusDetailInterator.this.context));
                                return params;
                            }
                        };
                // The request goes onto the app-wide Volley queue, and this method returns before
                // any response arrives.
                App.getInstance().addToRequestQueue(jsObjRequest);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        // These run on every branch; in the network branch that is right after queuing, before
        // onResponse, which works only through repo.
        cursor.close();
        db.close();
    }

    /**
     * Reports true when any favourite_thesaurus row has this thesaurus id and false otherwise,
     * synchronously.
     */
    public void CheckFavourite(int thesaurus_id, final LoadCallBackListenerOut<Boolean> listenerOut) {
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
        String table_favourite = "favourite_thesaurus";
        String query = "SELECT id,thesaurus_id FROM " + table_favourite + " WHERE thesaurus_id = " + thesaurus_id + " LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            listenerOut.onSuccess(true);
        } else {
            listenerOut.onSuccess(false);
        }
        // Only the cursor is closed; the database from the shared helper stays open.
        cursor.close();
    }

    /**
     * type 1 removes the favourite and type 0 adds it; the Boolean is the resulting favourite
     * state, so deleting one row gives false and a delete of zero rows gives true, while an insert
     * returning a positive value gives true. Any other type leaves the listener uncalled.
     */
    public void SetFavourite(final int thesaurus_id, final int type, LoadCallBackListenerOut<Boolean> listenerOut) {
        if (type == 1) {
            long rows = repo.deleteFavouriteThesaurus(thesaurus_id);
            listenerOut.onSuccess(rows > 0 ? false : true);
        } else if (type == 0) {
            long rows = repo.addFavouriteThesaurus(thesaurus_id);
            listenerOut.onSuccess(rows > 0 ? true : false);
        }
    }
}
