/*
 * Shows a list of other apps fetched by MoreAppInterator for the "dict" category, with the status
 * bar and top bar tinted in the saved theme colour. onCreate inflates the layout, binds views in
 * InitId and colours them. It then shows the progress bar and keeps the list hidden until the load
 * callback returns. On success, the callback swaps the two views and attaches a
 * DictionaryUsAdapter built from the returned items; the close icon finishes the activity.
 */
package oxford.dictionary.american_english.view;

import android.graphics.Color;
import android.os.Build;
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

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.DictionaryUsAdapter;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.MoreAppInterator;
import oxford.dictionary.american_english.model.entity.MoreApp;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

public class DictionaryUsActivity extends MyActivity implements View.OnClickListener{

    ImageView ivClose;
    ProgressBar progressBar;
    RecyclerView recyclerList;
    RelativeLayout rlTopBar;

    /**
     * Stays null until onSuccess delivers the list.
     */
    DictionaryUsAdapter dictionaryUsAdapter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_us);
        // InitId must run before SetColorStatusBar, because SetColorStatusBar dereferences
        // rlTopBar.
        InitId();
        SetColorStatusBar();

        progressBar.setVisibility(View.VISIBLE);
        recyclerList.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerList.setLayoutManager(linearLayoutManager);

        MoreAppInterator.GetListMoreApp(this, "dict", new LoadCallBackListenerOut<ArrayList<MoreApp>>() {
            @Override
            public void onSuccess(ArrayList<MoreApp> object) {
                recyclerList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                dictionaryUsAdapter = new DictionaryUsAdapter(DictionaryUsActivity.this, object);
                recyclerList.setItemAnimator(new DefaultItemAnimator());
                recyclerList.setAdapter(dictionaryUsAdapter);
            }

            // Nothing happens without a network, so the progress bar keeps spinning and the list
            // stays hidden.
            @Override
            public void onErrorNoNetwork(ArrayList<MoreApp> object) {

            }
        });
    }

    private void InitId(){
        ivClose = findViewById(R.id.ivClose);
        progressBar = findViewById(R.id.progressBar);
        recyclerList = findViewById(R.id.recyclerList);
        rlTopBar = findViewById(R.id.rlTopBar);

        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose){
            finish();
        }
    }

    /**
     * Colouring the status bar needs API 21 (Lollipop) or later; on older versions only the top
     * bar is tinted. Color.parseColor throws IllegalArgumentException on a malformed stored
     * colour, which would abort onCreate.
     */
    private void SetColorStatusBar(){
        String color = Session.getColorTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }

        rlTopBar.setBackgroundColor(Color.parseColor(color));
    }
}
