/*
 * Shows a help page bundled in the app's assets in a WebView, with a footer banner ad placed by
 * BaseSettup and a close icon that ends the activity.
 */
package oxford.dictionary.american_english.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.utils.BaseSettup;

public class RulesActivity extends AppCompatActivity {

    WebView webview;
    ImageView ivClose;

    RelativeLayout rlWrapper,rlContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        BaseSettup baseSettup=new BaseSettup(this);
        // rlWrapper and rlContent must be looked up before this call, since both are passed to
        // SetAdsBannerFooter along with the ad string resource.
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_2),rlWrapper,rlContent);
        webview = findViewById(R.id.webview);
        ivClose= findViewById(R.id.ivClose);
        webview.loadUrl("file:///android_asset/help/help.html");
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
