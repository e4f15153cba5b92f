/*
 * Shows the bundled pronunciation.html page in a WebView, under a top bar and status bar tinted
 * with the saved theme color and above a footer banner set up by BaseSettup. onCreate must call
 * InitId before SetColorStatusBar and LoadPro, because both use the views it finds; the close icon
 * finishes the activity.
 */
package oxford.dictionary.american_english.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.TopicInterator;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.Session;

public class PronunciationActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout rlTopBar, rlWrapper, rlContent;
    ImageView ivClose;
    WebView webviewTopic;
    ProgressBar progressBarTopic;
    TopicInterator topicInterator = null;
    WordDetailInterator wordDetailInterator;
    WebSettings wsettings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronunciation);
        InitId();
        SetColorStatusBar();
        topicInterator = new TopicInterator(this);
        wordDetailInterator = new WordDetailInterator(this);
        LoadPro();
        BaseSettup baseSettup=new BaseSettup(PronunciationActivity.this);
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1),rlWrapper,rlContent);

    }


    private void InitId() {
        rlTopBar = findViewById(R.id.rlTopBar);
        ivClose = findViewById(R.id.ivClose);
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        webviewTopic = findViewById(R.id.webviewTopic);
        progressBarTopic = findViewById(R.id.progressBarTopic);

        ivClose.setOnClickListener(this);

    }

    /**
     * Shows the progress bar and hides the WebView while settings are applied, then swaps them
     * back. loadUrl only starts loading, so the swap back happens before the page has finished
     * loading.
     */
    private void LoadPro() {

        progressBarTopic.setVisibility(View.VISIBLE);
        webviewTopic.setVisibility(View.GONE);

        webviewTopic.setVisibility(View.GONE);
        wsettings = webviewTopic.getSettings();
        // Text zoom is a percentage taken from the saved content size, so 100 keeps the page's own
        // text size.
        wsettings.setTextZoom(Session.getSizeContent(PronunciationActivity.this));
        webviewTopic.getSettings().setUseWideViewPort(true); // Enable responsive layout
        wsettings.setJavaScriptEnabled(true);
        webviewTopic.getSettings().setDomStorageEnabled(true);
        webviewTopic.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // File access is needed for the WebView to load pages and files by file URL.
        webviewTopic.getSettings().setAllowFileAccess(true);
        webviewTopic.loadUrl("file:///android_asset/html/pronunciation.html");
        webviewTopic.setVisibility(View.VISIBLE);
        progressBarTopic.setVisibility(View.GONE);
    }

    private void SetColorStatusBar() {
        // Color.parseColor throws IllegalArgumentException if the saved theme string cannot be
        // parsed. The top bar is colored on every version, the status bar only from Lollipop,
        // where setStatusBarColor exists.
        String color = Session.getColorTheme(PronunciationActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the system bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(color));
        }
        rlTopBar.setBackgroundColor(Color.parseColor(color));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close icon has a listener here, so finishing is the only action.
        if (id == R.id.ivClose) {
            finish();
        }
    }
}
