/*
 * Shows a fixed-size informational dialog with the launching intent's DESCRIPTION extra and one
 * button that only closes it. No setResult call is made anywhere, so nothing is written back to
 * the caller.
 */
package oxford.dictionary.american_english.popup;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oxford.dictionary.american_english.R;

public class NotificationActivity extends AppCompatActivity {

    Button btnOk;
    TextView tvDescription;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Same 250 by 190 sizing as the two-button confirm dialog; at density 1.5 the window is
        // 375 by 285 pixels.
        int width = (int)(250 * Resources.getSystem().getDisplayMetrics().density);
        int heigh = (int)(190 * Resources.getSystem().getDisplayMetrics().density);

        getWindow().setLayout(width, heigh);

        btnOk = findViewById(R.id.btnOk);
        tvDescription = findViewById(R.id.tvDescription);


        String description = getIntent().getStringExtra("DESCRIPTION");
        tvDescription.setText(description);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
