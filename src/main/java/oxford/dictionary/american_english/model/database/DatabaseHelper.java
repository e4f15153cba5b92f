/*
 * Keeps the app's local SQLite file in place and offers small read and write helpers over its
 * tables. When the framework reports a new or version-changed file through onCreate or onUpgrade,
 * the constructor replaces that file with a prebuilt copy from the assets and reports progress
 * through a listener. Callers then use the favourite, recent, history, content, ads, record and
 * hits helpers, which each get a writable handle, run one statement and close the handle. State is
 * shared across calls through a single static instance, an open-connection counter kept by onOpen
 * and close, and two flags set during the first open and read right after it.
 */
package oxford.dictionary.american_english.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.model.entity.Hits;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.Session;

/**
 * Constructing this class has the side effect of opening the file once and possibly copying the
 * asset database over it, so it is normally reached through getInstance.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String ADS_APP_OPEN_ADS = "app_open_ads";
    public static final String ADS_ID = "id";
    public static final String ADS_OPEN_APP = "open_app";
    public static final String ADS_OPEN_BANNER_FOOTER = "open_banner_footer";
    public static final String ADS_OPEN_VIDEO = "open_video";
    public static final String FAVOURITE_COLLOCATIONS_ID = "collocations_id";
    public static final String FAVOURITE_CULTURE_ID = "culture_id";
    /**
     * The favourite, recent, history and record tables all use a key column named "id"; the
     * different constant names only tie each one to its table.
     */
    public static final String FAVOURITE_ID_COLLOCATIONS = "id";
    public static final String FAVOURITE_ID_CULTURE = "id";
    public static final String FAVOURITE_ID_ES = "id";
    public static final String FAVOURITE_ID_SE = "id";
    public static final String FAVOURITE_ID_THESAURUS = "id";
    public static final String FAVOURITE_THESAURUS_ID = "thesaurus_id";
    public static final String FAVOURITE_WORD_ID_ES = "word_id";
    public static final String FAVOURITE_WORD_ID_SE = "word_id";
    public static final String HISTORY_ID = "id";
    public static final String HISTORY_WORD_ID = "word_id";
    public static final String HITS_ID = "id";
    public static final String HITS_POST = "post";
    public static final String HITS_VIDEO = "video";
    public static final String OAUTH2_ACCESS_TOKEN_CODE = "code";
    public static final String OAUTH2_ACCESS_TOKEN_CREATED = "created";
    public static final String OAUTH2_ACCESS_TOKEN_EXPIRES = "expires";
    public static final String OAUTH2_ACCESS_TOKEN_ID = "id";
    public static final String RECENT_COLLOCATIONS_ID = "collocations_id";
    public static final String RECENT_ES_ID = "id";
    public static final String RECENT_ES_WORD_ID = "word_id";
    public static final String RECENT_ID_COLLOCATIONS = "id";
    public static final String RECENT_SE_ID = "id";
    public static final String RECENT_SE_WORD_ID = "word_id";
    public static final String RECORD_CREATED = "created";
    public static final String RECORD_DURATION = "duration";
    public static final String RECORD_ID = "id";
    public static final String RECORD_NAME = "name";
    public static final String RECORD_PATH = "path";
    public static final String RECORD_STATUS = "status";
    public static final String TABLE_ADS = "ads";
    public static final String TABLE_FAVOURITE_COLLOCATIONS = "favourite_collocations";
    public static final String TABLE_FAVOURITE_CULTURE = "favourite_culture";
    public static final String TABLE_FAVOURITE_ES = "favourite_es";
    public static final String TABLE_FAVOURITE_SE = "favourite_se";
    public static final String TABLE_FAVOURITE_THESAURUS = "favourite_thesaurus";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_HITS = "hits";
    public static final String TABLE_OAUTH2_ACCESS_TOKEN = "oauth2_access_token";
    public static final String TABLE_RECENT_COLLOCATIONS = "recent_collocations";
    public static final String TABLE_RECENT_ES = "recent_es";
    public static final String TABLE_RECENT_SE = "recent_se";
    public static final String TABLE_RECORD = "record";
    public static final String TABLE_WORD = "word";

    /**
     * Raising this number makes the framework call onUpgrade for existing installs on the next
     * open, which leads the constructor to copy the asset file over the user's database.
     */
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "oxford_american.sqlite";

    /**
     * Filled once by getInstance; the listener passed on the first call is the one kept, and
     * listeners passed on later calls are ignored.
     */
    private static DatabaseHelper mInstance = null;
    private DatabaseHelperListener listener;

    private Context mContext;
    private SQLiteDatabase mDatabase;
    /**
     * Overwritten by the constructor with the real data directory; copyDatabase joins it with
     * DATABASE_NAME to get the file it writes.
     */
    public static String DBLOCATION = "/data/data/oxford.dictionary.american_english/databases/";

    //==========================================TABLE SCHEME========================================
    public static String CREATE_TABLE_OAUTH2_ACCESS_TOKEN = "CREATE TABLE " + TABLE_OAUTH2_ACCESS_TOKEN + "(" +
            OAUTH2_ACCESS_TOKEN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            OAUTH2_ACCESS_TOKEN_EXPIRES + " TEXT," +
            OAUTH2_ACCESS_TOKEN_CODE + " TEXT," +
            OAUTH2_ACCESS_TOKEN_CREATED + " TEXT" +
            ");";
    /**
     * The favourite, history and recent tables share one shape: an AUTOINCREMENT key plus the id
     * of the stored item, with no uniqueness on the item id.
     */
    public static String CREATE_TABLE_FAVOURITE_ES = "CREATE TABLE " + TABLE_FAVOURITE_ES + "(" +
            FAVOURITE_ID_ES + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FAVOURITE_WORD_ID_ES + " INTEGER" +
            ");";
    public static String CREATE_TABLE_FAVOURITE_SE = "CREATE TABLE " + TABLE_FAVOURITE_SE + "(" +
            FAVOURITE_ID_SE + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FAVOURITE_WORD_ID_SE + " INTEGER" +
            ");";
    public static String CREATE_TABLE_HISTORY = "CREATE TABLE " + TABLE_HISTORY + "(" +
            HISTORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            HISTORY_WORD_ID + " INTEGER" +
            ");";
    public static String CREATE_TABLE_RECENT_ES = "CREATE TABLE " + TABLE_RECENT_ES + "(" +
            RECENT_ES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            RECENT_ES_WORD_ID + " INTEGER" +
            ");";
    public static String CREATE_TABLE_RECENT_SE = "CREATE TABLE " + TABLE_RECENT_SE + "(" +
            RECENT_SE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            RECENT_SE_WORD_ID + " INTEGER" +
            ");";

    /**
     * Duration and created are stored as TEXT, while status is an INTEGER that
     * DeleteRecordByStatus matches exactly.
     */
    public static String CREATE_TABLE_RECORD = "CREATE TABLE " + TABLE_RECORD + "(" +
            RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            RECORD_NAME + " TEXT," +
            RECORD_PATH + " TEXT," +
            RECORD_DURATION + " TEXT, " +
            RECORD_STATUS + " INTEGER, " +
            RECORD_CREATED + " TEXT " +
            ");";

    public static String CREATE_TABLE_ADS = "CREATE TABLE " + TABLE_ADS + "(" +
            ADS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ADS_OPEN_APP + " INTEGER," +
            ADS_OPEN_VIDEO + " INTEGER," +
            ADS_OPEN_BANNER_FOOTER + " INTEGER, " +
            ADS_APP_OPEN_ADS + " INTEGER" +
            ");";
    public static String CREATE_TABLE_HITS = "CREATE TABLE " + TABLE_HITS + "(" +
            HITS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            HITS_VIDEO + " INTEGER," +
            HITS_POST + " INTEGER " +
            ");";

    public static String CREATE_TABLE_FAVOURITE_CULTURE = "CREATE TABLE " + TABLE_FAVOURITE_CULTURE + "(" +
            FAVOURITE_ID_CULTURE + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FAVOURITE_CULTURE_ID + " INTEGER" +
            ");";

    public static String CREATE_TABLE_FAVOURITE_THESAURUS = "CREATE TABLE " + TABLE_FAVOURITE_THESAURUS + "(" +
            FAVOURITE_ID_THESAURUS + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FAVOURITE_THESAURUS_ID + " INTEGER" +
            ");";
    public static String CREATE_TABLE_FAVOURITE_COLLOCATIONS = "CREATE TABLE " + TABLE_FAVOURITE_COLLOCATIONS + "(" +
            FAVOURITE_ID_COLLOCATIONS + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FAVOURITE_COLLOCATIONS_ID + " INTEGER" +
            ");";
    public static String CREATE_TABLE_RECENT_COLLOCATIONS = "CREATE TABLE " + TABLE_RECENT_COLLOCATIONS + "(" +
            RECENT_ID_COLLOCATIONS + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            RECENT_COLLOCATIONS_ID + " INTEGER" +
            ");";
    //==========================================END TABLE SCHEME================================================================
    public boolean mInvalidDatabaseFile = false;
    /**
     * Like mInvalidDatabaseFile, this is set only inside the framework callbacks and is read by
     * the constructor after its first open.
     */
    private boolean mIsUpgraded = false;

    /**
     * Counts opens seen by onOpen; close hands off to the framework only when this drops back to
     * zero, for example two opens and one close leave it at 1 and the helper stays open.
     */
    private int mOpenConnections = 0;

    /**
     * Resolves the database directory, forces one open so the create or upgrade callbacks can run,
     * and then either copies the asset file or tells the listener at once that the database is
     * ready.
     */
    public DatabaseHelper(Context context, DatabaseHelperListener listener) {
        super(context, DATABASE_NAME, null, VERSION);
        mContext = context;
        this.listener = listener;

        SQLiteDatabase database = null;
        // From API 17 the app's data directory comes from ApplicationInfo; earlier releases fall
        // back to a path built from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.DBLOCATION = mContext.getApplicationInfo().dataDir + "/databases/";
        } else {
            this.DBLOCATION = "/data/data/" + context.getPackageName() + "/databases/";
        }
        try {
            // Must come before the flag check: this open is what runs onCreate or onUpgrade when
            // the file is missing or at another version, and those callbacks set the flags read
            // below.
            database = this.getReadableDatabase();
            if (database != null) {
                // The handle is closed before any copy so the asset file is written over a file
                // with no open handle; this calls the handle's own close, not the helper's counted
                // close.
                database.close();
            }
            // When neither callback ran the existing file is kept and finished fires here; when a
            // copy runs, copyDatabase fires finished itself on success, so a successful start
            // reports finished once.
            if (mInvalidDatabaseFile) {
                copyDatabase(context);
            } else {
                listener.finished();
            }

            // Runs after the copy so it sees the freshly copied file; its body is currently empty.
            if (mIsUpgraded) {
                doUpgrade(context, database);
            }
        } catch (final SQLiteException e) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the application context is
     * stored so the instance does not hold on to an Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context, DatabaseHelperListener listener) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context.getApplicationContext(), listener);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Marks the just-created file for replacement, so the tables created below live only until
        // the constructor copies the asset database over the file.
        mInvalidDatabaseFile = true;

        db.execSQL(CREATE_TABLE_OAUTH2_ACCESS_TOKEN);
        db.execSQL(CREATE_TABLE_FAVOURITE_ES);
        db.execSQL(CREATE_TABLE_FAVOURITE_SE);
        db.execSQL(CREATE_TABLE_HISTORY);
        db.execSQL(CREATE_TABLE_RECENT_ES);
        db.execSQL(CREATE_TABLE_RECENT_SE);
        db.execSQL(CREATE_TABLE_ADS);
        db.execSQL(CREATE_TABLE_RECORD);
        db.execSQL(CREATE_TABLE_HITS);
        db.execSQL(CREATE_TABLE_FAVOURITE_CULTURE);
        db.execSQL(CREATE_TABLE_FAVOURITE_THESAURUS);
        db.execSQL(CREATE_TABLE_FAVOURITE_COLLOCATIONS);
        db.execSQL(CREATE_TABLE_RECENT_COLLOCATIONS);
    }

    /**
     * Drops each table this class creates and rebuilds them through onCreate, which also sets
     * mInvalidDatabaseFile; the extra flag routes the constructor to doUpgrade after the copy.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int old_version, int new_version) {
        mInvalidDatabaseFile = true;
        mIsUpgraded = true;

        database.execSQL("DROP TABLE IF EXISTS " + TABLE_OAUTH2_ACCESS_TOKEN);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE_ES);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE_SE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_ES);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_SE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ADS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_HITS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE_CULTURE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE_THESAURUS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE_COLLOCATIONS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_COLLOCATIONS);

        onCreate(database);
    }

    private void doUpgrade(Context context, SQLiteDatabase database) {

    }


    ///// For database management ///////////

    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        // Every open made through the helper passes here, which keeps mOpenConnections in step
        // with the counted close below.
        super.onOpen(db);
        mOpenConnections++;

        // Foreign key enforcement is switched on only for writable connections.
        if (!db.isReadOnly()) db.execSQL("PRAGMA foreign_keys=ON;");
    }

    @Override
    public synchronized void close() {
        // For example, after three opens the first two closes only lower the count, and the third
        // reaches zero and lets the framework close.
        mOpenConnections--;
        if (mOpenConnections == 0) {
            super.close();
        }
    }

    /**
     * Opens the file directly by path, bypassing the helper, so onOpen and the connection counter
     * are not involved; an already open mDatabase is reused.
     */
    public void openDatabase() {
        String dbPath = mContext.getDatabasePath(DATABASE_NAME).getPath();

        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * Closes only the handle made by openDatabase; handles from getWritableDatabase are closed
     * separately.
     */
    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * Streams the asset database into DBLOCATION in 1024-byte chunks and reports a percentage
     * after each chunk; returns true after finished fires, or false on any exception, with no
     * finished callback in that case.
     */
    public boolean copyDatabase(Context context) {
        // The session's done-copy mark is cleared before the copy begins and is not set back to
        // true by this method.
        Session.setDoneCopyDb(context, false);
        listener.startcopy();
        try {
            InputStream inputStream = mContext.getAssets().open(DATABASE_NAME);
            // The stream's available() value is used as the total size; when it is 0, the copy
            // still runs but no progress is reported.
            long filesize = inputStream.available();
            String outFileName = DBLOCATION + DATABASE_NAME;

            // FileOutputStream truncates any existing file at this path, so the previous database
            // contents are replaced outright.
            OutputStream outputStream = new FileOutputStream(outFileName);

            byte[] buff = new byte[1024];
            int length = 0;
            int total = 0;
            while ((length = inputStream.read(buff)) > 0) {
                total += length;
                if (filesize > 0) {
                    // The 100L makes the product a long so large files cannot overflow int; for
                    // example, with filesize 2048 the first chunk gives total 1024 and
                    // 1024*100/2048 = 50.
                    int value = (int) ((total * 100L) / filesize);
                    listener.copying(Math.abs(value));
                }
                outputStream.write(buff, 0, length);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
            Log.d("T1", "DB copied");
            // Sent only after both streams are flushed and closed, so a listener that opens the
            // database here sees the finished file.
            listener.finished();
            return true;

        } catch (Exception ex) {

            ex.printStackTrace();

            return false;
        }

    }
    // Table word


    public void UpdateContent(String tableName, Word word, String status) {
        // Writes the context and status columns of the row whose id matches in the caller-named
        // table; those columns come from the asset database schema, not from the tables this class
        // creates.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("context", word.getContext());
        values.put("status", status);

        db.update(tableName, values, "id=" + word.getId(), null);
        db.close();
    }

    /**
     * Sets the oxford column from the word and the dict column to the literal "oxford"; the status
     * argument is not written.
     */
    public void UpdateContentOxford(String tableName, Word word, String status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("oxford", word.getOxford());
        values.put("dict", "oxford");

        db.update(tableName, values, "id=" + word.getId(), null);
        db.close();
    }

    /**
     * Same pattern as UpdateContent, keyed by the culture item's id.
     */
    public void UpdateContentCulture(String tableName, Culture culture, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("context", culture.getContext());
        values.put("status", status);
        db.update(tableName, values, "id=" + culture.getId(), null);
        db.close();
    }
    /**
     * Takes the id and content directly instead of an entity, then writes context and status like
     * the other content updates.
     */
    public void UpdateContentThesaurusWord(String tableName,int wordId,String content,String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("context", content);
        values.put("status", status);
        db.update(tableName, values, "id=" + wordId, null);
        db.close();
    }

    /**
     * Same pattern as UpdateContent, keyed by the collocation's id.
     */
    public void UpdateContentCollocations(String tableName, Collocations collocations, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("context", collocations.getContext());
        values.put("status", status);
        db.update(tableName, values, "id=" + collocations.getId(), null);
        db.close();
    }

    // table favourite es
    public long addFavouriteES(int word_id) {
        // HISTORY_WORD_ID is used as the column name; it holds the same "word_id" string as the
        // favourite column, so the insert lands in the right column. The result is the new row id,
        // or -1 if the insert fails, and repeated calls add repeated rows.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(HISTORY_WORD_ID, word_id);
        long result = db.insert(TABLE_FAVOURITE_ES, null, values);
        db.close();
        return result;
    }



    /**
     * No duplicate check, so favouriting the same item twice leaves two rows, both removed by one
     * deleteFavouriteCulture call.
     */
    public long addFavouriteCulture(int culture_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FAVOURITE_CULTURE_ID, culture_id);
        long result = db.insert(TABLE_FAVOURITE_CULTURE, null, values);
        db.close();
        return result;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long addFavouriteThesaurus(int thesaurus_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FAVOURITE_THESAURUS_ID, thesaurus_id);
        long result = db.insert(TABLE_FAVOURITE_THESAURUS, null, values);
        db.close();
        return result;
    }
    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long addFavouriteCollocations(int collocations_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FAVOURITE_COLLOCATIONS_ID, collocations_id);
        long result = db.insert(TABLE_FAVOURITE_COLLOCATIONS, null, values);
        db.close();
        return result;
    }
    /**
     * Unlike addRecentES, this inserts without removing an earlier row for the same id, so repeats
     * add extra rows.
     */
    public long addRecenCollocations(int collocations_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RECENT_COLLOCATIONS_ID, collocations_id);
        long result = db.insert(TABLE_RECENT_COLLOCATIONS, null, values);
        db.close();
        return result;
    }


    /**
     * Removes every row for the culture id and returns how many were deleted, 0 if it was not a
     * favourite.
     */
    public long deleteFavouriteCulture(int culture_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_FAVOURITE_CULTURE, FAVOURITE_CULTURE_ID + "=" + culture_id, null);
        db.close();
        return result;
    }
    /**
     * Returns the number of rows removed.
     */
    public long deleteFavouriteCollocations(int collocations_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_FAVOURITE_COLLOCATIONS, FAVOURITE_COLLOCATIONS_ID + "=" + collocations_id, null);
        db.close();
        return result;
    }
    /**
     * Removes all rows for the id and returns how many were deleted.
     */
    public long deleteRecenCollocations(int collocations_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_RECENT_COLLOCATIONS, RECENT_COLLOCATIONS_ID + "=" + collocations_id, null);
        db.close();
        return result;
    }


    /**
     * Returns the number of rows removed.
     */
    public long deleteFavouriteThesaurus(int thesaurus_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_FAVOURITE_THESAURUS, FAVOURITE_THESAURUS_ID + "=" + thesaurus_id, null);
        db.close();
        return result;
    }


    /**
     * Removes every favourite row for the word and returns how many were deleted.
     */
    public long deleteFavouriteES(int word_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_FAVOURITE_ES, FAVOURITE_WORD_ID_ES + "=" + word_id, null);
        db.close();
        return result;
    }

    // table favourite se
    public long addFavouriteSE(int word_id) {
        // Uses the same "word_id" string through HISTORY_WORD_ID; returns the new row id or -1 on
        // failure.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(HISTORY_WORD_ID, word_id);
        long result = db.insert(TABLE_FAVOURITE_SE, null, values);
        db.close();
        return result;
    }

    /**
     * Returns the number of rows removed.
     */
    public long deleteFavouriteSE(int word_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_FAVOURITE_SE, FAVOURITE_WORD_ID_SE + "=" + word_id, null);
        db.close();
        return result;
    }

    // table history
    public long addHistory(int word_id) {
        // Adds the word only if it is not already in history; returns the new row id, or 0 when
        // the word was already present.
        SQLiteDatabase db = this.getWritableDatabase();
        long new_id = 0;
        Cursor cursor = db.rawQuery("SELECT " + HISTORY_ID + " FROM " + TABLE_HISTORY + " WHERE " + HISTORY_WORD_ID + " = " + word_id, null);
        // moveToFirst returns false only for an empty result, so the insert runs just when no row
        // matches the word.
        if (!cursor.moveToFirst() && cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(HISTORY_WORD_ID, word_id);
            new_id = db.insert(TABLE_HISTORY, null, values);
        }
        db.close();
        return new_id;
    }

    // table recent es
    public long addRecentES(int word_id) {
        // Keeps one row per word and moves it to the newest position: any old rows are deleted and
        // a fresh row is inserted, so, for example, a word at id 3 when the highest id is 10 comes
        // back as id 11, because AUTOINCREMENT never reuses ids.
        SQLiteDatabase db = this.getWritableDatabase();
        long new_id;
        // LIMIT 1 is enough because the query only checks whether the word exists.
        Cursor cursor = db.rawQuery("SELECT " + RECENT_ES_ID + " FROM " + TABLE_RECENT_ES + " WHERE " + RECENT_ES_WORD_ID + " = " + word_id + " LIMIT 1", null);
        if (!cursor.moveToFirst() && cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(RECENT_ES_WORD_ID, word_id);
            new_id = db.insert(TABLE_RECENT_ES, null, values);
        } else {
            // The delete removes every row for the word, not just the first, so any earlier
            // duplicates are cleared before the reinsert.
            db.delete(TABLE_RECENT_ES, RECENT_ES_WORD_ID + "=" + word_id, null);
            ContentValues values = new ContentValues();
            values.put(RECENT_ES_WORD_ID, word_id);
            new_id = db.insert(TABLE_RECENT_ES, null, values);
        }
        db.close();
        return new_id;
    }

    // table recent se
    public long addRecentSE(int word_id) {
        // Same remove-and-reinsert step as addRecentES, applied to the recent_se table.
        SQLiteDatabase db = this.getWritableDatabase();
        long new_id;
        Cursor cursor = db.rawQuery("SELECT " + RECENT_SE_ID + " FROM " + TABLE_RECENT_SE + " WHERE " + RECENT_SE_WORD_ID + " = " + word_id + " LIMIT 1", null);
        if (!cursor.moveToFirst() && cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(RECENT_SE_WORD_ID, word_id);
            new_id = db.insert(TABLE_RECENT_SE, null, values);
        } else {
            db.delete(TABLE_RECENT_SE, RECENT_SE_WORD_ID + "=" + word_id, null);
            ContentValues values = new ContentValues();
            values.put(RECENT_SE_WORD_ID, word_id);
            new_id = db.insert(TABLE_RECENT_SE, null, values);
        }
        db.close();
        return new_id;
    }

    /**
     * A null where clause deletes every row; the return value is the number removed.
     */
    public long DeleteAllFavoritesES() {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_FAVOURITE_ES, null, null);
        db.close();
        return result;
    }

    /**
     * Returns the number of rows removed from favourite_se.
     */
    public long DeleteAllFavoritesSE() {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_FAVOURITE_SE, null, null);
        db.close();
        return result;
    }

    /**
     * Despite the name, this clears the recent_es table, not the history table.
     */
    public long DeleteAllHistoryES() {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_RECENT_ES, null, null);
        db.close();
        return result;

    }

    /**
     * Clears the recent_se table and returns the number of rows removed.
     */
    public long DeleteAllHistorySE() {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_RECENT_SE, null, null);
        db.close();
        return result;
    }

    /**
     * Returns Word objects with only the id set, for every word whose status is the text '0'; an
     * empty result gives an empty list.
     */
    public ArrayList<Word> ListWordNoStatus() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Word> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT id FROM word WHERE status = '0'", null);
        int id = 0;
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                // If one id fails to parse, the loop stops there, but words read before it stay in
                // the returned list.
                id = Integer.parseInt(cursor.getString(0));
                Word word = new Word();
                word.setId(id);
                list.add(word);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return list;
    }

    ///// Table Ads ///////////////////
    public long AddFirstAds(Ads ads) {
        // Inserts with an explicit id; if that id already exists, insert returns -1 instead of
        // adding a row.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ADS_ID, ads.getId());
        values.put(ADS_OPEN_APP, ads.getOpen_app());
        values.put(ADS_OPEN_VIDEO, ads.getOpen_video());
        values.put(ADS_OPEN_BANNER_FOOTER, ads.getOpen_banner_footer());
        long result = db.insert(TABLE_ADS, null, values);
        db.close();
        return result;
    }

    /**
     * Rewrites the row whose id matches the given ads object, or changes nothing if no row has
     * that id.
     */
    public void UpdateFirstAds(Ads ads) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ADS_ID, ads.getId());
        values.put(ADS_OPEN_APP, ads.getOpen_app());
        values.put(ADS_OPEN_VIDEO, ads.getOpen_video());
        values.put(ADS_OPEN_BANNER_FOOTER, ads.getOpen_banner_footer());
        db.update(TABLE_ADS, values, ADS_ID + " = " + ads.getId(), null);
        db.close();
    }

    /**
     * Changes only the video and banner-footer columns and leaves open_app as it was.
     */
    public void UpdateDisableAds(Ads ads) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ADS_OPEN_VIDEO, ads.getOpen_video());
        values.put(ADS_OPEN_BANNER_FOOTER, ads.getOpen_banner_footer());
        db.update(TABLE_ADS, values, ADS_ID + " = " + ads.getId(), null);
        db.close();
    }


    ///// Table Record ///////////////////
    public long AddRecord(Record record) {
        // The id is left to AUTOINCREMENT; returns the new row id, or -1 on failure.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RECORD_NAME, record.getName());
        values.put(RECORD_PATH, record.getPath());
        values.put(RECORD_DURATION, record.getDuration());
        values.put(RECORD_STATUS, record.getStatus());
        values.put(RECORD_CREATED, record.getCreated());
        long result = db.insert(TABLE_RECORD, null, values);
        db.close();
        return result;
    }

    /**
     * Writes only name, path and status; duration and created stay unchanged. Returns the number
     * of rows updated, 0 if the id is unknown.
     */
    public long UpdateRecord(Record record) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RECORD_NAME, record.getName());
        values.put(RECORD_PATH, record.getPath());
        values.put(RECORD_STATUS, record.getStatus());
        long result =  db.update(TABLE_RECORD, values, RECORD_ID + " = " + record.getId(), null);
        db.close();
        return result;
    }


    ///// Table hit ///////////////////
    public long AddFirstHits(Hits hits) {
        // Inserts with an explicit id like AddFirstAds, so a repeated id returns -1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(HITS_ID, hits.getId());
        values.put(HITS_VIDEO, hits.getVideo());
        values.put(HITS_POST, hits.getPost());
        long result = db.insert(TABLE_HITS, null, values);
        db.close();
        return result;
    }

    /**
     * Rewrites video and post on the row whose id matches.
     */
    public void UpdateFirstHits(Hits hits) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(HITS_ID, hits.getId());
        values.put(HITS_VIDEO, hits.getVideo());
        values.put(HITS_POST, hits.getPost());
        db.update(TABLE_HITS, values, HITS_ID + " = " + hits.getId(), null);
        db.close();
    }


    /**
     * Removes every record with exactly this status and returns the count.
     */
    public long DeleteRecordByStatus(int status) {
        SQLiteDatabase db = this.getWritableDatabase();
       long result = db.delete(TABLE_RECORD, RECORD_STATUS + " = " + status, null);
       db.close();
       return result;
    }
    /**
     * Returns 1 when the record existed, otherwise 0.
     */
    public long DeleteRecordById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_RECORD, RECORD_ID + " = " + id, null);
        db.close();
        return result;
    }

    /**
     * Callbacks during a copy come in order: startcopy, then copying with a percentage after each
     * chunk, then finished; when no copy is needed, only finished is called.
     */
    abstract public static class DatabaseHelperListener {
        public abstract void startcopy();

        public abstract void copying(int value);

        public abstract void finished();

    }

}
