/*
 * Robolectric tests for the quiz screens. QuizzesEnglishActivity passes a TestCategory to
 * BaiTestTabActivity inside a "TEST_CATEGORY" bundle. The tab screen's pages list child categories
 * in a left menu and show unit content in a WebView. BaiTestActivity is built directly from the
 * same bundle shape to check its menu page and its copy, like and record buttons. openTabs and
 * openTestScreen do the setup these tests share.
 */
package oxford.dictionary.american_english;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import oxford.dictionary.american_english.model.database.DatabaseHelper;
import oxford.dictionary.american_english.model.entity.TestCategory;
import oxford.dictionary.american_english.view.BaiTestActivity;
import oxford.dictionary.american_english.view.BaiTestTabActivity;
import oxford.dictionary.american_english.view.QuizzesEnglishActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the quizzes. */
public class QuizzesTest extends AppTest {

    @Test
    public void eachEntryOpensTheTabsOnItsCategory() {
        QuizzesEnglishActivity activity = Robolectric.buildActivity(QuizzesEnglishActivity.class).setup().get();
        // The three entries are expected to map in order to category ids 1, 2 and 3, so entry i
        // carries id i + 1. For i = 0 that is "Study Centre" with id 1.
        int[] entries = {R.id.rlStudyCentre, R.id.rlPronunciation, R.id.rlExamPractice};
        String[] names = {"Study Centre", "Pronunciation", "Exam Practice"};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BaiTestTabActivity.class.getName(), intent.getComponent().getClassName());
            TestCategory category = (TestCategory) intent.getBundleExtra("TEST_CATEGORY").getSerializable("CATEGORY");
            assertEquals(i + 1, category.getId());
            assertEquals(names[i], category.getName());
        }
    }

    @Test
    public void tabListsChildCategoriesAndAUnitShowsItsContent() {
        // The first page starts with its one child category in the menu and that category's
        // questions already in the WebView.
        View page = openTabs(R.id.rlStudyCentre);
        RecyclerView menu = page.findViewById(R.id.reListCategory);
        WebView web = page.findViewById(R.id.webview);

        assertEquals(1, menu.getAdapter().getItemCount());
        assertEquals("Everyday words", rowText(menu, 0, R.id.tvName));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Which word names a fruit?"));

        // After the menu is opened and row 0 is tapped, the list must have a third row, a unit
        // titled "Around the house". Tapping that unit closes the menu and loads its content with
        // the study asset folder as base URL.
        page.findViewById(R.id.rlMenuLeft).performClick();
        row(menu, 0).performClick();
        assertEquals("Around the house", rowText(menu, 2, R.id.tvTitle));
        row(menu, 2).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.rlWrapLeft).getVisibility());
        assertEquals("file:///android_asset/study", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Where do people live?"));
    }

    @Test
    public void leftMenuSlidesInAndOut() {
        View page = openTabs(R.id.rlStudyCentre);
        View menu = page.findViewById(R.id.rlWrapLeft);
        assertEquals(View.GONE, menu.getVisibility());

        // Each tap on the menu button flips the panel between shown and gone.
        page.findViewById(R.id.rlMenuLeft).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        page.findViewById(R.id.rlMenuLeft).performClick();
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void testScreenStartedDirectlyShowsItsCategory() {
        // Built straight from a category 3 bundle, without going through the tabs, the screen
        // should still render its menu with Reading and Listening sections.
        Bundle bundle = new Bundle();
        bundle.putSerializable("CATEGORY", new TestCategory(3, "Exam Practice", "exam-practice", 0));
        Intent intent = new Intent(context, BaiTestActivity.class).putExtra("TEST_CATEGORY", bundle);
        BaiTestActivity activity = Robolectric.buildActivity(BaiTestActivity.class, intent).setup().get();

        String menu = shadowOf((WebView) activity.findViewById(R.id.webviewMenu)).getLastLoadDataWithBaseURL().data;
        assertTrue(menu.contains("<h3>Reading</h3>"));
        assertTrue(menu.contains("<h3>Listening</h3>"));
    }

    @Test
    public void testScreenCopiesItsCategoryName() {
        BaiTestActivity activity = openTestScreen();
        // The copy button must place the category's name on the clipboard as the first clip item.
        activity.findViewById(R.id.rlCopy).performClick();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Exam Practice", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void testScreenLikeTapMarksNothing() {
        BaiTestActivity activity = openTestScreen();
        // A like tap is expected to leave the like icon unselected.
        activity.findViewById(R.id.rlLike).performClick();
        assertFalse(activity.findViewById(R.id.ivLike).isSelected());
    }

    @Test
    public void testScreenRecordAsksBothPermissionsWhenNeitherIsGranted() {
        BaiTestActivity activity = openTestScreen();
        // The voice panel is opened first, then the record button. With no permission granted, the
        // screen must ask using request code 100.
        activity.findViewById(R.id.rlVoice).performClick();
        activity.findViewById(R.id.ivRecordPlay).performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void testScreenDeniedMicrophoneStartsNoRecording() {
        // Storage is granted up front, and the test answers request 100 with the microphone
        // denied. Tapping record again afterwards must leave the record table empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        BaiTestActivity activity = openTestScreen();
        activity.findViewById(R.id.rlVoice).performClick();
        activity.findViewById(R.id.ivRecordPlay).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        activity.findViewById(R.id.ivRecordPlay).performClick();
        Cursor c = DatabaseHelper.getInstance(context, null).getReadableDatabase().rawQuery("SELECT id FROM record", null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /**
     * Builds BaiTestActivity for category 3, "Exam Practice". The category sits under "CATEGORY"
     * inside a bundle stored under "TEST_CATEGORY", the same shape QuizzesEnglishActivity sends.
     */
    private BaiTestActivity openTestScreen() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CATEGORY", new TestCategory(3, "Exam Practice", "exam-practice", 0));
        Intent intent = new Intent(context, BaiTestActivity.class).putExtra("TEST_CATEGORY", bundle);
        return Robolectric.buildActivity(BaiTestActivity.class, intent).setup().get();
    }

    /** Taps the quizzes entry and returns the page the tab screen shows first. */
    private View openTabs(int entry) {
        QuizzesEnglishActivity quizzes = Robolectric.buildActivity(QuizzesEnglishActivity.class).setup().get();
        quizzes.findViewById(entry).performClick();
        BaiTestTabActivity tabs = Robolectric.buildActivity(BaiTestTabActivity.class,
                shadowOf(quizzes).getNextStartedActivity()).setup().visible().get();
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Of all fragments the manager holds, the one whose user-visible hint is set is the page
        // the ViewPager shows. Its category name must match the pager's title for the current
        // item. If no page is visible, an AssertionError ends the test.
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                assertEquals(pager.getAdapter().getPageTitle(pager.getCurrentItem()),
                        ((TestCategory) fragment.getArguments().getSerializable("TEST_CATEGORY")).getName());
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }
}
