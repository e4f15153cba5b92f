/*
 * Runs the translate screen in both directions: English to Thai, and Thai to English after the
 * swap button. It also covers copying and sharing the result, playing its audio, and the toasts
 * for an empty box, unknown text and no network. Translation finishes asynchronously, so
 * translate() types the source, taps the button, and polls with waitFor until the result view
 * holds the expected text. Audio is checked by collecting each ShadowMediaPlayer as it is created
 * and waiting until one of them reaches STARTED.
 */
package oxford.dictionary.american_english.translate;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oxford.dictionary.american_english.AppTest;
import oxford.dictionary.american_english.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: translate a phrase, en to th and back. */
public class TranslateTest extends AppTest {

    @Test
    public void translatesEnglishToThaiAndBackAfterSwitch() throws Exception {
        // A fresh screen starts in the English-to-Thai direction, as its two labels show.
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        assertEquals("English", text(activity, R.id.tvSource));
        assertEquals("Thai", text(activity, R.id.tvTranslated));

        // The first round trip goes from English to Thai.
        translate(activity, "apple", "แอปเปิ้ล");

        // The swap button exchanges the two labels, so the next translation runs from Thai to
        // English.
        activity.findViewById(R.id.rlDoiTrans).performClick();
        assertEquals("Thai", text(activity, R.id.tvSource));
        assertEquals("English", text(activity, R.id.tvTranslated));
        translate(activity, "หนังสือ", "book");
    }

    @Test
    public void copiesAndSharesTheTranslation() throws Exception {
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        translate(activity, "hello", "สวัสดี");

        // Copy puts the current result as the first clip item and shows a "Copy success" toast.
        activity.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("สวัสดี", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy success", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ivTranslateShare).performClick();
        // The share chooser is read from the activity's own shadow queue. The ACTION_SEND inside
        // it carries the translated text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("สวัสดี", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void speakerPlaysTheTranslationAudio() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source is answered with MediaInfo(100, 0): a 100 ms clip with no preparation
        // delay, so the player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        // Each shadow is kept as its player is created, so the test can inspect the one the
        // speaker makes.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        translate(activity, "good morning", "อรุณสวัสดิ์");

        activity.findViewById(R.id.ivSpeaker).performClick();
        // The speaker must create exactly one player, and that player must reach STARTED.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
            }
        });
        // The source must be the translate media path plus this result's translation id plus
        // ".mp3", so the audio is tied to the current translation.
        assertEquals(DataSource.toDataSource("http://media.example/resources/translate/"
                + activity.trans.getTranslation_id() + ".mp3"), players.get(0).getDataSource());
    }

    @Test
    public void givesNoticesForNothingToPlayEmptyBoxUnknownTextAndNoNetwork() throws Exception {
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();

        // Before any translation there is nothing to play, so the speaker gives the R.string.empty
        // toast.
        activity.findViewById(R.id.ivSpeaker).performClick();
        assertEquals(context.getString(R.string.empty), ShadowToast.getTextOfLatestToast());

        // An empty box is rejected at once with "Empty value", without waiting.
        activity.findViewById(R.id.rlButtonTrans).performClick();
        assertEquals("Empty value", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etSource)).setText("zebra crossing");
        // Text with no translation comes back asynchronously as an "Empty" toast, so the test
        // polls for it.
        activity.findViewById(R.id.rlButtonTrans).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Empty".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // When offline, the no-network toast appears without waiting, and the result view keeps
        // its empty text.
        goOffline();
        ((EditText) activity.findViewById(R.id.etSource)).setText("apple");
        activity.findViewById(R.id.rlButtonTrans).performClick();
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.tvTranslatedResult));
    }

    /**
     * Sets the source box, taps translate, and waits until the result view equals the expected
     * text exactly. A partial or different result keeps waitFor polling.
     */
    private void translate(final TranslateActivity activity, String source, final String expected) throws Exception {
        ((EditText) activity.findViewById(R.id.etSource)).setText(source);
        activity.findViewById(R.id.rlButtonTrans).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, R.id.tvTranslatedResult));
            }
        });
    }

    /**
     * The view with the given id must be a TextView or a subclass of it.
     */
    private static String text(TranslateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
