/*
 * Reads the test hierarchy from the local database through the shared DatabaseHelper.getInstance.
 * GetListLevel_ParentId returns the child categories of a category. GetListTest returns the test
 * units filed under a category, decrypting their text fields. Both methods close the cursor and
 * database before handing the list to the listener, synchronously on the calling thread.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.TestCategory;
import oxford.dictionary.american_english.model.entity.TestUnit;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.Contants;

public class BaiTestInterator {
    private Context context;

    public BaiTestInterator(Context context) {
        this.context = context;
    }


    /**
     * Selects categories whose parent_id equals the given category's id, with no ORDER BY, so the
     * order is whatever SQLite yields. Only the name is decrypted; code and parent_id stay as
     * stored. No matches gives an empty list.
     */
    public void GetListLevel_ParentId(TestCategory testCategory, LoadCallBackListenerOut<ArrayList<TestCategory>> listener) {
        ArrayList<TestCategory> data = new ArrayList<>();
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
        String query = "SELECT id,name,code,parent_id FROM test_category WHERE parent_id = " + testCategory.getId();
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                int id = Integer.parseInt(c.getString(0));

                String name = c.getString(1);
                String code = c.getString(2);
                int parent_id = Integer.parseInt(c.getString(3));

                name = AES256Cipher.AES_Decode(name, Contants.KEY_CIPHER);

                TestCategory category = new TestCategory(id, name, code, parent_id);
                data.add(category);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        // This closes the database from the shared helper instance.
        db.close();
        listener.onSuccess(data);
    }


    /**
     * Returns the units whose category_id matches the category. title, code and content are
     * decrypted, while type and score stay raw strings. Each unit is built with the testCategory
     * object passed in, so every unit in the list refers to that same instance.
     */
    public void GetListTest(TestCategory testCategory, LoadCallBackListenerOut<ArrayList<TestUnit>> listener) {
        ArrayList<TestUnit> data = new ArrayList<>();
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
        String query = "SELECT id,category_id,title,code,content,type,score FROM test_unit WHERE category_id = " + testCategory.getId();
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                int id = Integer.parseInt(c.getString(0));
                int category_id = Integer.parseInt(c.getString(1));
                String title = c.getString(2);
                String code = c.getString(3);
                String content = c.getString(4);
                String type = c.getString(5);
                String score = c.getString(6);

                title = AES256Cipher.AES_Decode(title, Contants.KEY_CIPHER);
                code = AES256Cipher.AES_Decode(code, Contants.KEY_CIPHER);
                content = AES256Cipher.AES_Decode(content, Contants.KEY_CIPHER);

                TestUnit unit = new TestUnit(id, testCategory, title, code, content, type, score, false);
                data.add(unit);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        listener.onSuccess(data);
    }
}
