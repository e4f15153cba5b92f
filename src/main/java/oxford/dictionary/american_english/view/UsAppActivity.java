/*
 * Lists other apps fetched through MoreAppInterator, with "dictionary" passed as the request
 * argument. onCreate binds the views, themes the bars, shows the progress bar with the list
 * hidden, attaches a layout manager and then issues the request. The callback either swaps the
 * spinner for the list with a fresh UsAppAdapter, or, with no network, hides the spinner and shows
 * a toast, leaving the list hidden.
 */
package oxford.dictionary.american_english.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.UsAppAdapter;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.MoreAppInterator;
import oxford.dictionary.american_english.model.entity.MoreApp;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

public class UsAppActivity extends MyActivity implements View.OnClickListener {
    RelativeLayout rlTopBar;
    ImageView ivClose;
    public RecyclerView recyclerList;
    UsAppAdapter usAppAdapter;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_us_app);
        initID();
        SetColorStatusBar();

        //init
        progressBar.setVisibility(View.VISIBLE);
        // The list stays hidden until data arrives, so the spinner is the only thing visible while
        // loading.
        recyclerList.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UsAppActivity.this);
        // The layout manager is attached before the request, so the adapter set in the callback
        // can lay out at once.
        recyclerList.setLayoutManager(linearLayoutManager);

        MoreAppInterator.GetListMoreApp(this, "dictionary", new LoadCallBackListenerOut<ArrayList<MoreApp>>() {
            @Override
            public void onSuccess(ArrayList<MoreApp> object) {
                recyclerList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                usAppAdapter = new UsAppAdapter(UsAppActivity.this, object);
                recyclerList.setItemAnimator(new DefaultItemAnimator());
                recyclerList.setAdapter(usAppAdapter);
            }

            @Override
            public void onErrorNoNetwork(ArrayList<MoreApp> object) {
                progressBar.setVisibility(View.GONE);
                // On this path the list is never made visible, so the screen shows only the top
                // bar and the toast.
                Toast.makeText(UsAppActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Paints the status bar on API 21 and later, and the top bar always, from the colour string in
     * Session; an unparseable string makes Color.parseColor throw.
     */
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

    private void initID() {
        ivClose = findViewById(R.id.ivClose);
        recyclerList = findViewById(R.id.recyclerList);
        progressBar = findViewById(R.id.progressBar);
        rlTopBar = findViewById(R.id.rlTopBar);
        // Only the close button gets a listener, so onClick has just that id to handle.
        ivClose.setOnClickListener(this);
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
