/*
 * Main screen: a ViewPager with four fragment pages under a sliding tab strip, a search bar with
 * search-type boxes, a left drawer menu and a settings button. onCreate records state in Session,
 * publishes a static instance, binds the views and reflects the saved search type. It then builds
 * the pager and tab colours and, when a network is available, syncs the Firebase topic
 * subscription with the notification setting. onResume reapplies the theme colour and the
 * tab-strip visibility, so changes made in settings show on return. Clicks store the choice in
 * Session and then refresh views or fragments, and back needs a second press within two seconds to
 * exit.
 */
package oxford.dictionary.american_english.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.menu.MenuLeftDrawerFragment;
import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.Helper;
import oxford.dictionary.american_english.utils.MyFragmentActivity;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.Session;

public class MainTabActivity extends MyFragmentActivity implements View.OnClickListener {

    /**
     * Set on every onCreate, so it refers to the most recently created instance, and getInstance
     * returns null before the first onCreate.
     */
    public static MainTabActivity instance;

    RelativeLayout rlWrapper, rlContent, rlBoxTypeType1, rlBoxTypeType2, rlBoxTypeType3, rlWrapSearch;
    private ViewPager viewPager;
    TextView tvTitleWord, tvBoxType1, tvBoxType2, tvBoxType3;
    private
    PagerSlidingTabStrip tabs;
    EditText etValueSearch;
    DrawerLayout drawerLayout = null;
    Toolbar toolbar;
    public FragmentCollocations fragmentCollocations;
    public FragmentThesaurus fragmentThesaurus;
    public FragmentHome fragmentHome;
    public FragmentCulture fragmentCulture;
    ImageView ivMenu, ivCloseEditSearch, ivSetting, ivBoxType1, ivBoxType2 ,ivBoxType3;
    RelativeLayout rlResult, rlHome;
    /**
     * Armed by the first back press and cleared by a delayed Runnable, so only a second press
     * inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    public static MainTabActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        Session.setDoneCopyDb(this, true);
        instance = this;
        // InitId must precede LoadTypeSearch, which reads the box views it binds.
        InitId();
        LoadTypeSearch();
        MenuLeftDrawerFragment menuLeftDrawerFragment = (MenuLeftDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuLeftDrawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        if (Session.getTabConfig(this)) {
            tabs.setVisibility(View.VISIBLE);
        } else {
            tabs.setVisibility(View.GONE);
        }

        // setupViewPager must run before tabs.setViewPager, because the strip builds one tab per
        // adapter page from getPageTitle. SetColorTab must follow both, since it reads those
        // generated tab views.
        tabs.setShouldExpand(false);
        setupViewPager(viewPager);
        tabs.setViewPager(viewPager);
        SetColorTab();

        // The Firebase token request and topic change happen only with a network. The topic is
        // subscribed when the notifications switch is on and unsubscribed otherwise, so the
        // subscription follows the stored setting on each creation.
        if (NetworkUtils.hasNetWork(this)) {
            FirebaseInstanceId.getInstance().getToken();
            if (Session.getNotificationsSwitch(this)) {
                FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.default_notification_word_day));
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getResources().getString(R.string.default_notification_word_day));
            }
            ReceiveFirebase();
        }

        // savedInstanceState is null only on a fresh creation, not when the activity is recreated
        // after, for example, a rotation, so OpenApp runs once per fresh launch.
        if (savedInstanceState == null) {
            new AdsInterator(this).OpenApp();
        }
        BaseSettup baseSettup = new BaseSettup(this);
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlWrapper, rlContent);

    }

    private void InitId() {
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        viewPager = findViewById(R.id.viewpager);
        tabs = findViewById(R.id.tabs);
        ivCloseEditSearch = findViewById(R.id.ivCloseEditSearch);
        ivSetting = findViewById(R.id.ivSetting);
        rlWrapSearch = findViewById(R.id.rlWrapSearch);
        etValueSearch = findViewById(R.id.etValueSearch);
        Helper.hideKeyboard(this, etValueSearch);
        rlBoxTypeType1 = findViewById(R.id.rlBoxTypeType1);
        rlBoxTypeType2 = findViewById(R.id.rlBoxTypeType2);
        rlBoxTypeType3 = findViewById(R.id.rlBoxTypeType3);
        tvBoxType1 = findViewById(R.id.tvBoxType1);
        tvBoxType2 = findViewById(R.id.tvBoxType2);
        ivBoxType1 = findViewById(R.id.ivBoxType1);
        ivBoxType2 = findViewById(R.id.ivBoxType2);
        ivBoxType3 = findViewById(R.id.ivBoxType3);
        tvBoxType3 = findViewById(R.id.tvBoxType3);
        ivMenu = findViewById(R.id.ivMenu);
        drawerLayout = findViewById(R.id.drawer_layout);
        ivMenu.setOnClickListener(this);
        ivCloseEditSearch.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        rlBoxTypeType1.setOnClickListener(this);
        rlBoxTypeType2.setOnClickListener(this);
        rlBoxTypeType3.setOnClickListener(this);
    }

    /**
     * Matches the stored type ignoring case: "start" selects box 1 and "contain" selects box 2.
     * Any other value leaves both selection states untouched, and either branch sets both labels
     * to white.
     */
    private void LoadTypeSearch(){
        String type = Session.getSearchType(this);
        if (type.equalsIgnoreCase("start")){
            ivBoxType1.setSelected(true);
            ivBoxType2.setSelected(false);
            tvBoxType1.setTextColor(Color.parseColor("#ffffff"));
            tvBoxType2.setTextColor(Color.parseColor("#ffffff"));
        }else if (type.equalsIgnoreCase("contain")){
            ivBoxType2.setSelected(true);
            ivBoxType1.setSelected(false);
            tvBoxType2.setTextColor(Color.parseColor("#ffffff"));
            tvBoxType1.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onResume() {
        super.onResume();
        // Repeats the status-bar colouring done elsewhere so a theme colour changed in
        // SettingActivity shows when this screen resumes.
        String color = Session.getColorTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        rlWrapSearch.setBackgroundColor(Color.parseColor(color));
        SetColorTab();
        if (Session.getTabConfig(this)) {
            tabs.setVisibility(View.VISIBLE);
        } else {
            tabs.setVisibility(View.GONE);
        }
    }

    /**
     * The addFragment order fixes the tab positions: 0 Dictionary (fragmentHome), 1 Collocations,
     * 2 Culture, 3 Thesaurus. onPageSelected relies on position 0 being the home page. With four
     * pages, an offscreen limit of 3 keeps every other page within range of the current one, so no
     * page fragment is destroyed while swiping.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentHome = new FragmentHome();
        fragmentCollocations = new FragmentCollocations();
        fragmentThesaurus = new FragmentThesaurus();
        fragmentCulture = new FragmentCulture();
        adapter.addFragment(fragmentHome, "Dictionary");
        adapter.addFragment(fragmentCollocations, "Collocations");
        adapter.addFragment(fragmentCulture, "Culture");
        adapter.addFragment(fragmentThesaurus, "Thesaurus");
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists that addFragment appends to together. Index i in mFragmentList and
     * mFragmentTitleList always describes the same page, and getItem, getPageTitle and getCount
     * all read from them.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Called from both onCreate and onResume. Each call installs a new page-change listener that
     * replaces the previous one. The listener keeps the colour read at the time of the call, so it
     * uses the latest theme after each resume.
     */
    private void SetColorTab() {
        final String color = Session.getColorTheme(this);
        tabs.setIndicatorColor(Color.parseColor(color));
        tabs.setIndicatorHeight(6);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Child 0 of the strip is the LinearLayout holding one TextView per tab. For
                // example, selecting position 2 colours the Culture tab with the theme colour and
                // turns the other three black.
                LinearLayout mTabsLinearLayout = (LinearLayout) tabs.getChildAt(0);
                for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                    TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
                    if (i == position) {
                        tv.setTextColor(Color.parseColor(color));
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }

                // Box 3 controls the home screen, so it is shown only while the Dictionary page at
                // position 0 is selected.
                if (position == 0) {
                    rlBoxTypeType3.setVisibility(View.VISIBLE);
                } else {
                    rlBoxTypeType3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Colors the tabs for the current page directly, because no selection callback fires for
        // the page already shown.
        LinearLayout mTabsLinearLayout = (LinearLayout) tabs.getChildAt(0);
        for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
            TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
            if (i == viewPager.getCurrentItem()) {
                tv.setTextColor(Color.parseColor(color));
            } else {
                tv.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.ivMenu == id) {
            drawerLayout.openDrawer(Gravity.LEFT);
            Helper.hideKeyboard(this, etValueSearch);
        } else if (id == R.id.ivCloseEditSearch) {
            // Clears the query text and resets the Home, Culture and Thesaurus fragments through
            // their public fields.
            etValueSearch.setText("");
            fragmentHome.CloseEditSearch();
            fragmentCulture.CloseEditSearch();
            fragmentThesaurus.CloseEditSearch();
        } else if (R.id.rlBoxTypeType1 == id) {
            // The new type is saved first and LoadTypeSearch then reads it back from Session, so
            // the boxes always reflect the stored value.
            Session.setSearchType(this, "start");
            LoadTypeSearch();
        } else if (R.id.rlBoxTypeType2 == id) {
            Session.setSearchType(this, "contain");
            LoadTypeSearch();
        } else if (R.id.rlBoxTypeType3 == id) {
            // Box 3 toggles between two stored home-screen values. When selected, a press saves
            // "topword", hides fragmentHome.rlHome and deselects the box. When not selected, a
            // press saves "wordday", shows rlHome, selects the box and reloads the home content.
            if (ivBoxType3.isSelected()){
                Session.setScreenHome(this, "topword");
                fragmentHome.rlHome.setVisibility(View.GONE);
                ivBoxType3.setSelected(false);
            }else{
                Session.setScreenHome(this, "wordday");
                fragmentHome.rlHome.setVisibility(View.VISIBLE);
                ivBoxType3.setSelected(true);
                fragmentHome.LoadSrceenHome();
            }
        } else if (R.id.ivSetting == id) {
            Intent intent = new Intent(this, SettingActivity.class);
            // Settings opens for a result with request code 4567, and the theme and tab changes
            // made there are picked up by onResume when this screen comes back.
            startActivityForResult(intent, 4567);
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The menu drawer opens from the left (START) edge, and an open drawer is closed before
        // the double-press exit logic applies.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // a second back press within 2 seconds exits
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
                // The Handler is created on the main thread, so the reset Runnable runs there 2000
                // ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    private void ReceiveFirebase() {
        Intent intent = getIntent();
        // Reads the "type" extra only when the launch intent carries extras, and compares it with
        // "wordday" ignoring case.
        if (intent != null && getIntent().getExtras() != null) {
            String type = intent.getStringExtra("type");
            if (type != null && type.equalsIgnoreCase("wordday")) {
            }
        }
    }
}
