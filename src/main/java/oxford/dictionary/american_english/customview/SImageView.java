/*
 * Serializable subclass of ImageView that adds nothing but a constructor taking only a Context.
 */
package oxford.dictionary.american_english.customview;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public class SImageView extends ImageView implements Serializable {

    public SImageView(Context context) {
        super(context);
    }
}
