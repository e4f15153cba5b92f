/*
 * Robolectric tests for MainActivity. They cover typing in the search box, the top-words list, the
 * word-of-the-day page, the language popup with its recent-word list, a launch Intent that names
 * one word, and the update prompt that goes through ConfirmNotification2Activity and back. Started
 * screens are found with next(), which skips unrelated Intents in the application's queue. Opened
 * words are read from the "WORD" bundle by openedWord.
 */
package oxford.dictionary.american_english;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.popup.ConfirmNotification2Activity;
import oxford.dictionary.american_english.utils.Session;
import oxford.dictionary.american_english.view.MainActivity;
import oxford.dictionary.american_english.view.WordDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8, job 4: the one-screen home MainActivity (search, top words, word of the day, the
 * language popup's recent list, a start for one word, the version check).
 */
public class SettingsAndMoreMainActivityTest extends AppTest {

    @Test
    public void searchListsMatchesAfterTopWordsAndRowOpensEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Top words", text(main, R.id.tvTitleWord));
        // The top words go into a TreeSet, so the check ignores the order they are shown in.
        assertEquals("[apple, book, house, tree, water]", new TreeSet<>(rowWords(main.recyclerList)).toString());

        ((EditText) main.findViewById(R.id.etValueSearch)).setText("app");
        // Typing "app" above is expected to switch the title to Results, with only "apple" listed.
        assertEquals("Results", text(main, R.id.tvTitleWord));
        assertEquals("[apple]", rowWords(main.recyclerList).toString());

        row(main.recyclerList, 0).findViewById(R.id.lnItem).performClick();
        assertEquals("apple", openedWord(next(WordDetailActivity.class)));
        // Opening the entry also saves it in recent_es as exactly one row.
        assertEquals(1, count("recent_es"));
    }

    @Test
    public void wordOfTheDayPageLoadsAndItsLinkOpensTheWord() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third home box switches the home screen to word of the day, which Session stores as
        // "wordday".
        main.findViewById(R.id.rlBoxTypeType3).performClick();
        assertEquals("wordday", Session.getScreenHome(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlHome).getVisibility());

        final WebView home = (WebView) main.findViewById(R.id.webviewHome);
        // The page is built after the click, so the test waits for loaded HTML that contains the
        // heading before following a link from it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(home).getLastLoadDataWithBaseURL() != null
                        && shadowOf(home).getLastLoadDataWithBaseURL().data.contains("Word of the day");
            }
        });
        // The link "happy_1" under "/dictionary/" must open the entry for "happy".
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "file:///dictionary/happy_1");
        assertEquals("happy", openedWord(next(WordDetailActivity.class)));
    }

    @Test
    public void languagePopupListsRecentWordsOfTheChosenDirection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The title opens the language popup, and choosing Spanish-English stores
        // "oxford-american", closes the popup and shows the notice.
        main.findViewById(R.id.tvTitleS).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlThayDoiNN).getVisibility());
        main.findViewById(R.id.tvSpanishEnglish).performClick();
        assertEquals("oxford-american", Session.getLangSwitch(main));
        assertEquals(View.GONE, main.findViewById(R.id.rlThayDoiNN).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNotification).getVisibility());

        ((EditText) main.findViewById(R.id.etValueSearch)).setText("book");
        // Opening a search result in this direction is expected to add one row to recent_se.
        row(main.recyclerList, 0).findViewById(R.id.lnItem).performClick();
        assertEquals(1, count("recent_se"));
        next(WordDetailActivity.class);

        // Choosing the same direction again lists its recent words, here just "book". Opening one
        // sends an empty type.
        main.findViewById(R.id.tvTitleS).performClick();
        main.findViewById(R.id.tvSpanishEnglish).performClick();
        assertEquals("[book]", rowWords(main.recyclerList).toString());
        row(main.recyclerList, 0).findViewById(R.id.lnItem).performClick();
        Intent detail = next(WordDetailActivity.class);
        assertEquals("book", openedWord(detail));
        assertEquals("", detail.getBundleExtra("WORD").getString("type"));

        main.findViewById(R.id.tvTitleS).performClick();
        // Switching to English-Spanish is expected to hide the list.
        main.findViewById(R.id.tvEnglishSpanish).performClick();
        assertEquals(View.GONE, main.recyclerList.getVisibility());
    }

    @Test
    public void startWithEnglishTypeAndCodeOpensThatWord() {
        // A launch with TYPE "ENGLISH" and CODE "water_1" goes straight to the entry for "water".
        Intent intent = new Intent(context, MainActivity.class).putExtra("TYPE", "ENGLISH").putExtra("CODE", "water_1");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("water", openedWord(next(WordDetailActivity.class)));
    }

    @Test
    public void versionCheckAsksToUpdateAndOkOpensTheStorePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Intent> asked = new ArrayList<>();
        // The version check finishes after setup. The test polls the started Intents, dropping
        // others, until the confirm screen appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf((Application) context).getNextStartedActivity();
                if (i != null && i.getComponent().getClassName().equals(ConfirmNotification2Activity.class.getName())) {
                    asked.add(i);
                }
                return !asked.isEmpty();
            }
        });
        ConfirmNotification2Activity confirm = Robolectric.buildActivity(ConfirmNotification2Activity.class, asked.get(0)).setup().get();
        // The prompt must show the update_version string as its description.
        assertEquals(main.getString(R.string.update_version), text(confirm, R.id.tvDescription));

        // Cancel's result is handed back to MainActivity as the answer to that request, and
        // MainActivity must then start nothing.
        confirm.findViewById(R.id.tvCancel).performClick();
        shadowOf(main).receiveResult(asked.get(0), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A fresh confirm screen from the same request, answered OK, must make MainActivity open
        // the store page for the app's own package.
        confirm = Robolectric.buildActivity(ConfirmNotification2Activity.class, asked.get(0)).setup().get();
        confirm.findViewById(R.id.tvOk).performClick();
        shadowOf(main).receiveResult(asked.get(0), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=oxford.dictionary.american_english"), store.getData());
    }

    /**
     * Takes Intents from the application until one targets the given screen, discarding the rest,
     * and fails if none is found.
     */
    private Intent next(Class<? extends Activity> screen) {
        Intent i;
        do {
            i = shadowOf((Application) context).getNextStartedActivity();
        } while (i != null && !i.getComponent().getClassName().equals(screen.getName()));
        assertTrue("no " + screen.getSimpleName() + " started", i != null);
        return i;
    }

    @SuppressWarnings("unchecked")
    private static String openedWord(Intent intent) {
        Bundle extra = intent.getBundleExtra("WORD");
        return ((ArrayList<Word>) extra.getSerializable("objects")).get(extra.getInt("index")).getWord();
    }

    /**
     * Reads a TextView's current text as a String, for either MainActivity or the confirm screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
