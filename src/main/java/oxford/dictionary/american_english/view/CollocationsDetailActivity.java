/*
 * Shows one collocation entry, picked by index from a list passed in the launching intent, as an
 * HTML page in a WebView, with previous/next stepping through that list. LoadContent drives each
 * display: it updates the navigation and pronunciation buttons, asks the presenter for the
 * favourite state and the entry's content, and the presenter answers through the view methods
 * ResultCheckFavourite and ResultDetail. Pronunciation files can be played from local storage or
 * streamed, and downloaded or deleted through DownloadTask and a confirmation screen; ivSa's
 * selected state mirrors whether those files exist on disk. A recording panel lets the user record
 * their voice, replay it and save it as a Record row, sharing mRecorder, mPlayer, mFileName and
 * record across the record, play and save handlers. InitID must run before anything that touches
 * the views, which is why onCreate calls it before LoadContent.
 */
package oxford.dictionary.american_english.view;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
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

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.ads.Admob;
import oxford.dictionary.american_english.listener.OpenMp3AsyncTask;
import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.model.CollocationsDetailInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.model.entity.Hits;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.popup.ConfirmNotification2Activity;
import oxford.dictionary.american_english.presenter.CollocationsDetailPresenter;
import oxford.dictionary.american_english.utils.Base;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.DialogInput;
import oxford.dictionary.american_english.utils.DownloadTask;
import oxford.dictionary.american_english.utils.DownloadTaskDelegate;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.PermissionUtils;
import oxford.dictionary.american_english.utils.Session;

/**
 * Acts as the presenter's view (ResultDetail, ResultCheckFavourite), as the single click listener
 * for every button registered in InitID, and as the DownloadTaskDelegate that receives download
 * start, progress, success and failure callbacks.
 */
public class CollocationsDetailActivity extends MyActivity implements CollocationsDetailView, View.OnClickListener, DownloadTaskDelegate {

    RelativeLayout rlWrapper, rlContent, rlLike, rlSa, rlSpeaker, rlSpeaker2, rlPrev, rlNext, rlVoice, rlRecord, rlCopy, rlSize;
    LinearLayout lnRecord;
    TextView tvNotification, tvDestination, tvNext, tvPrev, tvWord, tvRecordTime, tvRecordSave, tvRecordReplay;
    ImageView ivLike, ivClose, ivPrev, ivNext, ivSa, ivSpeaker, ivSpeaker2, ivVoice, ivRecordPlay, ivRecordReplay, ivMore;
    WebView webView;
    WebSettings wsettings;
    ProgressBar progressBar, progressBarPhatAm, progressBarPhatAm2;
    Collocations collocations;
    CollocationsDetailInterator collocationsDetailInterator;
    CollocationsDetailPresenter presenter;
    WordDetailInterator wordDetailInterator;
    Admob admob = null;
    Ads ads = null;
    AdsInterator adsInterator = null;

    CollapsingToolbarLayout collapsing_toolbar;
    Toolbar detail_toolbar;
    AppBarLayout appBarLayout;

    private DownloadTask downloadTask = null;
    private RingProgressBar progress_bar_download;
    /**
     * Last percentage reported by onUpdate; mHandlerDow copies it into the ring progress bar when
     * message 0 arrives.
     */
    private int progressdow = 0;
    /**
     * Created afresh in the delegate onStart of each download, so onUpdate depends on onStart
     * having run first for the same download.
     */
    private Handler mHandlerDow;
    RelativeLayout rlPopupDownMp3, rlTopBar, rlTong;
    /**
     * True from the delegate onStart until onSuccess; while false, mHandlerDow ignores progress
     * messages.
     */
    boolean is_download = false;
    private static final String LOG_TAG = "TAGA";
    /**
     * Path of the latest recording, set by startRecording and read by startPlaying and the save
     * dialog's rename. Being static, it is shared by every instance of this activity.
     */
    private static String mFileName = null;
    /**
     * recordTime counts whole seconds of the current recording, one per updateTimeRecord tick;
     * playTime starts at recordTime on each replay and counts down to stop playback.
     */
    private Integer recordTime = 0, playTime = 0;

    /**
     * Kept in a field so the dialog's own click_Ok callback can dismiss it.
     */
    DialogInput dialog = null;
    /**
     * Row for the latest recording: created with status 0 in startRecording, replaced by the
     * stored row in stopRecording, and set back to null after save or cancel. Its being non-null
     * is what lets closing the panel delete unsaved rows.
     */
    Record record = null;

    /**
     * Main-thread handler shared by both one-second timers, the recording counter and the replay
     * countdown.
     */
    private final Handler handlerTimeRecord = new Handler();
    private MediaRecorder mRecorder = null;

    private MediaPlayer mPlayer = null;

    /**
     * Entries received from the launching intent; index is the position currently shown and is
     * moved by the previous/next buttons.
     */
    ArrayList<Collocations> list;

    int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collocations_detail);
        admob = new Admob(this);
        adsInterator = new AdsInterator(this);
        ads = adsInterator.GetAds();
        // The launching intent must carry a bundle under "COLLOCATIONS" holding the list under
        // "objects" and the start position under "index"; without it getBundleExtra returns null
        // and this line throws.
        Bundle bundle = getIntent().getBundleExtra("COLLOCATIONS");
        list = (ArrayList<Collocations>) bundle.getSerializable("objects");
        index = bundle.getInt("index");
        this.collocations = list.get(index);
        // Binds every view; SetColorStatusBar and LoadContent below read rlTopBar, tvNext, webView
        // and the rest, so this call has to come first.
        InitID();

        SetColorStatusBar();
        collocationsDetailInterator = new CollocationsDetailInterator(this);
        presenter = new CollocationsDetailPresenter(this, this);
        wordDetailInterator = new WordDetailInterator(this);
        // An empty code tells LoadContent to take the entry from list at index and to refresh the
        // previous/next button states.
        LoadContent("", "");
        SetUpCollapsingToolbarLayout();

        //Ads Banner & Down
        BaseSettup baseSettup = new BaseSettup(this);
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlTong, rlRecord);
    }

    /**
     * Reads the theme colour string from Session; Color.parseColor throws IllegalArgumentException
     * if that string is not a valid colour. The status bar is coloured only on API 21 and above,
     * while the top bar is coloured on every version.
     */
    private void SetColorStatusBar() {
        String color = Session.getColorTheme(this);
        //Set color status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the translucent status flag is cleared, hence these two flag changes before it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }

        rlTopBar.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Fixes the app bar height at 100 dp, so with a display density of 2.0 it becomes 200 pixels.
     * The listener keeps isShow true while the bar is fully collapsed.
     */
    private void SetUpCollapsingToolbarLayout() {
        float dp = getResources().getDisplayMetrics().density;
        appBarLayout.getLayoutParams().height = ((int) (100 * dp));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override

            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once, on the first offset callback, and reused
                // afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 down to minus the scroll range; with a range of 150,
                // an offset of -150 sums to 0 and marks the bar fully collapsed, while -100 clears
                // the flag.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });
    }

    /**
     * Counts one "post" hit through AdsInterator and, when the ads settings have open_video equal
     * to 1, shows a video ad on some counts. It runs after every LoadContent and after every
     * finished download file.
     */
    private void AddHitsAndShowVideoAds() {
        adsInterator.AddHitsAds("post", new LoadCallBackListenerOut<Hits>() {
            @Override
            public void onSuccess(Hits object) {
                if (ads.getOpen_video() == 1) {
                    // The ad shows when the post count is above 2 and divisible by 4: counts 4, 8
                    // and 12 show it, while 2, 3, 5 and 6 do not. The listener's callbacks do
                    // nothing, so the screen carries on unchanged whatever the ad does.
                    if (object.getPost() > 2 && (object.getPost() % 4) == 0) {
                        admob.VideoAds(getResources().getString(R.string.ads_fullsreen_1), new Admob.Listener() {
                            @Override
                            public void onAdClosed() {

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
                }
            }

            @Override
            public void onErrorNoNetwork(Hits object) {

            }
        });
    }

    /**
     * Refreshes the whole screen for the current entry. With an empty code it re-reads list at
     * index and greys out the previous or next button at either end of the list; with any other
     * code it keeps the collocations field as it is. It then sets the pronunciation buttons, asks
     * for the favourite state and local files, prepares the WebView, and requests the entry's
     * content, whose success path goes through presenter.ResultWordDetail.
     */
    private void LoadContent(String code, String type) {
        // Every load, including each previous or next step, adds one to the collocations counter
        // stored in Session.
        int limit = Session.getLimitCollocations(this);
        limit++;
        Session.setLimitCollocations(this, limit);

        if (code.equals("")) {
            collocations = list.get(index);
            // With a list of 5 entries, index 4 greys and disables next while index 0 greys and
            // disables previous; a list of one entry disables both. These disabled states are what
            // keep index inside the list when onClick moves it.
            if (index == list.size() - 1) {
                tvNext.setTextColor(Color.parseColor("#c9c7c7"));
                // MULTIPLY with grey tints the icon grey; the white filter in the other branch
                // restores it.
                ivNext.setColorFilter(Color.parseColor("#c9c7c7"), android.graphics.PorterDuff.Mode.MULTIPLY);
                rlNext.setClickable(false);
            } else if (index < list.size() - 1) {
                tvNext.setTextColor(Color.parseColor("#ffffff"));
                ivNext.setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.MULTIPLY);
                rlNext.setClickable(true);
            }

            if (index == 0) {
                tvPrev.setTextColor(Color.parseColor("#c9c7c7"));
                ivPrev.setColorFilter(Color.parseColor("#c9c7c7"), android.graphics.PorterDuff.Mode.MULTIPLY);
                rlPrev.setClickable(false);
            } else if (index > 0) {
                tvPrev.setTextColor(Color.parseColor("#ffffff"));
                ivPrev.setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.MULTIPLY);
                rlPrev.setClickable(true);
            }
        }
        // The British pronunciation button appears only when the entry has a non-empty bre file
        // name, and the American one likewise for ame.
        if(collocations.getBre().length() != 0 && !collocations.getBre().equals("") && collocations.getBre() != null){
            rlSpeaker.setVisibility(View.VISIBLE);
        }else{
            rlSpeaker.setVisibility(View.GONE);
        }
        if(collocations.getAme().length() != 0 && !collocations.getAme().equals("") && collocations.getAme() != null){
            rlSpeaker2.setVisibility(View.VISIBLE);
        }else{
            rlSpeaker2.setVisibility(View.GONE);
        }
        // The download button is hidden when neither pronunciation has a file name, since there
        // would be nothing to fetch.
        if(collocations.getBre().length() == 0 && collocations.getAme().length() == 0){
            rlSa.setVisibility(View.GONE);
        }else{
            rlSa.setVisibility(View.VISIBLE);
        }
        // The favourite state comes back through presenter.ResultCheckFavourite; this activity's
        // ResultCheckFavourite is the view method that sets ivLike from such a result.
        presenter.CheckFavourite(collocations.getId(), new LoadCallBackListenerOut<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                presenter.ResultCheckFavourite(object);
            }

            @Override
            public void onErrorNoNetwork(Boolean object) {

            }
        });
        // Sets ivSa's selected state from the files already on disk, which CallDownload later uses
        // to choose between downloading and deleting.
        CheckExistFileMp3Local();

        // The spinner stays up and the page stays hidden until ResultDetail loads new content, or
        // the error callback below hides the spinner.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        wsettings = webView.getSettings();

        // Text zoom is a percentage, 100 being normal size; it is the same value the size popup's
        // seek bar writes to Session.
        wsettings.setTextZoom(Session.getSizeContent(this));
        webView.getSettings().setUseWideViewPort(true);
        // JavaScript must be on for the jQuery and asset scripts in the page header and for the
        // "OK" bridge added in ResultDetail.
        wsettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        presenter.WordDetail(collocations, new LoadCallBackListenerOut<Collocations>() {
            @Override
            public void onSuccess(Collocations object) {
                presenter.ResultWordDetail(object);
            }

            @Override
            public void onErrorNoNetwork(Collocations object) {
                // A failed reply: the spinner stops and the user is asked to try again.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CollocationsDetailActivity.this, getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
            }
        });
        // Every displayed entry counts as an ad hit, so stepping through the list can trigger the
        // video ad.
        AddHitsAndShowVideoAds();
    }

    /**
     * Looks up every view by id and registers this activity as the click listener, so all taps
     * arrive in onClick's switch on the view id.
     */
    private void InitID() {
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
        ivSa = findViewById(R.id.ivSa);

        ivLike = findViewById(R.id.ivLike);

        ivSpeaker = findViewById(R.id.ivSpeaker);
        progressBarPhatAm = findViewById(R.id.progressBarPhatAm);
        rlSpeaker = findViewById(R.id.rlSpeaker);
        rlLike = findViewById(R.id.rlLike);
        rlSa = findViewById(R.id.rlSa);
        rlVoice = findViewById(R.id.rlVoice);
        progress_bar_download = findViewById(R.id.progress_bar_download);
        rlPopupDownMp3 = findViewById(R.id.rlPopupDownMp3);

        ivRecordPlay = findViewById(R.id.ivRecordPlay);
        rlRecord = findViewById(R.id.rlRecord);
        ivRecordReplay = findViewById(R.id.ivRecordReplay);
        tvRecordTime = findViewById(R.id.tvRecordTime);
        tvRecordSave = findViewById(R.id.tvRecordSave);
        tvRecordReplay = findViewById(R.id.tvRecordReplay);
        lnRecord = findViewById(R.id.lnRecord);
        ivMore = findViewById(R.id.ivMore);
        rlSpeaker2 = findViewById(R.id.rlSpeaker2);
        ivSpeaker2 = findViewById(R.id.ivSpeaker2);
        progressBarPhatAm2 = findViewById(R.id.progressBarPhatAm2);

        appBarLayout = findViewById(R.id.appbar);
        collapsing_toolbar = findViewById(R.id.collapsing_toolbar);
        detail_toolbar = findViewById(R.id.detail_toolbar);

        rlCopy = findViewById(R.id.rlCopy);
        rlTopBar = findViewById(R.id.rlTopBar);
        rlTong = findViewById(R.id.rlTong);
        rlSize = findViewById(R.id.rlSize);
        ivClose.setOnClickListener(this);

        rlPrev.setOnClickListener(this);
        rlNext.setOnClickListener(this);
        rlSpeaker.setOnClickListener(this);
        rlLike.setOnClickListener(this);
        rlSa.setOnClickListener(this);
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
        rlSpeaker2.setOnClickListener(this);
        rlCopy.setOnClickListener(this);
        rlSize.setOnClickListener(this);
    }

    /**
     * Dispatches each tap by view id; ids without a case, such as ivMore's, do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.rlVoice:
                Record();
                break;
            case R.id.rlSa:
                CallDownload();
                break;
            case R.id.rlLike:
                SetFavourite();
                break;
            case R.id.rlSpeaker:
                Spelling("bre");
                break;
            case R.id.rlSpeaker2:
                Spelling("ame");
                break;
            case R.id.rlPrev:
                // index moves before LoadContent re-reads the list. Nothing here checks bounds;
                // that rests on LoadContent having made rlPrev unclickable at index 0 and rlNext
                // unclickable at the last index.
                index--;
                LoadContent("", "");
                break;
            case R.id.rlNext:
                index++;
                LoadContent("", "");
                break;
            case R.id.ivRecordPlay:
                CallRecord();
                break;
            case R.id.ivRecordReplay:
                // Replay is a toggle: the selected state means playing, so a tap while selected
                // pauses and a tap otherwise starts a new player through onPlay.
                boolean isplay = true;

                if (ivRecordReplay.isSelected()) {
                    isplay = false;
                } else {
                    isplay = true;
                }
                ivRecordReplay.setSelected(isplay);
                onPlay(isplay);
                break;

            case R.id.tvRecordSave:
                // On OK with a name, Base.replaceFileName renames the file at mFileName and
                // returns a map whose "filename" and "path" become the row's new name and path,
                // with status 1 marking it saved. Whatever the outcome, both buttons close the
                // panel, reset the timer and drop record.
                dialog = new DialogInput(this, "Save Record?", "", true, true, new DialogInput.ProcessDialogInput() {
                    @Override
                    public void click_Ok(String name) {
                        // With an empty name only a toast is shown: the file keeps its generated
                        // name and the stored row keeps status 0, yet the panel still closes
                        // below.
                        if (name.length() > 0) {
                            HashMap<String, String> renamedFile = Base.replaceFileName(CollocationsDetailActivity.this, new File(mFileName), name);
                            Toast.makeText(CollocationsDetailActivity.this, "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
                            stopPlaying();
                            recordTime = 0;
                            tvRecordTime.setText(Base.getStringforTime(recordTime));
                            dialog.dismiss();

                            // Lưu ghi âm vào database
                            if (record != null) {
                                record.setName(renamedFile.get("filename"));
                                // Status 1 marks a saved recording; startRecording creates rows
                                // with status 0, which is the status that closing the panel
                                // deletes.
                                record.setStatus(1);
                                record.setPath(renamedFile.get("path"));
                                wordDetailInterator.UpdateGhiAm(record);

                            }
                        } else {
                            Toast.makeText(CollocationsDetailActivity.this, "Please enter your voice name", Toast.LENGTH_SHORT).show();
                        }

                        // Làm mới dữ liệu

                        rlRecord.setVisibility(View.GONE);
                        // Clearing record here means a later tap on the panel will not delete
                        // status-0 rows on account of this recording.
                        ivRecordReplay.setSelected(false);
                        ivVoice.setSelected(false);
                        recordTime = 0;
                        tvRecordTime.setText(Base.getStringforTime(recordTime));
                        record = null;
                    }

                    @Override
                    public void click_Cancel() {
                        // Cancelling neither renames the file nor updates the stored row, which
                        // therefore keeps status 0.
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
                // Tapping the panel closes it and tears down the recording session: playback
                // stops, the recorder is released, and the timer resets.
                rlRecord.setVisibility(View.GONE);
                ivVoice.setSelected(false);
                ivRecordPlay.setSelected(false);
                stopPlaying();
                recordTime = 0;
                tvRecordTime.setText(Base.convertSecondsToHMmSs(recordTime));
                if (mRecorder != null) {
                    // release is called without stop, so a recording still in progress is
                    // abandoned rather than finished, and stopRecording's AddGhiAm never runs for
                    // it.
                    mRecorder.release();
                    mRecorder = null;
                }


                if (record != null) {
                    // Removes every row with status 0, not just the current recording's, and only
                    // when a recording exists in this session.
                    wordDetailInterator.DeleteGhiAmByStatus(0);
                }
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                break;

            case R.id.ivMore:

                break;

            case R.id.rlCopy:
                // Puts the entry's word on the clipboard as plain text under the label "label".
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("label", collocations.getWord());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "You have copied", Toast.LENGTH_SHORT).show();
                break;

            case R.id.rlSize:
                // The text size popup drops down anchored below the tapped size button.
                ShowPopupChangeSizeContent(v);
                break;
        }
    }

    /**
     * fav is 1 when the entry is currently liked, 0 when not. The icon is set from the callback's
     * Boolean instead of being toggled here.
     */
    private void SetFavourite() {
        int fav = 0;
        if (ivLike.isSelected()) {// Đã LIKE, nghĩa là người dùng muốn Unlike
            fav = 1;
        }
        presenter.SetFavourite(collocations.getId(), fav, new LoadCallBackListenerOut<Boolean>() {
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
    public void ResultDetail(final Collocations word) {
        // Clears the previous entry's page first: clearView on versions below API 18, loading
        // about:blank on later ones.
        if (Build.VERSION.SDK_INT < 18) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        String content = "";
        String audioScript = "";
        if(word.getContext().length() > 0){
            // Prefixes each data-src-mp3 value with the remote collocations media directory, so a
            // relative file name in the content becomes a full address for the page's audio
            // scripts; the attribution line is replaced as well. An empty context gives an empty
            // page body.
            content = word.getContext().replace("data-src-mp3=\"", "data-src-mp3=\"http://media.sample-host.example/resources/longman/english/collocations/").replace("From Longman Dictionary of Contemporary English", "From English Dictionary - Longman");
        }else{
            content = "";
        }

        // Local pronunciation paths are handed to the page only with storage permission; a file
        // that is missing leaves its variable an empty string, exactly as in the no-permission
        // branch.
        if (PermissionUtils.isGrantExternalRW(CollocationsDetailActivity.this)) {
            File fbre = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/bre-" + word.getBre());
            File fame = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/ame-" + word.getAme());
            String brePath = "", amePath = "";
            if (fbre.exists()) {
                brePath = fbre.getAbsolutePath();// get Path của file
            }
            if (fame.exists()) {
                amePath = fame.getAbsolutePath();// get Path của file
            }
            // phat_am_1 carries the British file path and phat_am_2 the American one, written as
            // JavaScript string literals for the page scripts to read.
            audioScript = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '" + brePath + "';\n" +
                    "\tvar phat_am_2 = '" + amePath + "';\n" +
                    " </script>";
        } else {
            audioScript = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '';\n" +
                    "\tvar phat_am_2 = '';\n" +
                    " </script>";
        }
        // The header ends inside two opened divs; content and readyScript go between it and
        // footer, whose two closing tags close those divs.
        String header = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/culture.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/lcdt.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                audioScript +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/udo.dblclk.js\"></script>\n" +
                audioScript +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/html/js/init_2.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  class=\"entry_content\"><div id=\"activity_area\" >";
        String footer = "</div></div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";
        String[] domain = {""};

        String readyScript = " <script type=\"text/javascript\">\n" +
                "\t  $(document).ready(function(){ }); \n" +
                " </script>";
        // File access is enabled so the page can load the android_asset scripts and the local mp3
        // paths given in audioScript.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///android_asset/html", header + content + readyScript + footer, "text/html", "utf-8", null);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Exposes OK.CallImage(img) to page scripts; it opens WordDetailPictureActivity with the
        // whole entry under "WORD" and the image string under "IMG".
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void CallImage(String img) {
                Intent intent = new Intent(CollocationsDetailActivity.this, WordDetailPictureActivity.class);
                intent.putExtra("WORD", word);
                intent.putExtra("IMG", img);
                startActivity(intent);
            }
        }, "OK");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                try {
                    URL url = new URL(urlString);
                    if (url.getPath().toString().startsWith("/info/")) {
                        Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=dictionary.english.longman");
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(launchBrowser);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

    }

    @Override
    public void ResultCheckFavourite(boolean bool) {
        ivLike.setSelected(bool);
    }

    /**
     * Plays the British ("bre") or American ("ame") pronunciation. It uses the downloaded file
     * under oxford.dict on external storage when that file exists and storage permission is
     * granted; otherwise it streams from the remote bre/ or ame/ directory when a network is
     * available. Any other type does nothing, and every exception is caught and logged.
     */
    private void Spelling(String type) {
        try {
            if (type.equals("bre")) {
                if (collocations.getBre().length() > 0) {
                    final String bre = "bre-" + collocations.getBre();
                    File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                    if (f.exists()) {
                        if (PermissionUtils.isGrantExternalRW(this)) {
                            int bmAnimation = R.drawable.wave_animation;
                            // Clearing the bitmap lets the wave animation, set as the background
                            // just below, show through.
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker.getBackground();
                            // Sizes the speaker at 22 by 20 dp, centred; at density 3 that is 66
                            // by 60 pixels.
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);

                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(this, f.getAbsolutePath(), "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
                                @Override
                                public void Start() {
                                    // OpenMp3AsyncTask calls Start before playback is ready,
                                    // Success once it plays and PlayDone at the end: the spinner
                                    // covers the loading step, the wave runs during playback, and
                                    // the static icon returns afterwards.
                                    ivSpeaker.setVisibility(View.GONE);
                                    progressBarPhatAm.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void Success() {
                                    ivSpeaker.setVisibility(View.VISIBLE);
                                    progressBarPhatAm.setVisibility(View.GONE);
                                    waveAnimation.start();
                                }

                                @Override
                                public void PlayDone() {
                                    waveAnimation.stop();
                                    // Puts back the British flag icon that the wave animation
                                    // replaced.
                                    ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    ivSpeaker.setLayoutParams(rlpRuot);
                                }
                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(this, "No file permissions", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A file that is not on disk is streamed, which needs a connection;
                        // without one only a toast appears and the icon is left untouched.
                        if (NetworkUtils.hasNetWork(this)) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);

                            String url = "http://media.sample-host.example/resources/longman/english/collocations/bre/" + collocations.getBre();
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(this, url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
                                @Override
                                public void Start() {
                                    ivSpeaker.setVisibility(View.GONE);
                                    progressBarPhatAm.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void Success() {
                                    ivSpeaker.setVisibility(View.VISIBLE);
                                    progressBarPhatAm.setVisibility(View.GONE);
                                    waveAnimation.start();
                                }

                                @Override
                                public void PlayDone() {
                                    waveAnimation.stop();
                                    ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    ivSpeaker.setLayoutParams(rlpRuot);
                                }
                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // An entry without a British file name cannot be played.
                    Toast.makeText(this, "Empty", Toast.LENGTH_SHORT).show();
                }
            } else if (type.equals("ame")) {
                // Mirrors the British branch using ivSpeaker2, progressBarPhatAm2, the ame- file
                // prefix and ame_icon.
                if (collocations.getAme().length() > 0) {
                    final String ame = "ame-" + collocations.getAme();
                    File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
                    if (f.exists()) {
                        if (PermissionUtils.isGrantExternalRW(this)) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker2.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(rlpRuot);

                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(this, f.getAbsolutePath(), "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
                                @Override
                                public void Start() {
                                    ivSpeaker2.setVisibility(View.GONE);
                                    progressBarPhatAm2.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void Success() {
                                    ivSpeaker2.setVisibility(View.VISIBLE);
                                    progressBarPhatAm2.setVisibility(View.GONE);
                                    waveAnimation.start();
                                }

                                @Override
                                public void PlayDone() {
                                    waveAnimation.stop();
                                    ivSpeaker2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));
                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    ivSpeaker2.setLayoutParams(rlpRuot);
                                }
                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(this, "No file permissions", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (NetworkUtils.hasNetWork(this)) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker2.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(rlpRuot);

                            String url = "http://media.sample-host.example/resources/longman/english/collocations/ame/" + collocations.getAme();
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(this, url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
                                @Override
                                public void Start() {
                                    ivSpeaker2.setVisibility(View.GONE);
                                    progressBarPhatAm2.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void Success() {
                                    ivSpeaker2.setVisibility(View.VISIBLE);
                                    progressBarPhatAm2.setVisibility(View.GONE);
                                    waveAnimation.start();
                                }

                                @Override
                                public void PlayDone() {
                                    waveAnimation.stop();
                                    ivSpeaker2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));
                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    ivSpeaker2.setLayoutParams(rlpRuot);
                                }
                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, "Empty", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CallDownload() {
        if((collocations.getBre() != null && !collocations.getBre().equals("")) || (collocations.getAme() != null && !collocations.getAme().equals(""))){
            String bre = "", ame = "";
            String[] arr = new String[2];
            // Both names present fill both slots; with one name, slot 0 gets whichever exists.
            if(!collocations.getBre().equals("") && !collocations.getAme().equals("")){
                arr[0] = "bre/" + collocations.getBre();
                arr[1] = "ame/" + collocations.getAme();
            }else{
                if(!collocations.getBre().equals("")){
                    arr[0] = "bre/" + collocations.getBre();
                }else if(!collocations.getAme().equals("")){
                    arr[0] = "ame/" + collocations.getAme();
                }
            }

            if(Session.getLangSwitch(this).equals("american-oxford")){
                String rama = bre; bre = ame; ame = rama;
            }

            // A selected ivSa means the files are already present, so the tap becomes a delete
            // request confirmed on a separate screen under request code 456.
            if (ivSa.isSelected()) {
                Intent intent = new Intent(this, ConfirmNotification2Activity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.notification));
                intent.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
                intent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                intent.putExtra("TYPE", "");
                startActivityForResult(intent, 456);
            } else {
                if (Build.VERSION.SDK_INT > 22) {

                    int permission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // When the user has denied before, an explanation dialog comes first and
                        // its OK button issues the same code-99 request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(CollocationsDetailActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CollocationsDetailActivity.this, R.style.MyDialogTheme);
                            builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                                    .setTitle("Permission required");

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(CollocationsDetailActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            ActivityCompat.requestPermissions(CollocationsDetailActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    99);
                        }
                    } else {
                        if (arr.length > 0) {
                            for (int i = 0; i < arr.length; i++) {
                                // Only one of the two slots is filled when a single pronunciation exists
                                if (arr[i] == null) {
                                    continue;
                                }
                                String[] ar = arr[i].split("/");
                                // Turns "bre/abc.mp3" into the local name "bre-abc.mp3", the form
                                // CheckExistFileMp3Local, DeleteFileMp3Local and Spelling look
                                // for. ar[1] keeps only the text up to any further slash.
                                String filename = ar[0] + "-" + ar[1];
                                String link = "http://media.sample-host.example/resources/longman/english/collocations/" + arr[i];
                                // Each file gets its own DownloadTask reporting back to this
                                // activity with request id 1; downloadTask keeps only the last one
                                // started.
                                downloadTask = new DownloadTask(CollocationsDetailActivity.this, 1, filename, CollocationsDetailActivity.this);
                                downloadTask.execute(link);
                            }
                        }
                    }

                } else {
                    // Below API 23 storage permission is granted at install, so the files are
                    // fetched straight away.
                    if (arr.length > 0) {
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i] == null) {
                                continue;
                            }
                            String[] ar = arr[i].split("/");
                            String filename = ar[0] + "-" + ar[1];
                            String link = "http://media.sample-host.example/resources/longman/english/collocations/" + arr[i];
                            downloadTask = new DownloadTask(CollocationsDetailActivity.this, 1, filename, CollocationsDetailActivity.this);
                            downloadTask.execute(link);
                        }
                    }
                }
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 456 && resultCode == 1456) {
            String status = data.getStringExtra("STATUS");
            if (status.equals("OK")) {
                DeleteFileMp3Local();
                Toast.makeText(this, getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case 99:
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(CollocationsDetailActivity.this, "App does not download this file because you have denied permission access SD-CARD.", Toast.LENGTH_SHORT).show();
                    } else {
                        File file = Environment.getExternalStorageDirectory();
                        if (file.exists()) {
                            // Creates the download folder on external storage, or in the app's
                            // private files directory when the external root does not exist,
                            // before retrying the download.
                            File dir = new File(Environment.getExternalStorageDirectory() + "/oxford.dict");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                        } else {
                            File dir = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.dict");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                        }
                        CallDownload();
                    }
                    break;
                // Creates the record folder, then starts recording when every permission asked was
                // granted.
                case 100:
                    // The record folder is created whether or not the permissions were granted.
                    File file = Environment.getExternalStorageDirectory();
                    if (file.exists()) {
                        File dir = new File(Environment.getExternalStorageDirectory() + "/oxford.record");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    } else {
                        File dir = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.record");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    }
                    if (PermissionUtils.isGranted(grantResults)) {
                        startRecording();
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart(int idRequest, int song_id) {
        ivSa.setSelected(false);
        rlPopupDownMp3.setVisibility(View.VISIBLE);
        progress_bar_download.setVisibility(View.VISIBLE);
        is_download = true;
        mHandlerDow = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (is_download) {
                        progress_bar_download.setProgress(progressdow);
                        progress_bar_download.setOnProgressListener(new RingProgressBar.OnProgressListener() {
                            @Override
                            public void progressToComplete() {

                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Runs once per finished file, so a two-file download shows the toast twice and counts two ad
     * hits through AddHitsAndShowVideoAds.
     */
    @Override
    public void onSuccess(int idRequest, int song_id, File localFile) {
        // ivSa becomes selected as soon as any one file finishes, and the popup closes even if a
        // second download is still running.
        is_download = false;
        rlPopupDownMp3.setVisibility(View.GONE);
        progress_bar_download.setVisibility(View.GONE);
        ivSa.setSelected(true);
        Toast.makeText(this, getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();
        AddHitsAndShowVideoAds();
    }

    @Override
    public void onUpdate(final int idRequest, final int song_id, final int percent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                progress_bar_download.setProgress(percent);
                progressdow = percent;
                mHandlerDow.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onFailure(int idRequest, int song_id, String contentErr) {

    }

    /**
     * Selects ivSa when every non-empty pronunciation file exists under oxford.dict, checking
     * external storage first and then the app's files directory. With both names, both files must
     * be in the same place: British on external storage with American only in the files directory
     * leaves ivSa unselected.
     */
    private void CheckExistFileMp3Local() {
        if(!collocations.getBre().equals("") && !collocations.getAme().equals("")){
            final String bre = "bre-" + collocations.getBre(), ame = "ame-" + collocations.getAme();
            File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
            File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);

            if (f1.exists() && f2.exists()) {
                ivSa.setSelected(true);
            } else {
                File fd1 = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                File fd2 = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                if (fd1.exists() && fd2.exists()) {
                    ivSa.setSelected(true);
                } else {
                    ivSa.setSelected(false);
                }
            }
        }else if(!collocations.getBre().equals("")){
            final String bre = "bre-" + collocations.getBre();
            File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
            if (f1.exists()) {
                ivSa.setSelected(true);
            } else {
                File fd1 = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                if (fd1.exists()) {
                    ivSa.setSelected(true);
                } else {
                    ivSa.setSelected(false);
                }
            }
        }else if(!collocations.getAme().equals("")){
            final String ame = "ame-" + collocations.getAme();
            File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
            if (f1.exists()) {
                ivSa.setSelected(true);
            } else {
                File fd1 = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                if (fd1.exists()) {
                    ivSa.setSelected(true);
                } else {
                    ivSa.setSelected(false);
                }
            }
        }else{
            ivSa.setSelected(false);
        }
    }

    /**
     * Deletes the entry's local pronunciation files and clears ivSa when the deletes report
     * success; without storage permission only a toast is shown. With both names, the external
     * pair is used only when both files exist there, otherwise the files-directory pair is tried.
     */
    private void DeleteFileMp3Local() {
        if (PermissionUtils.isGrantExternalRW(CollocationsDetailActivity.this)) {
            if(!collocations.getBre().equals("") && !collocations.getAme().equals("")){
                final String bre = "bre-" + collocations.getBre(), ame = "ame-" + collocations.getAme();
                File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);

                if (f1.exists() && f2.exists()) {
                    // && stops at the first failing delete, so the second file is tried only after
                    // the first succeeds, and ivSa is cleared only when both are gone.
                    if (f1.delete() && f2.delete()) {
                        ivSa.setSelected(false);
                    }
                } else {
                    File fd1 = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                    File fd2 = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                    if (fd1.delete() && fd2.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            }else if(!collocations.getBre().equals("")){
                final String bre = "bre-" + collocations.getBre();
                File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                // With a single name, the external file is deleted if it can be, and otherwise the
                // copy in the files directory.
                if (f1.delete()) {
                    ivSa.setSelected(false);
                } else {
                    File fd1 = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                    if (fd1.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            }else if(!collocations.getAme().equals("")){
                final String ame = "ame-" + collocations.getAme();
                File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
                if (f1.delete()) {
                    ivSa.setSelected(false);
                } else {
                    File fd1 = new File(CollocationsDetailActivity.this.getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                    if (fd1.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            }else{
                ivSa.setSelected(false);
            }
        } else {
            Toast.makeText(this, "No file permissions", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a seek bar from 0 to 200 starting at the stored zoom; each move applies the new zoom
     * to the page at once and saves it, so 150 means text at 150 percent. wsettings is set by
     * LoadContent during onCreate, before this button can be tapped.
     */
    private void ShowPopupChangeSizeContent(View anchorView) {
        View layout = getLayoutInflater().inflate(R.layout.popup_change_size_content, null);
        RelativeLayout rlWrapSize = layout.findViewById(R.id.rlWrapSize);
        String color = Session.getColorTheme(this);
        // The popup background follows three known theme colours; any other colour keeps the
        // layout's own background.
        if (color.equals("#025197")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
        } else if (color.equals("#03AE9E")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
        } else if (color.equals("#B80E1D")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));
        }
        SeekBar sbSize = layout.findViewById(R.id.sbSize);
        sbSize.setMax(200);
        sbSize.setProgress(Session.getSizeContent(this));
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wsettings.setTextZoom(progress);
                Session.setSizeContent(CollocationsDetailActivity.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final PopupWindow popup = new PopupWindow(this);
        popup.setContentView(layout);
        // Set content width and height
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it - when looses focus
        popup.setOutsideTouchable(true);
        // Focusable, outside-touchable and given a background drawable, the popup closes on a tap
        // outside it and on back.
        popup.setFocusable(true);
        // Show anchored to button
        popup.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable());
        popup.showAsDropDown(anchorView);
    }

    /////////// RECORD ///////////
    private void Record() {
        // Only shows or hides the recording panel and toggles the microphone icon; recording
        // starts from ivRecordPlay inside the panel.
        if (!ivVoice.isSelected()) {
            ivVoice.setSelected(true);
            rlRecord.setVisibility(View.VISIBLE);
        } else {
            ivVoice.setSelected(false);
            rlRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles recording: the selected ivRecordPlay means recording. Starting disables replay and
     * save; stopping enables them for the recording just made.
     */
    private void CallRecord() {
        boolean isSelect = false;
        if (!ivRecordPlay.isSelected()) {
            isSelect = true;
        } else {
            isSelect = false;
        }
        ivRecordPlay.setSelected(isSelect);
        // When a permission has to be requested, the button is already selected but recording
        // begins only in the code-100 permission callback.
        onRecord(isSelect);
        // The time label's selected state mirrors the record button's.
        tvRecordTime.setSelected(isSelect);

        if (isSelect) {
            ivRecordReplay.setEnabled(false);
            tvRecordSave.setEnabled(false);
        } else {
            ivRecordReplay.setEnabled(true);
            tvRecordSave.setEnabled(true);
        }
    }

    /**
     * RECORD_AUDIO is asked at runtime only from API 23, under code 100. When storage isn't
     * granted, both are requested in one call.
     */
    private void onRecord(boolean start) {
        if (start) {
            if (PermissionUtils.isGrantExternalRW(this)) {
                if (android.os.Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.RECORD_AUDIO},
                                100);
                    } else {
                        startRecording();
                    }
                } else {
                    // Below API 23 the microphone permission is granted at install, so recording
                    // starts directly.
                    startRecording();
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                100);
                    } else {
                        startRecording();
                    }
                } else {
                    startRecording();
                }
            }
        } else {
            stopRecording();
        }
    }

    private void onPlay(boolean start) {
        // Maps replay's selected state to starting a fresh player or pausing the current one.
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

    /**
     * Each recording gets a fresh path and name from Base.getRecordFile. The Record starts as an
     * unsaved row with status 0 and is written through AddGhiAm only in stopRecording, once the
     * recorder has stopped. The MediaRecorder calls must keep this order: source, then format,
     * then output file and encoder, then prepare, then start. Otherwise the recorder throws
     * IllegalStateException.
     */
    public void startRecording() {
        tvRecordReplay.setVisibility(View.GONE);
        recordTime = 0;
        tvRecordTime.setText(Base.getStringforTime(recordTime));
        ivRecordReplay.setSelected(false);
        // getRecordFile's map supplies the "path" and "filename" keys that the Record row and the
        // recorder use.
        HashMap<String, String> recordFile = Base.getRecordFile(this);
        mFileName = recordFile.get("path");

        record = new Record(0, recordFile.get("filename"), recordFile.get("path"), "", 0, getCurentTime());

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
            mRecorder.start();
            // The one-second counter starts only after start() succeeds; a prepare failure is
            // logged and the counter stays at zero.
            updateTimeRecord();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }

    }

    /**
     * Stops and stores the recording only when both a recorder and a pending record exist;
     * otherwise nothing happens. The row that AddGhiAm returns replaces record, and it is that row
     * the save dialog later updates.
     */
    private void stopRecording() {
        try {
            if (mRecorder != null && record != null) {
                mRecorder.stop();
                record = wordDetailInterator.AddGhiAm(record);
                mRecorder.release();
                mRecorder = null;
            }
        } catch (RuntimeException e) {
            // stop throws when no audio data arrived; the recorder is released all the same and
            // no row is stored.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /////////////////////// PLAY AUDIO /////////////////////////////

    private void startPlaying() {
        // Each play builds a new MediaPlayer on mFileName, the last recording's path, releasing a
        // paused one first.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            // Replay counts down from the recording's length, so a 5-second recording runs for
            // five ticks of the countdown before updateTimePlay stops the player.
            playTime = recordTime;
            updateTimePlay();
        } catch (IOException e) {
            // An unreadable recording resets the replay button and player.
            stopPlaying();
        }
    }

    /**
     * Deselecting replay also ends the countdown chain, since updateTimePlay checks that state on
     * each tick.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        ivRecordReplay.setSelected(false);
    }

    /**
     * Each tick adds one second and schedules the next tick 1000 ms later, as long as the record
     * button stays selected; three ticks show recordTime as 3. Deselecting the button ends the
     * chain at its next tick.
     */
    private void updateTimeRecord() {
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
     * Counts playTime down once a second while replay is selected. With playTime 3 the label shows
     * 2, 1 and 0 over three ticks, and the fourth tick hides it and stops the player. Pausing ends
     * the chain; the next replay restarts it from recordTime.
     */
    private void updateTimePlay() {
        Runnable notification = new Runnable() {
            public void run() {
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
     * Releases the recorder and the player whenever the activity leaves the screen, and nulls them
     * so later handlers see neither.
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
}
