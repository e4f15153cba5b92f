/*
 * Queries the local thesaurus table for search results, random picks and favourites, decoding each
 * row's code before wrapping it in a Thesaurus, and stores edited context for a thesaurus word.
 * SearchWord and GetListFavourite share the same read loop and both take the helper from
 * getInstance, while SaveContent creates its own DatabaseHelper. Every method reports through the
 * listener synchronously before returning.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Thesaurus;
import oxford.dictionary.american_english.model.entity.ThesaurusWord;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.Contants;

public class ThesaurusInterator {
    private Context context;

    public ThesaurusInterator(Context context) {
        this.context = context;
    }

    /**
     * type and type_sub are compared with equals, so type must be non-null, and type_sub must be
     * non-null when type is "search".
     */
    public void SearchWord(String word, String type, String type_sub, LoadCallBackListenerOut<ArrayList<Thesaurus>> listener) {
        ArrayList<Thesaurus> list = new ArrayList<Thesaurus>();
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
        String table_thesaurus = "thesaurus";
        String query = "";
        // the search term is bound as an argument, not concatenated into the SQL
        String[] args = null;
        if (type.equals("search")) {
            // For word "cat", "start" builds the pattern "cat%", matching "catalog", while any
            // other type_sub builds "%cat%", which also matches "scatter"; both cap the result at
            // 100 rows.
            if (type_sub.equals("start")) {
                query = "SELECT id,word,code FROM " + table_thesaurus + " WHERE word LIKE ?  LIMIT 100";
                args = new String[]{word + "%"};
            } else {
                query = "SELECT id,word,code FROM " + table_thesaurus + " WHERE word LIKE ?  LIMIT 100";
                args = new String[]{"%" + word + "%"};
            }
        } else if (type.equals("top")) {
            // A "top" request ignores word and returns up to 100 rows in random order, so repeated
            // calls differ.
            query = "SELECT id,word,code FROM " + table_thesaurus + " ORDER BY RANDOM() LIMIT 100";
        }
        Cursor cursor = db.rawQuery(query, args);
        cursor.moveToFirst();
        // The try wraps the whole loop, so a failed parse or decode stops reading at that row;
        // rows already added are kept and the listener still gets the partial list.
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String wd = cursor.getString(1);
                String code = cursor.getString(2);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                Thesaurus thesaurus = new Thesaurus(id, wd, code, "", 0);
                list.add(thesaurus);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        listener.onSuccess(list);
    }

    public void GetListFavourite(String lang, final LoadCallBackListenerOut<ArrayList<Thesaurus>> listenerOut) {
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
        ArrayList<Thesaurus> list = new ArrayList<Thesaurus>();
        String table_thesaurus = "thesaurus";
        String table_favourite = "favourite_thesaurus";
        // Only thesaurus rows with a favourite entry are returned, the one with the highest
        // favourite id first.
        String query = "SELECT w.id,w.word,w.code FROM " + table_thesaurus + " w JOIN " + table_favourite + " f ON w.id = f.thesaurus_id ORDER BY f.id DESC";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        // As in SearchWord, a failure on one row ends the list there.
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String wd = cursor.getString(1);
                String code = cursor.getString(2);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                Thesaurus thesaurus = new Thesaurus(id, wd, code, "", 0);
                list.add(thesaurus);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        listenerOut.onSuccess(list);
    }

    public void SaveContent(int id, String content, LoadCallBackListenerOut<ThesaurusWord> listener) {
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
        String table_word = "thesaurus_word";
        // The update runs only when a row with this id has status 0; otherwise nothing is written
        // and the listener receives null.
        Cursor cursor = db.rawQuery("SELECT id FROM " + table_word + " WHERE id = " + id + " AND status = 0 LIMIT 1", null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            // The returned word carries only the id and the new context; its other fields keep
            // their defaults.
            ThesaurusWord word = new ThesaurusWord();
            word.setId(id);
            word.setContext(content);
            // The "1" argument matches the one ThesaurusDetailInterator passes when it stores
            // context fetched from the API.
            repo.UpdateContentThesaurusWord(table_word, id, content, "1");
            repo.close();
            db.close();
            cursor.close();

            listener.onSuccess(word);
        } else {
            listener.onSuccess(null);
            repo.close();
            db.close();
            cursor.close();
        }
    }
}
