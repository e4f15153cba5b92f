/*
 * Looks up words, topics and topic words in a local SQLite database through DatabaseHelper, and
 * adds or removes favourites and recording rows. Many text columns are stored AES-encrypted with
 * Contants.KEY_CIPHER, so the code lookups encrypt the key before querying and the readers decrypt
 * columns before building Word, Topic or TopicWord objects. The two detail methods first read a
 * cached column and, if there is none, POST to a server through Volley, then write the reply back
 * to the database. Results go to LoadCallBackListenerOut callbacks: at once for database reads,
 * and later, when the reply arrives, for network requests. Most methods open their own
 * DatabaseHelper, while CheckFavourite uses DatabaseHelper.getInstance and SetFavourite and
 * DeleteGhiAmById use the repo field inherited from Interator.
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.TopicWord;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.App;
import oxford.dictionary.american_english.utils.Contants;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.Session;

/**
 * The repo field used by SetFavourite and DeleteGhiAmById is not declared here, so it comes from
 * Interator; the constructor passes the context up to Interator and also keeps its own copy.
 */
public class WordDetailInterator extends Interator {
    /**
     * Used to open DatabaseHelper instances, to show the no-network toast and to read the session
     * token for request headers.
     */
    private Context context;

    public WordDetailInterator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Fills word's context text, from the local row if one is cached and otherwise from the detail
     * API. The listener gets the same Word object back through onSuccess, or through
     * onErrorNoNetwork when the request or its reply fails.
     */
    public void WordDetail(final Word word, final LoadCallBackListenerOut<Word> listener) {
        // Each method builds its helper with a listener whose three callbacks are empty, so
        // nothing reacts to the helper's start, progress or finish events.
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
        // Only a row with status 1 counts as cached. A word whose row has any other status goes to
        // the network even if its context column holds text.
        Cursor cursor = db.rawQuery("SELECT context FROM word WHERE id = " + word.getId() + " AND status = 1 LIMIT 1", null);
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            // With no network the method only shows a toast. The listener gets no call, so a
            // caller waiting on it hears nothing back.
            if (NetworkUtils.hasNetWork(this.context)) {
                String uri = Contants.API_WORD_DETAIL;
                StringRequest jsObjRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This local String shadows the context field inside onResponse only.
                        // getHeaders below still sees the Android Context.
                        String context = null;
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // Any code other than 1, or JSON that fails to parse, leaves the
                            // content null: the failure goes to onErrorNoNetwork and nothing is
                            // stored, so the next call asks the server again.
                            if (Integer.parseInt(responseJson.getString("code")) == 1) {
                                context = responseJson.getJSONObject("data").getString("context");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (context == null) {
                            listener.onErrorNoNetwork(word);
                            return;
                        }
                        // The listener hears of success before the text is written back, so a
                        // failure in UpdateContent does not hold back the result the caller sees.
                        word.setContext(context);
                        listener.onSuccess(word);
                        repo.UpdateContent("word", word, "1");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, whether timeout, HTTP error or auth failure, is
                        // reported the same way as having no network.
                        listener.onErrorNoNetwork(word);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when it builds the POST body, so word.getCode()
                        // is read at that moment and not when WordDetail was called.
                        Map<String, String> params = new HashMap<>();
                        params.put("code", word.getCode());
                        params.put("lang", "american-oxford");
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // The bearer token is read from the session each time the request is sent.
                        params.put("Authorization", "Bearer " + Session.getToken(context));
                        return params;
                    }
                };
                // The request runs on Volley's queue, and its callbacks fire after this method has
                // returned.
                App.getInstance().addToRequestQueue(jsObjRequest);

            } else {
                Toast.makeText(this.context, this.context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The cached column is handed on as stored, with no AES decoding, unlike the columns
            // read by the lookup methods below.
            String context = cursor.getString(0);
            word.setContext(context);
            listener.onSuccess(word);
        }
        // The cursor and database are closed as soon as the request is queued. The reply callback
        // does not use them and writes through repo instead.
        cursor.close();
        db.close();
    }

    /**
     * Same flow as WordDetail, but for the oxford column and API_WORD_DETAIL_OXFORD. A row counts
     * as cached when dict is 'oxford', with no check on status.
     */
    public void WordDetailOxford(final Word word, final LoadCallBackListenerOut<Word> listener) {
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
        Cursor cursor = db.rawQuery("SELECT oxford FROM word WHERE id = " + word.getId() + " AND dict = 'oxford' LIMIT 1", null);
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            if (NetworkUtils.hasNetWork(this.context)) {
                String uri = Contants.API_WORD_DETAIL_OXFORD;
                StringRequest jsObjRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String oxford = null;
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            if (Integer.parseInt(responseJson.getString("code")) == 1) {
                                oxford = responseJson.getJSONObject("data").getString("oxford");
                            } else {
                                oxford = null;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // As in WordDetail, a failed reply is reported and not stored.
                        if (oxford == null) {
                            listener.onErrorNoNetwork(word);
                            return;
                        }
                        word.setOxford(oxford);
                        listener.onSuccess(word);
                        // The value stored through UpdateContentOxford lets the next call find it,
                        // provided the row's dict column is then 'oxford'.
                        repo.UpdateContentOxford("word", word, "1");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorNoNetwork(word);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("code", word.getCode());
                        params.put("lang", "american-oxford");
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("Authorization", "Bearer " + Session.getToken(context));
                        return params;
                    }
                };
                App.getInstance().addToRequestQueue(jsObjRequest);

            } else {
                Toast.makeText(this.context, this.context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            String oxford = cursor.getString(0);
            word.setOxford(oxford);
            listener.onSuccess(word);
        }
        cursor.close();
        db.close();
    }

    /**
     * Finds a word by its plain code and hands the listener a Word with its display fields
     * decrypted, or null when no row matches.
     */
    public void GetWordCode(String code_, LoadCallBackListenerOut<Word> listenerOut) {
        try {
            // Codes are stored encrypted, so the plain code is encrypted and trimmed before the
            // query. If encryption throws, the unencrypted code is used as the key and will only
            // match a row stored in plain text.
            code_ = AES256Cipher.AES_Encode(code_, Contants.KEY_CIPHER);
            code_ = code_.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // The code is passed as a bound argument, so its characters cannot change the SQL.
        Cursor cursor = db.rawQuery("SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE code = ? LIMIT 1", new String[]{String.valueOf(code_)});
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            listenerOut.onSuccess(null);
        } else {
            int id = Integer.parseInt(cursor.getString(0));
            String wd = cursor.getString(1);
            String spelling = cursor.getString(2);
            String bre = cursor.getString(3);
            String ame = cursor.getString(4);
            int status = Integer.parseInt(cursor.getString(5));
            String code = cursor.getString(6);
            String ty = cursor.getString(7);
            // All the decodes share one try block. If one throws, the fields after it stay in
            // their stored form: if bre fails, ame, code and ty remain encrypted, while spelling
            // is already decoded.
            try {
                spelling = AES256Cipher.AES_Decode(spelling, Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre, Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                ty = AES256Cipher.AES_Decode(ty, Contants.KEY_CIPHER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("T1", "C:" + code);
            // Columns not selected here are filled with empty strings. Callers that need context
            // or oxford text must use WordDetail or WordDetailOxford.
            Word w = new Word(id, wd, code, ty, "", spelling, bre, ame, "", "", "", "", "", "", status);
            listenerOut.onSuccess(w);
        }
    }

    /**
     * Looks up by the word column with the text exactly as given, with no encryption, and also
     * decodes brex and amex. It gives the listener null when no row matches.
     */
    public void GetOneWord(String code_, LoadCallBackListenerOut<Word> listenerOut) {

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
        Cursor cursor = db.rawQuery("SELECT id,word,spelling,bre,ame,status,code,type,brex,amex FROM word WHERE word = ? LIMIT 1", new String[]{String.valueOf(code_)});
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            listenerOut.onSuccess(null);
        } else {
            int id = Integer.parseInt(cursor.getString(0));
            String wd = cursor.getString(1);
            String spelling = cursor.getString(2);
            String bre = cursor.getString(3);
            String ame = cursor.getString(4);
            int status = Integer.parseInt(cursor.getString(5));
            String code = cursor.getString(6);
            String ty = cursor.getString(7);
            String brex = cursor.getString(8);
            String amex = cursor.getString(9);
            try {
                spelling = AES256Cipher.AES_Decode(spelling, Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre, Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                ty = AES256Cipher.AES_Decode(ty, Contants.KEY_CIPHER);
                brex = AES256Cipher.AES_Decode(brex, Contants.KEY_CIPHER);
                amex = AES256Cipher.AES_Decode(amex, Contants.KEY_CIPHER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike GetWordCode, brex and amex are filled from the row instead of empty strings.
            Word w = new Word(id, wd, code, ty, "", spelling, bre, ame, brex, amex, "", "", "", "", status);
            listenerOut.onSuccess(w);
        }
    }

    /**
     * Works like GetWordCode but on the topic table: it encrypts and trims the plain code, matches
     * the code column, decodes name, code and word, and gives the listener a Topic or null.
     */
    public void GetOneTopic(String code_, LoadCallBackListenerOut<Topic> listenerOut) {
        try {
            code_ = AES256Cipher.AES_Encode(code_, Contants.KEY_CIPHER);
            code_ = code_.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        Cursor cursor = db.rawQuery("SELECT id,name,code,word,status FROM topic WHERE code = ? LIMIT 1", new String[]{String.valueOf(code_)});
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            listenerOut.onSuccess(null);
        } else {
            int id = Integer.parseInt(cursor.getString(0));
            String name = cursor.getString(1);
            String code = cursor.getString(2);
            String word = cursor.getString(3);
            int status = Integer.parseInt(cursor.getString(4));
            try {
                name = AES256Cipher.AES_Decode(name, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                word = AES256Cipher.AES_Decode(word, Contants.KEY_CIPHER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Topic topic = new Topic(id, name, code, word, status);
            listenerOut.onSuccess(topic);
        }
    }

    /**
     * Collects the rows of topic_word whose topic_id equals topic's id, decrypts them and hands
     * over the list at once.
     */
    public void GetListTopicWord(Topic topic, int limit, LoadCallBackListenerOut<ArrayList<TopicWord>> listenerOut) {
        ArrayList<TopicWord> list = new ArrayList<>();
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
        Cursor cursor = null;
        // A limit of 0 means no LIMIT clause, so every row for the topic is returned. Any other
        // value is placed in the SQL as is, for example 20 gives LIMIT 20.
        if (limit != 0) {
            cursor = db.rawQuery("SELECT id,word_id,topic_id,topic_name,word,code,status FROM topic_word WHERE topic_id = " + topic.getId() + " LIMIT " + limit, null);
        } else {
            cursor = db.rawQuery("SELECT id,word_id,topic_id,topic_name,word,code,status FROM topic_word WHERE topic_id = " + topic.getId() , null);
        }

        // With no matching rows, moveToFirst fails and isAfterLast is true, so the loop is skipped
        // and the listener gets an empty list, never null.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = Integer.parseInt(cursor.getString(0));
            int word_id = Integer.parseInt(cursor.getString(1));
            int topic_id = Integer.parseInt(cursor.getString(2));
            String topic_name = cursor.getString(3);
            String word = cursor.getString(4);
            String code = cursor.getString(5);
            int status = Integer.parseInt(cursor.getString(6));
            // As in the single-row readers, a decode that throws leaves that field and the ones
            // after it in stored form for this row only. The next row starts fresh.
            try {
                topic_name = AES256Cipher.AES_Decode(topic_name, Contants.KEY_CIPHER);
                word = AES256Cipher.AES_Decode(word, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TopicWord topicWord = new TopicWord(id, word_id, topic_id, topic_name, word, code, status);
            list.add(topicWord);
            cursor.moveToNext();
        }
        listenerOut.onSuccess(list);
    }

    /**
     * Reports true when the favourite table holds a row for word_id and false otherwise, and calls
     * the listener at once.
     */
    public void CheckFavourite(int word_id, LoadCallBackListenerOut<Boolean> listenerOut) {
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
        String lang = "american-oxford";
        SQLiteDatabase db = repo.getWritableDatabase();
        String table_favourite;
        // The table name follows lang. With lang set to "american-oxford" the query reads
        // favourite_es.
        if (lang.equals("american-oxford")) {
            table_favourite = "favourite_es";
        } else {
            table_favourite = "favourite_se";
        }
        Cursor cursor = db.rawQuery("SELECT id,word_id FROM " + table_favourite + " WHERE word_id = " + word_id + " LIMIT 1", null);
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            listenerOut.onSuccess(false);
        } else
            listenerOut.onSuccess(true);
        cursor.close();
    }

    /**
     * Type 1 removes word_id from favourites and type 0 adds it. For any other type the listener
     * is never called.
     */
    public void SetFavourite(int word_id, int type, LoadCallBackListenerOut<Boolean> listenerOut) {
        String lang = "american-oxford";
        if (type == 1) {
            long row;
            if (lang.equals("american-oxford")) {
                row = repo.deleteFavouriteES(word_id);
            } else {
                row = repo.deleteFavouriteSE(word_id);
            }
            // After a delete the listener receives true only when no row was removed: deleting one
            // existing row returns 1, which gives false.
            listenerOut.onSuccess(row <= 0);
        } else if (type == 0) {
            long row;
            if (lang.equals("american-oxford")) {
                row = repo.addFavouriteES(word_id);
            } else {
                row = repo.addFavouriteSE(word_id);
            }
            // After an add the listener receives true when the returned value is positive, for
            // example a new row id of 5, and false for 0 or a negative result.
            listenerOut.onSuccess(row > 0);
        }
    }

    /**
     * Inserts the recording row and returns the same Record object with its id set to the value
     * AddRecord returned.
     */
    public Record AddGhiAm(Record record) {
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
        // The database handle returned here is not kept. AddRecord works through the helper
        // itself.
        repo.getWritableDatabase();
        long row = repo.AddRecord(record);
        // The long result is cast to int, so the id is right only while it fits in an int. A
        // negative result from AddRecord would become a negative id.
        record.setId((int) row);
        Log.d("T1", "R:" + (int) row);
        return record;
    }

    /**
     * Returns the value from UpdateRecord cast to int, as the caller's count of rows changed.
     */
    public int UpdateGhiAm(Record record) {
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
        repo.getWritableDatabase();
        long row = repo.UpdateRecord(record);
        return (int) row;
    }

    /**
     * Deletes every record row with the given status, and each row's audio file once that row's
     * delete reports a positive count.
     */
    public void DeleteGhiAmByStatus(int status) {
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
        Cursor cursor = db.rawQuery("SELECT id,name,path FROM record WHERE status = " + status, null);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                cursor.getString(1);
                String path = cursor.getString(2);
                // The file is removed only after its row is gone. If the row delete returns 0 or
                // less, the file stays on disk.
                long row = repo.DeleteRecordById(id);
                if (row > 0) {
                    File f = new File(path);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one recording by record's id through the inherited repo, then removes the file at
     * record's path only when the row delete succeeded.
     */
    public void DeleteGhiAmById(Record record) {
        long row = repo.DeleteRecordById(record.getId());
        if (row > 0) {
            File f = new File(record.getPath());
            if (f.exists()) {
                f.delete();
            }
        }
    }
}
