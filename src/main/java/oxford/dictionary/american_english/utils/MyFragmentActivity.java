package oxford.dictionary.american_english.utils;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the tab screens.
 */
public class MyFragmentActivity extends AppCompatActivity {
}
