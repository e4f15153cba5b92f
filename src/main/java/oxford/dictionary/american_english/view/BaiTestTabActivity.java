/*
 * Reads the parent category from the intent, asks BaiTestInterator for its child levels, and
 * builds the pager only when that callback succeeds, so there are no tabs until then. It reuses
 * MainTabActivity's ViewPagerAdapter and attaches the tab strip after the adapter is set. The top
 * bar and the tab indicator both take their colour from Session.
 */
package oxford.dictionary.american_english.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.BaiTestInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.TestCategory;
import oxford.dictionary.american_english.utils.MyFragmentActivity;
import oxford.dictionary.american_english.utils.Session;

/**
 * Tab screen of one top-level test category: one PageFragment tab per child category. Expects a
 * "TEST_CATEGORY" bundle holding the TestCategory under "CATEGORY".
 */
public class BaiTestTabActivity extends MyFragmentActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    RelativeLayout rlTopBar;
    ImageView ivClose;
    TextView tvTitle;
    TestCategory testCategory;
    BaiTestInterator baiTestInterator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bai_test_tab);
        rlTopBar = findViewById(R.id.rlTopBar);
        ivClose = findViewById(R.id.ivClose);
        tvTitle = findViewById(R.id.tvTitle);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        ivClose.setOnClickListener(this);

        // If the bundle or its "CATEGORY" entry is missing, this throws and the screen cannot
        // open.
        testCategory = (TestCategory) getIntent().getBundleExtra("TEST_CATEGORY").getSerializable("CATEGORY");
        tvTitle.setText(testCategory.getName());

        String color = Session.getColorTheme(this);
        // Color.parseColor throws on text it cannot parse, so Session must return a form such as
        // "#RRGGBB".
        rlTopBar.setBackgroundColor(Color.parseColor(color));
        tabs.setIndicatorColor(Color.parseColor(color));

        baiTestInterator = new BaiTestInterator(this);
        baiTestInterator.GetListLevel_ParentId(testCategory, new LoadCallBackListenerOut<ArrayList<TestCategory>>() {
            @Override
            public void onSuccess(ArrayList<TestCategory> object) {
                MainTabActivity.ViewPagerAdapter adapter = new MainTabActivity.ViewPagerAdapter(getSupportFragmentManager());
                for (int i = 0; i < object.size(); i++) {
                    // Tabs follow the order of the returned list; each gets its position and child
                    // category, and its title is the child's name.
                    adapter.addFragment(PageFragment.newInstance(i, object.get(i)), object.get(i).getName());
                }
                viewPager.setAdapter(adapter);
                // The strip reads its tabs from the pager's adapter when attached, so this must
                // come after setAdapter.
                tabs.setViewPager(viewPager);
            }

            @Override
            public void onErrorNoNetwork(ArrayList<TestCategory> object) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                finish();
                break;
        }
    }
}
