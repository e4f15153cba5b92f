/*
 * Drives the settings screen and the screens around it: theme colour, the notifications switch,
 * clearing favourites and history, the dictionary direction, outward links, the disable-ads row,
 * the download screen, the three popups and the daily reminder broadcast. The tests build the
 * activities they need, click views by id, and then check session values, table row counts, toasts
 * and the intents the screens start. Started intents are read in order from the application's
 * shadow queue, and each read removes one. So started, open, viewed and confirm must be called in
 * the same order the screens start them. Confirm popups are not run by the framework: confirm
 * builds each popup from its queued intent and hands the popup's result back to the settings
 * screen by hand.
 */
package oxford.dictionary.american_english;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.popup.ConfirmNotification2Activity;
import oxford.dictionary.american_english.popup.ConfirmNotificationActivity;
import oxford.dictionary.american_english.popup.NotificationActivity;
import oxford.dictionary.american_english.utils.AlarmReceiver;
import oxford.dictionary.american_english.utils.Session;
import oxford.dictionary.american_english.view.DownloadDataActivity;
import oxford.dictionary.american_english.view.HistorySearchWordActivity;
import oxford.dictionary.american_english.view.MainActivity;
import oxford.dictionary.american_english.view.PremiumActivity;
import oxford.dictionary.american_english.view.SettingActivity;
import oxford.dictionary.american_english.view.SwitchLanguageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8, jobs 1-3 and 7: Settings, download data, the popups and the daily reminder.
 */
public class SettingsAndMoreTest extends AppTest {

    @Test
    public void themeColourIsKeptAndUsedByTheTopBarOnReturn() {
        // setup() runs create, start and resume, so the home screen is live before its settings
        // icon is clicked.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.ivSetting).performClick();
        // open discards any earlier queued starts and builds the settings screen from the intent
        // home actually sent, so any extras on that intent reach it.
        SettingActivity settings = open(SettingActivity.class);
        // Home is paused and stopped as it would be behind settings, so the later restart/resume
        // tests that a returning screen repaints from the stored theme, not just the first layout.
        home.pause().stop();

        // Picking red must store its hex string in session, select only the red swatch and repaint
        // this screen's top bar at once.
        settings.findViewById(R.id.tvRed).performClick();
        assertEquals("#d33e38", Session.getColorTheme(context));
        assertTrue(settings.findViewById(R.id.tvRed).isSelected());
        assertFalse(settings.findViewById(R.id.tvGreen2).isSelected());
        assertEquals(Color.parseColor("#d33e38"), colour(settings.findViewById(R.id.rlTopBar)));

        // On return, home's search bar background must be the same int that
        // Color.parseColor("#d33e38") gives, read from session and not carried over from its own
        // views.
        home.restart().resume();
        assertEquals(Color.parseColor("#d33e38"), colour(home.get().findViewById(R.id.rlWrapSearch)));
    }

    @Test
    public void notificationsSwitchOffIsKeptAndSilencesTheReminder() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // After a single click the stored switch reads false.
        settings.findViewById(R.id.SwitchNotifications).performClick();
        assertFalse(Session.getNotificationsSwitch(context));

        // The receiver is called directly, with no broadcast dispatch. This isolates its own check
        // of the switch: with the switch off it must post nothing at all.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void clearFavouritesAndHistoryEachConfirmedThroughThePopup() {
        // One favourite row and one recent row sit in separate tables, so each clear can be shown
        // to leave the other table alone.
        DatabaseHelper db = db();
        db.addFavouriteES(1);
        db.addRecentES(2);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();

        settings.findViewById(R.id.rlClearFavourite).performClick();
        // Cancel must leave the single favourite in place.
        confirm(settings, R.id.tvCancel);
        assertEquals(1, count("favourite_es"));

        settings.findViewById(R.id.rlClearFavourite).performClick();
        // The settings screen is stopped while its popup would be in front. The assertion checks
        // that launching the popup did not finish settings.
        controller.pause().stop();
        assertFalse("the popup it opened leaves it open", settings.isFinishing());
        // The OK result is delivered while settings is stopped, and then it comes back. The delete
        // must have run by then, and it must have shown a "Success" toast.
        confirm(settings, R.id.tvOk);
        controller.restart().resume();
        assertEquals(0, count("favourite_es"));
        // Clearing favourites must not touch history: recent_es still holds its one row.
        assertEquals(1, count("recent_es"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // History uses the same popup flow. OK empties recent_es, the table that is currently
        // active.
        settings.findViewById(R.id.rlClearHistory).performClick();
        confirm(settings, R.id.tvOk);
        assertEquals(0, count("recent_es"));
    }

    @Test
    public void inOxfordAmericanDirectionHistoryShowsItsWordsAndClearsEmptyWhatTheListsShow() {
        // The direction is stored before any screen is built, because the screens read it from
        // session.
        Session.setLangSwitch(context, "oxford-american");
        WordInterator words = new WordInterator(context);
        // One recent word is saved per direction, with ids 2 and 5. The history list must show
        // only the word saved under the active direction, so it holds one entry.
        words.SaveRecentSearchWord("american-oxford", 2);
        words.SaveRecentSearchWord("oxford-american", 5);
        db().addFavouriteES(1);
        HistorySearchWordActivity history = Robolectric.buildActivity(HistorySearchWordActivity.class).setup().visible().get();
        assertEquals("[water]", rowWords(history.recyclerList).toString());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rlClearFavourite).performClick();
        confirm(settings, R.id.tvOk);
        // In this direction, clearing favourites still empties favourite_es. Clearing history
        // empties recent_se while the recent_es row saved for the other direction stays.
        assertEquals(0, count("favourite_es"));
        settings.findViewById(R.id.rlClearHistory).performClick();
        confirm(settings, R.id.tvOk);
        assertEquals(0, count("recent_se"));
        assertEquals(1, count("recent_es"));
    }

    @Test
    public void dictionaryDirectionIsChosenInItsPopupAndKeptInSession() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rlDictionary).performClick();
        // The direction chooser is a view inside settings (rlPopupDict), not a separate activity,
        // so no intent is queued.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rlPopupDict).getVisibility());

        // rlDict2 stores oxford-american, hides the chooser and relabels the row. rlDict1 below
        // restores american-oxford.
        settings.findViewById(R.id.rlDict2).performClick();
        assertEquals("oxford-american", Session.getLangSwitch(context));
        assertEquals(View.GONE, settings.findViewById(R.id.rlPopupDict).getVisibility());
        assertEquals("Dictionary: Oxford - American", text(settings, R.id.tvDictionary));

        settings.findViewById(R.id.rlDictionary).performClick();
        settings.findViewById(R.id.rlDict1).performClick();
        assertEquals("american-oxford", Session.getLangSwitch(context));
        assertEquals("Dictionary: American - Oxford", text(settings, R.id.tvDictionary));
    }

    @Test
    public void rateTellFriendsWebsiteAndFanPageOpenTheirPages() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Rate, website and fan page each start one ACTION_VIEW intent. viewed() consumes it and
        // returns its data URI as text.
        settings.findViewById(R.id.btnRateOk).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=oxford.dictionary.american_english", viewed());

        settings.findViewById(R.id.rlTellFiends).performClick();
        // Tell-friends wraps an ACTION_SEND in a chooser. The real share intent is the chooser's
        // EXTRA_INTENT, and it carries the store page link as EXTRA_TEXT.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=oxford.dictionary.american_english",
                share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.rlAboutWebsite).performClick();
        assertEquals("https://dictionary-app.example", viewed());
        settings.findViewById(R.id.rlFanpage).performClick();
        assertEquals("https://fb.com/example-dictionary-page", viewed());
    }

    @Test
    public void disableAdsAsksForARewardedVideoThatNeverRewards() {
        AdsInterator adsInterator = new AdsInterator(context);
        // The ad settings are read before the click so they can be compared after it.
        Ads before = adsInterator.GetAds();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // After the click, the spinner is hidden and there is no toast. Both stored ad values must
        // also match their earlier values, so nothing has turned ads off.
        settings.findViewById(R.id.rlDisableAdsView).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.progress).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        Ads after = adsInterator.GetAds();
        assertEquals(before.getOpen_video(), after.getOpen_video());
        assertEquals(before.getOpen_banner_footer(), after.getOpen_banner_footer());
    }

    @Test
    public void everyDownloadRowOpensPremium() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rlDownload).performClick();
        // The settings click may queue other starts first, so open drains the queue until
        // DownloadDataActivity appears.
        DownloadDataActivity download = open(DownloadDataActivity.class);

        // Each of the five rows must start PremiumActivity. started() consumes one intent per
        // pass, so one row's intent is never read for another row.
        for (int id : new int[]{R.id.rlDictionary, R.id.rlDictionaryOxford, R.id.rlCollocations, R.id.rlCulture, R.id.rlThesaurus}) {
            download.findViewById(id).performClick();
            assertEquals(PremiumActivity.class.getName(), started().getComponent().getClassName());
        }
        // The close icon finishes the download screen.
        download.findViewById(R.id.ivClose).performClick();
        assertTrue(download.isFinishing());
    }

    @Test
    public void confirm2ReturnsOkOrCancelWithItsType() {
        // Four extras drive this popup: the title, the description, the OK label, and a TYPE that
        // is echoed back in the result.
        Intent intent = new Intent(context, ConfirmNotification2Activity.class)
                .putExtra("TITLE", "Warning").putExtra("DESCRIPTION", "Sure?").putExtra("BTN_OK", "Remove")
                .putExtra("TYPE", "RESET_HISTORY");
        ConfirmNotification2Activity popup = Robolectric.buildActivity(ConfirmNotification2Activity.class, intent).setup().get();
        assertEquals("Warning", text(popup, R.id.tvTitle));
        assertEquals("Sure?", text(popup, R.id.tvDescription));
        assertEquals("Remove", text(popup, R.id.tvOk));
        popup.findViewById(R.id.tvOk).performClick();
        // OK finishes the popup with result code 1456, STATUS "OK", and the TYPE that was passed
        // in.
        assertResult(popup, "OK", "RESET_HISTORY");

        // A fresh popup is built, because the first one is already finishing.
        popup = Robolectric.buildActivity(ConfirmNotification2Activity.class, intent).setup().get();
        popup.findViewById(R.id.tvCancel).performClick();
        assertResult(popup, "CANCEL", "RESET_HISTORY");
    }

    @Test
    public void confirmAndNotificationPopupsShowTheirTextAndReturn() {
        Intent intent = new Intent(context, ConfirmNotificationActivity.class).putExtra("DESCRIPTION", "Delete it?");
        ConfirmNotificationActivity confirm = Robolectric.buildActivity(ConfirmNotificationActivity.class, intent).setup().get();
        assertEquals("Delete it?", text(confirm, R.id.tvDescription));
        confirm.findViewById(R.id.btnOk).performClick();
        // This simpler confirm popup reports through TYPE rather than STATUS: OK gives TYPE "OK"
        // with the same result code 1456.
        assertEquals(1456, shadowOf(confirm).getResultCode());
        assertEquals("OK", shadowOf(confirm).getResultIntent().getStringExtra("TYPE"));
        assertTrue(confirm.isFinishing());

        intent = new Intent(context, NotificationActivity.class).putExtra("DESCRIPTION", "Saved");
        // The plain notification popup only shows its description and closes on OK. It returns
        // nothing that is checked here.
        NotificationActivity note = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals("Saved", text(note, R.id.tvDescription));
        note.findViewById(R.id.btnOk).performClick();
        assertTrue(note.isFinishing());

        // The language screen labels both directions with fixed text.
        SwitchLanguageActivity languages = Robolectric.buildActivity(SwitchLanguageActivity.class).setup().get();
        assertEquals("American - Oxford", text(languages, R.id.tvEnglishSpanish));
        assertEquals("Oxford - American", text(languages, R.id.tvSpanishEnglish));
    }

    @Test
    public void reminderBroadcastPostsWordOfTheDayThatOpensMain() {
        // Here the broadcast goes through the context, so the main looper must be idled before the
        // receiver runs. Nothing turns the notifications switch off in this test.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        ShadowLooper.idleMainLooper();

        // The notification at index 0 is the first one posted.
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("Word of the day", shadowOf(notification).getContentTitle().toString());
        // contentIntent is a PendingIntent. Its shadow returns the Intent it wraps, which must
        // target MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * Takes the next started intent, checks that it targets the two-button confirm popup, and
     * builds that popup from the same intent so it sees the same extras. It clicks the given
     * button and passes the popup's result code and data to the settings screen, as
     * onActivityResult would receive them.
     */
    private void confirm(SettingActivity settings, int button) {
        Intent asked = started();
        assertEquals(ConfirmNotification2Activity.class.getName(), asked.getComponent().getClassName());
        ConfirmNotification2Activity popup = Robolectric.buildActivity(ConfirmNotification2Activity.class, asked).setup().get();
        popup.findViewById(button).performClick();
        shadowOf(settings).receiveResult(asked, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    /**
     * Shared check for the two-button popup: it must be finishing with code 1456, and its result
     * must carry the expected STATUS and the echoed TYPE.
     */
    private static void assertResult(Activity popup, String status, String type) {
        assertTrue(popup.isFinishing());
        assertEquals(1456, shadowOf(popup).getResultCode());
        assertEquals(status, shadowOf(popup).getResultIntent().getStringExtra("STATUS"));
        assertEquals(type, shadowOf(popup).getResultIntent().getStringExtra("TYPE"));
    }

    /**
     * Consumes started intents until one targets the given screen, discarding the others, and then
     * builds and sets up that screen from the matching intent.
     */
    private <T extends Activity> T open(Class<T> screen) {
        Intent intent;
        do {
            intent = started();
        } while (!intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads from the application-level queue, so it also sees starts made by activities. Each call
     * removes the intent it returns.
     */
    private Intent started() {
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /**
     * Consumes the next started intent, checks that it is ACTION_VIEW, and returns its data URI as
     * a string.
     */
    private String viewed() {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().toString();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Works only when the view's background is a ColorDrawable; any other drawable fails the cast.
     */
    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * The view with the given id must be a TextView or a subclass of it.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
