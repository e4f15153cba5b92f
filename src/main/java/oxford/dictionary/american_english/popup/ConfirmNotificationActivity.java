/*
 * Shows a fixed-size dialog with the DESCRIPTION extra and two buttons; each button writes its
 * choice into the launch intent's TYPE extra, sets that intent as the result with code 1456 and
 * closes. Unlike the titled confirm dialog, the answer travels in TYPE as "OK" or "CANCEL" and no
 * STATUS extra is set. Because the launch intent is reused, any TYPE the caller passed in is
 * overwritten by the answer.
 */
package oxford.dictionary.american_english.popup;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oxford.dictionary.american_english.R;

public class ConfirmNotificationActivity extends AppCompatActivity {

    Button btnOk, btnCancel;
    TextView tvDescription;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_notification);
        // 250 by 190 units scaled by the system density, so density 3.0 gives a 750 by 570 pixel
        // window.
        int width = (int)(250 * Resources.getSystem().getDisplayMetrics().density);
        int heigh = (int)(190 * Resources.getSystem().getDisplayMetrics().density);

        getWindow().setLayout(width, heigh);

        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);
        tvDescription = findViewById(R.id.tvDescription);


        String description = getIntent().getStringExtra("DESCRIPTION");
        tvDescription.setText(description);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                intent.putExtra("TYPE","OK");
                setResult(1456,intent);
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("TYPE","CANCEL");
                setResult(1456,intent);
                finish();
            }
        });
    }
}
