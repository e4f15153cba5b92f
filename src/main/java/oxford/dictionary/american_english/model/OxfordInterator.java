/*
 * Writes a word's Oxford content into the local database and hands back a Word holding just that
 * id and content; the listener hears of success after the helper and the database are closed.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Word;

public class OxfordInterator {
    private Context context;

    public OxfordInterator(Context context) {
        this.context = context;
    }

    public void SaveContent(int id, String content, LoadCallBackListenerOut<Word> listener) {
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
        Word word = new Word();
        word.setId(id);
        word.setOxford(content);
        // The result of this update is not checked, so onSuccess fires whatever it did.
        repo.UpdateContentOxford("word", word, "1");
        repo.close();
        db.close();
        listener.onSuccess(word);
    }
}
