/*
 * Reads every row of the local topic table, decodes its name, code and word, and returns them as a
 * list of Topic objects with status 0. The method opens a fresh DatabaseHelper, closes the cursor
 * and the database, then calls the listener synchronously.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.Contants;

public class TopicInterator extends Interator {
    private Context context;

    public TopicInterator(Context context) {
        super(context);
        this.context = context;
    }

    public void GetListAllTopic(LoadCallBackListenerOut<ArrayList<Topic>> listenerOut) {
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
        ArrayList<Topic> list = new ArrayList<Topic>();
        String table_topic = "topic";
        String query = "SELECT id,name,code,word FROM " + table_topic;
        Cursor cursor = db.rawQuery(query, null);
        // On an empty table the cursor is already past the end, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The id parse sits outside the try, so a non-numeric id throws out of the method.
            int id = Integer.parseInt(cursor.getString(0));
            String name = cursor.getString(1);
            String code = cursor.getString(2);
            String word = cursor.getString(3);
            // Decoding stops at the first failure: if code fails, name stays decoded while code
            // and word keep their stored values, and the row is still added.
            try {
                //decrypt
                name = AES256Cipher.AES_Decode(name, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                word = AES256Cipher.AES_Decode(word, Contants.KEY_CIPHER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Topic topic = new Topic(id, name, code, word, 0);
            list.add(topic);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        listenerOut.onSuccess(list);
    }
}
