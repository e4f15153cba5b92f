package oxford.dictionary.american_english.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import oxford.dictionary.american_english.AppTest;
import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5, jobs 1-4: search, word of the day and the four tabs, run from the launcher. */
public class LauncherJobsTest extends AppTest {
    // Top words are the words with a picture: happy, read and run have none.
    static final String TOP_WORDS = "[apple, book, house, tree, water]";

    static MainTabActivity launch() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    static List<String> words(RecyclerView list) {
        List<String> words = rowWords(list);
        Collections.sort(words);
        return words;
    }

    static void type(MainTabActivity activity, String text) {
        activity.etValueSearch.setText(text);
    }

    static void tapTab(MainTabActivity activity, int position) {
        LinearLayout strip = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
    }

    static Bundle started(MainTabActivity activity, Class<?> screen, String extra) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return extra == null ? null : intent.getBundleExtra(extra);
    }

    static int queryInt(Context context, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("oxford_american.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    @Test
    public void job1_typedWordListsMatchesAndRowOpensEntrySavedToRecent() throws Exception {
        MainTabActivity activity = launch();
        RecyclerView list = activity.fragmentHome.recyclerList;
        assertEquals(TOP_WORDS, words(list).toString());

        type(activity, "ha");
        assertEquals("Results", activity.fragmentHome.tvTitleWord.getText().toString());
        assertEquals(View.VISIBLE, activity.ivCloseEditSearch.getVisibility());
        assertEquals("[happy]", words(list).toString());

        row(list, 0).findViewById(R.id.lnItem).performClick();
        Bundle bundle = started(activity, WordDetailActivity.class, "WORD");
        ArrayList<Word> objects = (ArrayList<Word>) bundle.getSerializable("objects");
        assertEquals("happy", objects.get(bundle.getInt("index")).getWord());
        assertEquals("happy_1", objects.get(0).getCode());
        assertEquals("", bundle.getString("type"));
        assertEquals(1, queryInt(context, "SELECT COUNT(*) FROM recent_es WHERE word_id = 4"));
    }

    @Test
    public void searchTypeBoxesChooseStartOrContain_noMatchAndCloseRestoreTopWords() throws Exception {
        MainTabActivity activity = launch();
        RecyclerView list = activity.fragmentHome.recyclerList;

        activity.findViewById(R.id.rlBoxTypeType2).performClick();
        assertEquals("contain", Session.getSearchType(context));
        assertTrue(activity.ivBoxType2.isSelected());
        type(activity, "pp");
        assertEquals("[apple, happy]", words(list).toString());

        activity.findViewById(R.id.rlBoxTypeType1).performClick();
        assertEquals("start", Session.getSearchType(context));
        type(activity, "p");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.fragmentHome.tvNotification.getVisibility());
        assertEquals("No results", activity.fragmentHome.tvNotification.getText().toString());

        activity.findViewById(R.id.ivCloseEditSearch).performClick();
        assertEquals("", activity.etValueSearch.getText().toString());
        assertEquals("Top words", activity.fragmentHome.tvTitleWord.getText().toString());
        assertEquals(View.GONE, activity.ivCloseEditSearch.getVisibility());
        assertEquals(TOP_WORDS, words(list).toString());
    }

    @Test
    public void job2_wordOfTheDayLoadsFromServerAndItsLinksOpenEntryTopicAndTopics() throws Exception {
        final MainTabActivity activity = launch();
        final ShadowWebView web = shadowOf(activity.fragmentHome.webviewHome);
        activity.findViewById(R.id.rlBoxTypeType3).performClick();
        assertEquals("wordday", Session.getScreenHome(context));
        assertEquals(View.VISIBLE, activity.fragmentHome.rlHome.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getLastLoadDataWithBaseURL() != null && web.getWebViewClient() != null;
            }
        });
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("href=\"/dictionary/happy_1\""));

        web.getWebViewClient().shouldOverrideUrlLoading(activity.fragmentHome.webviewHome, "file:///dictionary/happy_1");
        Bundle bundle = started(activity, WordDetailActivity.class, "WORD");
        assertEquals("happy", ((ArrayList<Word>) bundle.getSerializable("objects")).get(0).getWord());

        web.getWebViewClient().shouldOverrideUrlLoading(activity.fragmentHome.webviewHome, "file:///topic/home");
        bundle = started(activity, WordDetailActivity.class, "WORD");
        assertEquals("topic", bundle.getString("type"));
        assertEquals("house", ((Topic) bundle.getSerializable("topic")).getWord());

        web.getWebViewClient().shouldOverrideUrlLoading(activity.fragmentHome.webviewHome, "file:///tab-topic/");
        started(activity, TopicActivity.class, null);

        activity.findViewById(R.id.rlBoxTypeType3).performClick();
        assertEquals("topword", Session.getScreenHome(context));
        assertEquals(View.GONE, activity.fragmentHome.rlHome.getVisibility());
    }

    @Test
    public void wordOfTheDayOfflineShowsNoNetworkPage() throws Exception {
        goOffline();
        MainTabActivity activity = launch();
        activity.findViewById(R.id.rlBoxTypeType3).performClick();
        String html = shadowOf(activity.fragmentHome.webviewHome).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(context.getString(R.string.no_network)));
    }

    @Test
    public void job3_collocationRowOpensDetailUntilCounterPassesLimitThenPremium() throws Exception {
        MainTabActivity activity = launch();
        tapTab(activity, 1);
        RecyclerView list = activity.fragmentCollocations.recyclerList;
        assertEquals("[decision, mistake, rain]", words(list).toString());

        type(activity, "ra");
        assertEquals("[rain]", words(list).toString());
        Session.setLimitCollocations(context, 6);
        row(list, 0).findViewById(R.id.lnItem).performClick();
        Bundle bundle = started(activity, CollocationsDetailActivity.class, "COLLOCATIONS");
        assertEquals("rain", ((ArrayList<Collocations>) bundle.getSerializable("objects")).get(bundle.getInt("index")).getWord());
        assertEquals(1, queryInt(context, "SELECT COUNT(*) FROM recent_collocations WHERE collocations_id = 2"));

        Session.setLimitCollocations(context, 7);
        row(list, 0).findViewById(R.id.lnItem).performClick();
        started(activity, PremiumActivity.class, null);
    }

    @Test
    public void job4_cultureAndThesaurusTabsListAndRowsOpenPremium() throws Exception {
        MainTabActivity activity = launch();
        tapTab(activity, 2);
        RecyclerView culture = activity.fragmentCulture.recyclerList;
        assertEquals("[Fourth of July, Route 66, Thanksgiving]", words(culture).toString());
        tapTab(activity, 3);
        RecyclerView thesaurus = activity.fragmentThesaurus.recyclerList;
        assertEquals("[big, fast, happy]", words(thesaurus).toString());

        type(activity, "r");
        assertEquals("[Route 66]", words(culture).toString());
        assertEquals(View.GONE, thesaurus.getVisibility());
        assertEquals(View.VISIBLE, activity.fragmentThesaurus.tvNotification.getVisibility());
        type(activity, "f");
        assertEquals("[fast]", words(thesaurus).toString());

        row(thesaurus, 0).findViewById(R.id.lnItem).performClick();
        started(activity, PremiumActivity.class, null);
        row(culture, 0).findViewById(R.id.lnItem).performClick();
        started(activity, PremiumActivity.class, null);
    }
}
