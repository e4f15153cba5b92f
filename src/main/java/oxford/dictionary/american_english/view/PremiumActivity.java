/*
 * Displays the bundled premium.html page in a WebView under a top bar tinted with the saved theme
 * color, with a footer banner added by BaseSettup. onCreate finds the views, colors the bars, then
 * loads the page. Link taps inside the page never navigate the WebView; only a path beginning with
 * /now/ opens the premium app's store listing. The close icon finishes the activity.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.net.MalformedURLException;
import java.net.URL;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.TopicInterator;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

public class PremiumActivity extends MyActivity implements View.OnClickListener {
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
        setContentView(R.layout.activity_premium);
        InitId();
        SetColorStatusBar();
        topicInterator = new TopicInterator(this);
        wordDetailInterator = new WordDetailInterator(this);
        LoadTopic();
        BaseSettup baseSettup=new BaseSettup(PremiumActivity.this);
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1),rlWrapper,rlContent);

    }


    private void InitId() {
        rlTopBar = findViewById(R.id.rlTopBar);
        ivClose = findViewById(R.id.ivClose);
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        webviewTopic = findViewById(R.id.webviewTopic);

        ivClose.setOnClickListener(this);

    }

    private void SetColorStatusBar() {
        // Session supplies the color as a string for Color.parseColor, which throws
        // IllegalArgumentException if the value cannot be parsed; this applies on every Android
        // version, because the top bar uses the color too.
        String color = Session.getColorTheme(PremiumActivity.this);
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

    private void LoadTopic() {

        webviewTopic.setVisibility(View.VISIBLE);

        wsettings = webviewTopic.getSettings();
        // Text size follows the user's saved content size; setTextZoom takes a percentage, so 100
        // is normal size and 150 is half again as large.
        wsettings.setTextZoom(Session.getSizeContent(PremiumActivity.this));
        webviewTopic.getSettings().setUseWideViewPort(true); // Enable responsive layout
        wsettings.setJavaScriptEnabled(true);
        webviewTopic.getSettings().setDomStorageEnabled(true);
        webviewTopic.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webviewTopic.loadUrl("file:///android_asset/html/premium.html");

        webviewTopic.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {

                try {
                    URL url = new URL(u);
                    // The check uses only the URL's path, so an absolute link whose path is
                    // /now/buy matches, while a link to a bundled asset has a path beginning
                    // /android_asset and does not.
                    if (url.getPath().startsWith("/now/")) {
                        Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=oxford.dictionary.american_english_premium");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(intent);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }


        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            finish();
        }
    }
}
