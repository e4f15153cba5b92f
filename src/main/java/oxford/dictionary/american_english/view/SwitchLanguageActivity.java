/*
 * Shows a fixed-size, dialog-like window holding two language options whose views are looked up
 * but given no listeners.
 */
package oxford.dictionary.american_english.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import oxford.dictionary.american_english.R;

public class SwitchLanguageActivity extends AppCompatActivity {
    TextView tvEnglishSpanish,tvSpanishEnglish;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_language);

        initID();

        // The 270 by 181 dp size is converted with the system display density and truncated by the
        // cast; at density 1.5 it becomes 405 by 271 pixels. setLayout runs after setContentView.
        int width = (int)(270 * Resources.getSystem().getDisplayMetrics().density);
        int heigh = (int)(181 * Resources.getSystem().getDisplayMetrics().density);
        getWindow().setLayout(width, heigh);
    }

    public void initID(){
        tvEnglishSpanish = findViewById(R.id.tvEnglishSpanish);
        tvSpanishEnglish = findViewById(R.id.tvSpanishEnglish);
    }
}
