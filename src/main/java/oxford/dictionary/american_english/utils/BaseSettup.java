/*
 * Wraps ad display around the ad settings read through AdsInterator. The footer banner is shown
 * only while those settings allow it. Closing a full-screen video, or earning the reward of a
 * rewarded video, saves the settings with the video and banner flags set to 0, which stops later
 * SetAdsBannerFooter calls from showing the banner.
 */
package oxford.dictionary.american_english.utils;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Toast;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.ads.Admob;
import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.model.entity.Ads;

public class BaseSettup {
    public BaseSettup(Context context) {
        this.context = context;
        adsInterator = new AdsInterator(context);
        admob = new Admob(context);
    }

    AdsInterator adsInterator;
    Admob admob;
    /**
     * Replaced by each GetAds call in the methods below.
     */
    Ads ads;
    Context context;

    /**
     * Both checks must pass: open_app at least 1 and open_banner_footer exactly 1. For example,
     * open_app 3 with banner 0 shows nothing.
     */
    public void SetAdsBannerFooter(String adsid, RelativeLayout rlWrapper, RelativeLayout rlContent) {
        ads = adsInterator.GetAds();
        if (ads.getOpen_app() >= 1){
            if (ads.getOpen_banner_footer() == 1){
                admob.BannerFooter(adsid,rlWrapper,rlContent);
            }
        }
    }

    public void SetAdsFullScreen(String adsid) {
        admob.VideoAds(adsid, new Admob.Listener() {
            @Override
            public void onAdClosed() {
                // Settings are read again when the ad closes, so the change applies to the latest
                // stored values before DisableAds saves them.
                ads = adsInterator.GetAds();
                ads.setOpen_video(0);
                ads.setOpen_banner_footer(0);
                adsInterator.DisableAds(ads);
                Toast.makeText(context, "Disable Ads Success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad() {

            }

            @Override
            public void onRewarded() {

            }
        });
    }

    public void SetRewardedVideo(){
        // Here only the reward callback turns off the ads; closing the video early just shows a
        // toast.
        admob.SetRewardedVideo(context.getResources().getString(R.string.ads_video_1), new Admob.Listener() {
            @Override
            public void onAdClosed() {
                Toast.makeText(context, "Close Ads", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad() {

            }

            @Override
            public void onRewarded() {
                ads = adsInterator.GetAds();
                ads.setOpen_video(0);
                ads.setOpen_banner_footer(0);
                adsInterator.DisableAds(ads);
                Toast.makeText(context, "Disable Ads Success", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
