/*
 * Settings screen that loads stored preferences from Session into the switches, dictionary label
 * and theme swatches, then writes each change straight back to Session. One onClick dispatches
 * every tap by view id. Clearing favourites or history goes through a confirmation screen started
 * for result with request code 456, and onActivityResult does the deletion. Theme taps store a hex
 * color and repaint through SetColorStatusBar. The openedScreen flag, set whenever another screen
 * is launched, lets onStop tell leaving the app apart from opening a child screen.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.ads.Admob;
import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.popup.ConfirmNotification2Activity;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

/**
 * The activity is its own click and checked-change listener, so onClick and onCheckedChanged must
 * each recognise every view InitID registers, by id.
 */
public class SettingActivity extends MyActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    ImageView ivClose;

    RelativeLayout rlWrapper, rlTab, rlNotifications;
    RelativeLayout rlContent, rlRemoveAds, rlDisableAdsView, rlClearFavourite, rlClearHistory, rlRules, rlTellFiends, rlUsApp, rlFanpage;
    RelativeLayout rlAboutWebsite, rlBoxRate, rlDictionary, rlPopupDict, rlDict1, rlDict2;
    RelativeLayout rlDownload, rlTopBar;
    Button btnRateCancel, btnRateOk;
    TextView tvDictionary, tvBlue, tvRed, tvGreen, tvGreen2;
    Switch SwitchTab, SwitchNotifications;
    ProgressBar progress, progressBar;
    /**
     * RESET_FAVORITES and RESET_HISTORY go to the confirmation screen as the TYPE extra and come
     * back in its result, where they decide which list to delete.
     */
    public static String RESET_FAVORITES = "RESET_FAVORITES";
    public static String RESET_HISTORY = "RESET_HISTORY";
    public static String DOWNLOAD_DB = "DOWNLOAD_DB";
    public static String DONATE = "DONATE";

    WordInterator wordInterator;
    BaseSettup baseSettup;

    /**
     * Both are created in onCreate and used only by DisableAdsClick.
     */
    Admob admob = null;
    AdsInterator adsInterator = null;
    Ads ads;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // InitID must run before SetColorStatusBar and the Session reads below, because they use
        // the views it looks up; reversing the order throws NullPointerException.
        InitID();
        SetColorStatusBar();


        admob = new Admob(this);
        adsInterator = new AdsInterator(this);


        // Listeners are already attached in InitID, so setChecked here can fire onCheckedChanged,
        // which only writes the same stored value back.
        if (Session.getTabConfig(SettingActivity.this)) SwitchTab.setChecked(true);
        else  SwitchTab.setChecked(false);

        if (Session.getNotificationsSwitch(SettingActivity.this)) SwitchNotifications.setChecked(true);
        else  SwitchNotifications.setChecked(false);


        // Any stored language other than "american-oxford" shows the second label; ChangeDict
        // writes only these two codes.
        if (Session.getLangSwitch(SettingActivity.this).equals("american-oxford")) {
            tvDictionary.setText(getResources().getString(R.string.dict_11));
        } else {
            tvDictionary.setText(getResources().getString(R.string.dict_22));
        }


        wordInterator = new WordInterator(this);

        baseSettup = new BaseSettup(this);
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_2), rlWrapper, rlContent);


    }


    /**
     * Reads the stored hex color, paints the status bar on API 21 and above and the top bar on
     * every version, then marks the matching swatch selected. For example, "#03AE9E" selects
     * tvGreen and clears the other three. A stored value outside the four known strings leaves the
     * selection states as they were.
     */
    private void SetColorStatusBar() {
        String color = Session.getColorTheme(SettingActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The status bar color is only drawn when system bar backgrounds are enabled and
            // translucent status is cleared, so both flag changes are needed before
            // setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }

        rlTopBar.setBackgroundColor(Color.parseColor(color));

        // These strings must match exactly, case included, the values ChangeColorTheme stores.
        if (color.equals("#12306e")) {
            tvBlue.setSelected(true);
            tvRed.setSelected(false);
            tvGreen.setSelected(false);
            tvGreen2.setSelected(false);
        } else if (color.equals("#03AE9E")) {
            tvBlue.setSelected(false);
            tvRed.setSelected(false);
            tvGreen.setSelected(true);
            tvGreen2.setSelected(false);
        } else if (color.equals("#0752b7")) {
            tvBlue.setSelected(false);
            tvRed.setSelected(false);
            tvGreen.setSelected(false);
            tvGreen2.setSelected(true);
        } else if (color.equals("#d33e38")) {
            tvBlue.setSelected(false);
            tvRed.setSelected(true);
            tvGreen.setSelected(false);
            tvGreen2.setSelected(false);
        }

    }

    /**
     * Looks up every view and registers the listeners; onCreate relies on it having run first.
     */
    private void InitID() {
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        ivClose = findViewById(R.id.ivClose);
        rlRemoveAds = findViewById(R.id.rlRemoveAds);
        rlDisableAdsView = findViewById(R.id.rlDisableAdsView);
        rlClearFavourite = findViewById(R.id.rlClearFavourite);
        rlClearHistory = findViewById(R.id.rlClearHistory);
        rlRules = findViewById(R.id.rlRules);
        rlTellFiends = findViewById(R.id.rlTellFiends);
        rlUsApp = findViewById(R.id.rlUsApp);
        rlFanpage = findViewById(R.id.rlFanpage);

        rlBoxRate = findViewById(R.id.rlBoxRate);
        btnRateCancel = findViewById(R.id.btnRateCancel);
        btnRateOk = findViewById(R.id.btnRateOk);
        rlAboutWebsite = findViewById(R.id.rlAboutWebsite);

        rlDictionary = findViewById(R.id.rlDictionary);
        rlPopupDict = findViewById(R.id.rlPopupDict);
        rlDict1 = findViewById(R.id.rlDict1);
        rlDict2 = findViewById(R.id.rlDict2);

        tvDictionary = findViewById(R.id.tvDictionary);
        tvBlue = findViewById(R.id.tvBlue);
        tvGreen = findViewById(R.id.tvGreen);
        tvRed = findViewById(R.id.tvRed);
        rlTopBar = findViewById(R.id.rlTopBar);
        SwitchTab = findViewById(R.id.SwitchTab);
        SwitchNotifications = findViewById(R.id.SwitchNotifications);

        rlDownload = findViewById(R.id.rlDownload);

        progress = findViewById(R.id.progress);


        rlTab = findViewById(R.id.rlTab);
        tvGreen2 = findViewById(R.id.tvGreen2);

        // The tab row stays hidden, but its switch is still loaded from and saved to Session.
        rlTab.setVisibility(View.GONE);



        ivClose.setOnClickListener(this);
        rlRemoveAds.setOnClickListener(this);
        rlDisableAdsView.setOnClickListener(this);
        rlClearFavourite.setOnClickListener(this);
        rlClearHistory.setOnClickListener(this);
        rlRules.setOnClickListener(this);
        rlTellFiends.setOnClickListener(this);
        rlUsApp.setOnClickListener(this);
        rlFanpage.setOnClickListener(this);

        btnRateCancel.setOnClickListener(this);
        btnRateOk.setOnClickListener(this);
        rlAboutWebsite.setOnClickListener(this);

        rlDictionary.setOnClickListener(this);
        rlPopupDict.setOnClickListener(this);
        rlDict1.setOnClickListener(this);
        rlDict2.setOnClickListener(this);


        tvBlue.setOnClickListener(this);
        tvGreen.setOnClickListener(this);
        tvGreen2.setOnClickListener(this);
        tvRed.setOnClickListener(this);

        SwitchTab.setOnCheckedChangeListener(this);
        SwitchNotifications.setOnCheckedChangeListener(this);

        rlDownload.setOnClickListener(this);

    }

    /**
     * Each branch compares the tapped view's id against one registered in InitID; an id not listed
     * here is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            finish();
        } else if (v.getId() == R.id.btnRateCancel) {
            rlBoxRate.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnRateOk) {
            Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=oxford.dictionary.american_english");
            Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(intent);
        } else if (v.getId() == R.id.rlRemoveAds) {
            // Removing ads has no action here
        } else if (v.getId() == R.id.rlClearFavourite) {
            ResetFavorites();
        } else if (v.getId() == R.id.rlClearHistory) {
            ResetHistory();
        } else if (v.getId() == R.id.rlUsApp) {
            Intent intent = new Intent(SettingActivity.this, UsAppActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rlTellFiends) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=oxford.dictionary.american_english");
            sendIntent.setType("text/plain");
            // The chooser is given an empty title, so the system shows its own default title.
            startActivity(Intent.createChooser(sendIntent, ""));
        } else if (v.getId() == R.id.rlFanpage) {

            Intent intent;
            try {
                // getPackageInfo throws when the package isn't installed, and the catch below then
                // falls back to the web address; any other exception takes the same path.
                getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.com/example-dictionary-page"));
            }

            startActivity(intent);


        } else if (v.getId() == R.id.rlAboutWebsite) {
            Uri uriUrl = Uri.parse("https://dictionary-app.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(intent);
        } else if (v.getId() == R.id.rlRules) {
            Intent intent = new Intent(SettingActivity.this, RulesActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rlDisableAdsView) {
            // The spinner stays visible until one of the rewarded-ad callbacks in DisableAdsClick
            // hides it.
            progress.setVisibility(View.VISIBLE);
            DisableAdsClick();
        } else if (v.getId() == R.id.rlDictionary) {

            // Both the row and the popup itself toggle the popup, so tapping the open popup closes
            // it.
            ShowHideDict();
        } else if (v.getId() == R.id.rlPopupDict) {
            ShowHideDict();
        } else if (v.getId() == R.id.rlDict1) {
            // ChangeDict stores the code and closes the popup but leaves the label alone, so the
            // label is set here.
            ChangeDict("american-oxford");
            tvDictionary.setText(getResources().getString(R.string.dict_11));
        } else if (v.getId() == R.id.rlDict2) {
            ChangeDict("oxford-american");
            tvDictionary.setText(getResources().getString(R.string.dict_22));
        } else if (v.getId() == R.id.tvBlue) {
            ChangeColorTheme("blue");
        } else if (v.getId() == R.id.tvGreen) {
            ChangeColorTheme("green");
        } else if (v.getId() == R.id.tvGreen2) {
            ChangeColorTheme("green2");
        } else if (v.getId() == R.id.tvRed) {
            ChangeColorTheme("red");
        } else if (v.getId() == R.id.rlDownload) {
            DownloadData();
        }

    }

    /**
     * Nothing is deleted yet; the confirmation screen reports back through onActivityResult.
     * Request code 456 is shared with ResetHistory, and only the TYPE extra tells the two apart.
     */
    private void ResetFavorites() {
        Intent intent = new Intent(SettingActivity.this, ConfirmNotification2Activity.class);
        intent.putExtra("TITLE", "Warning");
        intent.putExtra("DESCRIPTION", "Are you sure you want remove your favorites ?");
        intent.putExtra("BTN_OK", "Remove");
        intent.putExtra("TYPE", RESET_FAVORITES);
        startActivityForResult(intent, 456);
    }

    private void ResetHistory() {
        Intent intent = new Intent(SettingActivity.this, ConfirmNotification2Activity.class);
        intent.putExtra("TITLE", "Warning");
        intent.putExtra("DESCRIPTION", "Are you sure you want remove your history ?");
        intent.putExtra("BTN_OK", "Remove");
        intent.putExtra("TYPE", RESET_HISTORY);
        startActivityForResult(intent, 456);
    }

    /**
     * Deletes only for request 456 when the returned STATUS is "OK", and always for the language
     * currently stored in Session. resultCode is ignored. A null data intent or a missing extra
     * throws NullPointerException, which the catch prints, so the screen does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 456) {
            try {
                String type = data.getStringExtra("TYPE");
                String status = data.getStringExtra("STATUS");
                if (status.equals("OK")) {
                    if (type.equals(RESET_FAVORITES)) {
                        wordInterator.DeleteAllFavorites(Session.getLangSwitch(SettingActivity.this));
                        Toast.makeText(SettingActivity.this, "Success", Toast.LENGTH_SHORT).show();
                    } else if (type.equals(RESET_HISTORY)) {
                        wordInterator.DeleteAllHistory(Session.getLangSwitch(SettingActivity.this));
                        Toast.makeText(SettingActivity.this, "Success", Toast.LENGTH_SHORT).show();
                    } else if (type.equals(DOWNLOAD_DB)) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a swatch name to its hex color, stores it, and repaints. For example, "red" stores
     * "#d33e38", and SetColorStatusBar then paints both bars with it and selects tvRed.
     */
    private void ChangeColorTheme(String name) {

        String color = "";
        if (name.equals("blue")) {
            color = "#12306e";
        } else if (name.equals("green")) {
            color = "#03AE9E";
        } else if (name.equals("green2")) {
            color = "#0752b7";
        } else if (name.equals("red")) {
            color = "#d33e38";
        }

        Session.setColorTheme(SettingActivity.this, color);

        SetColorStatusBar();

    }


    private void DisableAds() {

    }

    /**
     * Toggles the dictionary popup between VISIBLE and GONE; from any other visibility it becomes
     * VISIBLE.
     */
    private void ShowHideDict() {
        if (rlPopupDict.getVisibility() == View.VISIBLE) {
            rlPopupDict.setVisibility(View.GONE);
        } else {
            rlPopupDict.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the dictionary code in Session and closes the popup; the caller updates the label.
     */
    private void ChangeDict(String dict) {
        Session.setLangSwitch(SettingActivity.this, dict);

        ShowHideDict();
    }

    // Set when this screen opens another one (the confirmation, rules or download page), which
    // comes back to it, so that stopping for it doesn't finish this screen.
    private boolean openedScreen = false;

    /**
     * Activity.startActivity also goes through this three-argument overload, so the rules,
     * download and other launched screens set the flag as well, not only the confirmation screen.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        openedScreen = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Leaving the app finishes this screen and hands result code 4561 and the launching intent to
     * the caller. Stopping for a screen it opened, or for a rotation, keeps it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared so that only the stop caused by the launch is skipped. For example,
        // opening the rules screen sets it, onStop returns and clears it; after coming back,
        // pressing Home stops again with the flag false and finishes.
        if (openedScreen || isChangingConfigurations()) {
            openedScreen = false;
            return;
        }

        // The result carries the same intent this screen was launched with, under code 4561.
        Intent intent = getIntent();
        setResult(4561, intent);
        finish();

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch's state is saved to Session as soon as it changes, so no separate save step
        // exists.
        int id = buttonView.getId();
        if (R.id.SwitchTab == id) {
            Session.setTabConfig(this, isChecked);
        } else if (R.id.SwitchNotifications == id) {
            Session.setNotificationsSwitch(this, isChecked);
        }
    }

    /**
     * Uses plain startActivity, so no result comes back, but onStop still skips through
     * openedScreen.
     */
    private void DownloadData() {
        Intent intent = new Intent(SettingActivity.this, DownloadDataActivity.class);
        startActivity(intent);
    }

    /**
     * Requests a rewarded video using the ad unit from the ads_video_1 resource. Every callback
     * hides the spinner shown in onClick. Only onRewarded changes stored settings: it reads the
     * current Ads record, sets open_video and open_banner_footer to 0 and saves it through
     * adsInterator.
     */
    private void DisableAdsClick() {
        admob.SetRewardedVideo(getResources().getString(R.string.ads_video_1), new Admob.Listener() {
            @Override
            public void onAdClosed() {
                Toast.makeText(SettingActivity.this, "Close Ads", Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onRewarded() {
                progress.setVisibility(View.GONE);
                ads = adsInterator.GetAds();
                ads.setOpen_video(0);
                ads.setOpen_banner_footer(0);
                adsInterator.DisableAds(ads);
                Toast.makeText(SettingActivity.this, "Disable Ads Success", Toast.LENGTH_SHORT).show();


            }
        });
    }

}
