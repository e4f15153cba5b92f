/*
 * Runs a test-category screen with a slide-in side menu, a content WebView, a voice-recording
 * panel, a text-size popup and a copy button. The category arrives serialized in the starting
 * intent, and LoadMenu turns its child categories, fetched through BaiTestInterator, into an HTML
 * list in webviewMenu. ResultThesaurusWordDetail fills the content WebView and then rebuilds the
 * menu. Recording state lives in mRecorder, mPlayer, mFileName, record, recordTime and playTime.
 * The selected flags of ivRecordPlay and ivRecordReplay double as on/off switches for the
 * one-second timers. onCreate must bind views and create baiTestInterator before LoadContent runs,
 * because LoadMenu uses both.
 */
package oxford.dictionary.american_english.view;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import oxford.dictionary.american_english.model.BaiTestInterator;
import oxford.dictionary.american_english.model.CultureDetailInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.model.entity.Hits;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.model.entity.TestCategory;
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
 * A single onClick handles every clickable view by switching on its id; ThesaurusDetailView
 * supplies the two result callbacks, ResultThesaurusWordDetail and ResultCheckFavourite.
 */
public class BaiTestActivity extends MyActivity implements View.OnClickListener, ThesaurusDetailView {
    WebView webView;
    ImageView ivClose;
    ProgressBar progressBar;
    TextView tvNotification;
    TextView tvWord, tvDestination, tvPrev, tvNext;
    ImageView ivPrev, ivNext;
    RelativeLayout rlPrev, rlNext;
    RelativeLayout rlContent, rlWrapper, rlTopBar, rlTong,rlCopy;
    ImageView ivVoice, ivLike, ivMore;
    RelativeLayout rlLike, rlVoice, rlPopupDownMp3, rlRecord, rlSize;
    LinearLayout lnRecord;
    RelativeLayout rlMenuLeft,rlWrapLeft,rlWrapLeft2;
    WebView webviewMenu;

    ImageView ivRecordPlay, ivRecordReplay;
    TextView tvRecordTime, tvRecordSave, tvRecordReplay;

    CollapsingToolbarLayout collapsing_toolbar;
    AppBarLayout appBarLayout;
    Toolbar detail_toolbar;


    Admob admob = null;
    /**
     * Settings fetched once in onCreate; AddHitsAndShowVideoAds reads its open_video flag to
     * decide whether to show a video ad.
     */
    Ads ads = null;
    AdsInterator adsInterator = null;

    Thesaurus thesaurus = null;
    /**
     * Holds the list last passed to ResultThesaurusWordDetail, whose senseIndex entry is the one
     * rendered.
     */
    ArrayList<ThesaurusWord> senses = new ArrayList<>();
    int senseIndex = 0;

    TestCategory testCategory = null;

    ArrayList<Thesaurus> list;
    /**
     * Moved down by rlPrev and up by rlNext, each time together with a reset of senseIndex and a
     * menu rebuild.
     */
    int index;

    /**
     * Cached in InitID so that the size popup's seek bar can change the content WebView's text
     * zoom directly.
     */
    WebSettings wsettings;

    /**
     * Seconds recorded so far, counted up by updateTimeRecord and shown in tvRecordTime; reset to
     * 0 when a recording starts, is saved or is discarded.
     */
    private Integer recordTime = 0;
    /**
     * Seconds left in the replay countdown; startPlaying copies recordTime into it and
     * updateTimePlay counts it down to 0.
     */
    private Integer playTime = 0;

    /**
     * Kept as a field so the dialog's own click_Ok callback can dismiss it after saving.
     */
    DialogInput dialog = null;
    /**
     * Database row for the latest recording: created in startRecording, replaced by the result of
     * AddGhiAm when recording stops, renamed and given status 1 on save, and set back to null when
     * the panel is saved, cancelled or closed.
     */
    Record record = null;
    /**
     * One Handler drives both timers; it is created with the activity, so its runnables run on
     * that thread and may touch the views.
     */
    private final Handler handlerTimeRecord = new Handler();//tính động thời gian file nghe

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bai_test);

        admob = new Admob(BaiTestActivity.this);
        adsInterator = new AdsInterator(BaiTestActivity.this);
        ads = adsInterator.GetAds();


        // The starting intent must carry a bundle under TEST_CATEGORY holding a serialized
        // TestCategory under CATEGORY; LoadMenu and the copy button both read this value.
        testCategory = (TestCategory) getIntent().getBundleExtra("TEST_CATEGORY").getSerializable("CATEGORY");


        // Views are bound first because SetColorStatusBar paints rlTopBar and LoadMenu writes into
        // webviewMenu.
        InitID();
        SetColorStatusBar();

        // Assigned before LoadContent, since LoadMenu calls GetListLevel_ParentId on it straight
        // away.
        baiTestInterator = new BaiTestInterator(BaiTestActivity.this);

        wordDetailInterator = new WordDetailInterator(BaiTestActivity.this);
        // The presenter gets this activity both as its Context and as the ThesaurusDetailView that
        // receives its results.
        thesaurusDetailPresenter = new ThesaurusDetailPresenter(BaiTestActivity.this, BaiTestActivity.this);

        LoadContent();

        SetUpCollapsingToolbarLayout();
        BaseSettup baseSettup = new BaseSettup(BaiTestActivity.this);
        // The footer banner uses the ads_1 unit string and receives the outer layout rlTong and
        // the recording panel rlRecord.
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlTong, rlRecord);
    }

    /**
     * Colors the status bar and the top bar with the theme color stored in Session;
     * Color.parseColor needs a string such as "#025197" and throws IllegalArgumentException on
     * anything it cannot parse.
     */
    private void SetColorStatusBar() {
        String color = Session.getColorTheme(BaiTestActivity.this);

        // setStatusBarColor exists only from Lollipop; on older versions only rlTopBar takes the
        // theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            //status bar
            Window window = this.getWindow();

            // draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The translucent-status flag must be off and the system-bar-background flag on, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor(color));
        }

        rlTopBar.setBackgroundColor(Color.parseColor(color));

    }

    /**
     * Used by LoadMenu to fetch the child categories of testCategory.
     */
    BaiTestInterator baiTestInterator;
    CultureDetailInterator cultureDetailInterator;
    CultureDetailPresenter cultureDetailPresenter;


    /**
     * Sets the app bar to 100 dp in pixels, so a density of 2.0 gives 200 px, and tracks whether
     * the bar is fully collapsed.
     */
    private void SetUpCollapsingToolbarLayout() {
        appBarLayout.getLayoutParams().height = (int) (100 * getResources().getDisplayMetrics().density);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read on the first offset callback only and reused
                // afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 down to minus the scroll range, so with a range of
                // 200 the bar counts as collapsed at an offset of -200.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });

    }


    /**
     * Adds one hit to the server-side "post" counter and decides from the returned count whether
     * to show a rewarded video ad.
     */
    private void AddHitsAndShowVideoAds() {
        adsInterator.AddHitsAds("post", new LoadCallBackListenerOut<Hits>() {
            @Override
            public void onSuccess(Hits object) {

                // The ad shows only when video ads are switched on and the count is above 2 and
                // divisible by 4: counts 4, 8 and 12 show it, while 3, 5 and 6 do not.
                if (ads.getOpen_video() == 1 && object.getPost() > 2 && (object.getPost() % 4) == 0) {
                    admob.VideoAds(getResources().getString(R.string.ads_fullsreen_1), new Admob.Listener() {
                        @Override
                        public void onRewarded() {

                        }

                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdFailedToLoad() {

                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });

                }

            }

            @Override
            public void onErrorNoNetwork(Hits object) {

            }
        });
    }


    /**
     * Common entry point for onCreate, the prev/next buttons and menu links; it rebuilds the side
     * menu.
     */
    private void LoadContent() {
        LoadMenu();
    }

    WordDetailInterator wordDetailInterator;

    /**
     * Binds every view used by the screen and routes all their clicks to onClick.
     */
    private void InitID() {

        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);

        tvNotification = findViewById(R.id.tvNotification);
        progressBar = findViewById(R.id.progressBar);
        ivClose = findViewById(R.id.ivClose);
        webView = findViewById(R.id.webview);
        wsettings = webView.getSettings();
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

        ivRecordPlay = findViewById(R.id.ivRecordPlay);//play or Stop ghi

        rlRecord = findViewById(R.id.rlRecord);
        ivRecordReplay = findViewById(R.id.ivRecordReplay);//replay ghi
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


    ThesaurusDetailPresenter thesaurusDetailPresenter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose: {
                finish();
            }
            break;
            // The microphone button opens or closes the recording panel; see Record.
            case R.id.rlVoice: {


                Record();
            }
            break;
            case R.id.rlLike: {

                SetFavourite();

            }
            break;

            case R.id.rlPrev: {

                // Switching entries resets senseIndex so that the first item of the next list is
                // shown.
                index = index - 1;
                senseIndex = 0;
                LoadContent();
            }
            break;
            case R.id.rlNext: {
                index = index + 1;
                senseIndex = 0;
                LoadContent();

            }
            break;
            case R.id.ivRecordPlay: {

                // Starts or stops recording and toggles the replay and save controls to match.
                CallRecord();

            }
            break;

            // Replay toggles on its selected state: selecting starts a fresh player from the
            // beginning, and deselecting pauses it and ends the countdown at its next tick.
            case R.id.ivRecordReplay: {

                boolean isplay = false;
                if (ivRecordReplay.isSelected() == false) {
                    isplay = true;
                }
                ivRecordReplay.setSelected(isplay);
                onPlay(isplay);
            }
            break;

            case R.id.tvRecordSave: {

                // Asks for a name for the recording; the dialog reports back through click_Ok with
                // the entered text or through click_Cancel.
                dialog = new DialogInput(BaiTestActivity.this, "Save Record?", "", true, true, new DialogInput.ProcessDialogInput() {
                    @Override
                    public void click_Ok(String name) {
                        // The steps after this if/else run in both branches, so an empty name
                        // shows the hint and still closes the panel and clears record.
                        if (name.length() > 0) {
                            //Luu lai
                            HashMap<String, String> renamedFile = Base.replaceFileName(BaiTestActivity.this, new File(mFileName), name);

                            Toast.makeText(BaiTestActivity.this, "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();

                            // Playback is released before the file's row is updated and the panel
                            // is reset.
                            stopPlaying();

                            recordTime = 0;
                            tvRecordTime.setText(Base.getStringforTime(recordTime));

                            dialog.dismiss();

                            //goi update lai db
                            if (record != null) {
                                record.setName(renamedFile.get("filename"));
                                // Status 1 marks the row as kept; closing the panel deletes rows
                                // that still have status 0.
                                record.setStatus(1);
                                record.setPath(renamedFile.get("path"));
                                wordDetailInterator.UpdateGhiAm(record);

                            }

                        } else {
                            Toast.makeText(BaiTestActivity.this, "Please enter your voice name", Toast.LENGTH_SHORT).show();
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
                        rlRecord.setVisibility(View.GONE);
                        ivVoice.setSelected(false);

                        recordTime = 0;
                        tvRecordTime.setText(Base.getStringforTime(recordTime));

                        ivRecordReplay.setSelected(false);

                        record = null;
                    }
                });
                dialog.show();


            }
            break;
            // Tapping the panel's backdrop closes it and discards any unsaved recording: it
            // releases the recorder and player and resets the counter.
            case R.id.rlRecord: {
                rlRecord.setVisibility(View.GONE);
                ivVoice.setSelected(false);
                ivRecordPlay.setSelected(false);

                stopPlaying();

                recordTime = 0;
                tvRecordTime.setText(Base.convertSecondsToHMmSs(recordTime));
                if (mRecorder != null) {
                    // The recorder is released without stop(), so a recording still running is
                    // dropped rather than finished.
                    mRecorder.release();
                    mRecorder = null;
                }

                //Xoa dữ liêu ko lưu
                if (record != null) {
                    // Removes every row still in status 0, meaning recordings that were never
                    // saved under a name.
                    wordDetailInterator.DeleteGhiAmByStatus(0);
                }


                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }

            }

            break;
            case R.id.ivMore: {

            }
            break;
            case R.id.rlCopy: {
                ClipboardManager clipboard = (ClipboardManager) BaiTestActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the category name to the clipboard as plain text under the label "label".
                ClipData clip = ClipData.newPlainText("label", testCategory.getName());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(BaiTestActivity.this, "You have copied", Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.rlSize: {
                ShowPopupChangeSizeContent(v);
            }
            break;
            case R.id.rlMenuLeft: {

                ShowHideMenu();

            }
            break;
            case R.id.rlWrapLeft: {
                // Tapping the dimmed area beside the menu closes it without the slide animation
                // that ShowHideMenu runs.
                if (rlWrapLeft.getVisibility() == View.VISIBLE) {
                    rlWrapLeft.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.rlWrapLeft2: {
                Log.d("T1","W");
            }
            break;

        }
    }


    /**
     * Toggles the favourite state: action 1 is sent while the heart is selected and 0 otherwise,
     * and the presenter's boolean result becomes the new selected state.
     */
    private void SetFavourite() {
        // thesaurus is never set on this screen, which shows a test category, so there is no
        // entry to mark.
        if (thesaurus == null) {
            return;
        }
        int action = 0;
        if (ivLike.isSelected()) {
            action = 1;
        }
        thesaurusDetailPresenter.SetFavourite(thesaurus.getId(), action, new LoadCallBackListenerOut<Boolean>() {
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
        // senseIndex chooses the entry shown and must stay below words.size(). It is reset to 0 on
        // prev/next and set from menu links. An empty list shows a placeholder paragraph instead.
        senses = words;
        String content;
        if (words.size() > 0) {
            content = words.get(senseIndex).getContext();
        } else {
            content = "<p>Empty</p>";
        }


        // clearView is deprecated from API 18, so newer versions blank the page by loading
        // about:blank before the new HTML.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }


        String header = "<!DOCTYPE html>\n" +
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
        String footer = "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";


        // The entry's HTML is wrapped inside the activator_section div so the thesaurus
        // stylesheets apply to it.
        String body = header + content + footer;
        webView.getSettings().setAllowFileAccess(true);

        webView.loadDataWithBaseURL("file:///android_asset/html", body, "text/html", "utf-8", null);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);


        // shouldOverrideUrlLoading returns true for every link, so the content view never
        // navigates away; the three path checks take no action, and a malformed URL is only
        // logged.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URL u = new URL(url);
                    if (u.getPath().startsWith("/dictionary/")) {

                    } else if (u.getPath().startsWith("/topic/")) {

                    } else if (u.getPath().startsWith("/full-topic/")) {

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                return true;
            }


            @Override
            public void onPageFinished(final WebView view, String url) {

            }
        });


        // The menu is rebuilt after every content update.
        LoadMenu();


    }

    @Override
    public void ResultCheckFavourite(boolean like) {
        // Applies the favourite state reported by the presenter to the heart icon.
        ivLike.setSelected(like);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Runtime permissions exist from API 23, so request code 100 is handled only there;
        // onRecord is the only place that asks with code 100.
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case 100: {
                    // The recordings folder goes under the external storage root when it exists
                    // and under the app's private files folder otherwise; mkdir creates one level
                    // only.
                    File dir = Environment.getExternalStorageDirectory();
                    if (dir.exists()) {
                        dir = new File(Environment.getExternalStorageDirectory() + "/oxford.record");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    } else {
                        dir = new File(getFilesDir().getAbsolutePath() + "/oxford.record");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    }

                    // Recording starts only when every permission asked was granted.
                    if (PermissionUtils.isGranted(grantResults)) {
                        startRecording();
                    }
                }
                break;
            }
        }

    }




    /**
     * Shows a drop-down under the tapped view with a seek bar that sets the content text zoom and
     * stores it in Session.
     */
    private void ShowPopupChangeSizeContent(View v) {

        LayoutInflater inflater = this.getLayoutInflater();

        View pop = inflater.inflate(R.layout.popup_change_size_content, null);

        RelativeLayout rlWrapSize = pop.findViewById(R.id.rlWrapSize);
        String color = Session.getColorTheme(BaiTestActivity.this);
        // Only the three known theme colors get a matching background; any other color keeps the
        // layout's own background.
        if (color.equals("#025197")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
        } else if (color.equals("#03AE9E")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
        } else if (color.equals("#B80E1D")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));
        }


        SeekBar sbSize = pop.findViewById(R.id.sbSize);

        // Progress is used directly as the WebView text-zoom percent: 100 is normal size, 150 is
        // one and a half times, and 0 to 200 is the allowed range.
        sbSize.setMax(200);
        sbSize.setProgress(Session.getSizeContent(BaiTestActivity.this));

        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                wsettings.setTextZoom(progress);
                Session.setSizeContent(BaiTestActivity.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        PopupWindow popup = new PopupWindow(BaiTestActivity.this);
        popup.setContentView(pop);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // An empty background drawable is set because on older Android versions a PopupWindow
        // dismisses on outside touches only when it has one.
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAsDropDown(v);
    }

    /**
     * Toggles the recording panel, with the microphone icon's selected state kept equal to the
     * panel being visible.
     */
    private void Record() {
        if (ivVoice.isSelected() == false) {
            ivVoice.setSelected(true);
            rlRecord.setVisibility(View.VISIBLE);
        } else {
            ivVoice.setSelected(false);
            rlRecord.setVisibility(View.GONE);
        }

    }

    /**
     * Flips the record button's selected state and starts or stops recording to match; the
     * selected state also keeps updateTimeRecord ticking.
     */
    private void CallRecord() {
        boolean isSelect = false;
        if (!ivRecordPlay.isSelected()) {
            isSelect = true;
        }
        ivRecordPlay.setSelected(isSelect);

        onRecord(isSelect);

        tvRecordTime.setSelected(isSelect);

        // Replay and save stay disabled while recording and come back once it stops, so the file
        // is never played or renamed mid-recording.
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

            // With storage access already granted, only the microphone permission may still be
            // needed; when it has to be requested, recording begins later in
            // onRequestPermissionsResult.
            if (PermissionUtils.isGrantExternalRW(BaiTestActivity.this)) {
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(BaiTestActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                    } else {
                        startRecording();
                    }
                } else {
                    startRecording();
                }

            } else {
                // Without storage access on API 23 and up, the request covers storage plus the
                // microphone if that is missing too; below API 23 permissions come with the
                // install, so recording starts at once.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(BaiTestActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            //open popup
                            ActivityCompat.requestPermissions(BaiTestActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);


                        } else {
                            ActivityCompat.requestPermissions(BaiTestActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                    } else {
                        ActivityCompat.requestPermissions(BaiTestActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                } else {
                    startRecording();
                }

            }
        } else {
            // Stopping is independent of permissions; stopRecording does nothing when no recorder
            // is active.
            stopRecording();
        }
    }

    /**
     * Maps the replay toggle onto the player: true builds a fresh player, false pauses the current
     * one.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            pausePlaying();
        }
    }

    /**
     * Does nothing when there is no player, as after onStop released it.
     */
    private void pausePlaying() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }


    private static final String LOG_TAG = "TAGA";
    /**
     * Static, so the path of the latest recording is shared by every instance of this activity;
     * startPlaying reads it and the save dialog renames that file.
     */
    private static String mFileName = null;

    /**
     * Both are null while idle and are released in onStop, on closing the panel, or by their own
     * stop methods.
     */
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    /**
     * Resets the counter and replay display, reserves a new file through Base.getRecordFile,
     * creates its Record and starts capture from the microphone.
     */
    public void startRecording() {

        tvRecordReplay.setVisibility(View.GONE);
        recordTime = 0;
        tvRecordTime.setText(Base.getStringforTime(recordTime));
        ivRecordReplay.setSelected(false);

        HashMap<String, String> recordFile = Base.getRecordFile(BaiTestActivity.this);
        mFileName = recordFile.get("path");
        record = new Record(0,
                recordFile.get("filename"),
                recordFile.get("path"),
                "",
                0,
                getCurentTime());
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare and start; a different order throws IllegalStateException.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
            mRecorder.start();
            // The counter starts only after start succeeds; if prepare fails the error is logged
            // and no timer runs.
            updateTimeRecord();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private void stopRecording() {
        try {
            // The record is written to the database once the recorder has stopped, so a
            // recording that got no data leaves no row. Nothing happens when no recording is
            // active.
            if (mRecorder != null && record != null) {
                mRecorder.stop();
                // AddGhiAm's result replaces record, so the later save updates the row that was
                // stored.
                record = wordDetailInterator.AddGhiAm(record);
                mRecorder.release();
                mRecorder = null;
            }
        } catch (RuntimeException e) {
            // stop throws when no audio data arrived; the recorder is released all the same.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }


    }

    /**
     * Plays mFileName from the start and counts down from the recorded length: a 7-second
     * recording shows 6, 5 and so on down to 0.
     */
    private void startPlaying() {

        // A paused player from an earlier tap is released before the new one replaces it.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);

            mPlayer.prepare();
            mPlayer.start();

            // The countdown starts at recordTime, which still holds the length of the last
            // recording because nothing resets it between stopping and replaying.
            playTime = recordTime;
            updateTimePlay();

        } catch (IOException e) {
            // An unreadable recording resets the replay button and player.
            stopPlaying();
        }
    }

    /**
     * Deselecting the replay button here also ends the updateTimePlay chain at its next tick.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        ivRecordReplay.setSelected(false);
    }

    /**
     * Counts the recording time up once a second while recording is on.
     */
    private void updateTimeRecord() {
        // Each run re-posts itself only while the record button is selected, so deselecting ends
        // the chain at the next tick without counting it; a 3.5-second recording ends at 3.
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

    /**
     * Counting down from 3 shows 2, 1 and 0 on the first three ticks; the fourth tick finds 0,
     * hides the label and releases the player.
     */
    private void updateTimePlay() {
        Runnable notification = new Runnable() {
            public void run() {

                // A paused replay is deselected, so the pending tick neither counts nor stops
                // anything.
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


    /**
     * Releases the recorder and player when the screen leaves view; an unfinished recording is not
     * stopped first, and pausePlaying and the recording controls check for null afterwards.
     */
    @Override
    public void onStop() {
        super.onStop();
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

    /**
     * Shows or hides the side menu with a slide animation; visibility is switched before the
     * animation runs in both directions.
     */
    private void ShowHideMenu() {
        AnimationControl animationManager = new AnimationControl();


        if (rlWrapLeft.getVisibility() == View.GONE) {
            rlWrapLeft.setVisibility(View.VISIBLE);
            animationManager.runAnimations(BaiTestActivity.this, rlWrapLeft, R.anim.slide_show_right);

        } else {
            rlWrapLeft.setVisibility(View.GONE);
            animationManager.runAnimations(BaiTestActivity.this, rlWrapLeft, R.anim.slide_show_left);
        }
    }


    /**
     * Builds the side menu page from the child categories of testCategory and loads it into
     * webviewMenu with the study assets as base.
     */
    private void LoadMenu() {

        //Load top
        String header = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"study/css/menu.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/menu.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  id=\"accordian\">";


        //Load body
        String[] body = {""};
        body[0] += "<ul>";
        // Only names added by the time the closing tag is appended below end up in the page.
        baiTestInterator.GetListLevel_ParentId(testCategory, new LoadCallBackListenerOut<ArrayList<TestCategory>>() {



            @Override
            public void onSuccess(ArrayList<TestCategory> object) {
                for (int k = 0; k < object.size(); k++) {
                    // Each child category becomes a list item whose h3 holds its name, inserted
                    // into the HTML as is.
                    body[0] += "<li><h3>" + object.get(k).getName() + "</h3></li>";
                }
            }

            @Override
            public void onErrorNoNetwork(ArrayList<TestCategory> object) {

            }
        });
        body[0] += "</ul>";

        String content = body[0];

        String footer = "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";


        String html = header + content + footer;
        webviewMenu.getSettings().setAllowFileAccess(true);
        webviewMenu.loadDataWithBaseURL("file:///android_asset/study", html, "text/html", "utf-8", null);
        webviewMenu.setVisibility(View.VISIBLE);

        // Set on each rebuild; it handles clicks in the menu page after it has loaded.
        webviewMenu.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URL u = new URL(url);
                    // Menu links of the form /item/N pick entry N of the content list. For
                    // example, /item/3 sets senseIndex to 3 and reloads. The tail must be a plain
                    // integer.
                    if (u.getPath().startsWith("/item/")) {

                        String item = u.getPath().replace("/item/", "");

                        senseIndex = Integer.parseInt(item);
                        LoadContent();


                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // Returning true keeps the menu page in place for every link, including the
                // handled /item/ links.
                return true;
            }


            @Override
            public void onPageFinished(final WebView view, String url) {

            }
        });
    }

}
