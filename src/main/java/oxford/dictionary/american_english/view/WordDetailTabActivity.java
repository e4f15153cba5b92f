/*
 * Shows one word from a list in two tabs, Longman and Oxford, and steps through the list with
 * previous and next buttons. onCreate reads the list and the start position from the "WORD" bundle
 * and builds a ViewPager with one fragment per tab. It hands the pager to the
 * PagerSlidingTabStrip, then colours the tabs and bars and sets up the buttons. A button press
 * changes the index held in each fragment and reloads both fragments. LoadButonNextPrev then greys
 * out and disables whichever button would step past either end of the list. The fragments are kept
 * in fields so the buttons can drive them directly.
 */
package oxford.dictionary.american_english.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.MyFragmentActivity;
import oxford.dictionary.american_english.utils.Session;

public class WordDetailTabActivity extends MyFragmentActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    public RelativeLayout rlTopBar, rlWrapper, rlContent;
    public ImageView ivClose, ivMore;
    TextView tvNotification, tvPrev, tvNext;
    public ImageView ivPrev, ivNext;
    public RelativeLayout rlPrev, rlNext;
    public FragmentDetailLongman fragmentDetailLongman;
    public FragmentDetailOxford fragmentDetailOxford;
    public ArrayList<Word> list;
    public int index = 0;
    Word word;

    /**
     * Static handle returned by getInstance; it holds whatever was last assigned to it.
     */
    public static WordDetailTabActivity instance;

    public static WordDetailTabActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail_tab);
        InitId();
        Bundle extra = getIntent().getBundleExtra("WORD");
        list = (ArrayList<Word>) extra.getSerializable("objects");
        // index must lie in 0..list.size()-1; otherwise list.get throws IndexOutOfBoundsException.
        index = extra.getInt("index");
        word = list.get(index);

        tabs.setShouldExpand(true);
        // The pager needs its adapter before tabs.setViewPager, which builds one tab per page
        // title; SetColorTab reads those tab views, so it must come after this call.
        setupViewPager(viewPager);
        tabs.setViewPager(viewPager);

        SetColorTab();
        SetColorStatusBar();
        FirstLoadButonNextPrev();
    }

    private void InitId() {
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        viewPager = findViewById(R.id.viewPager);
        tabs = findViewById(R.id.tabs);
        rlTopBar = findViewById(R.id.rlTopBar);
        ivClose = findViewById(R.id.ivClose);
        rlPrev = findViewById(R.id.rlPrev);
        rlNext = findViewById(R.id.rlNext);
        ivPrev = findViewById(R.id.ivPrev);
        tvPrev = findViewById(R.id.tvPrev);
        ivNext = findViewById(R.id.ivNext);
        tvNext = findViewById(R.id.tvNext);
        ivClose.setOnClickListener(this);

        rlPrev.setOnClickListener(this);
        rlNext.setOnClickListener(this);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentDetailLongman = new FragmentDetailLongman();
        fragmentDetailOxford = new FragmentDetailOxford();
        adapter.addFragment(fragmentDetailLongman, "Longman");
        adapter.addFragment(fragmentDetailOxford, "Oxford");
        // With two pages, a limit of 2 keeps both fragments alive, so the buttons can reload the
        // tab that is off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends to together, so
     * position i gives the i-th fragment and its title, and getCount is the number of fragments
     * added.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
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

    private void SetColorStatusBar() {
        String color = Session.getColorTheme(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor(color));
        }
        rlTopBar.setBackgroundColor(Color.parseColor(color));
    }

    private void SetColorTab() {
        final String color = Session.getColorTheme(this);
        tabs.setIndicatorColor(Color.parseColor(color));
        // PagerSlidingTabStrip takes this height in pixels, not dp.
        tabs.setIndicatorHeight(6);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The strip's first child is the row holding one TextView per tab; the selected
                // tab gets the theme colour and each other tab gets black.
                LinearLayout mTabsLinearLayout = (LinearLayout) tabs.getChildAt(0);
                for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                    TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
                    if (i == position) {
                        tv.setTextColor(Color.parseColor(color));
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener fires only on later page changes, so the first tab, which the pager shows
        // at start, is coloured here by hand.
        LinearLayout mTabsLinearLayout = (LinearLayout) tabs.getChildAt(0);
        for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
            TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
            if (i == 0) {
                tv.setTextColor(Color.parseColor(color));
            } else {
                tv.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.rlPrev:
                // Both fragments' indexes move together, because LoadButonNextPrev reads only the
                // Longman fragment's index afterwards; LoadContent is then called on each
                // fragment.
                fragmentDetailLongman.index--;
                fragmentDetailOxford.index--;
                fragmentDetailLongman.LoadContent("", "");
                fragmentDetailOxford.LoadContent("", "");
                // onClick itself does not bound the index; disabling the button at either end in
                // LoadButonNextPrev is what keeps it inside the list.
                LoadButonNextPrev();
                break;
            case R.id.rlNext:
                fragmentDetailLongman.index++;
                fragmentDetailOxford.index++;
                fragmentDetailLongman.LoadContent("", "");
                fragmentDetailOxford.LoadContent("", "");
                LoadButonNextPrev();
                break;
        }
    }

    /**
     * Greys out (#c9c7c7) and disables next at the last word and previous at the first word, and
     * whitens and enables them otherwise, using the Longman fragment's index and list. With 5
     * words, index 4 disables next and enables previous; with 1 word, index 0 disables both. An
     * index outside 0..size-1 matches neither branch and leaves the buttons as they were.
     */
    public void LoadButonNextPrev() {
        if (fragmentDetailLongman.index == fragmentDetailLongman.list.size() - 1) {
            tvNext.setTextColor(Color.parseColor("#c9c7c7"));
            // MULTIPLY with white leaves the icon's colours unchanged, while the grey darkens it,
            // so the icon reads as disabled.
            ivNext.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            rlNext.setClickable(false);
        } else if (fragmentDetailLongman.index < fragmentDetailLongman.list.size() - 1) {
            tvNext.setTextColor(Color.parseColor("#ffffff"));
            ivNext.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            rlNext.setClickable(true);
        }

        if (fragmentDetailLongman.index == 0) {
            tvPrev.setTextColor(Color.parseColor("#c9c7c7"));
            ivPrev.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            rlPrev.setClickable(false);
        } else if (fragmentDetailLongman.index > 0) {
            tvPrev.setTextColor(Color.parseColor("#ffffff"));
            ivPrev.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            rlPrev.setClickable(true);
        }
    }

    /**
     * Applies the same rules as LoadButonNextPrev, but to the index and list taken from the
     * intent, so it can run in onCreate without relying on the fragments' fields.
     */
    public void FirstLoadButonNextPrev() {
        if (index == list.size() - 1) {
            tvNext.setTextColor(Color.parseColor("#c9c7c7"));
            ivNext.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            rlNext.setClickable(false);
        } else if (index < list.size() - 1) {
            tvNext.setTextColor(Color.parseColor("#ffffff"));
            ivNext.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            rlNext.setClickable(true);
        }

        if (index == 0) {
            tvPrev.setTextColor(Color.parseColor("#c9c7c7"));
            ivPrev.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            rlPrev.setClickable(false);
        } else if (index > 0) {
            tvPrev.setTextColor(Color.parseColor("#ffffff"));
            ivPrev.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            rlPrev.setClickable(true);
        }
    }
}
