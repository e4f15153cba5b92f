package oxford.dictionary.american_english.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A plain stand-in for an ad service (the mobile ads SDK is not available here). It makes no
 * request and shows nothing: a banner stays empty, and full-screen and rewarded ads report
 * onAdFailedToLoad, so a rewarded ad never rewards.
 */
public class Admob {
    Context context;

    public Admob(Context context) {
        this.context = context;
    }

    public void BannerFooter(String adsId, RelativeLayout rlWrapper, RelativeLayout rlContent) {
    }

    public void VideoAds(String adsId, Listener listener) {
        listener.onAdFailedToLoad();
    }

    public void SetRewardedVideo(String adsId, Listener listener) {
        listener.onAdFailedToLoad();
    }

    public static abstract class Listener {
        public abstract void onAdClosed();

        public abstract void onAdLoaded();

        public abstract void onAdFailedToLoad();

        public abstract void onRewarded();
    }
}
