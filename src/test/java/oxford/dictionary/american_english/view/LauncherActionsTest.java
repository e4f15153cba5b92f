/*
 * Robolectric tests that drive MainTabActivity through LauncherJobsTest.launch and check a search
 * result row's speaker and heart, the navigation drawer's links, Back handling and the bookkeeping
 * a launch performs. Results are read from the app's own state: the database through queryInt,
 * shown toasts, started intents, Session settings and the topic set on FirebaseMessaging. Media
 * tests must register the create listener, and any media info, before the click that builds a
 * player, because the shadow only reports players created after that point.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import oxford.dictionary.american_english.AppTest;
import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.SearchCollocationsAdapter;
import oxford.dictionary.american_english.adapter.SearchWordAdapter;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.translate.TranslateActivity;
import oxford.dictionary.american_english.utils.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static oxford.dictionary.american_english.view.LauncherJobsTest.launch;
import static oxford.dictionary.american_english.view.LauncherJobsTest.queryInt;

/** Issue 5, jobs 5-7: a result row's speaker and heart, the left drawer and Back, the launch itself. */
public class LauncherActionsTest extends AppTest {

    /** Draws frames while the drawer slides (its animation runs in draw). */
    private static void drawFrames(MainTabActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty steps of 50 ms advance the main looper by 1.5 seconds in total, and each step
        // redraws the decor so the slide actually progresses; the drawer assertions that follow
        // rely on the slide finishing within that time.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    /** Holds the last media player the code makes. */
    private static ShadowMediaPlayer[] lastPlayer() {
        // A one-element array lets the anonymous listener write a value the test reads later; each
        // new player overwrites slot 0, and the slot stays null until the code creates one.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        return player;
    }

    @Test
    public void job5_rowSpeakerPlaysWordAudioAndHeartTogglesFavourite() throws Exception {
        String url = "http://dict.example/resources/oxford/american/mp3/apple__us_1.mp3";
        // The registered media has a 100 ms duration and no preparation delay, so it prepares at
        // once; the failure test below registers nothing, which is what makes its load fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100, 0));
        final ShadowMediaPlayer[] player = lastPlayer();
        MainTabActivity activity = launch();
        activity.etValueSearch.setText("apple");
        // Setting the text runs the search that fills the list; the assertions below take row 0 to
        // be "apple" with word_id 1.
        View item = row(activity.fragmentHome.recyclerList, 0);

        item.findViewById(R.id.rlPhatAm).performClick();
        // Playback can start after the click returns, so the test polls until a player exists and
        // reports STARTED.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED;
            }
        });
        assertEquals(DataSource.toDataSource(url), player[0].getDataSource());
        // Idling 200 ms passes the 100 ms duration, so completion fires and the code has to
        // release the player to reach END.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("released when the play ends", ShadowMediaPlayer.State.END, player[0].getState());

        item.findViewById(R.id.rlLike).performClick();
        assertTrue(item.findViewById(R.id.ivLike).isSelected());
        // The second click has to remove the row, not add a duplicate, so the count goes 1 and
        // then 0.
        assertEquals(1, queryInt(context, "SELECT COUNT(*) FROM favourite_es WHERE word_id = 1"));
        item.findViewById(R.id.rlLike).performClick();
        assertFalse(item.findViewById(R.id.ivLike).isSelected());
        assertEquals(0, queryInt(context, "SELECT COUNT(*) FROM favourite_es WHERE word_id = 1"));
    }

    @Test
    public void rowSpeakerAudioThatFailsToLoadIsReportedAndReleased() throws Exception {
        final ShadowMediaPlayer[] player = lastPlayer();
        MainTabActivity activity = launch();
        activity.etValueSearch.setText("apple");
        final View item = row(activity.fragmentHome.recyclerList, 0);

        // No media info is registered for this URL, so loading fails, and the test waits for the
        // R.string.again toast.
        item.findViewById(R.id.rlPhatAm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return context.getString(R.string.again).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure the player is released, and the row returns to its idle look: speaker
        // icon shown, spinner hidden.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertEquals(View.VISIBLE, item.findViewById(R.id.ivPhatAm).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.progressBarPhatAm).getVisibility());
    }

    @Test
    public void recycledRowShowsTheSpeakerAgainForAnEntryWithAudio() {
        RecyclerView list = launch().fragmentHome.recyclerList;
        ArrayList<Word> words = new ArrayList<>();
        words.add(new Word(90, "hush", "hush_1", "", "", "", "", "", "", "", "", "", "", "", 0));
        words.add(new Word(1, "apple", "apple_1", "", "", "", "a.mp3", "a.mp3", "", "", "", "", "", "", 0));
        ArrayList<Collocations> collocations = new ArrayList<>();
        collocations.add(new Collocations(90, "hush", "hush", "", "", "", "", 0));
        collocations.add(new Collocations(1, "rain", "rain", "", "r.mp3", "r.mp3", "", 0));
        // Both adapters must reset the speaker on each bind: one holder is bound first to an entry
        // with empty audio fields and then to one with mp3 names, so a view left GONE from the
        // first bind would fail the check.
        RecyclerView.Adapter[] adapters = {new SearchWordAdapter(context, words, null),
                new SearchCollocationsAdapter(context, collocations, null)};
        for (RecyclerView.Adapter adapter : adapters) {
            // View type 0 is passed directly, and the list serves only as the parent for
            // inflation.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, 0);
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.rlPhatAm).getVisibility());
            adapter.onBindViewHolder(holder, 1);
            assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.rlPhatAm).getVisibility());
        }
    }

    @Test
    public void job6_drawerItemsOpenTheirScreensAndSettingIconOpensSettings() throws Exception {
        MainTabActivity activity = launch();
        activity.findViewById(R.id.ivMenu).performClick();
        drawFrames(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        View menu = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView();
        int[] ids = {R.id.rlFavourite, R.id.rlHistory, R.id.rlSetting, R.id.rlRecord, R.id.rlUsApp, R.id.rlTranslate,
                R.id.rlPronunciation, R.id.ivHelp, R.id.rlPremium, R.id.rlTest, R.id.rlDictionaryUs};
        // The two arrays are parallel, so clicking ids[i] must start screens[i]; the pronunciation
        // row and the help icon both lead to PronunciationActivity.
        Class<?>[] screens = {FavouriteWordActivity.class, HistorySearchWordActivity.class, SettingActivity.class,
                RecordActivity.class, UsAppActivity.class, TranslateActivity.class, PronunciationActivity.class,
                PronunciationActivity.class, PremiumActivity.class, QuizzesEnglishActivity.class, DictionaryUsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each check sees only what
            // its own click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.rlRating).performClick();
        // The rating row starts an ACTION_VIEW intent with the app's store page rather than naming
        // a component.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=oxford.dictionary.american_english", rate.getDataString());
        menu.findViewById(R.id.rlAboutWebsite).performClick();
        assertEquals("https://dictionary-app.example", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.ivSetting).performClick();
        // The settings icon starts its screen for a result, so it is read from
        // getNextStartedActivityForResult instead of the plain queue.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void job6_tabStripFollowsTabSettingOnLaunchAndOnReturn() {
        Session.setTabConfig(context, false);
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        View tabs = controller.get().findViewById(R.id.tabs);
        assertEquals(View.GONE, tabs.getVisibility());

        Session.setTabConfig(context, true);
        // pause then resume re-reads the tab setting without recreating the activity, and the
        // strip must follow the new value.
        controller.pause().resume();
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void job6_backTwiceLeaves() {
        MainTabActivity activity = launch();
        // The first Back only shows the exit toast, and a second Back inside the window finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(context.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesOpenDrawerFirstAndSecondBackAfterTwoSecondsAsksAgain() throws Exception {
        MainTabActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.ivMenu).performClick();
        drawFrames(activity);
        // While the drawer is open, Back closes it and shows no toast.
        activity.onBackPressed();
        drawFrames(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        // Waiting 2000 ms lets the window lapse, so the next press counts as a new first press: it
        // shows a second toast and does not finish the activity.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void job7_launchCountsItselfForAdsAndFollowsNotificationSwitchForTopic() {
        String topic = context.getString(R.string.default_notification_word_day);
        // Topics are cleared so the subscription checks start from an empty set.
        FirebaseMessaging.getInstance().topics.clear();
        ActivityController<MainTabActivity> launcher = Robolectric.buildActivity(MainTabActivity.class).setup();
        // A launch stores 1 in both ad counters of the ads table.
        assertEquals(1, queryInt(context, "SELECT open_app FROM ads"));
        assertEquals(1, queryInt(context, "SELECT open_banner_footer FROM ads"));
        // recreate rebuilds the activity as a rotation would, and that must not count as a launch,
        // so open_app stays at 1.
        launcher.recreate();
        assertEquals("a rotation is no launch", 1, queryInt(context, "SELECT open_app FROM ads"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains(topic));

        Session.setNotificationsSwitch(context, false);
        // A real second launch raises open_app to 2, and with notifications switched off the topic
        // is unsubscribed.
        launch();
        assertEquals(2, queryInt(context, "SELECT open_app FROM ads"));
        assertFalse(FirebaseMessaging.getInstance().topics.contains(topic));
    }

    @Test
    public void offlineLaunchLeavesTopicSubscriptionAsItWas() {
        String topic = context.getString(R.string.default_notification_word_day);
        FirebaseMessaging.getInstance().topics.clear();
        // While offline, the launch changes no subscription, so the cleared set still lacks the
        // topic.
        goOffline();
        launch();
        assertFalse(FirebaseMessaging.getInstance().topics.contains(topic));
    }
}
