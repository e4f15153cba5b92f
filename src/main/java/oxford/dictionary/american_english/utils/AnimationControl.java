/*
 * Starts an animation resource on a view; the class keeps no state.
 */
package oxford.dictionary.american_english.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AnimationControl {

    /**
     * anim must be an animation resource id that loadAnimation can find.
     */
    public void runAnimations(Context context, View view, int anim) {
        view.startAnimation(AnimationUtils.loadAnimation(context, anim));
    }
}
