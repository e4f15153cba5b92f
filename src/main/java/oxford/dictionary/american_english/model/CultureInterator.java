/*
 * Reads culture entries from the local database for list screens: prefix or substring searches, a
 * random sample, and the favourites ordered by favourite row id with the highest first. A further
 * method stores downloaded text for an entry. The list readers decrypt the code, type, bre and ame
 * columns with AES256Cipher under Contants.KEY_CIPHER before they build Culture objects. Every
 * method reports only through onSuccess, and calls it synchronously before returning.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.Contants;

public class CultureInterator {

    private Context context;

    public CultureInterator(Context context) {
        this.context = context;
    }

    /**
     * When type is "search", a type_sub of "start" matches words that begin with word, and any
     * other type_sub matches word anywhere. For example, "tea" binds "tea%" in the first case and
     * "%tea%" in the second. When type is "top", up to 100 random rows are returned whose stored
     * bre differs from one fixed value.
     */
    public void SearchWord(String word, String type, String type_sub, final LoadCallBackListenerOut<ArrayList<Culture>> listener) {
        final ArrayList<Culture> list = new ArrayList<>();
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
                query = "SELECT id,word,code,type,bre,ame,status FROM culture WHERE word LIKE ?  LIMIT 100";
                // word is bound as a parameter, so quotes in it cannot break the SQL, but any % or
                // _ it contains still act as LIKE wildcards.
                args = new String[]{word + "%"};
            } else {
                query = "SELECT id,word,code,type,bre,ame,status FROM culture WHERE word LIKE ?  LIMIT 100";
                args = new String[]{"%" + word + "%"};
            }

        } else if (type.equals("top")) {
            // The comparison runs on the stored, still-encrypted column, so the literal must match
            // the stored text exactly.
            query = "SELECT id,word,code,type,bre,ame,status FROM culture WHERE bre != 'xYAofUYuVdWAHmMYqW1ufg==' ORDER BY RANDOM() LIMIT 100";
        }

        Cursor cursor = db.rawQuery(query, args);
        cursor.moveToFirst();
        // The catch sits outside the loop, so a row that fails to parse or decode ends the scan.
        // Rows read before it are still returned, and no match gives an empty list.
        try {
            while (!cursor.isAfterLast()) {
                // id and status are read as strings and parsed; a non-numeric value throws into
                // the catch below.
                int id = Integer.parseInt(cursor.getString(0));
                String wd = cursor.getString(1);
                String code = cursor.getString(2);
                String ty = cursor.getString(3);
                String bre = cursor.getString(4);
                String ame = cursor.getString(5);
                int status = Integer.parseInt(cursor.getString(6));

                // wd is left as stored, the same column the LIKE filter searches; only the four
                // other text columns are decoded.
                bre = AES256Cipher.AES_Decode(bre, Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                ty = AES256Cipher.AES_Decode(ty, Contants.KEY_CIPHER);

                Culture culture = new Culture(id, wd, code, ty, bre, ame, "", status);
                list.add(culture);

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
     * The inner join drops favourite rows whose culture row is gone. The result is ordered by
     * favourite id, highest first, and an empty favourites table gives an empty list.
     */
    public void GetListFavourite(String lang, final LoadCallBackListenerOut<ArrayList<Culture>> listenerOut) {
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
        ArrayList<Culture> list = new ArrayList<>();
        String table = "culture";
        String table_favourite = "favourite_culture";
        String query = "SELECT w.id,w.word,w.code,w.type,w.bre,w.ame,w.status FROM " + table + " w JOIN " + table_favourite + " f ON w.id = f.culture_id ORDER BY f.id DESC";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String wd = cursor.getString(1);
                String code = cursor.getString(2);
                String ty = cursor.getString(3);
                String bre = cursor.getString(4);
                String ame = cursor.getString(5);
                int status = Integer.parseInt(cursor.getString(6));

                bre = AES256Cipher.AES_Decode(bre, Contants.KEY_CIPHER);
                ame = AES256Cipher.AES_Decode(ame, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                ty = AES256Cipher.AES_Decode(ty, Contants.KEY_CIPHER);

                Culture culture = new Culture(id, wd, code, ty, bre, ame, "", status);
                list.add(culture);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();
        listenerOut.onSuccess(list);
    }

    /**
     * Writes content as the text of entry id only while that entry still has status 0. The update
     * sets status to 1, and the listener receives a Culture holding just the id and the text. If
     * the row is missing or already has status 1, onSuccess(null) is sent and nothing is written.
     */
    public void SaveContent(int id, String content, final LoadCallBackListenerOut<Culture> listener) {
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
        final SQLiteDatabase db = repo.getWritableDatabase();
        String query = "SELECT id FROM culture WHERE id = " + id + " AND status = 0 LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            Culture w = new Culture();
            w.setId(id);
            w.setContext(content);
            repo.UpdateContentCulture("culture", w, "1");
            repo.close();
            db.close();
            cursor.close();
            listener.onSuccess(w);

        } else {
            // In this branch the listener runs before the helper, database and cursor are closed;
            // in the branch above it runs after.
            listener.onSuccess(null);
            repo.close();
            db.close();
            cursor.close();
        }
    }
}
