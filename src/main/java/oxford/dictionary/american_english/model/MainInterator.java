/*
 * Serves the main dictionary screen with a version check against the server and searches over the
 * local word table. SearchWord returns a plain match list or a random sample. SearchWordTab
 * returns the matches plus a list of the distinct types among them, headed by an "All matches"
 * entry. Rows have spelling, bre, ame, code and type decrypted with AES256Cipher and
 * Contants.KEY_CIPHER, while the word column is used as stored. The database methods call their
 * listener synchronously, and CheckVersion answers later on the Volley callback.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.App;
import oxford.dictionary.american_english.utils.Contants;
import oxford.dictionary.american_english.utils.Session;

public class MainInterator {

    private Context context;

    public MainInterator(Context context) {
        this.context = context;
    }


    /**
     * Sends version as app_version in the query string, with os_version fixed to android. The raw
     * response body goes to onSuccess unparsed. The error listener is empty, so a failed request
     * produces no callback at all.
     */
    public void CheckVersion(String version, final LoadCallBackListenerOut<String> listener) {
        String uri = Contants.API_CHECK_VERSION + "?os_version=android&app_version=" + version;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

    /**
     * Follows the same pattern as the culture search, but over the word table. Searches return at
     * most 50 rows, and "top" returns 30 random rows filtered on the imgs column instead of bre.
     */
    public void SearchWord(String word, String type, String type_sub, final LoadCallBackListenerOut<ArrayList<Word>> listener) {
        final ArrayList<Word> list = new ArrayList<>();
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
        String query = "";
        String[] args = null;

        if (type.equals("search")) {
            if (type_sub.equals("start")) {
                query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE word LIKE ? LIMIT 50";
                // For example, "run" with type_sub "start" binds "run%", and any other type_sub
                // binds "%run%"; % or _ inside word still act as wildcards.
                args = new String[]{word + "%"};
            } else {
                query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE word LIKE ? LIMIT 50";
                args = new String[]{"%" + word + "%"};
            }

        } else if (type.equals("top")) {
            // The fixed literal is compared with the stored, still-encrypted imgs value, so it
            // must match that stored text exactly.
            query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE imgs != 'xYAofUYuVdWAHmMYqW1ufg==' ORDER BY RANDOM() LIMIT 30";
        }

        Cursor cursor = db.rawQuery(query, args);
        cursor.moveToFirst();
        // As in the culture readers, one bad row ends the loop through the outer catch, and the
        // rows read before it are still returned.
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String wd = cursor.getString(1);
                String spelling = cursor.getString(2);
                String bre = cursor.getString(3);
                String ame = cursor.getString(4);
                int status = Integer.parseInt(cursor.getString(5));
                String code = cursor.getString(6);
                String ty = cursor.getString(7);

                spelling = AES256Cipher.AES_Decode(spelling, Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre, Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                ty = AES256Cipher.AES_Decode(ty, Contants.KEY_CIPHER);

                // Only the decoded list fields are filled; the remaining string slots are passed
                // as empty strings.
                Word w = new Word(id, wd, code, ty, "", spelling, bre, ame, "", "", "", "", "", "", status);
                list.add(w);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        listener.onSuccess(list);

    }

    /**
     * Runs the same prefix or substring match with a limit of 250, then a second query over the
     * same pattern that groups matches by type. The listener receives the type list first and the
     * word list second. For example, "run" with "start" binds "run%" to both queries.
     */
    public void SearchWordTab(String word, String type_sub, final LoadCallBackListener2P<ArrayList<Word>, ArrayList<Word>> listener) {
        final ArrayList<Word> list = new ArrayList<>();
        final ArrayList<Word> typeList = new ArrayList<>();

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
        String query;
        String[] args;
        if (type_sub.equals("start")) {
            query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE word LIKE ?  LIMIT 250";
            args = new String[]{word + "%"};
        } else {
            query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE word LIKE ?  LIMIT 250";
            args = new String[]{"%" + word + "%"};
        }
        Cursor cursor = db.rawQuery(query, args);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String wd = cursor.getString(1);
                String spelling = cursor.getString(2);
                String bre = cursor.getString(3);
                String ame = cursor.getString(4);
                int status = Integer.parseInt(cursor.getString(5));
                String code = cursor.getString(6);
                String ty = cursor.getString(7);

                spelling = AES256Cipher.AES_Decode(spelling, Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre, Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                ty = AES256Cipher.AES_Decode(ty, Contants.KEY_CIPHER);

                Word w = new Word(id, wd, code, ty, "", spelling, bre, ame, "", "", "", "", "", "", status);
                list.add(w);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reuses args, so it filters the same words but without the 250 limit, and types may come
        // from matches beyond the first 250. GROUP BY returns one row per stored type with an id
        // from one of its rows. The DESC order sorts the encrypted values, not the decoded text.
        String typeQuery = "SELECT id,type FROM word WHERE word LIKE ? GROUP BY type ORDER BY type DESC";
        Cursor typeCursor = db.rawQuery(typeQuery, args);
        typeCursor.moveToFirst();
        // This made-up entry is always first, so the type list holds at least one element even
        // when nothing matched.
        Word allMatches = new Word();
        allMatches.setWord("All matches");
        allMatches.setType("All matches");
        typeList.add(allMatches);
        try {
            while (!typeCursor.isAfterLast()) {
                int id = Integer.parseInt(typeCursor.getString(0));
                String ty = typeCursor.getString(1);

                ty = AES256Cipher.AES_Decode(ty, Contants.KEY_CIPHER);
                // Types that decode to an empty string are skipped, so they get no tab.
                if (!ty.equals("") && ty != null) {
                    Word w = new Word();
                    w.setId(id);
                    w.setType(ty);
                    typeList.add(w);
                }
                typeCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The main cursor stays open until the type query has run; both cursors close before the
        // database does.
        cursor.close();
        typeCursor.close();
        db.close();
        listener.onSuccess(typeList, list);
    }
}
