/*
 * Shows a fixed-size confirm dialog whose title, description and OK label come from the launching
 * intent's TITLE, DESCRIPTION and BTN_OK extras, and reports the tap through setResult. onCreate
 * must run first, because it binds the views, registers this activity as their click listener and
 * stores the TYPE extra that onClick echoes back. The result intent is the launch intent itself,
 * so it returns the original extras plus STATUS and TYPE, always with result code 1456.
 */
package oxford.dictionary.american_english.popup;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import oxford.dictionary.american_english.R;

public class ConfirmNotification2Activity extends AppCompatActivity implements View.OnClickListener {

    TextView tvOk, tvCancel, tvTitle, tvDescription;
    /**
     * Static, so every instance of this dialog shares it; a second dialog created before the first
     * is answered replaces the value the first would return.
     */
    public static String TYPE;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_2);
        // Scales 280 by 160 density-independent units by the system display density, e.g. density
        // 2.0 gives a 560 by 320 pixel window; the int cast drops any fraction.
        int width = (int)(280 * Resources.getSystem().getDisplayMetrics().density);
        int heigh = (int)(160 * Resources.getSystem().getDisplayMetrics().density);

        getWindow().setLayout(width, heigh);

        tvCancel = findViewById(R.id.tvCancel);
        tvOk = findViewById(R.id.tvOk);
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);

        String title = getIntent().getStringExtra("TITLE");
        tvTitle.setText(title);

        String description = getIntent().getStringExtra("DESCRIPTION");
        tvDescription.setText(description);

        String ok = getIntent().getStringExtra("BTN_OK");
        tvOk.setText(ok);

        TYPE = "";
        // Becomes null when the launcher sent no TYPE extra, and that null is what either button
        // then returns.
        TYPE = getIntent().getStringExtra("TYPE");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel: {
                Intent intent = getIntent();
                intent.putExtra("STATUS","CANCEL");
                intent.putExtra("TYPE",TYPE);
                setResult(1456, intent);
                finish();
                break;
            }

            case R.id.tvOk: {
                Intent intent = getIntent();
                intent.putExtra("STATUS","OK");
                intent.putExtra("TYPE",TYPE);
                setResult(1456, intent);
                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Intent intent = getIntent();
        // Runs on every stop, including the one after either button's finish(), and writes STATUS
        // CANCEL with TYPE "AC" into the same intent in place of the stored TYPE.
        intent.putExtra("STATUS","CANCEL");
        intent.putExtra("TYPE","AC");
        setResult(1456, intent);
    }
}
