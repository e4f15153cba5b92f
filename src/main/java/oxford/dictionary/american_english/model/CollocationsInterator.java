/*
 * Builds lists of collocations from the local database: search matches, a random sample,
 * favourites and history. It also records history entries and stores downloaded detail text. The
 * four list methods map rows the same way: the word is kept as stored, code, type, bre and ame are
 * decrypted, and each item gets context "" and status 0. Every list is delivered synchronously,
 * after the cursor and database are closed, and a mid-loop failure still returns the rows read so
 * far.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.Contants;

public class CollocationsInterator extends Interator {
    private Context context;

    public CollocationsInterator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * type "search" with type_sub "start" matches by prefix. Any other type_sub matches anywhere
     * in the word. type "top" takes 100 random rows. Any other type leaves the query as an empty
     * string. Search results are capped at 100.
     */
    public void SearchWord(String word, String type, String type_sub, LoadCallBackListenerOut<ArrayList<Collocations>> listener) {
        ArrayList<Collocations> data = new ArrayList<>();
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
                query = "SELECT id,word,code,type,bre,ame,status FROM collocations WHERE word LIKE ?  LIMIT 100";
                // For example, "take" becomes "take%", which matches "take off". The other branch
                // uses "%take%", which also matches "overtake". The value is bound through ?, so
                // any % or _ typed by the user still acts as a wildcard.
                args = new String[]{word + "%"};
            } else {
                query = "SELECT id,word,code,type,bre,ame,status FROM collocations WHERE word LIKE ?  LIMIT 100";
                args = new String[]{"%" + word + "%"};
            }
        } else if (type.equals("top")) {
            // Rows whose stored bre equals this one fixed ciphertext are left out of the random
            // sample. The query has no placeholders, so args stays null.
            query = "SELECT id,word,code,type,bre,ame,status FROM collocations WHERE bre != 'xYAofUYuVdWAHmMYqW1ufg==' ORDER BY RANDOM() LIMIT 100";
        }

        Cursor c = db.rawQuery(query, args);
        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                int id = Integer.parseInt(c.getString(0));

                // The word column is left undecrypted. That is what lets the LIKE patterns above
                // match against it directly.
                String wd = c.getString(1);
                String code = c.getString(2);
                String ty_ = c.getString(3);
                String bre = c.getString(4);
                String ame = c.getString(5);

                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                ty_ = AES256Cipher.AES_Decode(ty_, Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre, Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame, Contants.KEY_CIPHER);

                // Context and status are set to "" and 0 here rather than taken from the row's
                // status column.
                Collocations collocations = new Collocations(id, wd, code, ty_, bre, ame, "", 0);
                data.add(collocations);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        // This closes the database of the shared helper instance after each list.
        db.close();
        listener.onSuccess(data);
    }


    /**
     * Records the id through addRecenCollocations. The lang argument is not passed on.
     */
    public void SaveRecentSearchWord(String lang, int collocations_id) {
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
        repo.addRecenCollocations(collocations_id);
    }


    public void GetListFavourite(String lang, LoadCallBackListenerOut<ArrayList<Collocations>> listenerOut) {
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

        ArrayList<Collocations> data = new ArrayList<>();
        String table = "collocations";
        String table_favourite = "favourite_collocations";
        // The inner join keeps only favourites whose collocation exists. Ordering by the favourite
        // row's id descending lists higher favourite ids first.
        String query = "SELECT w.id,w.word,w.code,w.type,w.bre,w.ame,w.status FROM " + table + " w JOIN " + table_favourite + " f ON w.id = f.collocations_id ORDER BY f.id DESC";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                int id = Integer.parseInt(c.getString(0));

                String wd = c.getString(1);
                String code = c.getString(2);
                String ty_ = c.getString(3);
                String bre = c.getString(4);
                String ame = c.getString(5);

                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                ty_ = AES256Cipher.AES_Decode(ty_, Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre, Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame, Contants.KEY_CIPHER);

                Collocations collocations = new Collocations(id, wd, code, ty_, bre, ame, "", 0);
                data.add(collocations);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();

        listenerOut.onSuccess(data);
    }

    public void GetListHistory(String lang, LoadCallBackListenerOut<ArrayList<Collocations>> listenerOut) {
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
        ArrayList<Collocations> data = new ArrayList<>();
        String table = "collocations";
        String table_recent = "recent_collocations";
        // Same join against recent_collocations. An id recorded more than once in that table
        // appears once per record, newest recent id first.
        String query = "SELECT w.id,w.word,w.code,w.type,w.bre,w.ame,w.status FROM " + table + " w JOIN " + table_recent + " f ON w.id = f.collocations_id ORDER BY f.id DESC";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                int id = Integer.parseInt(c.getString(0));

                String wd = c.getString(1);
                String code = c.getString(2);
                String ty_ = c.getString(3);
                String bre = c.getString(4);
                String ame = c.getString(5);

                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                ty_ = AES256Cipher.AES_Decode(ty_, Contants.KEY_CIPHER);
                bre = AES256Cipher.AES_Decode(bre, Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame, Contants.KEY_CIPHER);

                Collocations collocations = new Collocations(id, wd, code, ty_, bre, ame, "", 0);
                data.add(collocations);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();

        listenerOut.onSuccess(data);
    }

    /**
     * Stores content only when the row exists with status 0, marking it status 1 through
     * UpdateContentCollocations. The listener gets a Collocations holding just the id and context.
     * For example, saving id 42 while its status is 0 writes the text. A second call for 42 finds
     * status 1 and reports null without writing.
     */
    public void SaveContent(int id, String content, LoadCallBackListenerOut<Collocations> listener) {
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

        String query = "SELECT id FROM collocations WHERE id = " + id + " AND status = 0 LIMIT 1";
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst() && c.getCount() != 0) {
            Collocations word = new Collocations();
            word.setId(id);
            word.setContext(content);
            repo.UpdateContentCollocations("collocations", word, "1");
            // In this branch the helper, database and cursor are closed before the listener runs.
            // The else branch calls the listener first and closes them afterwards.
            repo.close();
            db.close();
            c.close();
            listener.onSuccess(word);
        } else {
            listener.onSuccess(null);
            repo.close();
            db.close();
            c.close();
        }
    }
}
