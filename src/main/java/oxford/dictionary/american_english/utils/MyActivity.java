/*
 * Base activity that gives the current time as text in the form yyyy-MM-dd HH:mm:ss, always in the
 * Asia/Ho_Chi_Minh zone whatever the device's zone.
 */
package oxford.dictionary.american_english.utils;

import android.support.v7.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base of the app's screens.
 */
public class MyActivity extends AppCompatActivity {

    public String getCurentTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        String strDate = sf.format(new Date());
        return strDate;

    }
}
