/*
 * Runs the word, collocation, culture and thesaurus entry screens and the two-tab word screen, one
 * user task per test. The tasks are reading with prev/next, hearing and keeping audio, favourites,
 * recording oneself, copying, text size, pictures, thesaurus senses, the tab view limit and
 * full-screen ads. Each screen is opened as a list would open it: an interactor search fills a
 * list through listInto, and the list, an index and sometimes a type go into a Bundle under that
 * screen's extra key. Page content comes from the shadow WebView's last loadDataWithBaseURL, links
 * are followed by calling its WebViewClient directly, and network work is awaited by polling a
 * Callable with waitFor. Every media source handed to a ShadowMediaPlayer is logged in played, and
 * table contents are checked with SQL through rows().
 */
package oxford.dictionary.american_english.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import oxford.dictionary.american_english.AppTest;
import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.ads.Admob;
import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.model.CollocationsInterator;
import oxford.dictionary.american_english.model.CultureInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.MainInterator;
import oxford.dictionary.american_english.model.ThesaurusInterator;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.model.entity.Thesaurus;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.popup.ConfirmNotification2Activity;
import oxford.dictionary.american_english.utils.DownloadTask;
import oxford.dictionary.american_english.utils.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the entry screens (issue 6), each run from its screen as a user starts it: the word,
 * collocation, culture and thesaurus entries and the Longman/Oxford tabs.
 */
public class EntryScreensTest extends AppTest {
    /**
     * Streaming sources are expected under this path, with the audio file name appended.
     */
    private static final String MP3 = "http://media.example/resources/oxford/american/mp3/";
    /**
     * Media sources in the order the provider was asked for them. As an instance field, it starts
     * empty in each test.
     */
    private final ArrayList<DataSource> played = new ArrayList<>();

    @Before
    public void players() {
        // Answers every source with a 100 ms clip and no preparation delay, and logs the source
        // first. The logging is what lets played() see sources that were only asked for.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                played.add(dataSource);
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    // ------------------------------------------------------------------ 1. read an entry

    @Test
    public void readEntry_cachedFromDatabase_uncachedFetchedAndCached_prevNext() throws Exception {
        // The entry at index 0 is already in the database, so its HTML is on the page right after
        // setup with no wait.
        final WordDetailActivity a = openWord(0);
        assertTrue(page(a.webView).contains("a round fruit"));

        // Next moves to the entry with id 2, which is not stored yet and must be fetched. Once
        // shown, it must be saved with status 1 and its text, so the fetch also caches.
        a.rlNext.performClick();
        waitFor(pageHas(a.webView, "printed pages"));
        assertEquals(1, rows("SELECT id FROM word WHERE id = 2 AND status = 1 AND context LIKE '%printed pages%'"));

        // Back at the first entry, prev stops being clickable, which marks the start of the list.
        a.rlPrev.performClick();
        waitFor(pageHas(a.webView, "a round fruit"));
        assertFalse(a.rlPrev.isClickable());
    }

    @Test
    public void readEntry_offlineUncachedShowsNoNetwork() throws Exception {
        // Offline, the uncached entry at index 1 gives the no-network toast, and no row is cached
        // for it.
        goOffline();
        WordDetailActivity a = openWord(1);
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("SELECT id FROM word WHERE id = 2 AND status = 1"));
    }

    @Test
    public void readEntry_definitionLinkReloads_fullTopicShowsWholeTopic() throws Exception {
        WordDetailActivity a = openWord(0);
        // A definition link renders its entry in the same WebView without waiting, so the check
        // follows straight away.
        tapLink(a.webView, "file:///definition/american_english/run_1");
        assertTrue(page(a.webView).contains("to move fast on foot"));

        // A full-topic link loads asynchronously. The whole-topic page has the topic heading and a
        // link to another word, and it lacks "Show all entries".
        tapLink(a.webView, "file:///full-topic/home");
        waitFor(pageHas(a.webView, "a building for people to live in"));
        String html = page(a.webView);
        assertTrue(html.contains("Explore Home Topic"));
        assertTrue(html.contains("/dictionary/read_1"));
        assertFalse(html.contains("Show all entries"));
    }

    @Test
    public void readEntry_wordOpenedFromTopicShowsTopicCloud() throws Exception {
        // As FragmentHome sends a /topic/<code> link.
        final Topic[] topic = {null};
        // The topic is used straight after this call, so the test relies on the callback having
        // filled the one-slot array before it returns.
        new WordDetailInterator(context).GetOneTopic("food-and-drink", new LoadCallBackListenerOut<Topic>() {
            @Override
            public void onSuccess(Topic object) {
                topic[0] = object;
            }

            @Override
            public void onErrorNoNetwork(Topic object) {
            }
        });
        // A single empty Word, the topic and type "topic" make up the bundle the topic path sends,
        // so the screen loads the entry and its topic cloud.
        ArrayList<Word> l = new ArrayList<>();
        l.add(new Word());
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", l);
        bundle.putSerializable("topic", topic[0]);
        bundle.putInt("index", 0);
        bundle.putString("type", "topic");
        WordDetailActivity a = Robolectric.buildActivity(WordDetailActivity.class,
                new Intent(context, WordDetailActivity.class).putExtra("WORD", bundle)).setup().get();

        String html = page(a.webView);
        assertTrue(html.contains("a round fruit"));
        assertTrue(html.contains("Explore Food and drink Topic"));
        assertTrue(html.contains("href=\"/dictionary/water_1\">water</a>"));
        assertTrue(html.contains("/full-topic/food-and-drink"));
        // With a one-item list, neither arrow is clickable.
        assertFalse("one-item list: no Next", a.rlNext.isClickable());
        assertFalse(a.rlPrev.isClickable());

        // Following a word in the cloud renders that word and keeps the same topic heading around
        // it.
        tapLink(a.webView, "file:///dictionary/water_1");
        html = page(a.webView);
        assertTrue(html.contains("the clear liquid"));
        assertTrue(html.contains("Explore Food and drink Topic"));
    }

    @Test
    public void readCollocation_uncachedFetchedFromServer_prevNext() throws Exception {
        final ArrayList<Collocations> list = new ArrayList<>();
        // An empty search lists collocations from the start. The list must be filled by the time
        // the bundle is built.
        new CollocationsInterator(context).SearchWord("", "search", "start", listInto(list));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", list);
        bundle.putInt("index", 0);
        CollocationsDetailActivity a = Robolectric.buildActivity(CollocationsDetailActivity.class,
                new Intent(context, CollocationsDetailActivity.class).putExtra("COLLOCATIONS", bundle)).setup().get();
        assertTrue(page(a.webView).contains("make a decision"));

        // Next fetches the second collocation, then caches it with status 1.
        a.rlNext.performClick();
        waitFor(pageHas(a.webView, "heavy rain"));
        assertEquals(1, rows("SELECT id FROM collocations WHERE id = 2 AND status = 1"));
    }

    @Test
    public void readCulture_showsItsEntry_andUncachedIsFetched() throws Exception {
        // The culture entry at index 0 shows at once. Next fetches the following entry
        // asynchronously.
        CultureDetailActivity a = openCulture(0);
        assertTrue(page(a.webView).contains("fourth Thursday of November"));

        a.rlNext.performClick();
        waitFor(pageHas(a.webView, "celebrate the country's independence"));
    }

    // ------------------------------------------------------------------ 2. hear BrE / AmE

    @Test
    public void hear_streamsFromMediaHost_elsePlaysDownloadedFile() throws Exception {
        WordDetailActivity a = openWord(0);
        // The first speaker has no local file, so it streams the gb file from the media path.
        a.rlSpeaker.performClick();
        waitFor(played(MP3 + "apple__gb_1.mp3"));

        // Once storage is granted and an empty file sits at the local us path, the second speaker
        // plays that file. The last assertion shows that the us stream was never requested.
        grantStorage();
        File local = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/apple__us_1.mp3");
        local.getParentFile().mkdirs();
        new FileOutputStream(local).close();
        a.rlSpeaker2.performClick();
        waitFor(played(local.getAbsolutePath()));
        assertFalse(played.contains(DataSource.toDataSource(MP3 + "apple__us_1.mp3")));
    }

    // ------------------------------------------------------------------ 3. keep offline / delete

    @Test
    public void keepAudio_asksPermissionDownloadsBoth_thenConfirmDeletes() throws Exception {
        final WordDetailActivity a = openWord(0);
        // Without storage permission, the keep-audio button asks with request code 99.
        a.rlSa.performClick();
        assertEquals(99, shadowOf(a).getLastRequestedPermission().requestCode);

        grantStorage();
        // The answer is delivered by hand. Grant result 0 is PackageManager.PERMISSION_GRANTED,
        // which starts both downloads.
        a.onRequestPermissionsResult(99, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{0});
        // The download counts as finished only when the icon is selected, the progress popup is
        // hidden and both files exist.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.ivSa.isSelected() && a.rlPopupDownMp3.getVisibility() == View.GONE
                        && dictFile("apple__gb_1.mp3").exists() && dictFile("apple__us_1.mp3").exists();
            }
        });
        assertEquals(context.getString(R.string.cache_file_success), ShadowToast.getTextOfLatestToast());

        // A second tap on kept audio asks to delete through the confirm popup. confirmDelete
        // answers OK.
        a.rlSa.performClick();
        confirmDelete(a);
        assertFalse(a.ivSa.isSelected());
        assertFalse(dictFile("apple__gb_1.mp3").exists());
        assertFalse(dictFile("apple__us_1.mp3").exists());
    }

    @Test
    public void keepCultureAudio_downloadsItsFiles_thenDeletes() throws Exception {
        // Storage is granted before opening, so the keep button downloads at once with no
        // permission request.
        grantStorage();
        final CultureDetailActivity a = openCulture(0);
        a.rlSa.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.ivSa.isSelected() && dictFile("thanksgiving_gb.mp3").exists()
                        && dictFile("thanksgiving_us.mp3").exists();
            }
        });
        // A second screen for the same entry shows the audio as kept. Moving next clears the icon,
        // because the stored state is checked per entry.
        CultureDetailActivity again = openCulture(0);
        assertTrue("stored audio shows as stored", again.ivSa.isSelected());
        again.rlNext.performClick();
        waitFor(pageHas(again.webView, "celebrate the country's independence"));
        assertFalse("the next entry's audio is not stored", again.ivSa.isSelected());

        // Deleting goes through the first screen, which removes both culture files.
        a.rlSa.performClick();
        confirmDelete(a);
        assertFalse(a.ivSa.isSelected());
        assertFalse(dictFile("thanksgiving_gb.mp3").exists());
        assertFalse(dictFile("thanksgiving_us.mp3").exists());
    }

    // ------------------------------------------------------------------ 4. favourite

    @Test
    public void favourite_addsShowsOnReopenAndRemoves() throws Exception {
        WordDetailActivity a = openWord(0);
        assertFalse(a.ivLike.isSelected());
        // A tap must select the icon and add one favourite_es row for word 1.
        a.rlLike.performClick();
        assertTrue(a.ivLike.isSelected());
        assertEquals(1, rows("SELECT id FROM favourite_es WHERE word_id = 1"));

        // A new screen for the same entry reads the favourite back from the table. Tapping again
        // unselects it and removes the row.
        WordDetailActivity again = openWord(0);
        assertTrue(again.ivLike.isSelected());
        again.rlLike.performClick();
        assertFalse(again.ivLike.isSelected());
        assertEquals(0, rows("SELECT id FROM favourite_es WHERE word_id = 1"));
    }

    // ------------------------------------------------------------------ 5. record yourself

    @Test
    public void record_replaySaveUnderName_discardDeletesUnsaved() throws Exception {
        // Both permissions are granted first, so no request interrupts the recording taps.
        grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final WordDetailActivity a = openWord(0);

        a.rlVoice.performClick();
        assertEquals(View.VISIBLE, a.rlRecord.getVisibility());
        // Before anything is recorded, replay and save are both disabled.
        assertFalse("nothing to replay or save yet", a.ivRecordReplay.isEnabled() || a.tvRecordSave.isEnabled());
        // The first tap starts recording and the second stops it, leaving one unsaved row with
        // status 0.
        a.ivRecordPlay.performClick();
        a.ivRecordPlay.performClick();
        assertEquals(1, rows("SELECT id FROM record WHERE status = 0"));
        assertTrue(a.ivRecordReplay.isEnabled() && a.tvRecordSave.isEnabled());
        a.ivRecordReplay.performClick();
        // Replay stays selected while it plays.
        assertTrue(a.ivRecordReplay.isSelected());

        // Save opens a dialog. find locates its first EditText and the Button labelled with the
        // platform OK text.
        a.tvRecordSave.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        ((EditText) find(root, EditText.class, null)).setText("my apple");
        find(root, Button.class, context.getString(android.R.string.ok)).performClick();
        // The saved row has status 1 and a name that begins "my apple_" followed by a suffix.
        // Saving also closes the panel.
        assertEquals(1, rows("SELECT id FROM record WHERE status = 1 AND name LIKE 'my apple_%'"));
        assertEquals(View.GONE, a.rlRecord.getVisibility());

        a.rlVoice.performClick();
        a.ivRecordPlay.performClick();
        a.ivRecordPlay.performClick();
        assertEquals(1, rows("SELECT id FROM record WHERE status = 0"));
        // Tapping the panel's outer view discards the new unsaved recording: its row goes, and the
        // saved one stays.
        a.rlRecord.performClick();
        assertEquals(0, rows("SELECT id FROM record WHERE status = 0"));
        assertEquals(1, rows("SELECT id FROM record WHERE status = 1"));
    }

    // ------------------------------------------------------------------ 6. copy, text size

    @Test
    public void copyHeadword_andTextSizeKeptInSession() throws Exception {
        WordDetailActivity a = openWord(0);
        // Copy puts the headword, not the page text, on the clipboard.
        a.rlCopy.performClick();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("apple", cm.getPrimaryClip().getItemAt(0).getText().toString());

        a.rlSize.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(R.id.sbSize)).setProgress(150);
        // Moving the size seek bar to 150 must store 150 in session and set the page's text zoom
        // at once.
        assertEquals(150, Session.getSizeContent(context));
        assertEquals(150, a.webView.getSettings().getTextZoom());

        // A new screen for another entry reads the zoom from session, so the size carries over.
        WordDetailActivity again = openWord(1);
        assertEquals(150, again.webView.getSettings().getTextZoom());
    }

    // ------------------------------------------------------------------ 7. picture

    @Test
    public void picture_imgLinkAndCallImageOpenPictureScreen() throws Exception {
        WordDetailActivity a = openWord(0);
        // An img link opens the picture screen. Its IMG extra is the media images path plus the
        // linked file name.
        tapLink(a.webView, "file:///img/apple.png");
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(WordDetailPictureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://media.example/resources/oxford/american/images/apple.png", intent.getStringExtra("IMG"));

        // The page script calls back through the JavaScript interface registered as "OK".
        // CallImage is invoked by reflection the way page script would call it, and it must also
        // open the picture screen.
        Object ok = shadowOf(a.webView).getJavascriptInterface("OK");
        Method call = ok.getClass().getMethod("CallImage", String.class);
        call.setAccessible(true);
        call.invoke(ok, "http://media.example/resources/oxford/american/images/apple.png");
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(WordDetailPictureActivity.class.getName(), intent.getComponent().getClassName());

        // The picture screen shows the headword and waits until an image has been set on
        // ivPicture.
        final WordDetailPictureActivity p = Robolectric.buildActivity(WordDetailPictureActivity.class, intent).setup().get();
        assertEquals("apple", p.tvWord.getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.ivPicture.getDrawable() != null;
            }
        });
    }

    // ------------------------------------------------------------------ 8. thesaurus senses

    @Test
    public void thesaurusSenses_menuListsThem_itemShowsSense() throws Exception {
        ArrayList<Thesaurus> list = new ArrayList<>();
        // The thesaurus list comes from a search for "happy". Its first entry is a sense list with
        // glad and pleased.
        new ThesaurusInterator(context).SearchWord("happy", "search", "start", listInto(list));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", list);
        bundle.putInt("index", 0);
        ThesaurusDetailActivity a = Robolectric.buildActivity(ThesaurusDetailActivity.class,
                new Intent(context, ThesaurusDetailActivity.class).putExtra("THESAURUS", bundle)).setup().get();
        assertTrue(page(a.webView).contains("glad, pleased"));

        // The left menu opens a second WebView that lists each sense as a /item/<n> link.
        a.rlMenuLeft.performClick();
        assertEquals(View.VISIBLE, a.rlWrapLeft.getVisibility());
        String menu = page(a.webviewMenu);
        assertTrue(menu.contains("href=\"/item/1\">happy (satisfied)"));

        // Tapping /item/1 in the menu renders that sense in the main WebView.
        tapLink(a.webviewMenu, "file:///item/1");
        assertTrue(page(a.webView).contains("content, satisfied"));
    }

    // ------------------------------------------------------------------ 9. Longman / Oxford tabs

    @Test
    public void tabs_bothShowTheWord_prevNextMoveBoth() throws Exception {
        final WordDetailTabActivity a = openTabs();
        assertTrue(page(a.fragmentDetailLongman.webView).contains("a round fruit"));
        assertTrue(page(a.fragmentDetailOxford.webView).contains("id=\"ox_apple_1\""));
        // The tab counter is read before moving, so the increase can be checked.
        int counted = Session.getLimitOxford(context);

        // Next moves both tabs to the second word, and the counter rises by exactly one for the
        // extra tab entry shown.
        a.rlNext.performClick();
        waitFor(pageHas(a.fragmentDetailLongman.webView, "printed pages"));
        waitFor(pageHas(a.fragmentDetailOxford.webView, "id=\"ox_book_1\""));
        assertEquals(counted + 1, Session.getLimitOxford(context));
    }

    @Test
    public void tabs_oxfordPastItsLimitShowsPremium() throws Exception {
        // With the counter stored at 15, the tab in fragmentDetailOxford loads the premium asset
        // page instead of the entry. The other tab still shows the word, and the counter does not
        // rise.
        Session.setLimitOxford(context, 15);
        WordDetailTabActivity a = openTabs();
        assertEquals("file:///android_asset/html/premium.html",
                shadowOf(a.fragmentDetailOxford.webView).getLastLoadedUrl());
        assertTrue(page(a.fragmentDetailLongman.webView).contains("a round fruit"));
        assertEquals(15, Session.getLimitOxford(context));
    }

    // ------------------------------------------------------------------ 10. full-screen ads

    @Test
    public void fullScreenAd_everyFourthEntry_flowGoesOn() throws Exception {
        new AdsInterator(context).OpenApp();
        final WordDetailActivity a = openWord(0);
        final int[] shown = {0};
        // The replacement counts VideoAds calls but still delegates to the real method, so the
        // screen's flow after the ad is not cut short.
        a.admob = new Admob(a) {
            @Override
            public void VideoAds(String adsId, Listener listener) {
                shown[0]++;
                super.VideoAds(adsId, listener);
            }
        };
        // After the first entry, the second and third show no ad. The third Next, onto the fourth
        // entry, calls VideoAds once.
        a.rlNext.performClick();
        a.rlNext.performClick();
        assertEquals(0, shown[0]);
        a.rlNext.performClick();
        assertEquals(1, shown[0]);
        // After the ad, the fourth entry still loads and the screen stays open.
        waitFor(pageHas(a.webView, "feeling or showing pleasure"));
        assertFalse(a.isFinishing());
    }

    // ------------------------------------------------------------------ 11. word entry: asking, failing

    @Test
    public void record_onlyMicrophoneGranted_asksForStorageToo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        WordDetailActivity a = openWord(0);
        a.rlVoice.performClick();
        // With only the microphone granted, starting a recording asks for storage with request
        // code 100.
        a.ivRecordPlay.performClick();
        assertNotNull("storage is asked for", shadowOf(a).getLastRequestedPermission());
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void record_permissionDenied_recordsNothing() throws Exception {
        WordDetailActivity a = openWord(0);
        a.rlVoice.performClick();
        a.ivRecordPlay.performClick();
        // Both requested permissions are denied, hence two results. A later tap must still record
        // nothing.
        a.onRequestPermissionsResult(100, shadowOf(a).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        a.ivRecordPlay.performClick();
        assertEquals(0, rows("SELECT id FROM record"));
    }

    @Test
    public void record_replayOfAMissingFileShowsStopped() throws Exception {
        grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        WordDetailActivity a = openWord(0);
        a.rlVoice.performClick();
        a.ivRecordPlay.performClick();
        a.ivRecordPlay.performClick();
        // Replay of the just-made recording fails with an IOException on its data source. The
        // replay button must fall back to unselected rather than stay playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recordPath()), new IOException("no such file"));
        a.ivRecordReplay.performClick();
        assertFalse(a.ivRecordReplay.isSelected());
    }

    @Test
    public void keepAudio_failedDownloadHidesThePopup() throws Exception {
        grantStorage();
        final WordDetailActivity a = openWord(0);
        // The Word's audio names are replaced so that the keep download fails. The popup shows as
        // soon as the download starts.
        a.word = new Word(1, "apple", "apple_1", "noun", "", "", "apple__gb_9.mp3", "apple__us_9.mp3",
                "", "", "", "", "", "", 1);
        a.rlSa.performClick();
        assertEquals(View.VISIBLE, a.rlPopupDownMp3.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.rlPopupDownMp3.getVisibility() == View.GONE;
            }
        });
        // After the failure, the popup hides, is_download stays false and the icon is not
        // selected.
        assertFalse(a.is_download);
        assertFalse(a.ivSa.isSelected());
    }

    @Test
    public void tabs_oxfordWordWithOnePronunciation_downloadsOnlyThatFile() throws Exception {
        grantStorage();
        final FragmentDetailOxford oxford = openTabs().fragmentDetailOxford;
        // Only one audio name is set on this Word, so only that file should be fetched.
        oxford.word = new Word(1, "apple", "apple_1", "noun", "", "", "", "", "apple__gb_1.mp3", "",
                "", "", "", "", 1);
        oxford.rlSa.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return oxford.ivSa.isSelected() && dictFile("apple__gb_1.mp3").exists();
            }
        });
        // The task's private fileName is read by reflection. It must name the single file, which
        // shows that no second download ran.
        Field task = FragmentDetailOxford.class.getDeclaredField("downloadTask");
        task.setAccessible(true);
        Field name = DownloadTask.class.getDeclaredField("fileName");
        name.setAccessible(true);
        assertEquals("apple__gb_1.mp3", name.get(task.get(oxford)));
    }

    @Test
    public void tabs_oxfordFailedDownloadHidesThePopup() throws Exception {
        grantStorage();
        final FragmentDetailOxford oxford = openTabs().fragmentDetailOxford;
        // With failing audio names, the fragment's popup must hide and is_download must stay
        // false.
        oxford.word = new Word(1, "apple", "apple_1", "noun", "", "", "", "", "apple__gb_9.mp3", "apple__us_9.mp3",
                "", "", "", "", 1);
        oxford.rlSa.performClick();
        assertEquals(View.VISIBLE, oxford.rlPopupDownMp3.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return oxford.rlPopupDownMp3.getVisibility() == View.GONE;
            }
        });
        assertFalse(oxford.is_download);
    }

    @Test
    public void tabs_longmanGetsItsPermissionAnswers() throws Exception {
        WordDetailTabActivity a = openTabs();
        final FragmentDetailLongman longman = a.fragmentDetailLongman;
        // The fragment's request goes through the activity. A request made from a fragment carries
        // the fragment's index above the low 16 bits, so only the low 16 bits are compared with
        // 99.
        longman.rlSa.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(99, asked.requestCode & 0xffff);
        grantStorage();
        // The full request code is passed back, so the activity can route the answer to the
        // fragment that asked.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return longman.ivSa.isSelected() && dictFile("apple__gb_1.mp3").exists()
                        && dictFile("apple__us_1.mp3").exists();
            }
        });

        // Storage granted, the microphone not: recording waits for the answer, and a denial
        // records nothing.
        longman.rlVoice.performClick();
        // Recording asks for the microphone with request code 100 in the low 16 bits. The denial
        // means the next tap adds no row.
        longman.ivRecordPlay.performClick();
        asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(100, asked.requestCode & 0xffff);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        longman.ivRecordPlay.performClick();
        assertEquals(0, rows("SELECT id FROM record"));
    }

    @Test
    public void tabs_longmanOnlyMicrophoneGranted_asksForStorageToo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        WordDetailTabActivity a = openTabs();
        // With only the microphone granted, the tab fragment also asks for storage, with request
        // code 100 in its low 16 bits.
        a.fragmentDetailLongman.rlVoice.performClick();
        a.fragmentDetailLongman.ivRecordPlay.performClick();
        assertNotNull("storage is asked for", shadowOf(a).getLastRequestedPermission());
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode & 0xffff);
    }

    @Test
    public void tabs_longmanReplayTappedAfterTheScreenStopped() throws Exception {
        grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A second tab screen is built from the first one's intent, and its controller is kept so
        // its lifecycle can be driven.
        ActivityController<WordDetailTabActivity> controller = Robolectric.buildActivity(WordDetailTabActivity.class,
                openTabs().getIntent()).setup();
        FragmentDetailLongman longman = controller.get().fragmentDetailLongman;
        longman.rlVoice.performClick();
        longman.ivRecordPlay.performClick();
        longman.ivRecordPlay.performClick();
        longman.ivRecordReplay.performClick();
        assertTrue(longman.ivRecordReplay.isSelected());

        // A tap on replay after the screen stopped must leave it unselected, not set playing
        // again.
        controller.pause().stop();
        longman.ivRecordReplay.performClick();
        assertFalse(longman.ivRecordReplay.isSelected());
    }

    @Test
    public void entryTheServerLacksStopsTheSpinnerAndAsksToTryAgain() throws Exception {
        ArrayList<Word> list = new ArrayList<>();
        // The entry's link is one the server has no entry for. Its final value 0 means it is not
        // cached, so a fetch is tried.
        list.add(new Word(4, "happy", "nosuchword_1", "adjective", "", "", "", "", "", "", "", "", "", "", 0));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", list);
        bundle.putInt("index", 0);
        bundle.putString("type", "");
        WordDetailActivity a = Robolectric.buildActivity(WordDetailActivity.class,
                new Intent(context, WordDetailActivity.class).putExtra("WORD", bundle)).setup().get();
        // The failure arrives as the R.string.again toast. The spinner must be hidden, and no row
        // is cached for id 4.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return context.getString(R.string.again).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(0, rows("SELECT id FROM word WHERE id = 4 AND status = 1"));
    }

    // ------------------------------------------------------------------ helpers

    private WordDetailActivity openWord(int index) throws Exception {
        // As a search row sends it (FragmentHome).
        ArrayList<Word> list = new ArrayList<>();
        // The empty search fills the list. The index picks the entry, and the empty type marks it
        // as a plain list, not a topic.
        new MainInterator(context).SearchWord("", "search", "start", listInto(list));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", list);
        bundle.putInt("index", index);
        bundle.putString("type", "");
        return Robolectric.buildActivity(WordDetailActivity.class,
                new Intent(context, WordDetailActivity.class).putExtra("WORD", bundle)).setup().get();
    }

    /**
     * Returns the set-up culture screen for the given index in the empty-search list.
     */
    private CultureDetailActivity openCulture(int index) {
        ArrayList<Culture> list = new ArrayList<>();
        new CultureInterator(context).SearchWord("", "search", "start", listInto(list));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", list);
        bundle.putInt("index", index);
        return Robolectric.buildActivity(CultureDetailActivity.class,
                new Intent(context, CultureDetailActivity.class).putExtra("CULTURE", bundle)).setup().get();
    }

    /**
     * Opens the two-tab screen on the first word of the empty-search list.
     */
    private WordDetailTabActivity openTabs() {
        ArrayList<Word> list = new ArrayList<>();
        new MainInterator(context).SearchWord("", "search", "start", listInto(list));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", list);
        bundle.putInt("index", 0);
        bundle.putString("type", "");
        return Robolectric.buildActivity(WordDetailTabActivity.class,
                new Intent(context, WordDetailTabActivity.class).putExtra("WORD", bundle)).setup().get();
    }

    /**
     * Returns the path of the newest recording of any status, and fails if no recording exists.
     */
    private String recordPath() {
        Cursor c = DatabaseHelper.getInstance(context, null).getReadableDatabase()
                .rawQuery("SELECT path FROM record ORDER BY id DESC LIMIT 1", null);
        assertTrue(c.moveToFirst());
        String path = c.getString(0);
        c.close();
        return path;
    }

    /**
     * Copies the results into the given list on success and ignores the no-network case. Callers
     * read the list right away, so it stays empty unless onSuccess has already run.
     */
    private static <T> LoadCallBackListenerOut<ArrayList<T>> listInto(final ArrayList<T> into) {
        return new LoadCallBackListenerOut<ArrayList<T>>() {
            @Override
            public void onSuccess(ArrayList<T> object) {
                into.addAll(object);
            }

            @Override
            public void onErrorNoNetwork(ArrayList<T> object) {
            }
        };
    }

    /**
     * Skips running the popup and feeds the screen an OK result with code 1456, as the confirm
     * popup would return.
     */
    private void confirmDelete(Activity a) {
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmNotification2Activity.class.getName(), ask.getComponent().getClassName());
        shadowOf(a).receiveResult(ask, 1456, new Intent().putExtra("STATUS", "OK"));
    }

    /**
     * Grants both storage permissions for the whole application, so later checks pass without a
     * request.
     */
    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns the external-storage file when it exists, and otherwise the path under the app's
     * files directory, even if neither file exists.
     */
    private static File dictFile(String name) {
        File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + name);
        return f.exists() ? f : new File(RuntimeEnvironment.getApplication().getFilesDir() + "/oxford.dict/" + name);
    }

    /**
     * Fails when no HTML has been loaded yet. Otherwise it returns the last HTML string given to
     * loadDataWithBaseURL.
     */
    private static String page(WebView webView) {
        assertNotNull(shadowOf(webView).getLastLoadDataWithBaseURL());
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns false while nothing is loaded, so polling can begin before the first page arrives.
     */
    private static Callable<Boolean> pageHas(final WebView webView, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(webView).getLastLoadDataWithBaseURL() != null
                        && shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(text);
            }
        };
    }

    /**
     * True once the provider has been asked for this source, whether it was streamed or a local
     * file.
     */
    private Callable<Boolean> played(final String source) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return played.contains(DataSource.toDataSource(source));
            }
        };
    }

    /**
     * Calls the screen's own WebViewClient as if the user tapped the URL. The return value is not
     * used.
     */
    private static void tapLink(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first view of the
     * given type whose text matches. A null text matches any view of that type; a non-null text
     * requires the type to be a TextView.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ 12. record yourself on the
    // collocation, culture and thesaurus entries

    @Test
    public void record_deniedMicrophoneStartsNoRecording_collocationCultureThesaurus() throws Exception {
        grantStorage();
        // The same flow runs on the collocation, culture and thesaurus screens. With storage
        // granted, starting a recording asks only for the microphone, using request code 100.
        for (Activity a : new Activity[]{openCollocation().get(), openCulture(0), openThesaurus().get()}) {
            a.findViewById(R.id.rlVoice).performClick();
            a.findViewById(R.id.ivRecordPlay).performClick();
            assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
            a.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                    new int[]{PackageManager.PERMISSION_DENIED});
            a.findViewById(R.id.ivRecordPlay).performClick();
            // After the denial, a second tap must still record nothing. The screen's simple name
            // labels which screen failed.
            assertEquals(a.getClass().getSimpleName(), 0, rows("SELECT id FROM record"));
        }
    }

    @Test
    public void record_replayTappedAfterScreenCameBack_stopsReplay_collocationCultureThesaurus() throws Exception {
        grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Controllers are kept so each screen's lifecycle can be driven. cultureController exists
        // because openCulture returns only the activity.
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>() {{
            add(openCollocation());
            add(cultureController());
            add(openThesaurus());
        }}) {
            Activity a = c.get();
            recordOnce(a);
            View replay = a.findViewById(R.id.ivRecordReplay);
            replay.performClick();
            assertTrue(replay.isSelected());
            // A full stop and return cycle. Afterwards a replay tap must stop playback, so the
            // button ends unselected.
            c.pause().stop().restart().start().resume();
            replay.performClick();
            assertFalse(a.getClass().getSimpleName(), replay.isSelected());
        }
    }

    @Test
    public void record_replayOfAnUnreadableRecordingResetsTheReplayButton() throws Exception {
        grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CollocationsDetailActivity a = openCollocation().get();
        recordOnce(a);
        // The unsaved recording's path is made to fail on replay, and the button must drop back to
        // unselected.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recordedPath()), new IOException("unreadable"));
        a.ivRecordReplay.performClick();
        assertFalse(a.ivRecordReplay.isSelected());
    }

    /**
     * Opens the voice panel and taps record twice, to start and then stop. The caller must have
     * granted both permissions.
     */
    private static void recordOnce(Activity a) {
        a.findViewById(R.id.rlVoice).performClick();
        a.findViewById(R.id.ivRecordPlay).performClick();
        a.findViewById(R.id.ivRecordPlay).performClick();
    }

    /**
     * Returns the path of an unsaved recording (status 0), and fails if there is none.
     */
    private String recordedPath() {
        Cursor c = DatabaseHelper.getInstance(context, null).getReadableDatabase()
                .rawQuery("SELECT path FROM record WHERE status = 0", null);
        assertTrue(c.moveToFirst());
        String path = c.getString(0);
        c.close();
        return path;
    }

    /**
     * Returns the controller rather than the activity, so tests can pause, stop and restart the
     * screen.
     */
    private ActivityController<CollocationsDetailActivity> openCollocation() {
        ArrayList<Collocations> list = new ArrayList<>();
        new CollocationsInterator(context).SearchWord("", "search", "start", listInto(list));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", list);
        bundle.putInt("index", 0);
        return Robolectric.buildActivity(CollocationsDetailActivity.class,
                new Intent(context, CollocationsDetailActivity.class).putExtra("COLLOCATIONS", bundle)).setup();
    }

    /**
     * Returns the culture screen's controller, set up at index 0.
     */
    private ActivityController<CultureDetailActivity> cultureController() {
        ArrayList<Culture> list = new ArrayList<>();
        new CultureInterator(context).SearchWord("", "search", "start", listInto(list));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", list);
        bundle.putInt("index", 0);
        return Robolectric.buildActivity(CultureDetailActivity.class,
                new Intent(context, CultureDetailActivity.class).putExtra("CULTURE", bundle)).setup();
    }

    /**
     * Returns the thesaurus screen's controller, built from the "happy" search results at index 0.
     */
    private ActivityController<ThesaurusDetailActivity> openThesaurus() {
        ArrayList<Thesaurus> list = new ArrayList<>();
        new ThesaurusInterator(context).SearchWord("happy", "search", "start", listInto(list));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", list);
        bundle.putInt("index", 0);
        return Robolectric.buildActivity(ThesaurusDetailActivity.class,
                new Intent(context, ThesaurusDetailActivity.class).putExtra("THESAURUS", bundle)).setup();
    }
}
