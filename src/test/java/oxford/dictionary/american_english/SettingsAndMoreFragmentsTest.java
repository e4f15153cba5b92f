/*
 * Robolectric tests for the word-class search pager and the four favourite fragments, each
 * attached to a bare FragmentActivity that is rebuilt before every test. show() puts one fragment
 * into a new frame with commitNow and returns its list. page() lays out the pager so the fragment
 * for a position exists. next() reads the application's queue of started Intents until one targets
 * the expected screen.
 */
package oxford.dictionary.american_english;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import oxford.dictionary.american_english.model.LoadCallBackListener2P;
import oxford.dictionary.american_english.model.MainInterator;
import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.Session;
import oxford.dictionary.american_english.view.CollocationsDetailActivity;
import oxford.dictionary.american_english.view.FragmentFavouriteCollocations;
import oxford.dictionary.american_english.view.FragmentFavouriteCulture;
import oxford.dictionary.american_english.view.FragmentFavouriteThesaurus;
import oxford.dictionary.american_english.view.FragmentFavouriteWord;
import oxford.dictionary.american_english.view.PremiumActivity;
import oxford.dictionary.american_english.view.SearchFragmentPagerAdapter;
import oxford.dictionary.american_english.view.WordDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8, jobs 5 and 6: the word-class search pager and the favourite fragments. Nothing in the
 * app hosts them, so a plain FragmentActivity does.
 */
public class SettingsAndMoreFragmentsTest extends AppTest {
    /**
     * Reassigned by startHost before each test, so fragments and content views from one test never
     * reach the next.
     */
    private FragmentActivity host;

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void wordClassPagerShowsOnePagePerClassListingItsWords() {
        final List<ArrayList<Word>> result = new ArrayList<>();
        // SearchWordTab reports a page list and a word list through onSuccess. The test reads
        // result right after the call, so it relies on the callback having run before
        // SearchWordTab returns.
        new MainInterator(host).SearchWordTab("", "start", new LoadCallBackListener2P<ArrayList<Word>, ArrayList<Word>>() {
            public void onStart() {
            }

            public void onSuccess(ArrayList<Word> pages, ArrayList<Word> words) {
                result.add(pages);
                result.add(words);
            }

            public void onError(String message) {
            }

            public void onFailure(Exception error) {
            }
        });
        // The pager needs an id because its fragments are tagged with it, and page() looks them up
        // by that tag.
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        SearchFragmentPagerAdapter adapter = new SearchFragmentPagerAdapter(host, result.get(0), result.get(1), host.getSupportFragmentManager());
        pager.setAdapter(adapter);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        // Page 0 is the all-matches page, and three more pages follow for noun, verb and adjective
        // in no order the test fixes.
        assertEquals("All matches", titles.get(0));
        assertEquals(4, titles.size());
        assertTrue(titles.containsAll(java.util.Arrays.asList("noun", "verb", "adjective")));

        // The verb page lists "run" then "read", so tapping row 1 must open "read".
        RecyclerView list = page(pager, titles.indexOf("verb"));
        assertEquals("[run, read]", rowWords(list).toString());
        row(list, 1).findViewById(R.id.lnItem).performClick();
        assertEquals("read", openedWord(next(WordDetailActivity.class), "WORD"));
        // Page 0 holds all 8 matches across the classes.
        assertEquals(8, rowWords(page(pager, 0)).size());
    }

    @Test
    public void favouriteWordsListAndOpenTheirEntry() {
        db().addFavouriteES(4);
        RecyclerView list = show(new FragmentFavouriteWord());
        assertEquals("[happy]", rowWords(list).toString());
        row(list, 0).findViewById(R.id.lnItem).performClick();
        assertEquals("happy", openedWord(next(WordDetailActivity.class), "WORD"));
    }

    @Test
    public void favouriteCollocationsOpenTheirEntryUntilTheLimitThenPremium() {
        db().addFavouriteCollocations(2);
        RecyclerView list = show(new FragmentFavouriteCollocations());
        assertEquals("[rain]", rowWords(list).toString());
        // The first tap opens CollocationsDetailActivity at index 0. Once the stored limit is set
        // to 10, the same tap must lead to PremiumActivity instead.
        row(list, 0).findViewById(R.id.lnItem).performClick();
        Intent detail = next(CollocationsDetailActivity.class);
        assertEquals(0, detail.getBundleExtra("COLLOCATIONS").getInt("index"));

        Session.setLimitCollocations(context, 10);
        row(list, 0).findViewById(R.id.lnItem).performClick();
        next(PremiumActivity.class);
    }

    @Test
    public void favouriteCultureAndThesaurusListAndOpenPremium() {
        db().addFavouriteCulture(1);
        db().addFavouriteThesaurus(2);
        // Culture and thesaurus favourites are listed by name, but tapping either is expected to
        // open PremiumActivity.
        RecyclerView culture = show(new FragmentFavouriteCulture());
        assertEquals("[Thanksgiving]", rowWords(culture).toString());
        row(culture, 0).findViewById(R.id.lnItem).performClick();
        next(PremiumActivity.class);

        RecyclerView thesaurus = show(new FragmentFavouriteThesaurus());
        assertEquals("[big]", rowWords(thesaurus).toString());
        row(thesaurus, 0).findViewById(R.id.lnItem).performClick();
        next(PremiumActivity.class);
    }

    @Test
    public void noFavouritesShowsNoResult() {
        // With nothing added, the notice is looked up through the host, since the fragment's view
        // is part of its content.
        show(new FragmentFavouriteWord());
        TextView notice = (TextView) host.findViewById(R.id.tvNotification);
        assertEquals("No result", notice.getText().toString());
        assertEquals(View.VISIBLE, notice.getVisibility());
    }

    /**
     * Each call swaps in a new frame as the host's content view, so only the last fragment shown
     * is on screen. commitNow makes the fragment's view exist when the call returns.
     */
    private RecyclerView show(Fragment fragment) {
        FrameLayout frame = new FrameLayout(host);
        frame.setId(View.generateViewId());
        host.setContentView(frame);
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commitNow();
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerList);
    }

    private RecyclerView page(ViewPager pager, int position) {
        // Measuring and laying out at 480 by 800 makes the pager create the fragment for the
        // chosen position. The fragment is then found by the tag built from the pager's id and
        // that position.
        pager.setCurrentItem(position, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        Fragment f = host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return (RecyclerView) f.getView().findViewById(R.id.recyclerList);
    }

    /**
     * Takes Intents from the application one by one, discarding any that target another screen.
     * The test fails if the queue runs out before a match.
     */
    private Intent next(Class<?> screen) {
        Intent i;
        do {
            i = shadowOf((Application) context).getNextStartedActivity();
        } while (i != null && !i.getComponent().getClassName().equals(screen.getName()));
        assertTrue("no " + screen.getSimpleName() + " started", i != null);
        return i;
    }

    @SuppressWarnings("unchecked")
    private static String openedWord(Intent intent, String extra) {
        Bundle bundle = intent.getBundleExtra(extra);
        return ((ArrayList<Word>) bundle.getSerializable("objects")).get(bundle.getInt("index")).getWord();
    }
}
