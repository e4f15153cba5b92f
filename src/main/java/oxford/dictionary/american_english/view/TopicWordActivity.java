/*
 * Shows the words belonging to one topic as a tappable list, and opens a word's detail screen when
 * one is tapped. onCreate binds the views through initID, paints the status bar and top bar, and
 * wires the right-side drawer. It then reads the Topic passed under the "TOPIC" extra and asks
 * WordInterator for that topic's words. The list is built only inside the success callback. The
 * close button, the more button and the back key share the drawer, and back closes an open drawer
 * before it leaves the screen.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.SearchWordAdapter;
import oxford.dictionary.american_english.menu.MenuMoreAppDrawnerFragment;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

public class TopicWordActivity extends MyActivity implements View.OnClickListener{
    Toolbar toolbar;
    DrawerLayout drawerLayout = null;
    public RecyclerView recyclerList;
    ImageView ivClose, ivMore;
    WordInterator wordInterator;
    ProgressBar progressBar;
    TextView tvNotification, tvTitle;
    SearchWordAdapter searchWordAdapter;
    /**
     * The success callback below receives its own list parameter, which shadows this field; it is
     * that parameter the adapter shows and the detail screen receives.
     */
    ArrayList<Word> list = new ArrayList<Word>();
    RelativeLayout rlWrapper, rlContent, rlTopBar;
    Topic topic = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_word);
        // initID must run first, because SetColorStatusBar and the drawer setup below use the
        // views it looks up.
        initID();
        SetColorStatusBar();

        //init
        wordInterator = new WordInterator(this);
        MenuMoreAppDrawnerFragment menuLeftDrawerFragment = (MenuMoreAppDrawnerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuLeftDrawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        // The caller must put a Topic under "TOPIC"; without one, getSerializableExtra returns
        // null and building the title fails.
        topic = (Topic) getIntent().getSerializableExtra("TOPIC");
        tvTitle.setText("Topic "+topic.getName());

        wordInterator.GetListWordTopic(topic, new LoadCallBackListenerOut<ArrayList<Word>>() {
            @Override
            public void onSuccess(final ArrayList<Word> list) {
                // An empty result hides the list and shows "No result" in its place, instead of
                // leaving a blank RecyclerView.
                if (list.size() > 0) {
                    tvNotification.setVisibility(View.GONE);
                    recyclerList.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TopicWordActivity.this);
                    recyclerList.setLayoutManager(linearLayoutManager);

                    searchWordAdapter = new SearchWordAdapter(TopicWordActivity.this, list, new SearchWordAdapter.WordAdapterListener() {
                        @Override
                        public void click_item(Word word, int index) {
                            Intent intent = new Intent(TopicWordActivity.this, WordDetailActivity.class);
                            Bundle extra = new Bundle();
                            // The whole topic list is sent along with the tapped position, so the
                            // detail screen can step through neighbouring words; the "WORD" bundle
                            // with "objects" and "index" is the same layout WordDetailTabActivity
                            // reads back.
                            extra.putSerializable("objects", list);
                            extra.putInt("index", index);
                            extra.putString("type", "");
                            intent.putExtra("WORD", extra);
                            startActivity(intent);
                        }

                        @Override
                        public void click_phatam(Word word, int index) {

                        }

                        @Override
                        public void click_like(Word word, int index) {

                        }

                        @Override
                        public void check_filter(int count) {

                        }
                    });
                    recyclerList.setItemAnimator(new DefaultItemAnimator());
                    recyclerList.setAdapter(searchWordAdapter);

                } else {
                    tvNotification.setVisibility(View.VISIBLE);
                    tvNotification.setText("No result");
                    recyclerList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorNoNetwork(ArrayList<Word> object) {

            }

        });

        // Footer ad banner
        BaseSettup baseSettup = new BaseSettup(this);
        // The banner is placed using the wrapper and content layouts that initID looked up.
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlWrapper, rlContent);
    }

    /**
     * Paints the status bar and the top bar with the theme colour string stored in Session;
     * Color.parseColor throws IllegalArgumentException if that string is not a form it accepts,
     * such as "#RRGGBB".
     */
    private void SetColorStatusBar() {
        String color = Session.getColorTheme(this);
        // setStatusBarColor needs API 21, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag cleared; older devices
        // get only the top bar coloured.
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

    private void initID() {
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        ivClose = findViewById(R.id.ivClose);
        progressBar = findViewById(R.id.progressBar);
        recyclerList = findViewById(R.id.recyclerList);
        tvNotification = findViewById(R.id.tvNotification);
        ivMore = findViewById(R.id.ivMore);
        drawerLayout = findViewById(R.id.drawer_layout);
        rlTopBar = findViewById(R.id.rlTopBar);
        tvTitle = findViewById(R.id.tvTitle);

        ivClose.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.ivMore:
                // The drawer sits on the right edge, so it is opened, checked and closed with
                // Gravity.RIGHT throughout.
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

}
