/*
 * Serializable subclass of TextView that adds nothing but a constructor taking only a Context.
 */
package oxford.dictionary.american_english.customview;

import android.content.Context;
import android.widget.TextView;

import java.io.Serializable;

public class STextView extends TextView implements Serializable {

    public STextView(Context context) {
        super(context);
    }
}
