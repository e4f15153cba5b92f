/*
 * Loads every row of the alphabet table in ascending id order through the db handle inherited from
 * Interator. It decrypts each word with the shared cipher key, and the list reaches the listener
 * once the cursor and database are closed.
 */
package oxford.dictionary.american_english.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.Alphabet;
import oxford.dictionary.american_english.utils.AES256Cipher;
import oxford.dictionary.american_english.utils.Contants;

public class AlphabetInterator extends Interator {
    private Context context;

    public AlphabetInterator(Context context) {
        super(context);
    }

    public void GetListAlphabet(LoadCallBackListenerOut<ArrayList<Alphabet>> listenerOut) {
        ArrayList<Alphabet> data = new ArrayList<>();
        String query = "SELECT id,word,type,pronunciation FROM alphabet ORDER BY id ASC";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                int id = Integer.parseInt(c.getString(0));
                String wd = c.getString(1);
                wd = AES256Cipher.AES_Decode(wd, Contants.KEY_CIPHER);

                String type = c.getString(2);

                String pronunciation = "";
                // A pronunciation is kept only if it is non-null and longer than 10 characters. An
                // 8-character value becomes "".
                if (c.getString(3) != null && !c.getString(3).equals("") && c.getString(3).length() > 10) {
                    pronunciation = c.getString(3);
                }

                Alphabet alphabet = new Alphabet(id, wd, type, pronunciation);
                data.add(alphabet);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        // This closes the database handle inherited from Interator after the single pass.
        db.close();
        listenerOut.onSuccess(data);
    }
}
