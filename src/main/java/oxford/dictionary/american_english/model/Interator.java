/*
 * Base for interactors that need the database. The constructor builds a DatabaseHelper with empty
 * copy-progress callbacks, opens a writable database, and leaves both in public fields for
 * subclasses such as CultureDetailInterator.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import oxford.dictionary.american_english.model.database.DatabaseHelper;

public class Interator {
    public SQLiteDatabase db;
    public DatabaseHelper repo;
    public Context context;

    public Interator(Context context) {
        this.context = context;
        repo = new DatabaseHelper(context, new DatabaseHelper.DatabaseHelperListener() {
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
        db = repo.getWritableDatabase();
    }
}
