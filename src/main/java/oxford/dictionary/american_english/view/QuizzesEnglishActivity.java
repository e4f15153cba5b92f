/*
 * A menu screen that starts a test browser for one of three fixed categories. Each tile builds a
 * TestCategory from constant values, wraps it in a Bundle under "CATEGORY" and passes that Bundle
 * as the "TEST_CATEGORY" extra when starting BaiTestTabActivity. The receiving side must therefore
 * read the Bundle extra first and the serializable inside it second. The close icon finishes the
 * activity; the bars are tinted from the saved theme color and a footer banner is added.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.model.entity.TestCategory;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.Session;

public class QuizzesEnglishActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout rlTopBar, rlWrapper, rlContent;
    RelativeLayout rlStudyCentre, rlPronunciation, rlExamPractice, rlTong;
    ImageView ivClose;
    TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizzes_english);
        InitId();
        SetColorStatusBar();
        BaseSettup baseSettup = new BaseSettup(QuizzesEnglishActivity.this);
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlWrapper, rlContent);
    }

    private void InitId() {
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        rlTopBar = findViewById(R.id.rlTopBar);
        ivClose = findViewById(R.id.ivClose);
        tvTitle = findViewById(R.id.tvTitle);



        // Only the three tiles found here and the close icon get click listeners, and onClick
        // relies on their ids.
        rlStudyCentre = findViewById(R.id.rlStudyCentre);
        rlPronunciation = findViewById(R.id.rlPronunciation);
        rlExamPractice = findViewById(R.id.rlExamPractice);

        ivClose.setOnClickListener(this);
        rlStudyCentre.setOnClickListener(this);
        rlPronunciation.setOnClickListener(this);
        rlExamPractice.setOnClickListener(this);
    }

    private void SetColorStatusBar() {
        // Color.parseColor throws IllegalArgumentException for a theme string it cannot parse, and
        // the top bar uses the color on every version.
        String color = Session.getColorTheme(QuizzesEnglishActivity.this);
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
        // Clicks from any id not matched below are ignored.
        if(R.id.ivClose==id){
            finish();
        }
        else if (R.id.rlStudyCentre == id) {
            // The three branches differ only in the constructor values; the started activity
            // receives a serialized copy of this object, not this instance.
            TestCategory testCategory = new TestCategory(1, "Study Centre", "study-centre", 0);

            Intent intent = new Intent(QuizzesEnglishActivity.this, BaiTestTabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CATEGORY", testCategory);
            // "TEST_CATEGORY" is the intent extra and "CATEGORY" the key inside that Bundle, so
            // reading "CATEGORY" directly from the intent extras finds nothing.
            intent.putExtra("TEST_CATEGORY", bundle);
            startActivity(intent);
        } else if (R.id.rlPronunciation == id) {
            TestCategory testCategory = new TestCategory(2, "Pronunciation", "pronunciation", 0);

            Intent intent = new Intent(QuizzesEnglishActivity.this, BaiTestTabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CATEGORY", testCategory);
            intent.putExtra("TEST_CATEGORY", bundle);
            startActivity(intent);
        } else if (R.id.rlExamPractice == id) {
            TestCategory testCategory = new TestCategory(3, "Exam Practice", "exam-practice", 0);

            Intent intent = new Intent(QuizzesEnglishActivity.this, BaiTestTabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CATEGORY", testCategory);
            intent.putExtra("TEST_CATEGORY", bundle);
            startActivity(intent);
        }
    }
}
