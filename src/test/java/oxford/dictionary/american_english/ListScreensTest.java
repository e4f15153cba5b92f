/*
 * Robolectric tests for the favourites, history, recordings, topics, other-apps, guide and premium
 * screens. Each test builds the activity, reads the rows of its RecyclerView or the page in its
 * WebView, then taps a row or link and checks the Intent the activity queued. Checks on an opened
 * word go through assertOpensEntry, which expects a WordDetailActivity Intent whose "WORD" bundle
 * holds an index and the list it points into. Store links go through assertStorePage. Database
 * rows and recording files are written before the activity is built, so they already exist when
 * the screen fills its list during setup.
 */
package oxford.dictionary.american_english;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.view.DictionaryUsActivity;
import oxford.dictionary.american_english.view.FavouriteWordActivity;
import oxford.dictionary.american_english.view.HistorySearchWordActivity;
import oxford.dictionary.american_english.view.PremiumActivity;
import oxford.dictionary.american_english.view.PronunciationActivity;
import oxford.dictionary.american_english.view.RecordActivity;
import oxford.dictionary.american_english.view.RulesActivity;
import oxford.dictionary.american_english.view.TopicActivity;
import oxford.dictionary.american_english.view.TopicWordActivity;
import oxford.dictionary.american_english.view.UsAppActivity;
import oxford.dictionary.american_english.view.WordDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 and 6-8 of the list and drawer screens. */
public class ListScreensTest extends AppTest {

    @Test
    public void favouritesListNewestFirstAndRowOpensEntry() throws Exception {
        DatabaseHelper repo = db();
        // Favourite 1 is added before favourite 5, and the asserts below expect 5 ("water") on top
        // and 1 ("apple") second, so the list runs newest first.
        repo.addFavouriteES(1);
        repo.addFavouriteES(5);
        FavouriteWordActivity activity = Robolectric.buildActivity(FavouriteWordActivity.class).setup().visible().get();

        assertEquals(2, activity.recyclerList.getAdapter().getItemCount());
        assertEquals("water", rowText(activity.recyclerList, 0, R.id.tvWord));
        assertEquals("apple", rowText(activity.recyclerList, 1, R.id.tvWord));

        // Row 1 is "apple", so the Intent must point at index 1 of the list it hands over.
        row(activity.recyclerList, 1).findViewById(R.id.lnItem).performClick();
        assertOpensEntry(shadowOf(activity).getNextStartedActivity(), 1, "apple");
    }

    @Test
    public void favouritesEmptyShowsNotice() {
        // No favourites are added, so the list should be hidden and the notice shown in its place.
        FavouriteWordActivity activity = Robolectric.buildActivity(FavouriteWordActivity.class).setup().get();

        TextView notice = activity.findViewById(R.id.tvNotification);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("No result", notice.getText().toString());
        assertEquals(View.GONE, activity.recyclerList.getVisibility());
    }

    @Test
    public void favouritesMoreOpensRightDrawerWithOtherApps() throws Exception {
        final FavouriteWordActivity activity = Robolectric.buildActivity(FavouriteWordActivity.class).setup().visible().get();

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.ivMore).performClick();
        // The drawer slides in on animation frames, which only drawing would run here.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        final RecyclerView apps = activity.findViewById(R.id.fragment_navigation_drawer).findViewById(R.id.recyclerList);
        // The drawer's app list may be filled after it opens, so the test waits until the adapter
        // exists and holds three rows before reading the first.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apps.getAdapter() != null && apps.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals("Sample Thesaurus", rowText(apps, 0, R.id.tvName));
    }

    @Test
    public void historyListsSearchedWordsMostRecentFirst() throws Exception {
        WordInterator words = new WordInterator(context);
        // Word 2 is saved, then word 3, then word 2 again. Two rows are expected, with word 2
        // ("book") first, so saving a word again moves it to the top rather than adding a second
        // row.
        words.SaveRecentSearchWord("american-oxford", 2);
        words.SaveRecentSearchWord("american-oxford", 3);
        words.SaveRecentSearchWord("american-oxford", 2);
        HistorySearchWordActivity activity = Robolectric.buildActivity(HistorySearchWordActivity.class).setup().visible().get();

        assertEquals(2, activity.recyclerList.getAdapter().getItemCount());
        assertEquals("book", rowText(activity.recyclerList, 0, R.id.tvWord));
        assertEquals("run", rowText(activity.recyclerList, 1, R.id.tvWord));

        row(activity.recyclerList, 0).findViewById(R.id.lnItem).performClick();
        assertOpensEntry(shadowOf(activity).getNextStartedActivity(), 0, "book");
    }

    @Test
    public void recordsListNameAndTimeAndRowPlays() throws Exception {
        // Each recording test writes its own file name, so a file deleted or changed in one test
        // does not affect another.
        File file = recording("you_1.mp3");
        new WordDetailInterator(context).AddGhiAm(new Record(0, "my voice", file.getPath(), "", 1, "2024-05-06 07:08:09"));
        // The second record has 0 as its fifth argument and a path with an extra "x" that was
        // never written. Only the first record is expected in the list.
        new WordDetailInterator(context).AddGhiAm(new Record(0, "unsaved", file.getPath() + "x", "", 0, "2024-05-06 07:09:00"));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registering 100 ms of media for the file's path lets the shadow player open it. The
        // create listener keeps every shadow player the screen makes, so the test can count them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();

        assertEquals(1, activity.recyclerList.getAdapter().getItemCount());
        assertEquals("my voice", rowText(activity.recyclerList, 0, R.id.tvTitle));
        // The stored timestamp is shown as hour:minute followed by year/month/day, with the
        // seconds dropped.
        assertEquals("07:08 2024/05/06", rowText(activity.recyclerList, 0, R.id.tvCreated));

        // The first tap should create exactly one player on the recording's path and start it.
        row(activity.recyclerList, 0).performClick();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(file.getPath()), players.get(0).getDataSource());
        // A second tap is expected to release the first player (END) and start a second one, so at
        // most one player plays at a time.
        row(activity.recyclerList, 0).performClick();
        assertEquals("a new tap releases the last player", ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void recordShareSendsTheFile() throws Exception {
        File file = recording("you_2.mp3");
        new WordDetailInterator(context).AddGhiAm(new Record(0, "my voice", file.getPath(), "", 1, "2024-05-06 07:08:09"));
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();

        // Sharing wraps an ACTION_SEND Intent in a chooser, and the stream extra must be a file:
        // URI built from the recording's path.
        row(activity.recyclerList, 0).findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + file.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void recordRemoveDeletesRowAndFile() throws Exception {
        File file = recording("you_3.mp3");
        new WordDetailInterator(context).AddGhiAm(new Record(0, "my voice", file.getPath(), "", 1, "2024-05-06 07:08:09"));
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();

        // Removing must clear the row from the adapter, delete the file on disk and show the
        // success toast.
        row(activity.recyclerList, 0).findViewById(R.id.ivRemove).performClick();
        assertEquals(0, activity.recyclerList.getAdapter().getItemCount());
        assertFalse(file.exists());
        assertEquals("Remove file record success", ShadowToast.getTextOfLatestToast());
        // The record table must be empty as well, not only the adapter.
        assertEquals(0, db().getReadableDatabase()
                .rawQuery("SELECT id FROM record", null).getCount());
    }

    @Test
    public void topicsListedAndTopicLinkOpensItsWord() {
        // The topic page is loaded as an HTML string, so the test searches that string for the
        // topic link and the all-words link.
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webviewTopic);

        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("href=\"/topic/food-and-drink\""));
        assertTrue(html.contains("href=\"/all/home\""));

        // Passing a "/topic/" link to the page's client must start WordDetailActivity with type
        // "topic" and the Topic whose word is "apple".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///topic/food-and-drink");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extra = intent.getBundleExtra("WORD");
        assertEquals("topic", extra.getString("type"));
        assertEquals("apple", ((Topic) extra.getSerializable("topic")).getWord());
    }

    @Test
    public void topicAllLinkListsTopicWordsAndRowOpensEntry() throws Exception {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        WebView web = topics.findViewById(R.id.webviewTopic);
        // An "/all/" link leads to TopicWordActivity instead. That Intent then builds the screen,
        // which should show the topic title, three words and "house" at row 1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///all/home");
        Intent intent = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicWordActivity.class.getName(), intent.getComponent().getClassName());

        TopicWordActivity activity = Robolectric.buildActivity(TopicWordActivity.class, intent).setup().visible().get();
        assertEquals("Topic Home", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(3, activity.recyclerList.getAdapter().getItemCount());
        assertEquals("house", rowText(activity.recyclerList, 1, R.id.tvWord));

        row(activity.recyclerList, 1).findViewById(R.id.lnItem).performClick();
        assertOpensEntry(shadowOf(activity).getNextStartedActivity(), 1, "house");
    }

    @Test
    public void ourAppsListDictionaryAppsAndRowOpensStorePage() throws Exception {
        // The app list arrives after setup, so the test waits for the adapter before counting. Row
        // 2 must open the store page for its package.
        final UsAppActivity activity = Robolectric.buildActivity(UsAppActivity.class).setup().visible().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.recyclerList.getAdapter() != null;
            }
        });

        assertEquals(3, activity.recyclerList.getAdapter().getItemCount());
        assertEquals("Sample Idioms", rowText(activity.recyclerList, 2, R.id.tvName));
        row(activity.recyclerList, 2).performClick();
        assertStorePage(shadowOf(activity).getNextStartedActivity(), "com.example.sample.idioms");
    }

    @Test
    public void dictionariesListDictAppsAndRowOpensStorePage() throws Exception {
        // This screen keeps its list in a plain field reached by id. It is filled after setup, so
        // the test waits for the adapter before counting the two rows.
        final DictionaryUsActivity activity = Robolectric.buildActivity(DictionaryUsActivity.class).setup().visible().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sample English-Thai", rowText(list, 0, R.id.tvName));
        row(list, 0).performClick();
        assertStorePage(shadowOf(activity).getNextStartedActivity(), "com.example.sample.englishthai");
    }

    @Test
    public void pronunciationGuideAndRulesShowTheirPages() {
        // The guide and the rules load asset files by URL, not as HTML strings, so the last loaded
        // URL is what gets checked.
        PronunciationActivity guide = Robolectric.buildActivity(PronunciationActivity.class).setup().get();
        assertEquals("file:///android_asset/html/pronunciation.html",
                shadowOf((WebView) guide.findViewById(R.id.webviewTopic)).getLastLoadedUrl());

        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        assertEquals("file:///android_asset/help/help.html",
                shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void premiumShowsPageAndNowOpensPremiumApp() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webviewTopic);
        assertEquals("file:///android_asset/html/premium.html", shadowOf(web).getLastLoadedUrl());

        // Any link other than the "now" link is consumed (the client returns true) without
        // starting a screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/other.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The "now" link must open the store page of the premium package.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///now/");
        assertStorePage(shadowOf(activity).getNextStartedActivity(), "oxford.dictionary.american_english_premium");
    }

    /**
     * Writes three bytes into the app's external files folder, so the path exists for the list,
     * player and share checks and the remove test can see it deleted.
     */
    private File recording(String name) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Checks an entry Intent. It must target WordDetailActivity, and its "WORD" bundle must hold
     * an index and a serialized word list whose item at that index is the expected word. For
     * example, index 1 of the favourites list must be "apple".
     */
    private static void assertOpensEntry(Intent intent, int index, String word) {
        assertEquals(WordDetailActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extra = intent.getBundleExtra("WORD");
        assertEquals(index, extra.getInt("index"));
        assertEquals(word, ((ArrayList<Word>) extra.getSerializable("objects")).get(index).getWord());
    }

    /**
     * Checks a store Intent: ACTION_VIEW on the store details address, with the given package as
     * its id parameter.
     */
    private static void assertStorePage(Intent intent, String pack) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pack, intent.getDataString());
    }

}
