package oxford.dictionary.american_english;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.MainInterator;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data layer on the shipped asset database, and entries fetched from the content server.
 */
public class DataLayerTest extends AppTest {

    @Test
    public void searchMatchesStartOrAnywhereAndTopListsDecodedRows() {
        assertEquals("[read]", words(search("re", "search", "start")));
        assertEquals("[read, tree]", words(search("re", "search", "contain")));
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
        new DatabaseHelper(context, recorder(events));
        assertEquals("[startcopy, finished]", events.toString());
        new WordDetailInterator(context).SetFavourite(2, 0, this.<Boolean>ignore());

        events.clear();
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
        new WordDetailInterator(context).WordDetail(book, collectOne(got));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        assertTrue(got.get(0).getContext(), got.get(0).getContext().contains("book"));

        goOffline();
        got.clear();
        new WordDetailInterator(context).WordDetail(book, collectOne(got));
        assertEquals(book.getContext(), got.get(0).getContext());
    }

    @Test
    public void codeTheServerLacksGivesAnEmptyEntry() throws Exception {
        Word unknown = new Word(99, "nosuchword", "nosuchword_1", "noun", "", "", "", "", "", "", "", "", "", "", 0);
        final List<Word> got = new ArrayList<>();
        new WordDetailInterator(context).WordDetail(unknown, collectOne(got));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        assertEquals("", got.get(0).getContext());
    }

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

    private static <T> LoadCallBackListenerOut<ArrayList<T>> collect(final List<T> into) {
        return new LoadCallBackListenerOut<ArrayList<T>>() {
            public void onSuccess(ArrayList<T> object) {
                into.addAll(object);
            }

            public void onErrorNoNetwork(ArrayList<T> type) {
            }
        };
    }

    private static <T> LoadCallBackListenerOut<T> collectOne(final List<T> into) {
        return new LoadCallBackListenerOut<T>() {
            public void onSuccess(T object) {
                into.add(object);
            }

            public void onErrorNoNetwork(T type) {
            }
        };
    }

    private <T> LoadCallBackListenerOut<T> ignore() {
        return collectOne(new ArrayList<T>());
    }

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
