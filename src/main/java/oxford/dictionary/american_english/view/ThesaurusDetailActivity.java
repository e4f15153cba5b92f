/*
 * Shows one thesaurus entry from a list passed in the launching intent and lets the user page
 * through the list, pick a sense from a side menu, toggle a favourite, copy the word, change text
 * size, and record and replay a voice clip. onCreate reads the list and start index, binds the
 * views, builds the presenter and calls LoadContent. LoadContent drives each page: it updates the
 * Prev and Next buttons, asks the presenter for the favourite flag and for the entry's senses.
 * ResultThesaurusWordDetail, a ThesaurusDetailView callback, renders the sense at senseIndex into
 * webView and rebuilds the sense menu in webviewMenu, whose link taps set senseIndex and call
 * LoadContent again. Recording shares state across mRecorder, mPlayer, mFileName, record and the
 * selected state of the record buttons, which the Handler timers check once a second.
 */
package oxford.dictionary.american_english.view;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.ads.Admob;
import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.model.CultureDetailInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.model.entity.Hits;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.model.entity.Thesaurus;
import oxford.dictionary.american_english.model.entity.ThesaurusWord;
import oxford.dictionary.american_english.presenter.CultureDetailPresenter;
import oxford.dictionary.american_english.presenter.ThesaurusDetailPresenter;
import oxford.dictionary.american_english.utils.AnimationControl;
import oxford.dictionary.american_english.utils.Base;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.DialogInput;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.PermissionUtils;
import oxford.dictionary.american_english.utils.Session;

/**
 * Serves as the click listener for every bound control, so onClick dispatches on view id. It is
 * also the ThesaurusDetailView handed to ThesaurusDetailPresenter.
 */
public class ThesaurusDetailActivity extends MyActivity implements View.OnClickListener, ThesaurusDetailView {
    private static final String LOG_TAG = "TAGA";
    /**
     * Path of the latest recording. startRecording sets it, and replay and save read it. Being
     * static, it outlives this activity instance and is shared by every instance.
     */
    private static String mFileName = null;
    ProgressBar progressBar;
    TextView tvNotification;
    WebView webView, webviewMenu;
    ImageView ivClose;
    RelativeLayout rlWrapper, rlTopBar, rlTong, rlSize, rlMenuLeft;
    RelativeLayout rlWrapLeft, rlWrapLeft2;
    RelativeLayout rlContent, rlPrev, rlNext;
    ImageView ivPrev, ivNext;
    TextView tvDestination, tvWord, tvPrev, tvNext;
    ImageView ivVoice, ivLike, ivRecordPlay, ivRecordReplay, ivMore;
    RelativeLayout rlLike, rlVoice, rlPopupDownMp3, rlRecord, rlCopy;
    LinearLayout lnRecord;
    TextView tvRecordTime, tvRecordSave, tvRecordReplay;
    CultureDetailPresenter cultureDetailPresenter;
    CultureDetailInterator cultureDetailInterator;
    /**
     * The entries passed in the intent. Prev and Next move index along this list. LoadContent
     * turns off taps on whichever button sits at an end of the list.
     */
    ArrayList<Thesaurus> list;
    /**
     * index is the position of the current entry in list. senseIndex is the selected sense within
     * senses, and is reset to 0 whenever index changes.
     */
    int index, senseIndex = 0;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsing_toolbar;
    Toolbar detail_toolbar;
    ThesaurusDetailPresenter thesaurusDetailPresenter;
    Admob admob = null;
    Ads ads = null;
    AdsInterator adsInterator = null;
    /**
     * Kept so the text-size popup can change the zoom of webView while it is showing. LoadContent
     * assigns it, and onCreate runs LoadContent before any popup can open.
     */
    WebSettings wsettings;
    /**
     * The entry on screen, taken again from list.get(index) in LoadContent. Copy, favourite and
     * the menu heading all read it.
     */
    Thesaurus thesaurus = null;
    /**
     * Holds the senses of the current entry. LoadMenu builds its links from it, so "/item/k" is
     * only meaningful for k below senses.size().
     */
    ArrayList<ThesaurusWord> senses = new ArrayList<>();

    /**
     * Record voice
     **/
    private final Handler handlerTimeRecord = new Handler();
    DialogInput dialog = null;
    WordDetailInterator wordDetailInterator;
    /**
     * Describes the current recording. startRecording creates it, AddGhiAm's result replaces it
     * when recording stops, and saving gives it status 1 plus the new name and path. Save, cancel
     * and closing the panel set it back to null.
     */
    Record record = null;
    /**
     * recordTime counts seconds while recording. playTime copies recordTime when replay starts and
     * then counts down to 0.
     */
    private Integer recordTime = 0, playTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_thesaurus_detail);


        this.admob = new Admob(this);
        this.adsInterator = new AdsInterator(this);
        this.ads = adsInterator.GetAds();

        // The intent must carry a bundle under THESAURUS, holding the serialized list under
        // objects and the start position under index. Without the bundle, extra is null and the
        // next line throws. An index outside the list makes list.get throw.
        Bundle extra = this.getIntent().getBundleExtra("THESAURUS");
        this.list = (ArrayList<Thesaurus>) extra.getSerializable("objects");
        this.index = extra.getInt("index");
        this.thesaurus = list.get(index);

        // Must run before SetColorStatusBar and LoadContent, because both use the views bound
        // here.
        this.InitID();
        this.SetColorStatusBar();
        this.wordDetailInterator = new WordDetailInterator(this);



        // The presenter has to exist before LoadContent, which calls it straight away.
        this.thesaurusDetailPresenter = new ThesaurusDetailPresenter(this, this);
        this.LoadContent();
        this.SetUpCollapsingToolbarLayout();


        BaseSettup baseSettup = new BaseSettup(this);
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlTong, rlRecord);
    }

    private void SetColorStatusBar() {
        String color = Session.getColorTheme(this);
        // setStatusBarColor exists from API 21. It only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared, hence the two
        // flag calls first. Color.parseColor throws IllegalArgumentException if the stored theme
        // string cannot be parsed.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        rlTopBar.setBackgroundColor(Color.parseColor(color));
    }

    private void SetUpCollapsingToolbarLayout() {
        // Converts 100 dp to pixels. On a screen with density 2.0 the app bar becomes 200 px tall,
        // and on density 1.5 it becomes 150 px.
        appBarLayout.getLayoutParams().height = (int) (100 * getResources().getDisplayMetrics().density);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;

                } else if (isShow) {
                    isShow = false;
                }
            }
        });
    }

    private void AddHitsAndShowVideoAds() {
        this.adsInterator.AddHitsAds("post", new LoadCallBackListenerOut<Hits>() {
            @Override
            public void onSuccess(Hits object) {
                if (ads.getOpen_video() == 1 && object.getPost() > 2) {
                    if (object.getPost() % 4 == 0) {
                        admob.VideoAds(getResources().getString(R.string.ads_fullsreen_1), new Admob.Listener() {

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onRewarded() {

                            }

                            @Override
                            public void onAdFailedToLoad() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onErrorNoNetwork(Hits object) {

            }
        });
    }

    private void LoadContent() {
        // Reads the entry again from index, so Prev, Next and menu taps can all share this method.
        thesaurus = list.get(index);
        // With five entries, index 4 gives Next the disabled colour and turns off its taps, and
        // index 0 does the same to Prev. A single-entry list disables both. The else-if branches
        // restore white and taps for any other in-range index.
        if (index == list.size() - 1) {
            tvNext.setTextColor(Color.parseColor("#c9c7c7"));
            ivNext.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            rlNext.setClickable(false);
        } else if (index < list.size() - 1) {
            tvNext.setTextColor(Color.parseColor("#ffffff"));
            ivNext.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            rlNext.setClickable(true);
        }
        if (index == 0) {
            tvPrev.setTextColor(Color.parseColor("#c9c7c7"));
            ivPrev.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            rlPrev.setClickable(false);
        } else if (index > 0) {
            tvPrev.setTextColor(Color.parseColor("#ffffff"));
            ivPrev.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            rlPrev.setClickable(true);
        }
        // Asks for the favourite flag on every page load and passes the answer to the presenter's
        // ResultCheckFavourite. A network error leaves ivLike as it was.
        this.thesaurusDetailPresenter.CheckFavourite(thesaurus.getId(), new LoadCallBackListenerOut<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                thesaurusDetailPresenter.ResultCheckFavourite(object);
            }

            @Override
            public void onErrorNoNetwork(Boolean object) {

            }
        });

        // The spinner shows and the content hides until ResultThesaurusWordDetail swaps them back.
        // On a network error the spinner stops but webView stays hidden.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);


        wsettings = webView.getSettings();
        // Text zoom is a percentage, so a stored value of 150 draws text at one and a half times
        // its normal size. The size popup's seek bar writes this same Session value.
        wsettings.setTextZoom(Session.getSizeContent(this));
        webView.getSettings().setUseWideViewPort(true);
        // JavaScript and DOM storage are on so the jQuery script in the page header can run.
        wsettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);


        // Fetches the senses of the current entry. On success the list goes to the presenter.
        this.thesaurusDetailPresenter.ThesaurusWordDetail(thesaurus, new LoadCallBackListenerOut<ArrayList<ThesaurusWord>>() {
            @Override
            public void onSuccess(ArrayList<ThesaurusWord> object) {
                thesaurusDetailPresenter.ResultThesaurusWordDetail(object);

            }

            @Override
            public void onErrorNoNetwork(ArrayList<ThesaurusWord> object) {
                // A failed reply: the spinner stops and the user is asked to try again.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ThesaurusDetailActivity.this, getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void InitID() {
        // Binds every view field the rest of the class uses. findViewById returns null for an id
        // missing from fragment_thesaurus_detail, and the listener calls below would then throw.
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        tvNotification = findViewById(R.id.tvNotification);
        progressBar = findViewById(R.id.progressBar);
        ivClose = findViewById(R.id.ivClose);
        webView = findViewById(R.id.webview);
        tvDestination = findViewById(R.id.tvDestination);
        rlPrev = findViewById(R.id.rlPrev);
        rlNext = findViewById(R.id.rlNext);
        ivPrev = findViewById(R.id.ivPrev);
        tvPrev = findViewById(R.id.tvPrev);
        ivNext = findViewById(R.id.ivNext);
        tvNext = findViewById(R.id.tvNext);
        tvWord = findViewById(R.id.tvWord);
        ivVoice = findViewById(R.id.ivVoice);
        ivLike = findViewById(R.id.ivLike);
        rlLike = findViewById(R.id.rlLike);
        rlVoice = findViewById(R.id.rlVoice);
        rlPopupDownMp3 = findViewById(R.id.rlPopupDownMp3);

        ivRecordPlay = findViewById(R.id.ivRecordPlay);
        rlRecord = findViewById(R.id.rlRecord);
        ivRecordReplay = findViewById(R.id.ivRecordReplay);
        tvRecordTime = findViewById(R.id.tvRecordTime);
        tvRecordSave = findViewById(R.id.tvRecordSave);
        tvRecordReplay = findViewById(R.id.tvRecordReplay);
        lnRecord = findViewById(R.id.lnRecord);
        ivMore = findViewById(R.id.ivMore);
        appBarLayout = findViewById(R.id.appbar);
        collapsing_toolbar = findViewById(R.id.collapsing_toolbar);
        detail_toolbar = findViewById(R.id.detail_toolbar);
        rlCopy = findViewById(R.id.rlCopy);
        rlTopBar = findViewById(R.id.rlTopBar);
        rlTong = findViewById(R.id.rlTong);
        rlSize = findViewById(R.id.rlSize);
        rlMenuLeft = findViewById(R.id.rlMenuLeft);
        rlWrapLeft = findViewById(R.id.rlWrapLeft);
        rlWrapLeft2 = findViewById(R.id.rlWrapLeft2);
        webviewMenu = findViewById(R.id.webviewMenu);

        // Each listener is this activity, so onClick routes every tap by view id.
        ivClose.setOnClickListener(this);
        rlPrev.setOnClickListener(this);
        rlNext.setOnClickListener(this);
        rlLike.setOnClickListener(this);
        rlVoice.setOnClickListener(this);
        ivRecordPlay.setOnClickListener(this);
        // Nothing is recorded yet: replay and save wait for the first recording, as CallRecord
        // enables them when a recording stops.
        ivRecordReplay.setEnabled(false);
        tvRecordSave.setEnabled(false);
        ivRecordReplay.setOnClickListener(this);
        tvRecordSave.setOnClickListener(this);
        lnRecord.setOnClickListener(this);
        rlRecord.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        rlCopy.setOnClickListener(this);
        rlSize.setOnClickListener(this);
        rlMenuLeft.setOnClickListener(this);
        rlWrapLeft.setOnClickListener(this);
        rlWrapLeft2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;

            case R.id.rlVoice:
                this.Record();
                break;

            case R.id.rlLike:
                this.SetFavourite();
                break;

            case R.id.rlPrev:
                // No bounds check is made here, because LoadContent turned off Prev at index 0 and
                // Next at the last index. senseIndex goes back to 0 because the new entry may have
                // fewer senses than the old position.
                index--;
                senseIndex = 0;
                this.LoadContent();
                break;
            case R.id.rlNext:
                index++;
                senseIndex = 0;
                this.LoadContent();
                break;

            /** RECORD **/
            case R.id.ivRecordPlay:
                // Toggles recording on or off, and enables or disables replay and save to match.
                this.CallRecord();
                break;
            case R.id.ivRecordReplay:
                // Selected means playing. The first tap starts the recording from its beginning
                // and the next tap pauses it. updateTimePlay keeps counting only while the button
                // is selected.
                ivRecordReplay.setSelected(!ivRecordReplay.isSelected());
                onPlay(ivRecordReplay.isSelected());
                break;
            case R.id.tvRecordSave:
                // On Ok, an empty name only shows the toast. The lines after the if still hide the
                // panel and clear record, so that recording keeps its original file name and row.
                dialog = new DialogInput(this, "Save Record?", "", true, true, new DialogInput.ProcessDialogInput() {
                    @Override
                    public void click_Ok(String name) {
                        if (name.length() > 0) {
                            // replaceFileName returns a map whose filename and path entries are
                            // copied onto the stored row below.
                            HashMap<String, String> renamedFile = Base.replaceFileName(ThesaurusDetailActivity.this, new File(mFileName), name);
                            Toast.makeText(ThesaurusDetailActivity.this, "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
                            stopPlaying();
                            recordTime = 0;
                            tvRecordTime.setText(Base.getStringforTime(recordTime));
                            dialog.dismiss();

                            // The row is updated only when one exists. Status 1 is what marks it
                            // as saved for UpdateGhiAm.
                            if (record != null) {
                                record.setName(renamedFile.get("filename"));
                                record.setStatus(1);
                                record.setPath(renamedFile.get("path"));
                                wordDetailInterator.UpdateGhiAm(record);
                            }
                        } else {
                            Toast.makeText(ThesaurusDetailActivity.this, "Please enter your voice name", Toast.LENGTH_SHORT).show();
                        }
                        rlRecord.setVisibility(View.GONE);
                        ivRecordReplay.setSelected(false);
                        ivVoice.setSelected(false);
                        recordTime = 0;

                        tvRecordTime.setText(Base.getStringforTime(recordTime));
                        record = null;
                    }

                    @Override
                    public void click_Cancel() {
                        // Cancel only resets the panel, the timer text and the replay button, and
                        // drops the record reference.
                        rlRecord.setVisibility(View.GONE);
                        ivVoice.setSelected(false);
                        recordTime = 0;
                        tvRecordTime.setText(Base.getStringforTime(recordTime));
                        ivRecordReplay.setSelected(false);
                        record = null;
                    }
                });
                dialog.show();
                break;
            case R.id.rlRecord:
                // Tapping the panel closes it and tears down recording and playback. The recorder
                // is released without stop, so the clip is not stored through AddGhiAm. When a
                // recording exists, rows with status 0 are deleted.
                rlRecord.setVisibility(View.GONE);
                ivVoice.setSelected(false);
                ivRecordPlay.setSelected(false);
                stopPlaying();
                recordTime = 0;
                tvRecordTime.setText(Base.convertSecondsToHMmSs(recordTime));
                if (mRecorder != null) {
                    mRecorder.release();
                    mRecorder = null;
                }
                if (record != null) {
                    this.wordDetailInterator.DeleteGhiAmByStatus(0);
                }
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                break;


            case R.id.ivMore:

                break;
            case R.id.rlCopy:

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the current entry's word to the clipboard as plain text.
                ClipData clip = ClipData.newPlainText("label", thesaurus.getWord());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "You have copied", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rlSize:
                this.ShowPopupChangeSizeContent(v);
                break;

            case R.id.rlMenuLeft:
                this.ShowHideMenu();
                break;

            case R.id.rlWrapLeft:
                // Tapping the side menu while it shows hides it at once, without the slide
                // animation that ShowHideMenu uses.
                if (rlWrapLeft.getVisibility() == View.VISIBLE) {
                    rlWrapLeft.setVisibility(View.GONE);
                }
                break;

            case R.id.rlWrapLeft2:
                Log.d("T1", "W");
                break;


        }

    }

    private void SetFavourite() {
        // Sends the current icon state as 1 or 0. ivLike then shows the Boolean from the reply, so
        // the icon changes only when that reply arrives.
        int isSelect = (ivLike.isSelected()) ? 1 : 0;
        this.thesaurusDetailPresenter.SetFavourite(thesaurus.getId(), isSelect, new LoadCallBackListenerOut<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                ivLike.setSelected(object);
            }

            @Override
            public void onErrorNoNetwork(Boolean object) {

            }
        });
    }

    @Override
    public void ResultThesaurusWordDetail(ArrayList<ThesaurusWord> words) {

        // Replaces the senses so LoadMenu and later menu taps index the list shown now.
        senses = words;

        String content;
        // senseIndex must be below words.size(). It is reset to 0 on paging and otherwise comes from
        // a menu link built from this list.
        if (words.size() > 0) {
            content = words.get(senseIndex).getContext();
        } else {
            content = "<p>Empty</p>";
        }


        // clearView is deprecated from API 18, so newer versions clear the old page by loading
        // about:blank.
        if (Build.VERSION.SDK_INT < 18) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }


        String myHtmlString_Prefix = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +

                "    <link href=\"html/css/common.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/thesaurus.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +

                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  id=\"activator_section\">";

        String myHtmlString_Suffix = "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";


        // Create long HTML string with CSS and JS
        String myLongHtmlString = myHtmlString_Prefix + content + myHtmlString_Suffix;


        // File access lets the page load the asset stylesheets and script through file URLs.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///android_asset/html", myLongHtmlString, "text/html", "utf-8",
                null);
        // The page is shown and the spinner hidden here, the reverse of what LoadContent set.
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

                try {
                    URL url = new URL(urlString);
                    if (url.getPath().startsWith("/dictionary/")) {

                    } else if (url.getPath().startsWith("/topic/")) {

                    } else if (url.getPath().startsWith("/full-topic/")) {

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });


        // Runs after senses is updated, so the menu lists the same senses and highlights the one at
        // senseIndex.
        this.LoadMenu();

    }

    @Override
    public void ResultCheckFavourite(boolean check) {
        ivLike.setSelected(check);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            switch (requestCode) {
                // Code 100 is the request code that onRecord uses for both of its permission
                // requests.
                case 100:
                    // Puts the record folder on external storage when that directory exists, or
                    // else in the app's private files directory.
                    File sdCard = Environment.getExternalStorageDirectory();
                    if (sdCard.exists()) {
                        File dir = new File(Environment.getExternalStorageDirectory() + "/oxford.record");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    } else {
                        File dir = new File(getFilesDir().getAbsolutePath() + "/oxford.record");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    }
                    // Recording starts once the folder is in place, and only when every permission
                    // asked was granted.
                    if (PermissionUtils.isGranted(grantResults)) {
                        startRecording();
                    }
                    break;
            }
        }
    }

    private void ShowPopupChangeSizeContent(View v) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_change_size_content, null);

        RelativeLayout rlWrapSize = layout.findViewById(R.id.rlWrapSize);

        String color = Session.getColorTheme(this);
        // Each of the three theme colours picks a matching popup background. Any other colour
        // keeps the background from the layout.
        if (color.equals("#025197")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
        } else if (color.equals("#03AE9E")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
        } else if (color.equals("#B80E1D")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));
        }


        SeekBar sbSize = layout.findViewById(R.id.sbSize);
        // The seek bar runs 0 to 200 and feeds setTextZoom directly. Dragging it to 150 redraws
        // the current page at 150 percent and saves 150 to Session, so the next LoadContent
        // applies it too.
        sbSize.setMax(200);
        sbSize.setProgress(Session.getSizeContent(this));
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wsettings.setTextZoom(progress);
                Session.setSizeContent(ThesaurusDetailActivity.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        PopupWindow popup = new PopupWindow(this);
        popup.setContentView(layout);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside-touchable and focusable together let a tap outside the popup, or the back key,
        // close it.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // some other visual settings
        popup.setBackgroundDrawable(new BitmapDrawable());

        // show the popup below the anchor view
        popup.showAsDropDown(v);
    }

    private void Record() {
        // ivVoice's selected state is the flag for whether the record panel is open.
        if (!ivVoice.isSelected()) {
            ivVoice.setSelected(true);
            rlRecord.setVisibility(View.VISIBLE);
        } else {
            ivVoice.setSelected(false);
            rlRecord.setVisibility(View.GONE);
        }
    }

    private void CallRecord() {
        // isSelect true means recording is about to start. Replay and save stay disabled until
        // that recording is stopped.
        boolean isSelect = !ivRecordPlay.isSelected();
        ivRecordPlay.setSelected(isSelect);
        onRecord(isSelect);

        tvRecordTime.setSelected(isSelect);

        if (isSelect) {
            ivRecordReplay.setEnabled(false);
            tvRecordSave.setEnabled(false);
        } else {
            ivRecordReplay.setEnabled(true);
            tvRecordSave.setEnabled(true);
        }
    }

    private void onRecord(boolean start) {
        if (start) {
            // When PermissionUtils reports storage access as granted, only the microphone
            // permission is checked before recording.
            if (PermissionUtils.isGrantExternalRW(this)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Asks for the microphone permission only. onRequestPermissionsResult starts
                    // recording once the permission is granted.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            100);
                } else {
                    startRecording();
                }
            } else {
                // Both permissions are requested when either one is missing. Recording starts
                // directly only when both are already granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                                this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                } else {
                    startRecording();
                }
            }
        } else {
            // Turning the button off stops and stores the recording.
            stopRecording();
        }
    }


    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            pausePlaying();
        }
    }

    private void pausePlaying() {
        // There is no player after onStop released it.
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    public void startRecording() {
        // Hides the replay countdown and sets the recording time back to 0 before a new recording
        // begins.
        tvRecordReplay.setVisibility(View.GONE);
        recordTime = 0;
        tvRecordTime.setText(Base.getStringforTime(recordTime));
        ivRecordReplay.setSelected(false);

        // getRecordFile supplies the path the recorder writes to and the file name kept on the
        // row.
        HashMap<String, String> recordFile = Base.getRecordFile(this);
        mFileName = recordFile.get("path");
        this.record = new Record(0, recordFile.get("filename"), recordFile.get("path"), "", 0, this.getCurentTime());

        mRecorder = new MediaRecorder();

        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, all before prepare. Calling a setter out of that order throws
        // IllegalStateException.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
            mRecorder.start();
            // The seconds timer starts only after start succeeds. An IOException from prepare is
            // logged and the timer never starts.
            updateTimeRecord();
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(LOG_TAG, ex.getMessage());
        }

    }

    private void stopRecording() {
        try {
            // A stop is only attempted when both a recorder and a row exist.
            if (mRecorder != null && this.record != null) {
                // stop throws IllegalStateException if the recorder never started, and a
                // RuntimeException if no audio data arrived. The catch keeps that from crashing
                // the screen, releases the recorder and stores no row.
                mRecorder.stop();
                // AddGhiAm's result replaces record, so a later save updates that stored row.
                this.record = this.wordDetailInterator.AddGhiAm(this.record);
                mRecorder.release();
                mRecorder = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }


    private void startPlaying() {
        // A paused player from an earlier tap is released before the new one replaces it.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            // Always plays mFileName, the most recent recording.
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            // The countdown starts from the recorded length. For a 7-second clip, seven ticks
            // count the label down to 0, and the eighth tick hides the label and releases the
            // player.
            playTime = recordTime;
            updateTimePlay();
        } catch (IOException e) {
            // An unreadable recording resets the replay button and player.
            stopPlaying();
        }
    }

    private void stopPlaying() {
        // Clearing the selection also stops updateTimePlay, whose next tick finds the button
        // unselected and does not post again.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        ivRecordReplay.setSelected(false);
    }

    private void updateTimeRecord() {
        // Each tick posts the next one a second later while ivRecordPlay is selected. Once it is
        // unselected, the pending tick runs, changes nothing and posts no more. A 3-second
        // recording leaves recordTime at 3.
        Runnable notification = new Runnable() {
            public void run() {
                if (ivRecordPlay.isSelected()) {
                    recordTime++;
                    tvRecordTime.setText(Base.getStringforTime(recordTime));
                    updateTimeRecord();
                }
            }
        };
        handlerTimeRecord.postDelayed(notification, 1000);
    }

    private void updateTimePlay() {
        Runnable notification = new Runnable() {
            public void run() {
                // Counting goes on only while replay is selected. A pause unselects it, and the
                // following tick ends the chain.
                if (ivRecordReplay.isSelected()) {
                    if (playTime > 0) {
                        tvRecordReplay.setVisibility(View.VISIBLE);
                        playTime--;
                        tvRecordReplay.setText(Base.getStringforTime(playTime));
                        updateTimePlay();
                    } else {
                        tvRecordReplay.setVisibility(View.GONE);
                        ivRecordReplay.setSelected(false);
                        stopPlaying();
                    }
                }
            }
        };
        handlerTimeRecord.postDelayed(notification, 1000);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the recorder and player whenever the screen stops being visible. The recorder
        // is released without stop, so that clip is not stored as a row.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void ShowHideMenu() {
        AnimationControl animationManager = new AnimationControl();
        // The menu's visibility is its own state flag. Opening it slides it in one way and closing
        // it slides it out the other.
        if (rlWrapLeft.getVisibility() == View.GONE) {
            rlWrapLeft.setVisibility(View.VISIBLE);
            animationManager.runAnimations(this, rlWrapLeft, R.anim.slide_show_right);
        } else {
            rlWrapLeft.setVisibility(View.GONE);
            animationManager.runAnimations(this, rlWrapLeft, R.anim.slide_show_left);
        }
    }

    private void LoadMenu(){

        // Uses the same page shell as the content view, with menu.css in place of the content
        // stylesheets, and resolves against the same base URL.
        String myHtmlString_Prefix = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/menu.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  id=\"activator_section_menu\">";

        String myHtmlString_Suffix = "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";

        // Create long HTML string with CSS and JS
        String content = "<h1>"+thesaurus.getWord()+"</h1>\n<ol>";
        // Only the sense at senseIndex gets the "selected" class.
        for(int k=0 ; k< senses.size(); k++){
            String className =  "";
            if(senseIndex == k){
                className = "selected";
            }
            content += "<li class=\""+className+"\"><a href=\"/item/"+k+"\">"+senses.get(k).getTitle()+"</a></li>";
        }
        content += "</ol>";
        String myLongHtmlString = myHtmlString_Prefix + content + myHtmlString_Suffix;

        // File access lets the menu page load the asset stylesheets and script.
        webviewMenu.getSettings().setAllowFileAccess(true);
        webviewMenu.loadDataWithBaseURL("file:///android_asset/html", myLongHtmlString, "text/html", "utf-8",
                null);
        webviewMenu.setVisibility(View.VISIBLE);
        webviewMenu.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

                try {
                    URL url = new URL(urlString);
                    // For example, a tap on "/item/2" sets senseIndex to 2 and reloads the current
                    // entry showing its third sense.
                    if (url.getPath().startsWith("/item/")) {
                        String item = url.getPath().replace("/item/","");
                        senseIndex = Integer.parseInt(item);
                        // LoadContent asks the presenter for the senses again instead of reusing
                        // senses. It leaves senseIndex as set here, since only Prev and Next reset
                        // it.
                        LoadContent();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Returning true stops the menu web view from navigating, so taps on any link are
                // handled only in this method.
                return true;
            }
        });
    }
}
