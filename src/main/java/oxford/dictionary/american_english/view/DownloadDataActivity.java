/*
 * Shows the data download screen, with rows for the dictionary, the Oxford dictionary,
 * collocations, culture and thesaurus, painted in the saved theme colour. onCreate inflates the
 * layout, then InitId binds the views and registers the click listeners. SetColorStatusBar then
 * colours the top bar and the five sub-download panels, so it must come after InitId, which fills
 * those fields. onClick handles every tap: the close icon finishes the activity, and any other
 * registered view opens PremiumActivity instead of starting a download.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

public class DownloadDataActivity extends MyActivity implements View.OnClickListener{
    RelativeLayout rlTopBar;
    ProgressBar progress_dictionary;
    RelativeLayout rlDictionary;
    ImageView ivDownload;
    ImageView ivClose;

    TextView tvDictionaryN;
    RelativeLayout rlCollocations;
    RelativeLayout rlCulture;
    RelativeLayout rlThesaurus;
    ImageView ivDownloadCollocations;
    ImageView ivDownloadCulture;
    ImageView ivDownloadThesaurus;
    TextView tvCollocationsN;
    TextView tvCultureN;
    TextView tvThesaurusN;

    /**
     * Background panels behind each row's download icon; SetColorStatusBar tints each of them with
     * the theme colour.
     */
    RelativeLayout rlSubDownloadCollocations;
    RelativeLayout rlSubDownloadCulture;
    RelativeLayout rlSubDownloadThesaurus;
    RelativeLayout rlSubDownload;
    RelativeLayout rlDictionaryOxford;
    RelativeLayout rlSubDownloadOxford;
    ImageView ivDownloadOxford;
    TextView tvDictionaryNOxford;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_data);

        InitId();
        SetColorStatusBar();
    }

    /**
     * Adds nothing beyond the superclass's resume; the screen is not refreshed when it returns to
     * the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Parses the same stored colour again for each view, so a malformed value throws
     * IllegalArgumentException at the first parseColor call. Only the status bar step is limited
     * to Lollipop and later; the panels are tinted on every version.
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
        rlSubDownload.setBackgroundColor(Color.parseColor(color));
        rlSubDownloadOxford.setBackgroundColor(Color.parseColor(color));
        rlSubDownloadCollocations.setBackgroundColor(Color.parseColor(color));
        rlSubDownloadCulture.setBackgroundColor(Color.parseColor(color));
        rlSubDownloadThesaurus.setBackgroundColor(Color.parseColor(color));
    }

    private void InitId() {
        rlTopBar = findViewById(R.id.rlTopBar);
        rlDictionary = findViewById(R.id.rlDictionary);
        rlSubDownload = findViewById(R.id.rlSubDownload);
        ivDownload = findViewById(R.id.ivDownload);
        ivClose = findViewById(R.id.ivClose);
        tvDictionaryN = findViewById(R.id.tvDictionaryN);
        rlSubDownloadCollocations = findViewById(R.id.rlSubDownloadCollocations);
        rlSubDownloadCulture = findViewById(R.id.rlSubDownloadCulture);
        rlSubDownloadThesaurus = findViewById(R.id.rlSubDownloadThesaurus);
        rlCollocations = findViewById(R.id.rlCollocations);
        rlCulture = findViewById(R.id.rlCulture);
        rlThesaurus = findViewById(R.id.rlThesaurus);
        ivDownloadCollocations = findViewById(R.id.ivDownloadCollocations);
        ivDownloadCulture = findViewById(R.id.ivDownloadCulture);
        ivDownloadThesaurus = findViewById(R.id.ivDownloadThesaurus);
        tvCollocationsN = findViewById(R.id.tvCollocationsN);
        tvCultureN = findViewById(R.id.tvCultureN);
        tvThesaurusN = findViewById(R.id.tvThesaurusN);
        // download dictionary_us oxford
        rlDictionaryOxford = findViewById(R.id.rlDictionaryOxford);
        rlSubDownloadOxford = findViewById(R.id.rlSubDownloadOxford);
        ivDownloadOxford = findViewById(R.id.ivDownloadOxford);
        tvDictionaryNOxford = findViewById(R.id.tvDictionaryNOxford);

        // Only the close icon and the five rows get this listener. The download icons and count
        // labels are bound but get no listener of their own.
        ivClose.setOnClickListener(this);
        rlDictionary.setOnClickListener(this);
        rlCollocations.setOnClickListener(this);
        rlCulture.setOnClickListener(this);
        rlThesaurus.setOnClickListener(this);

        rlDictionaryOxford.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares view ids, so a single listener instance serves every registered view.
        if (v.getId() ==R.id.ivClose){
            finish();
        }
        else {
            // Any other registered view, meaning one of the five rows, leads to PremiumActivity;
            // no download starts from this screen.
            Intent intent = new Intent(this, PremiumActivity.class);
            startActivity(intent);
        }
    }
}
