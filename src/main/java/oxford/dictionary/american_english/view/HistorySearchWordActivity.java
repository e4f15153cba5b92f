/*
 * Shows the words previously searched for the language value stored in Session, loaded
 * asynchronously through WordInterator. onCreate binds the views, colours the status bar and top
 * bar from the saved theme and wires the right-edge drawer menu. It then requests the history; the
 * success callback either fills the RecyclerView or shows a "No result" message. Tapping a row
 * opens WordDetailActivity with the whole list and the tapped position. The close icon finishes
 * the screen, the more icon opens the drawer, and back closes an open drawer before leaving.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

public class HistorySearchWordActivity extends MyActivity implements View.OnClickListener {
    WordInterator wordInterator;
    ImageView ivClose;
    public RecyclerView recyclerList;
    SearchWordAdapter searchWordAdapter;
    ProgressBar progressBar;
    TextView tvNotification;
    ArrayList<Word> list = new ArrayList<>();
    ImageView ivMore;
    Toolbar toolbar;
    RelativeLayout rlWrapper, rlContent, rlTopBar;
    DrawerLayout drawerLayout = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_search_word);
        // initID has to run first, because SetColorStatusBar paints rlTopBar and the drawer set-up
        // below reads drawerLayout; both would be null otherwise.
        initID();
        SetColorStatusBar();

        wordInterator = new WordInterator(this);
        MenuMoreAppDrawnerFragment menuLeftDrawerFragment = (MenuMoreAppDrawnerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuLeftDrawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        // The history is fetched for whatever Session.getLangSwitch returns. The callback below is
        // the only place the list and adapter are built, so until it fires the RecyclerView has no
        // layout manager or adapter.
        wordInterator.GetListHistory(Session.getLangSwitch(this), new LoadCallBackListenerOut<ArrayList<Word>>() {
            @Override
            public void onSuccess(final ArrayList<Word> words) {
                // An empty result, with size 0, takes the else branch and shows the notification
                // text instead of the list.
                if (words.size()>0){
                    tvNotification.setVisibility(View.GONE);
                    recyclerList.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HistorySearchWordActivity.this);
                    recyclerList.setLayoutManager(linearLayoutManager);
                    // The adapter gets the same words list the callback received, so the pos
                    // passed to click_item indexes into the list that is sent to the detail
                    // screen.
                    searchWordAdapter = new SearchWordAdapter(HistorySearchWordActivity.this, words, new SearchWordAdapter.WordAdapterListener() {
                        @Override
                        public void click_item(Word word, int pos) {
                            Intent intent = new Intent(HistorySearchWordActivity.this, WordDetailActivity.class);
                            Bundle detailWord = new Bundle();
                            // The full list goes under "objects" and the tapped position under
                            // "index", next to an empty "type", all inside one Bundle stored as
                            // the "WORD" extra. Because the list is stored with putSerializable,
                            // its Word entries must be serializable when the Bundle is parcelled.
                            detailWord.putSerializable("objects", words);
                            detailWord.putInt("index",pos);
                            detailWord.putString("type", "");
                            intent.putExtra("WORD", detailWord);
                            startActivity(intent);

                        }

                        @Override
                        public void click_phatam(Word word, int position) {

                        }

                        @Override
                        public void click_like(Word word, int position) {

                        }

                        @Override
                        public void check_filter(int Size) {

                        }
                    });
                    recyclerList.setItemAnimator(new DefaultItemAnimator());
                    recyclerList.setAdapter(searchWordAdapter);
                }else{
                    // The list is hidden and the message shown, so only one of the two views is
                    // visible at a time.
                    tvNotification.setVisibility(View.VISIBLE);
                    tvNotification.setText("No result");
                    recyclerList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorNoNetwork(ArrayList<Word> object) {

            }
        });

        BaseSettup baseSettup = new BaseSettup(this);
        // The footer banner is attached after the history request is issued; it does not wait for
        // the callback.
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlWrapper, rlContent);


    }

    /**
     * Colours the status bar and the top bar with the theme colour from Session. Color.parseColor
     * throws IllegalArgumentException on a string it cannot parse. The status bar is recoloured
     * only on Lollipop and later, while rlTopBar is recoloured on every version.
     */
    private void SetColorStatusBar(){
        String color = Session.getColorTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the translucent-status flag is cleared, so both flag changes must come before it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        rlTopBar.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Looks up the views from the content layout and registers this activity as the click listener
     * for the close and more icons. It must run after setContentView, or findViewById returns
     * null.
     */
    private void initID(){
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        ivClose = findViewById(R.id.ivClose);
        progressBar = findViewById(R.id.progressBar);
        recyclerList = findViewById(R.id.recyclerList);
        tvNotification = findViewById(R.id.tvNotification);
        ivMore = findViewById(R.id.ivMore);
        drawerLayout = findViewById(R.id.drawer_layout);
        rlTopBar = findViewById(R.id.rlTopBar);
        ivClose.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivClose:
                this.finish();
                break;
            case R.id.ivMore:
                // The menu drawer lives on the right edge, matching the side onBackPressed checks.
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open right-side drawer absorbs the back press; only when it is closed does back
        // finish the activity.
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }
}
