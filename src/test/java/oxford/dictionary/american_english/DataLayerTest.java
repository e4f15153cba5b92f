/*
 * Drives the interactors directly against the asset database and the content server, and reads
 * results through small listener factories. collect and collectOne gather successes, outcome
 * records "success" or "error" labels, and ignore discards results. Database-only calls are
 * asserted as soon as they return. Server calls are awaited with waitFor, which runs the main
 * looper until the listener has fired. status and rows read the tables directly to check what was
 * stored.
 */
package oxford.dictionary.american_english;

import android.database.Cursor;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oxford.dictionary.american_english.model.CollocationsDetailInterator;
import oxford.dictionary.american_english.model.CultureDetailInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.MainInterator;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.model.entity.Word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The data layer on the shipped asset database, and entries fetched from the content server.
 */
public class DataLayerTest extends AppTest {

    @Test
    public void searchMatchesStartOrAnywhereAndTopListsDecodedRows() {
        // "start" matches words beginning with the text and "contain" matches it anywhere: with
        // "re", only read begins with it, while tree holds it inside.
        assertEquals("[read]", words(search("re", "search", "start")));
        assertEquals("[read, tree]", words(search("re", "search", "contain")));
        // An empty word with "top" lists the top rows, five in the asset. Each row must come back
        // as readable text: bre begins with the word plus "__gb", and type is lowercase letters
        // only.
        List<Word> top = search("", "top", "start");
        assertEquals(5, top.size());
        for (Word w : top) {
            assertTrue(w.getBre(), w.getBre().startsWith(w.getWord() + "__gb"));
            assertTrue(w.getType(), w.getType().matches("[a-z]+"));
        }
    }

    @Test
    public void assetDatabaseIsCopiedOnFirstOpenAndKeptOnTheNext() {
        final List<String> events = new ArrayList<>();
        // The first construction has no copied database, so it copies the asset and reports
        // startcopy and then finished.
        new DatabaseHelper(context, recorder(events));
        assertEquals("[startcopy, finished]", events.toString());
        // Writes a favourite into the copied database, so the second open can show whether that
        // change was kept.
        new WordDetailInterator(context).SetFavourite(2, 0, this.<Boolean>ignore());

        events.clear();
        // The second construction reports only finished, meaning no copy took place, and the
        // favourite written above is still listed as book.
        new DatabaseHelper(context, recorder(events));
        assertEquals("[finished]", events.toString());
        final List<Word> favourites = new ArrayList<>();
        new WordInterator(context).GetListFavourite("american-oxford", collect(favourites));
        assertEquals("[book]", words(favourites));
    }

    @Test
    public void uncachedEntryIsFetchedFromTheServerAndCached() throws Exception {
        final Word book = search("book", "search", "start").get(0);
        final List<Word> got = new ArrayList<>();
        // The entry is not cached yet, so WordDetail fetches it from the server and calls back
        // later; waitFor runs the looper until it arrives.
        new WordDetailInterator(context).WordDetail(book, collectOne(got));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        assertTrue(got.get(0).getContext(), got.get(0).getContext().contains("book"));

        // Offline, the same call must answer from the stored copy before it returns, since no
        // waitFor is used here.
        goOffline();
        got.clear();
        new WordDetailInterator(context).WordDetail(book, collectOne(got));
        assertEquals(book.getContext(), got.get(0).getContext());
    }

    @Test
    public void entryTheServerLacksIsReportedAsAFailureAndNotStored() throws Exception {
        // Rows the asset database holds uncached, asked for under keys the server lacks.
        Word happy = new Word(4, "happy", "nosuchword_1", "adjective", "", "", "", "", "", "", "", "", "", "", 0);
        Culture culture = new Culture(2, "Fourth of July", "nosuchculture", "noun", "", "", "", 0);
        // Adds a collocation row with status 0 under a key the server lacks, so status can show
        // afterwards that it stayed 0.
        db().getWritableDatabase()
                .execSQL("INSERT INTO collocations (id, word, status) VALUES (9, 'nosuchcollocation', 0)");
        Collocations collocation = new Collocations(9, "nosuchcollocation", "", "noun", "", "", "", 0);
        final List<String> word = new ArrayList<>(), cultures = new ArrayList<>(), collocations = new ArrayList<>();
        new WordDetailInterator(context).WordDetail(happy, outcome(word));
        new CultureDetailInterator(context).WordDetail(culture, outcome(cultures));
        new CollocationsDetailInterator(context).WordDetail(collocation, outcome(collocations));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !word.isEmpty() && !cultures.isEmpty() && !collocations.isEmpty();
            }
        });
        // Each interactor reports a missing server entry through onErrorNoNetwork, and status
        // stays 0 in all three tables, so nothing was stored as fetched.
        assertEquals("[error]", word.toString());
        assertEquals("[error]", cultures.toString());
        assertEquals("[error]", collocations.toString());
        assertEquals(0, status("word", 4));
        assertEquals(0, status("culture", 2));
        assertEquals(0, status("collocations", 9));
    }

    @Test
    public void failedRequestIsReportedToTheListener() throws Exception {
        Word book = search("book", "search", "start").get(0);
        Culture culture = new Culture(2, "Fourth of July", "fourth-of-july", "noun", "", "", "", 0);
        final List<String> word = new ArrayList<>(), cultures = new ArrayList<>(), home = new ArrayList<>();
        // Saves the current proxy port, which the finally block restores, then points requests
        // sent through the HTTP proxy at a port with nothing listening.
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port, which is closed straight away so connections to
        // it fail.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            new WordDetailInterator(context).WordDetail(book, outcome(word));
            new CultureDetailInterator(context).WordDetail(culture, outcome(cultures));
            new WordInterator(context).GetHomeServer(outcome(home));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !word.isEmpty() && !cultures.isEmpty() && !home.isEmpty();
                }
            });
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // Failed connections arrive as onErrorNoNetwork in the same way as missing entries, and
        // the home list from GetHomeServer is checked too.
        assertEquals("[error]", word.toString());
        assertEquals("[error]", cultures.toString());
        assertEquals("[error]", home.toString());
    }

    @Test
    public void deletingRecordsByStatusDeletesEachRecordsFile() throws Exception {
        WordDetailInterator records = new WordDetailInterator(context);
        File first = new File(context.getFilesDir(), "first.mp3"), second = new File(context.getFilesDir(), "second.mp3");
        assertTrue(first.createNewFile() && second.createNewFile());
        // Both records get status 0 and point at real files, so DeleteGhiAmByStatus(0) must remove
        // both files and both rows.
        records.AddGhiAm(new Record(0, "first", first.getPath(), "", 0, "2024-05-01 10:00:00"));
        records.AddGhiAm(new Record(0, "second", second.getPath(), "", 0, "2024-05-01 10:01:00"));
        records.DeleteGhiAmByStatus(0);
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(0, rows("SELECT id FROM record WHERE status = 0"));
    }

    /**
     * SearchWord answers before it returns here, so the list is already filled.
     */
    private List<Word> search(String word, String type, String typeSub) {
        List<Word> list = new ArrayList<>();
        new MainInterator(context).SearchWord(word, type, typeSub, collect(list));
        return list;
    }

    private static String words(List<Word> list) {
        List<String> names = new ArrayList<>();
        for (Word w : list) {
            names.add(w.getWord());
        }
        return names.toString();
    }

    /**
     * Appends every element of each success list; errors add nothing, so a failure shows as an
     * empty list.
     */
    private static <T> LoadCallBackListenerOut<ArrayList<T>> collect(final List<T> into) {
        return new LoadCallBackListenerOut<ArrayList<T>>() {
            public void onSuccess(ArrayList<T> object) {
                into.addAll(object);
            }

            public void onErrorNoNetwork(ArrayList<T> type) {
            }
        };
    }

    /**
     * Keeps each single success object; an error adds nothing, so a waitFor on the list then times
     * out.
     */
    private static <T> LoadCallBackListenerOut<T> collectOne(final List<T> into) {
        return new LoadCallBackListenerOut<T>() {
            public void onSuccess(T object) {
                into.add(object);
            }

            public void onErrorNoNetwork(T type) {
            }
        };
    }

    /**
     * The row must exist: on an empty cursor moveToFirst is false and getInt fails.
     */
    private int status(String table, int id) {
        Cursor c = db().getReadableDatabase()
                .rawQuery("SELECT status FROM " + table + " WHERE id = " + id, null);
        c.moveToFirst();
        int status = c.getInt(0);
        c.close();
        return status;
    }

    /** Records "success" or "error" for each callback. */
    private static <T> LoadCallBackListenerOut<T> outcome(final List<String> into) {
        return new LoadCallBackListenerOut<T>() {
            public void onSuccess(T object) {
                into.add("success");
            }

            public void onErrorNoNetwork(T type) {
                into.add("error");
            }
        };
    }

    /**
     * For calls whose result the test does not need; the list is thrown away.
     */
    private <T> LoadCallBackListenerOut<T> ignore() {
        return collectOne(new ArrayList<T>());
    }

    /**
     * Records startcopy and finished in call order and leaves out copying, so the event list does
     * not depend on how many progress steps the copy reports.
     */
    private static DatabaseHelper.DatabaseHelperListener recorder(final List<String> events) {
        return new DatabaseHelper.DatabaseHelperListener() {
            public void startcopy() {
                events.add("startcopy");
            }

            public void copying(int percent) {
            }

            public void finished() {
                events.add("finished");
            }
        };
    }
}
