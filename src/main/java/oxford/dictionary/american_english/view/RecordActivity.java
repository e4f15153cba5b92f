/*
 * Shows the saved recordings in a list, with a drawer menu on the right and a top bar coloured
 * from the theme. onCreate looks up the views, colours the bars, calls DeleteGhiAmByStatus(0),
 * sets up the drawer fragment, and then asks WordInterator for the records. The callback either
 * fills the RecyclerView with a RecordAdapter or shows a "No result" message. Removing a row
 * deletes the record through WordDetailInterator and then takes it out of the adapter.
 */
package oxford.dictionary.american_english.view;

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
import android.widget.Toast;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.RecordAdapter;
import oxford.dictionary.american_english.menu.MenuMoreAppDrawnerFragment;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

public class RecordActivity extends MyActivity implements View.OnClickListener{

    ImageView ivClose;
    ProgressBar progressBar;
    public RecyclerView recyclerList;
    RecordAdapter recordAdapter;
    TextView tvNotification;
    ImageView ivMore;
    DrawerLayout drawerLayout = null;
    WordInterator wordInterator;
    WordDetailInterator wordDetailInterator;
    RelativeLayout rlTopBar;
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // initID must run before SetColorStatusBar, because that method colours rlTopBar, which is
        // only looked up in initID; in the other order it would throw a NullPointerException.
        initID();
        SetColorStatusBar();
        wordInterator=new WordInterator(this);
        wordDetailInterator=new WordDetailInterator(this);
        // This call is made before the record list is requested below.
        wordDetailInterator.DeleteGhiAmByStatus(0);
        // The layout must hold this fragment under R.id.fragment_navigation_drawer; otherwise
        // findFragmentById returns null and the setUp call would throw.
        MenuMoreAppDrawnerFragment menuLeftDrawerFragment = (MenuMoreAppDrawnerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuLeftDrawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        wordInterator.GetListRecord(new LoadCallBackListenerOut<ArrayList<Record>>() {
            @Override
            public void onSuccess(final ArrayList<Record> list) {
                // An empty list hides the RecyclerView and shows "No result". A non-empty list
                // gets a new layout manager and adapter each time the callback runs.
                if(list.size()>0){
                    tvNotification.setVisibility(View.GONE);
                    recyclerList.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RecordActivity.this);
                    recyclerList.setLayoutManager(linearLayoutManager);
                    recordAdapter=new RecordAdapter(RecordActivity.this, list, new RecordAdapter.Listener() {
                        @Override
                        public void click_remove(Record record, int index) {
                            // The stored record is deleted first and then removed from the
                            // adapter, so the screen matches storage. The toast is shown without
                            // checking the result of the delete.
                            wordDetailInterator.DeleteGhiAmById(record);
                            recordAdapter.remove(record);
                            Toast.makeText(RecordActivity.this,"Remove file record success",Toast.LENGTH_SHORT).show();
                        }
                    });

                    recyclerList.setItemAnimator(new DefaultItemAnimator());
                    recyclerList.setAdapter(recordAdapter);
                }
                else{
                    tvNotification.setVisibility(View.VISIBLE);
                    tvNotification.setText("No result");
                    recyclerList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorNoNetwork(ArrayList<Record> object) {

            }
        });
    }
    /**
     * Reads the theme colour string from Session. It is applied to the status bar only on API 21
     * and above, but to the top bar on every version. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse, such as "red5", while "#FF5722"
     * works, so the stored value must be in a form it accepts.
     */
    private void SetColorStatusBar(){
        String color=Session.getColorTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // setStatusBarColor only shows if the window draws the system bar backgrounds and the
            // status bar is not translucent, so one flag is added and the other cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));

        }
        rlTopBar.setBackgroundColor(Color.parseColor(color));
    }
    /**
     * Looks up the views and registers this activity as the click listener for the close and more
     * icons; onClick tells them apart by view id.
     */
    private void initID() {
        ivClose = findViewById(R.id.ivClose);
        progressBar = findViewById(R.id.progressBar);
        recyclerList = findViewById(R.id.recyclerList);
        tvNotification= findViewById(R.id.tvNotification);
        ivMore= findViewById(R.id.ivMore);
        drawerLayout = findViewById(R.id.drawer_layout);
        rlTopBar= findViewById(R.id.rlTopBar);
        ivClose.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // ivClose ends the activity. ivMore opens the drawer from the right, the same gravity that
        // onBackPressed checks.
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
        // Back first closes an open right drawer and only leaves the activity once that drawer is
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }
}
