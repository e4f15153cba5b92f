/*
 * Loads word lists from the local SQLite dictionary, fetches word-of-the-day HTML from a server,
 * and records or clears favourites, history and recent searches. Each list method opens the
 * database through DatabaseHelper, runs a joined query, and decodes the enciphered columns with
 * AES256Cipher and Contants.KEY_CIPHER. It then closes the cursor and database and hands the list
 * to a LoadCallBackListenerOut directly, before returning. The lang argument picks the
 * "american-oxford" (es) tables or the se tables for recent words and history. GetHomeServer is
 * the one asynchronous path: it queues a Volley request and answers through onSuccess or
 * onErrorNoNetwork later.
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

import org.json.JSONException;
import org.json.JSONObject;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.App;
import oxford.dictionary.american_english.utils.Contants;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.Session;

public class WordInterator extends Interator {
    /**
     * Context kept for opening DatabaseHelper, the network check, string resources and the session
     * token sent in request headers.
     */
    private Context context;



    public WordInterator(Context context) {
        super(context);
        this.context = context;
    }

    public void GetListFavourite(final String lang,final LoadCallBackListenerOut<ArrayList<Word>> listenerOut){

        // getInstance is given a listener whose copy-progress callbacks do nothing, so progress of
        // any database copy is not reported from here.
        DatabaseHelper repo = DatabaseHelper.getInstance(this.context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {

            }

            @Override
            public void copying(int process) {

            }

            @Override
            public void finished() {

            }
        });
        SQLiteDatabase db = repo.getWritableDatabase();
        ArrayList<Word> list = new ArrayList<>();
        String table="word", table_favourite="favourite_es";
        // Rows come ordered by the favourite table's id, highest first, so the order follows the
        // favourite rows rather than the words.
        String query = "SELECT w.id,word,spelling,bre,ame,status,code,type "+
                " FROM "+table+" w JOIN "+table_favourite+" f ON w.id = f.word_id ORDER BY f.id DESC";

        Cursor cursor = db.rawQuery(query,null);
        // On an empty result the cursor reports isAfterLast at once, so the loop is skipped and an
        // empty list is still delivered.
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()){
                // Integer.parseInt throws on a null or non-numeric id or status; the catch below
                // then ends the loop, so rows read before the bad one are returned and later rows
                // are dropped.
                int id = Integer.parseInt(cursor.getString(0)),
                        status = Integer.parseInt(cursor.getString(5));
                String word = cursor.getString(1), spelling = cursor.getString(2),
                        bre = cursor.getString(3), ame = cursor.getString(4),
                        code = cursor.getString(6),type = cursor.getString(7);

                // Only spelling, bre, ame, code and type are stored enciphered; id, word and
                // status are read as plain values.
                spelling = AES256Cipher.AES_Decode(spelling,Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre,Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame,Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code,Contants.KEY_CIPHER);
                type = AES256Cipher.AES_Decode(type,Contants.KEY_CIPHER);

                // Word fields that these queries do not load are filled with empty strings; status
                // goes in the last position.
                Word w = new Word(id,word,code,type,"",spelling,bre,ame,"","","","","","",status);

                list.add(w);

                cursor.moveToNext();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cursor and database are closed after the catch, so they are closed whether or not a row
        // failed.
        cursor.close();
        db.close();
        listenerOut.onSuccess(list);
    }

    public  void GetHomeServer(final LoadCallBackListenerOut<String> listener){

        // When there is no network, no request is queued and only onErrorNoNetwork is called. A
        // failed request also ends in onErrorNoNetwork.
        if(NetworkUtils.hasNetWork(context)){
            String uri = Contants.API_WORD_HOME;
            // The request is a POST with an empty form body; the only credential is the Bearer
            // token header built from Session.
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    String data = "";

                    try {

                        JSONObject json = new JSONObject(response);
                        // Example: a body {"code":"1","data":{"content":"<p>text</p>"}} yields
                        // "<p>text</p>"; code 0 leaves data as "", and a missing key throws
                        // JSONException, which is caught and also leaves "".
                        if (Integer.parseInt(json.getString("code")) == 1){

                            data = json.getJSONObject("data").getString("content");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                   // onSuccess is called even when no content was found, so callers must treat an
                   // empty string as no word of the day.
                   listener.onSuccess(data);

                }
            }, new Response.ErrorListener() {

                // A Volley error (timeout, server error) goes to onErrorNoNetwork with a message
                // of the same form.
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorNoNetwork("<p class=\"network\">Word of the day not load content </br>" + context.getResources().getString(R.string.again) + "</p>");
                }
            }){
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    // getHeaders runs when Volley sends the request, so the token read is the one
                    // current at send time.
                    params.put("Authorization", "Bearer "+ Session.getToken(context));
                    return params;
                }
            };

            // The request goes on the app-wide queue from App; both listeners fire later, after
            // this method has returned.
            App.getInstance().addToRequestQueue(jsObjRequest);
        }else{
            listener.onErrorNoNetwork("<p class=\"network\">Word of the day not load content because  </br>" +context.getResources().getString(R.string.no_network)+"</p>");
        }


    }

    public void GetListHistory(final String lang,final LoadCallBackListenerOut<ArrayList<Word>> listenerOut){

        DatabaseHelper repo = DatabaseHelper.getInstance(this.context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {

            }

            @Override
            public void copying(int process) {

            }

            @Override
            public void finished() {

            }
        });
        SQLiteDatabase db = repo.getWritableDatabase();
        ArrayList<Word> list = new ArrayList<>();
        // The same lang rule as SaveRecentSearchWord: anything other than "american-oxford" reads recent_se.
        String table="word", table_recent=lang.equals("american-oxford") ? "recent_es" : "recent_se";
        // Rows are ordered by the recent table's id, highest first.
        Cursor cursor = db.rawQuery("SELECT w.id,word,spelling,bre,ame,status,code,type" +
                " FROM "+table+" w JOIN "+table_recent+" f ON w.id = f.word_id ORDER BY f.id DESC",null);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()){
                int id = Integer.parseInt(cursor.getString(0)),
                        status = Integer.parseInt(cursor.getString(5));
                String word = cursor.getString(1), spelling = cursor.getString(2)
                        ,bre = cursor.getString(3), ame = cursor.getString(4),
                        code = cursor.getString(6),type = cursor.getString(7);

                // Same decoding and field mapping as GetListFavourite; a failed parse likewise
                // cuts the list short.
                spelling = AES256Cipher.AES_Decode(spelling,Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre,Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame,Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code,Contants.KEY_CIPHER);
                type = AES256Cipher.AES_Decode(type,Contants.KEY_CIPHER);
                Word w = new Word(id,word,code,type,"",spelling,bre,ame,"","","","","","",status);

                list.add(w);

                cursor.moveToNext();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        listenerOut.onSuccess(list);
    }

    public void GetListWordTopic(Topic topic, final LoadCallBackListenerOut<ArrayList<Word>> listenerOut){

        DatabaseHelper repo = DatabaseHelper.getInstance(this.context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {

            }

            @Override
            public void copying(int process) {

            }

            @Override
            public void finished() {

            }
        });
        SQLiteDatabase db = repo.getWritableDatabase();
        ArrayList<Word> list = new ArrayList<>();
        String table_topic_word="topic_word", table_word="word";

        // topic.getId() is concatenated into the SQL; words come in ascending word id order, not
        // alphabetical order.
        Cursor cursor = db.rawQuery("SELECT w.id,w.word,w.spelling,w.bre,w.ame,w.status,w.code,w.type FROM "+table_topic_word+" tw JOIN "+table_word+" w ON tw.word_id = w.id WHERE tw.topic_id = "+topic.getId()+" ORDER BY w.id ASC",null);

        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()){
                int id = Integer.parseInt(cursor.getString(0)),
                        status = Integer.parseInt(cursor.getString(5));
                String word = cursor.getString(1), spelling = cursor.getString(2),
                        bre = cursor.getString(3), ame = cursor.getString(4),
                        code = cursor.getString(6), type = cursor.getString(7);

                spelling = AES256Cipher.AES_Decode(spelling,Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre,Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame,Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code,Contants.KEY_CIPHER);
                type = AES256Cipher.AES_Decode(type,Contants.KEY_CIPHER);

                Word w = new Word(id,word,code,type,"",spelling,bre,ame,"","","","","","",status);

                list.add(w);

                cursor.moveToNext();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        listenerOut.onSuccess(list);
    }

    public void SaveHistorySearchWord(int word_id, final LoadCallBackListenerOut<Boolean> listenerOut){

        // The write goes through the repo field of Interator rather than a helper obtained here,
        // and happens before this method returns.
        repo.addHistory(word_id);
    }


    public void SaveRecentSearchWord(String lang,int word_id){

        DatabaseHelper repo = DatabaseHelper.getInstance(this.context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {

            }

            @Override
            public void copying(int process) {

            }

            @Override
            public void finished() {

            }
        });

        // A Java switch on a null String throws NullPointerException; "american-oxford" writes to
        // the es recent list and every other value to the se list, which are the tables
        // GetListHistory reads for the same lang.
        switch (lang){
            case "american-oxford":
                repo.addRecentES(word_id);
                break;
            default:
                repo.addRecentSE(word_id);
                break;


        }
    }

    public void GetListRecent(final String lang, final LoadCallBackListenerOut<ArrayList<Word>> listenerOut){
        // The recent words of a direction are the History list of that direction.
        GetListHistory(lang, listenerOut);
    }




    public void DeleteAllFavorites(String lang){
        // Favourites are written and read in favourite_es whatever the lang (WordDetailInterator
        // fixes it), so that is the table cleared.
        repo.DeleteAllFavoritesES();
    }


    public void DeleteAllHistory(String lang){
        // Same split as SaveRecentSearchWord: "american-oxford" uses the ES variant and any other
        // value the SE variant.
        switch (lang){
            case "american-oxford":
                repo.DeleteAllHistoryES();
                break;

            default:
                repo.DeleteAllHistorySE();
                break;


        }
    }


    public ArrayList<Word> ListWordNoStatus(){

        // Returns whatever repo.ListWordNoStatus builds; no cursor handling happens here.
        return repo.ListWordNoStatus();
    }

    public void GetListRecord(final LoadCallBackListenerOut<ArrayList<Record>> listenerOut){

        ArrayList<Record> list = new ArrayList<>();
        // Unlike the word list methods, this builds a new DatabaseHelper instead of using
        // getInstance.
        DatabaseHelper repo = new DatabaseHelper(this.context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {

            }

            @Override
            public void copying(int process) {

            }

            @Override
            public void finished() {

            }
        });
        SQLiteDatabase db = repo.getWritableDatabase();
        // Only records with status 1 are listed, highest id first; these columns are read as plain
        // text with no decoding.
        Cursor cursor = db.rawQuery("SELECT id,name,path,created FROM record WHERE status = 1 ORDER BY id DESC",null);
        cursor.moveToFirst();

        try {
            while (!cursor.isAfterLast()){
                int id = Integer.parseInt(cursor.getString(0));
                String name = cursor.getString(1), path = cursor.getString(2), created = cursor.getString(3);
                // Fields not in the query get "" and 0.
                Record record = new Record(id,name,path,"",0,created);
                list.add(record);
                cursor.moveToNext();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        listenerOut.onSuccess(list);
    }

    /**
     * Stores content for the word with this id only when that word exists with status 0; otherwise
     * the listener receives null.
     */
    public void SaveContent(int id,String content,LoadCallBackListenerOut<Word> listener){

        DatabaseHelper repo = new DatabaseHelper(this.context, new DatabaseHelper.DatabaseHelperListener() {
            @Override
            public void startcopy() {

            }

            @Override
            public void copying(int process) {

            }

            @Override
            public void finished() {

            }
        });
        SQLiteDatabase db = repo.getWritableDatabase();

        // id is an int, so the concatenated SQL holds a plain number; LIMIT 1 because only the
        // row's existence matters.
        Cursor cursor = db.rawQuery("SELECT id FROM word WHERE id = "+id+" AND status = 0 LIMIT 1",null);
        // moveToFirst returns false when no row matches, meaning the id is absent or its status is
        // not 0; the getCount test covers the same case.
        if(!cursor.moveToFirst() || cursor.getCount() == 0){
            listener.onSuccess(null);
            repo.close();
            db.close();
            cursor.close();
        }else{
            // The Word passed to UpdateContent carries only the id and the content, with "1" given
            // as the third argument.
            Word word = new Word();
            word.setId(id);
            word.setContext(content);
            repo.UpdateContent("word",word,"1");
            repo.close();
            db.close();
            cursor.close();
            // In this branch the listener is called after the database is closed, while in the
            // null branch it is called before.
            listener.onSuccess(word);
        }



    }
}
