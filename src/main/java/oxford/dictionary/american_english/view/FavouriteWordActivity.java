/*
 * Shows the favourite words for the language stored in Session as a list, and opens the word
 * detail screen when an item is tapped. onCreate binds the views in initID, colours the top bar,
 * hooks up the right-side drawer menu, then asks WordInterator for the favourites. Its callback
 * either builds the RecyclerView and its adapter or shows a "No result" notice. The close button
 * finishes the activity, the more button opens the drawer, and back closes an open drawer before
 * it leaves. A footer banner ad is attached to the wrapper and content layouts at the end of
 * onCreate.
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

public class FavouriteWordActivity  extends MyActivity implements View.OnClickListener{
    RelativeLayout rlWrapper,rlContent,rlTopBar;

    DrawerLayout drawerLayout = null;
    ImageView ivClose,ivMore;
    ProgressBar progressBar;
    TextView tvNotification;
    public  RecyclerView recyclerList;
    Toolbar toolbar;
    SearchWordAdapter searchWordAdapter;
    ArrayList<Word> list = new ArrayList<>();
    WordInterator wordInterator;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_word);
        // initID must run before SetColorStatusBar and the drawer setup, because both use views it
        // looks up (rlTopBar, drawerLayout); calling them first would hit null fields.
        initID();
        SetColorStatusBar();
        wordInterator=new WordInterator(this);
        // The drawer fragment comes from the layout, so it can only be found after setContentView;
        // setUp then ties it to the drawer layout found in initID.
        MenuMoreAppDrawnerFragment menuLeftDrawerFragment = (MenuMoreAppDrawnerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuLeftDrawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        // Favourites are fetched for the language switch held in Session, and the result arrives
        // in onSuccess, where the screen switches between the list and the notice.
        wordInterator.GetListFavourite(Session.getLangSwitch(this), new LoadCallBackListenerOut<ArrayList<Word>>() {
            @Override
            public void onSuccess(ArrayList<Word> list) {
                // A list with at least one word shows the recycler and hides the notice, and an
                // empty list does the reverse.
                if (list.size() > 0) {
                    tvNotification.setVisibility(View.GONE);
                    recyclerList.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FavouriteWordActivity.this);
                    recyclerList.setLayoutManager(linearLayoutManager);
                    //set layout recycler list
                    searchWordAdapter = new SearchWordAdapter(FavouriteWordActivity.this, list, new SearchWordAdapter.WordAdapterListener() {
                        @Override
                        public void click_item(Word word, int index) {
                            Intent intent =new Intent(FavouriteWordActivity.this,WordDetailActivity.class);
                            Bundle bundle=new Bundle();
                            // The list here is onSuccess's parameter, which shadows the field, so
                            // the detail screen gets every favourite plus the tapped index, for
                            // example index 2 of a 5-word list.
                            bundle.putSerializable("objects",list);
                            bundle.putInt("index",index);
                            bundle.putString("type","");
                            intent.putExtra("WORD",bundle);
                            startActivity(intent);
                        }
                        @Override
                        public void click_phatam(Word word, int index) {

                        }
                        @Override
                        public void click_like(Word word, int index) {

                        }
                        @Override
                        public void check_filter(int length) {

                        }
                    });
                    recyclerList.setItemAnimator(new DefaultItemAnimator());//setting hieu ung cho item recycler list
                    recyclerList.setAdapter(searchWordAdapter);


                }else{

                    tvNotification.setVisibility(View.VISIBLE);
                    tvNotification.setText("No result");

                    recyclerList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorNoNetwork(ArrayList<Word> object) {

            }
        });
        BaseSettup baseSettup=new BaseSettup(this);

        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1),rlWrapper,rlContent);
    }
    private void SetColorStatusBar() {
        // Color.parseColor throws IllegalArgumentException when the stored theme string is not a
        // colour it can read, so the saved value must be in a form such as "#RRGGBB".
        String color=Session.getColorTheme(this);
        //cachcai mau cho status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Adding the system-bar-background flag and clearing translucent status are both
            // needed before setStatusBarColor has any effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        rlTopBar.setBackgroundColor(Color.parseColor(color));

    }
    private void initID() {
        rlWrapper=findViewById(R.id.rlWrapper);
        rlContent=findViewById(R.id.rlContent);
        ivClose=findViewById(R.id.ivClose);
        progressBar=findViewById(R.id.progressBar);
        recyclerList=findViewById(R.id.recyclerList);
        tvNotification=findViewById(R.id.tvNotification);
        ivMore=findViewById(R.id.ivMore);
        drawerLayout=findViewById(R.id.drawer_layout);
        rlTopBar=findViewById(R.id.rlTopBar);
        // Both image buttons are routed to onClick, which picks the action from the view id.
        ivClose.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivClose:
                finish();
                break;
            case R.id.ivMore:
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer is looked up again here instead of using the drawerLayout field; both come
        // from the same layout id.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open right drawer takes the back press, and only when it is closed does back leave
        // the activity.
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT); // Close drawer
        } else{
            super.onBackPressed();
        }
    }

}
