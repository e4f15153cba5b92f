/*
 * Left navigation drawer whose rows either open another screen or close the drawer. onCreate reads
 * from preferences whether the user has opened the drawer before, onCreateView inflates the layout
 * and wires every row to onClick through init, and onResume recolours the header from the session
 * theme. The host activity calls setUp afterwards to attach an ActionBarDrawerToggle. Opening the
 * drawer for the first time stores the learned flag, and Home can close the drawer only once setUp
 * has stored the DrawerLayout.
 */
package oxford.dictionary.american_english.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.translate.TranslateActivity;
import oxford.dictionary.american_english.utils.Session;
import oxford.dictionary.american_english.view.DictionaryUsActivity;
import oxford.dictionary.american_english.view.FavouriteWordActivity;
import oxford.dictionary.american_english.view.HistorySearchWordActivity;
import oxford.dictionary.american_english.view.PremiumActivity;
import oxford.dictionary.american_english.view.PronunciationActivity;
import oxford.dictionary.american_english.view.QuizzesEnglishActivity;
import oxford.dictionary.american_english.view.RecordActivity;
import oxford.dictionary.american_english.view.SettingActivity;
import oxford.dictionary.american_english.view.TopicActivity;
import oxford.dictionary.american_english.view.UsAppActivity;

public class MenuLeftDrawerFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Shared-preferences file used by both static helpers below.
     */
    public static final String PREF_FILE_NAME = "TEST_PREF";
    public static final String KEY_USER_LEARNED_DRAWER = "KEY_USER_LEARNED_DRAWER";
    View view;
    RelativeLayout rlWrapper, rlHome, rlFavourite, rlHistory, rlSetting, rlRecord, rlRating, rlTest, rlDictionaryUs, rlTranslate, rlAboutWebsite, rlPronunciation, rlUsApp, rlPremium, rlTopic;
    ImageView ivHelp;
    RelativeLayout rlW1, rlW2;
    TextView tvDangNhap;
    private View containerView;
    /**
     * Loaded in onCreate and set to true the first time the drawer opens, so it persists across
     * launches.
     */
    private boolean mUserLearnedDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Stays null until setUp runs, which is why the Home click checks it.
     */
    private DrawerLayout mDrawerLayout = null;
    /**
     * True when the fragment is being recreated from saved state.
     */
    private boolean mFromSaveInstanceSate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is stored as a string; Boolean.valueOf gives true only for "true" in any letter
        // case, so a missing key (default "false") or any other text counts as not learned.
        mUserLearnedDrawer = Boolean.valueOf(readFromPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));
        if (savedInstanceState != null)
            mFromSaveInstanceSate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_left_menu, container, false);
        init();
        return view;

    }

    /**
     * Paints the upper header area in the theme colour and picks a matching shade for the lower
     * area. rlW2 is recoloured only for the four theme strings listed; for any other value it
     * keeps its current background. Color.parseColor throws IllegalArgumentException if the theme
     * string is not a valid colour, so the session must hold a parseable value.
     */
    private void LoadColorMenu() {
        String color = Session.getColorTheme(getContext());
        rlW1.setBackgroundColor(Color.parseColor(color));
        if (color.equals("#12306e"))
            rlW2.setBackgroundColor(Color.parseColor("#132c5e"));
        else if (color.equals("#03AE9E"))
            rlW2.setBackgroundColor(Color.parseColor("#449e95"));
        else if (color.equals("#0752b7"))
            rlW2.setBackgroundColor(Color.parseColor("#0649a4"));
        else if (color.equals("#d33e38"))
            rlW2.setBackgroundColor(Color.parseColor("#eb5e59"));
    }

    /**
     * Must run after view is inflated, since every lookup goes through it; onCreateView guarantees
     * that order.
     */
    private void init() {
        rlW1 = view.findViewById(R.id.rlW1);
        rlW2 = view.findViewById(R.id.rlW2);
        rlFavourite = view.findViewById(R.id.rlFavourite);
        rlWrapper = view.findViewById(R.id.rlWrapper);
        rlHistory = view.findViewById(R.id.rlHistory);
        rlHome = view.findViewById(R.id.rlHome);
        rlSetting = view.findViewById(R.id.rlSetting);
        rlRecord = view.findViewById(R.id.rlRecord);
        rlUsApp = view.findViewById(R.id.rlUsApp);
        rlRating = view.findViewById(R.id.rlRating);
        rlAboutWebsite = view.findViewById(R.id.rlAboutWebsite);
        rlTranslate = view.findViewById(R.id.rlTranslate);
        rlTopic = view.findViewById(R.id.rlTopic);
        rlPronunciation = view.findViewById(R.id.rlPronunciation);
        ivHelp = view.findViewById(R.id.ivHelp);
        rlPremium = view.findViewById(R.id.rlPremium);
        rlTest = view.findViewById(R.id.rlTest);
        rlDictionaryUs = view.findViewById(R.id.rlDictionaryUs);

        // The Topic row stays hidden, so its click listener below cannot fire while it is gone.
        rlTopic.setVisibility(View.GONE);
        rlFavourite.setOnClickListener(this);
        // rlWrapper has no case in onClick, so tapping it does nothing; being clickable, it still
        // consumes taps so they don't reach views beneath it.
        rlWrapper.setOnClickListener(this);
        rlHistory.setOnClickListener(this);
        rlHome.setOnClickListener(this);
        rlSetting.setOnClickListener(this);
        rlRecord.setOnClickListener(this);
        rlUsApp.setOnClickListener(this);
        rlRating.setOnClickListener(this);
        rlAboutWebsite.setOnClickListener(this);
        rlTranslate.setOnClickListener(this);
        rlTopic.setOnClickListener(this);
        rlPronunciation.setOnClickListener(this);
        ivHelp.setOnClickListener(this);
        rlPremium.setOnClickListener(this);
        rlTest.setOnClickListener(this);
        rlDictionaryUs.setOnClickListener(this);

    }


    /**
     * Called by the host activity after the fragment's view exists; framentId is the drawer
     * container's id in the activity layout. This is the only place mDrawerLayout is set.
     */
    public void setUp(int framentId, DrawerLayout drawerLayout, Toolbar toolbar) {

        containerView = getActivity().findViewById(framentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Only the first opening writes to preferences; later openings find the flag
                // already true and skip the disk write.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    saveToPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, mUserLearnedDrawer + "");
                }
                // Makes the activity rebuild its options menu so it can reflect whether the drawer
                // is open.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

        };

        if (!mUserLearnedDrawer && !mFromSaveInstanceSate) {

        }
        // Routes the drawer's open and close events to the toggle callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted to run after the current layout pass, so the toggle reads the
        // drawer's settled state rather than its state mid-setup.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Hides the toggle's drawer indicator on the toolbar.
        mDrawerToggle.setDrawerIndicatorEnabled(false);

    }

    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        editor.apply();
    }

    public static String readFromPreferences(Context context, String preferenceName, String defaultValue) {
        SharedPreferences sharePreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharePreferences.getString(preferenceName, defaultValue);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a theme changed on the settings screen shows when the user
        // returns.
        LoadColorMenu();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Each row id starts its own activity, except Home, which only closes the drawer.
        switch (v.getId()) {
            case R.id.ivHelp:
                // it is declared in this first case and reused by the later cases, which share the
                // switch's scope.
                Intent it = new Intent(getActivity(), PronunciationActivity.class);
                startActivity(it);
                break;
            case R.id.rlHome:
                if (mDrawerLayout != null) {
                    // Does nothing if setUp was never called, because the drawer layout is then
                    // unknown.
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.rlFavourite:
                it = new Intent(getActivity(), FavouriteWordActivity.class);
                startActivity(it);
                break;
            case R.id.rlHistory:
                it = new Intent(getActivity(), HistorySearchWordActivity.class);
                startActivity(it);
                break;
            case R.id.rlSetting:
                it = new Intent(getActivity(), SettingActivity.class);
                // Settings is started for a result under request code 4567, so the result is
                // delivered to this fragment's onActivityResult.
                startActivityForResult(it, 4567);
                break;
            case R.id.rlRating:
                // Rating and About open web addresses through ACTION_VIEW, leaving the choice of
                // app to the system.
                Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=oxford.dictionary.american_english");
                Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(intent);
                break;
            case R.id.rlRecord:
                it = new Intent(getActivity(), RecordActivity.class);
                startActivity(it);
                break;
            case R.id.rlUsApp:
                it = new Intent(getActivity(), UsAppActivity.class);
                startActivity(it);
                break;
            case R.id.rlAboutWebsite:
                Uri uriUrl2 = Uri.parse("https://dictionary-app.example");
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uriUrl2);
                startActivity(intent2);
                break;
            case R.id.rlTranslate:
                it = new Intent(getActivity(), TranslateActivity.class);
                startActivity(it);
                break;
            case R.id.rlTopic:
                it = new Intent(getActivity(), TopicActivity.class);
                startActivity(it);
                break;
            case R.id.rlPronunciation:
                it = new Intent(getActivity(), PronunciationActivity.class);
                startActivity(it);
                break;
            case R.id.rlPremium:
                it = new Intent(getActivity(), PremiumActivity.class);
                startActivity(it);
                break;
            case R.id.rlTest:
                it = new Intent(getActivity(), QuizzesEnglishActivity.class);
                startActivity(it);
                break;
            case R.id.rlDictionaryUs:
                it = new Intent(getActivity(), DictionaryUsActivity.class);
                startActivity(it);
                break;


        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Switches on the fragment's root view id, not v, and has no cases; returning false lets
        // the touch go on to normal handling.
        switch (view.getId()) {

        }
        return false;
    }


}
