/*
 * Shows one culture entry from a list passed in the intent, rendering its stored HTML in a
 * WebView, with prev and next buttons stepping through the list. onCreate reads the list and
 * index, binds the views, then calls LoadContent. LoadContent rebuilds the entry's Word, the edge
 * buttons, the favourite and download state, and asks the presenter for the detail; ResultDetail,
 * a CultureDetailView callback, builds and loads the page. Pronunciation buttons play a local
 * audio file from the external oxford.dict folder or stream it, and the download button fetches
 * the files through DownloadTask, whose callbacks drive a ring progress popup. A voice panel
 * records the microphone to a file, stores a row through WordDetailInterator, replays it with a
 * countdown and renames it on save, with permission replies routed through
 * onRequestPermissionsResult.
 */
package oxford.dictionary.american_english.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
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
import oxford.dictionary.american_english.model.CultureDetailInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.model.entity.Hits;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.popup.ConfirmNotification2Activity;
import oxford.dictionary.american_english.presenter.CultureDetailPresenter;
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
 * Serves as the presenter's CultureDetailView, handles every registered click itself in onClick,
 * and receives download progress as the DownloadTaskDelegate for each DownloadTask it starts.
 */
public class CultureDetailActivity extends MyActivity implements CultureDetailView, View.OnClickListener, DownloadTaskDelegate {

    Admob admob = null;
    /**
     * Ad settings read once in onCreate; getOpen_video on this copy decides whether the video rule
     * in AddHitsAndShowVideoAds applies at all.
     */
    Ads ads = null;
    AdsInterator adsInterator = null;
    RelativeLayout rlWrapper, rlTong;
    RelativeLayout rlContent;
    TextView tvNotification;
    RelativeLayout rlCopy, rlPrev, rlNext;
    ProgressBar progressBar;
    AppBarLayout appBarLayout;
    WebView webView;
    TextView tvDestination;

    Culture culture = null;
    ImageView ivPrev, ivNext;
    TextView tvPrev, tvNext;

    Toolbar detail_toolbar;
    ImageView ivClose;
    TextView tvWord;
    /**
     * Rebuilt by each LoadContent. Its bre and ame hold only the file name after the first '/',
     * which is what CheckExistFileMp3Local and DeleteFileMp3Local look for, and it is what the
     * picture screen receives from CallImage.
     */
    Word word;
    CultureDetailPresenter cultureDetailPresenter;

    CultureDetailInterator cultureDetailInterator;

    /**
     * Tag for the error log written when the recorder fails to prepare or start.
     */
    private static final String LOG_TAG = "TAGA";


    ImageView ivVoice;
    RelativeLayout rlVoice;

    ImageView ivSa;
    WordDetailInterator wordDetailInterator;
    RelativeLayout rlSa;
    ImageView ivLike;
    RelativeLayout rlLike;

    RelativeLayout rlSpeaker;
    ImageView ivSpeaker;
    ProgressBar progressBarPhatAm;

    RelativeLayout rlSpeaker2;
    ImageView ivSpeaker2;
    ProgressBar progressBarPhatAm2;

    private RingProgressBar progress_bar_download;
    /**
     * Holds only the latest task: CallDownload starts one task per pronunciation and overwrites
     * this field each time.
     */
    private DownloadTask downloadTask = null;
    /**
     * Created in onStart; onUpdate sends it message 0 so the ring is repainted with progressdow.
     */
    private Handler mHandlerDow;
    /**
     * Last percent reported by onUpdate, read by the handler when it repaints the ring.
     */
    private int progressdow = 0;
    /**
     * True from onStart until onSuccess; the progress handler ignores its messages while this is
     * false.
     */
    boolean is_download = false;
    RelativeLayout rlPopupDownMp3;

    /**
     * Position of culture in list. Prev and next change it by one and LoadContent reloads;
     * LoadContent makes the edge button unclickable so it stays between 0 and size - 1.
     */
    int index;
    String type_view = "";

    CollapsingToolbarLayout collapsing_toolbar;

    Topic topic = null;

    RelativeLayout rlTopBar;
    LinearLayout lnRecord;
    ImageView ivRecordPlay, ivRecordReplay, ivMore;
    RelativeLayout rlRecord, rlSize;
    TextView tvRecordTime, tvRecordSave, tvRecordReplay;
    /**
     * Seconds counted while recording, one per tick of updateTimeRecord; it is also where the
     * replay countdown starts.
     */
    private Integer recordTime = 0;
    /**
     * Seconds left in the replay countdown, copied from recordTime each time playback starts.
     */
    private Integer playTime = 0;
    /**
     * Path of the current recording, set by startRecording and read by playback and by the save
     * dialog's rename. Being static, it is shared by every instance of this activity.
     */
    private static String mFileName = null;
    DialogInput dialog = null;
    /**
     * Database row for the current recording: built in startRecording, replaced by the stored row
     * in stopRecording, updated on save, and set back to null when the panel closes through the
     * dialog.
     */
    Record record = null;
    /**
     * Entries passed in through the CULTURE bundle; index selects the one shown.
     */
    ArrayList<Culture> list;


    /**
     * Order matters here: InitID must bind the views before SetColorStatusBar and LoadContent
     * touch them, and the presenter and wordDetailInterator must exist before LoadContent calls
     * them. The intent must carry a bundle under CULTURE with a Serializable list under objects
     * and a valid index, or the lookups below fail.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_culture_detail);
        admob = new Admob(this);
        adsInterator = new AdsInterator(CultureDetailActivity.this);
        // The ads row is read once; every later check in this screen uses this copy.
        ads = adsInterator.GetAds();
        Bundle bundle = getIntent().getBundleExtra("CULTURE");
        // Unchecked cast: the list is assumed to be an ArrayList of Culture as it was put in.
        list = (ArrayList<Culture>) bundle.getSerializable("objects");
        index = bundle.getInt("index");
        // Set here for the first view and again in LoadContent, which every navigation goes
        // through.
        culture = list.get(index);
        InitID();
        SetColorStatusBar();
        cultureDetailPresenter = new CultureDetailPresenter(this, this);
        wordDetailInterator = new WordDetailInterator(this);
        LoadContent();
        SetUpCollapsingToolbarLayout();
        BaseSettup baseSettup = new BaseSettup(this);
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlTong, rlRecord);
    }

    /**
     * The theme color string from Session colors the status bar on Lollipop and later, and the top
     * bar on every version. Color.parseColor throws IllegalArgumentException if the stored value
     * is not a color string.
     */
    private void SetColorStatusBar() {

        String color = Session.getColorTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Drawing system bar backgrounds and clearing translucent status are both needed for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        rlTopBar.setBackgroundColor(Color.parseColor(color));

    }

    /**
     * Fixes the app bar height at 100 dp converted to pixels by screen density; for density 2.0
     * that is 200 px. The params object is changed in place.
     */
    private void SetUpCollapsingToolbarLayout() {
        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        params.height = ((int) (100 * getResources().getDisplayMetrics().density));

        // The listener tracks isShow, which becomes true once the bar is fully collapsed.
        // scrollRange is read on the first callback only and then cached.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset is 0 when expanded and minus the scroll range when collapsed, so
                // the sum is 0 only at full collapse; for a range of 200, an offset of -200 gives
                // 0.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });

    }

    /**
     * Adds one "post" hit through AdsInterator and, on success, may show a video ad. None of the
     * ad listener's callbacks does anything, so the ad's outcome has no effect on this screen; a
     * no-network reply is ignored too.
     */
    private void AddHitsAndShowVideoAds() {

        adsInterator.AddHitsAds("post", new LoadCallBackListenerOut<Hits>() {
            @Override
            public void onSuccess(Hits object) {
                if (ads.getOpen_video() == 1) {
                    // With video turned on, the ad shows when the returned post count is above 2
                    // and a multiple of 4: counts 4, 8 and 12 show it, while 2, 6 and 10 do not.
                    if (object.getPost() > 2 && object.getPost() % 4 == 0) {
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
     * Redraws everything that depends on index; called from onCreate and after each prev or next
     * step. It sets the edge buttons, checks the favourite and download state, resets the WebView
     * settings with the saved text zoom, and requests the detail from the presenter.
     */
    private void LoadContent() {
        // Re-read here because onClick changes index before calling this method.
        culture = list.get(index);
        // word is this culture entry, with the file names its downloads are saved under.
        word = new Word(culture.getId(), culture.getWord(), culture.getCode(), culture.getType(), "", "", culture.getBre().substring(culture.getBre().indexOf("/") + 1), culture.getAme().substring(culture.getAme().indexOf("/") + 1), "", "", "", "", "", "", 0);
        // At the last entry next gets the disabled color and stops being clickable; any lower
        // index turns it back on. A one-entry list disables both buttons, since index 0 is also
        // size - 1.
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
        // The favourite flag for this id is fetched and passed back through the presenter's
        // ResultCheckFavourite.
        cultureDetailPresenter.CheckFavourite(culture.getId(), new LoadCallBackListenerOut<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                cultureDetailPresenter.ResultCheckFavourite(object);
            }

            @Override
            public void onErrorNoNetwork(Boolean object) {

            }
        });

        // Must follow the rebuild of word, because it reads word's file names to set the download
        // icon.
        CheckExistFileMp3Local();

        // The spinner shows and the page hides until ResultDetail loads the new HTML or the error
        // callback stops the spinner.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        wsettings = webView.getSettings();
        // The saved zoom is a percentage, the same 0 to 200 value the size seek bar writes.
        wsettings.setTextZoom(Session.getSizeContent(this));
        webView.getSettings().setUseWideViewPort(true);
        wsettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        cultureDetailPresenter.WordDetail(culture, new LoadCallBackListenerOut<Culture>() {
            @Override
            public void onSuccess(Culture object) {
                cultureDetailPresenter.ResultWordDetail(object);
            }

            @Override
            public void onErrorNoNetwork(Culture object) {
                // A failed reply: the spinner stops and the user is asked to try again.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CultureDetailActivity.this, getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
            }
        });


        // Every entry shown, including each prev/next step, counts as one "post" hit toward the
        // video rule in AddHitsAndShowVideoAds().
        AddHitsAndShowVideoAds();
    }

    /**
     * Set in LoadContent and reused by the size popup, so dragging the seek bar re-zooms the page
     * as it is shown.
     */
    WebSettings wsettings;

    /**
     * Binds each view and registers this activity as the click listener; it must run before any
     * method reads these fields.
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
     * Routes every registered view to its action by id; ivMore has a case that does nothing.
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
            // LoadContent makes the edge button unclickable, which keeps the decremented or
            // incremented index within the list.
            case R.id.rlPrev:
                index--;
                LoadContent();
                break;
            case R.id.rlNext:
                index++;
                LoadContent();
                break;
            case R.id.ivRecordPlay:
                CallRecord();
                break;
            case R.id.ivRecordReplay:
                // Toggles the replay state: selected starts a fresh playback, unselected pauses
                // the current one.
                ivRecordReplay.setSelected(!ivRecordReplay.isSelected());
                onPlay(ivRecordReplay.isSelected());
                break;
            case R.id.tvRecordSave:
                // Asks for a name for the recording. Both the OK and cancel paths close the panel,
                // reset the counter and set record back to null.
                dialog = new DialogInput(CultureDetailActivity.this, "Save Record?",
                        "", true, true, new DialogInput.ProcessDialogInput() {
                    @Override
                    public void click_Ok(String name) {

                        // A non-empty name renames the file through Base.replaceFileName, which
                        // returns the new name and path under the filename and path keys, and the
                        // stored row gets that name, path and status 1. An empty name only shows a
                        // toast; the panel still closes below, with no rename or update.
                        if (name.length() > 0) {
                            HashMap<String, String> renamedFile = Base.replaceFileName(CultureDetailActivity.this, new File(
                                    mFileName), name);
                            Toast.makeText(CultureDetailActivity.this,
                                    "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
                            stopPlaying();
                            recordTime = 0;
                            tvRecordTime.setText(Base.getStringforTime(recordTime));
                            dialog.dismiss();
                            // Update the saved record in the database
                            if (record != null) {
                                record.setName(renamedFile.get("filename"));
                                record.setStatus(1);
                                record.setPath(renamedFile.get("path"));
                                wordDetailInterator.UpdateGhiAm(record);
                            }

                        } else {
                            Toast.makeText(CultureDetailActivity.this, "Please enter your voice name",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Reached for both outcomes above, so the panel always closes after OK.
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
                break;
            // Tapping the panel's backdrop closes it and tears down recording and playback. While
            // a record exists, rows with status 0 are removed through DeleteGhiAmByStatus; a saved
            // row was given status 1 and is kept.
            case R.id.rlRecord:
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
                // Copies the headword as plain text to the system clipboard.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", culture.getWord());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(CultureDetailActivity.this, "You have copied", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rlSize:
                ShowPopupChangeSizeContent(v);
                break;
        }
    }

    /**
     * Sends the current selection as fav, 1 when the heart is selected and 0 when not, and the
     * icon takes whatever boolean comes back. A no-network reply leaves the icon as it was.
     */
    private void SetFavourite() {
        int fav = 0;
        if (ivLike.isSelected()) {
            fav = 1;
        }
        cultureDetailPresenter.SetFavourite(culture.getId(), fav, new LoadCallBackListenerOut<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                ivLike.setSelected(object);
            }

            @Override
            public void onErrorNoNetwork(Boolean object) {

            }
        });
    }

    /**
     * Builds one HTML page from the culture's stored content and loads it against the asset html
     * folder, so the relative css links resolve from the app's assets. Image sources, audio
     * attributes and CallImage arguments are prefixed with the remote folders, and local audio
     * paths are injected as script variables.
     */
    @Override
    public void ResultDetail(Culture culture) {
        // Older versions clear the page with clearView; from JELLY_BEAN_MR2 on, loading
        // about:blank empties it before the new content goes in.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        String html = culture.getContext();
        // Every src=" gets the remote image folder in front, so src="a.png" becomes that folder
        // plus a.png.
        html = html.replace("src=\"", "src=\"http://audio-host" +
                ".example/resources/longman/english/images/");
        // Audio attributes get the remote culture audio folder in front in the same way.
        html = html.replace("data-src-mp3=\"", "data-src-mp3=\"http://audio-host" +
                ".example/resources/longman/english/culture/");
        // CallImage(' arguments receive the image prefix too, so the page hands full image URLs to
        // the CallImage bridge method added below.
        html = html.replace("CallImage('", "CallImage('http://audio-host" +
                ".example/resources/longman/english/images/");
        // The source credit line in the content is replaced with different wording.
        html = html.replace("From Longman Dictionary of Contemporary English",
                "From English Dictionary - Longman");
        String audioScript = "";
        // audioScript defines phat_am_1 and phat_am_2 for the page script: the absolute path of each
        // local audio file, or '' when that file is not on the device. If permission is granted but
        // either value is empty, audioScript stays "" and neither variable is defined.
        if (PermissionUtils.isGrantExternalRW(this)) {
            // Both pronunciation values must be present; each must contain a '/', since index 1 of
            // the split is read as the file name.
            if (culture.getBre().length() > 0 && culture.getAme().length() > 0) {
                String bre = "";
                String ame = "";
                String[] arrbre = culture.getBre().split("/");
                bre = arrbre[1];
                String[] arrAme = culture.getAme().split("/");
                ame = arrAme[1];
                // Files are looked up only on external storage here, while CheckExistFileMp3Local
                // also checks the app's files folder.
                File f1 = new File(Environment.getExternalStorageDirectory() +
                        "/oxford.dict/" + bre);
                File f2 = new File(Environment.getExternalStorageDirectory() +
                        "/oxford.dict/" + ame);

                String brePath = "";
                String amePath = "";
                if (f1.exists()) {
                    brePath = f1.getAbsolutePath();
                }
                if (f2.exists()) {
                    amePath = f2.getAbsolutePath();
                }
                audioScript = " <script type=\"text/javascript\">\n" +
                        "\tvar phat_am_1 = '" + brePath + "';\n" +
                        "\tvar phat_am_2 = '" + amePath + "';\n" +
                        " </script>";
            }
        } else {
            // Without storage permission both variables are defined, each as an empty string.
            audioScript = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '';\n" + "\tvar phat_am_2 = '';\n" + " </script>";
        }
        // audioScript is placed after jQuery and before init_2.js, so the phat_am variables already
        // exist when the init script runs.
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
                "    <link href=\"html/css/culture.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                audioScript +
                "   " +
                "\t<script language=\"JavaScript\" " +
                "type=\"text/javascript\" src=\"file:///android_asset/html/js/init_2.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  class=\"entry_content\">";
        // Closes the entry_content div opened at the end of the header.
        String footer = "</div>\n" + "    \n" + "</body>\n" + "</html>";

        // The headword heads the page as an h1 placed before the content.
        String title = "<h1 class=\"pagetitle\">" + culture.getWord() + "</h1>";
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///android_asset/html", header + title + html + footer,
                "text/html", "utf-8", null);

        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // The bridge object is exposed to page script under the name OK; its CallImage opens
        // WordDetailPictureActivity with this word and the image URL it is given. A new bridge
        // object is added on each ResultDetail.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void CallImage(String img) {
                Intent intent = new Intent(CultureDetailActivity.this,
                        WordDetailPictureActivity.class);
                intent.putExtra("WORD", word);
                intent.putExtra("IMG", img);
                startActivity(intent);
            }
        }, "OK");

        // Returning true for every URL keeps link taps in the page from navigating the WebView.
        // The checks for /dictionary/, /topic/ and /full-topic/ take no action, and a malformed
        // URL is only logged.
        webView.setWebViewClient(new WebViewClient() {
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

            @Override
            public void onPageFinished(final WebView view, final String url) {
            }
        });
    }

    /**
     * Selected means the entry is a favourite, the same state SetFavourite reads before it sends.
     */
    @Override
    public void ResultCheckFavourite(boolean bool) {
        ivLike.setSelected(bool);
    }

    /**
     * type is "bre" or "ame"; any other value does nothing. A local file is played when it
     * exists and storage permission is granted; otherwise the audio is streamed when a network is
     * present. Any exception, such as a value without '/', ends in the catch below with no toast.
     */
    private void Spelling(String type) {
        try {
            if (type.equals("bre")) {
                String bre = "";
                String ame = "";
                if (culture.getBre().length() > 0) {
                    String[] arrbre = culture.getBre().split("/");
                    // Index 1 of the split is the local file name; the full value, path included,
                    // is what the streaming branch appends to the remote URL.
                    bre = arrbre[1];
                    ame = culture.getAme();
                    File f1 = new File(Environment.getExternalStorageDirectory() +
                            "/oxford.dict/" + bre);
                    // A local file is tried before streaming and needs storage permission; without
                    // it only a toast shows and nothing plays, even when a network is present.
                    if (f1.exists()) {
                        if (PermissionUtils.isGrantExternalRW(CultureDetailActivity.this)) {
                            // The speaker icon is replaced by the wave animation drawn at 22 dp;
                            // the cast needs wave_animation to be an AnimationDrawable.
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker
                                    .getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout
                                    .LayoutParams((int) (22 * getResources().getDisplayMetrics().density),
                                    ((int) (22 * getResources().getDisplayMetrics().density)));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);
                            String url =
                                    f1.getAbsolutePath();
                            // OpenMp3AsyncTask reports Start, Success and PlayDone: the icon hides
                            // behind a spinner while loading, animates while playing, and returns
                            // to the bre icon at 18 by 16 dp when done.
                            OpenMp3AsyncTask openMp3AsyncTask =
                                    new OpenMp3AsyncTask(CultureDetailActivity.this,
                                            url, "",
                                            new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                                                    ivSpeaker.setBackgroundDrawable(getResources().getDrawable
                                                            (R.drawable.bre_icon));
                                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout
                                                            .LayoutParams((int) (18 * getResources().getDisplayMetrics()
                                                            .density), ((int) (16 * getResources().getDisplayMetrics().density)));
                                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                                    ivSpeaker.setLayoutParams(rlpRuot);
                                                }
                                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(this, "No file permissions", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        // No local file: the audio streams from the remote culture folder using
                        // the full stored value, which needs a network or a toast shows.
                        if (NetworkUtils.hasNetWork(this)) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker
                                    .getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout
                                    .LayoutParams((int) (22 * getResources().getDisplayMetrics().density),
                                    ((int) (22 * getResources().getDisplayMetrics().density)));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);
                            String url = "http://audio-host.example/resources/longman/english/culture/" + culture.getBre();

                            OpenMp3AsyncTask openMp3AsyncTask =
                                    new OpenMp3AsyncTask(CultureDetailActivity.this,
                                            url, "",
                                            new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                                                    ivSpeaker.setBackgroundDrawable(getResources().getDrawable
                                                            (R.drawable.bre_icon));
                                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout
                                                            .LayoutParams((int) (18 * getResources().getDisplayMetrics()
                                                            .density), ((int) (16 * getResources().getDisplayMetrics().density)));
                                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                                    ivSpeaker.setLayoutParams(rlpRuot);
                                                }
                                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(CultureDetailActivity.this, getResources().getString(R.string.no_network),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // An empty pronunciation value only shows a toast.
                    Toast.makeText(this, "Empty", Toast.LENGTH_SHORT).show();
                }
            } else if (type.equals("ame")) {
                String ame = "";
                if (culture.getAme().length() > 0) {
                    String[] arrAme = culture.getAme().split("/");
                    ame = arrAme[1];
                    File f1 = new File(Environment.getExternalStorageDirectory() +
                            "/oxford.dict/" + ame);
                    if (f1.exists()) {
                        if (PermissionUtils.isGrantExternalRW(CultureDetailActivity.this)) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker2
                                    .getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout
                                    .LayoutParams((int) (22 * getResources().getDisplayMetrics().density),
                                    ((int) (22 * getResources().getDisplayMetrics().density)));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(rlpRuot);
                            String url =
                                    f1.getAbsolutePath();
                            OpenMp3AsyncTask openMp3AsyncTask =
                                    new OpenMp3AsyncTask(CultureDetailActivity.this,
                                            url, "",
                                            new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout
                                                            .LayoutParams((int) (18 * getResources().getDisplayMetrics()
                                                            .density), ((int) (16 * getResources().getDisplayMetrics().density)));
                                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                                    ivSpeaker2.setLayoutParams(rlpRuot);
                                                }
                                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(this, "No file permissions", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        if (NetworkUtils.hasNetWork(this)) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker2
                                    .getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout
                                    .LayoutParams((int) (22 * getResources().getDisplayMetrics().density),
                                    ((int) (22 * getResources().getDisplayMetrics().density)));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(rlpRuot);
                            String url = "http://audio-host.example/resources/longman/english/culture/" + culture.getAme();
                            OpenMp3AsyncTask openMp3AsyncTask =
                                    new OpenMp3AsyncTask(CultureDetailActivity.this,
                                            url, "",
                                            new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                                                    RelativeLayout.LayoutParams rlpRuot = new RelativeLayout
                                                            .LayoutParams((int) (18 * getResources().getDisplayMetrics()
                                                            .density), ((int) (16 * getResources().getDisplayMetrics().density)));
                                                    rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                                    ivSpeaker2.setLayoutParams(rlpRuot);
                                                }
                                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(CultureDetailActivity.this, getResources().getString(R.string.no_network),
                                    Toast.LENGTH_SHORT).show();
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

    /**
     * Either downloads the entry's audio or, when ivSa shows it is already on the device, asks to
     * delete it through ConfirmNotification2Activity with request code 456. With no pronunciation
     * at all, the no_spelling toast shows.
     */
    private void CallDownload() {
        if ((culture.getBre() != null && !culture.getBre().equals("")) || (culture.getAme() != null && !culture.getAme().equals(""))) {
            // arr holds up to two values filled from index 0; an unused slot stays null and the
            // loops skip it. With only ame present, ame goes into arr[0].
            String[] arr = new String[2];
            if (!culture.getBre().equals("") && !culture.getAme().equals("")) {
                arr[0] = culture.getBre();
                arr[1] = culture.getAme();
            } else if (!culture.getBre().equals("")) {
                arr[0] = culture.getBre();
            } else if (!culture.getAme().equals("")) {
                arr[0] = culture.getAme();
            }
            if (Session.getLangSwitch(this).equals("american-oxford")) {
            }
            // ivSa selected means the files are already on the device, so this branch downloads
            // and the other offers deletion.
            if (!ivSa.isSelected()) {
                // From API 23 storage is a runtime permission. If missing, it is requested under
                // code 99, with a rationale dialog first when the system advises one, and
                // onRequestPermissionsResult calls this method again once it is granted.
                if (Build.VERSION.SDK_INT > 22) {
                    int permission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(CultureDetailActivity.this, R.style.MyDialogTheme);
                            builder.setMessage("Permission to access the SD-CARD is required for this app to " +
                                    "Download Audio.")
                                    .setTitle("Permission required");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat
                                            .requestPermissions(
                                                    CultureDetailActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    99);
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            ActivityCompat
                                    .requestPermissions(
                                            this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    } else {
                        if (arr.length > 0) {
                            for (int i = 0; i < arr.length; i++) {
                                // Only one pronunciation may be present
                                if (arr[i] == null) {
                                    continue;
                                }
                                // The file is saved under the part after the first '/' and fetched
                                // with the full value; for 'a/b.mp3', it is saved as 'b.mp3' and
                                // the link ends in 'a/b.mp3'.
                                String[] parts = arr[i].split("/");
                                String filename = parts[1];
                                String link = "http://audio-host.example/resources/longman/english/culture/" + arr[i];

                                // Request id 1 for every task; each pronunciation gets its own
                                // task, which reports back to this activity.
                                downloadTask = new DownloadTask(CultureDetailActivity.this, 1,
                                        filename, this);
                                downloadTask.execute(link);
                            }
                        }
                    }
                } else {
                    // Below API 23 the permission is granted at install time, so the download
                    // starts at once.
                    if (arr.length > 0) {
                        for (int i = 0; i < arr.length; i++) {
                            // Only one pronunciation may be present
                            if (arr[i] == null) {
                                continue;
                            }
                            String[] parts = arr[i].split("/");
                            String filename = parts[1];
                            String link = "http://audio-host.example/resources/longman/english/culture/" + arr[i];
                            downloadTask = new DownloadTask(CultureDetailActivity.this, 1,
                                    filename, this);
                            downloadTask.execute(link);
                        }
                    }
                }
            } else {
                // Already downloaded: a confirmation screen opens, and onActivityResult deletes
                // the files when it returns 1456 with STATUS set to OK.
                Intent intent = new Intent(CultureDetailActivity.this,
                        ConfirmNotification2Activity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.notification));
                intent.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
                intent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                intent.putExtra("TYPE", "");
                startActivityForResult(intent, 456);
            }
        } else {
            Toast.makeText(CultureDetailActivity.this, getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only request 456 with result code 1456 and a STATUS extra of OK deletes the files and shows
     * the success toast; data must be non-null for that result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 456 && resultCode == 1456) {
            if (data.getStringExtra("STATUS").equals("OK")) {
                DeleteFileMp3Local();
                Toast.makeText(CultureDetailActivity.this, getResources().getString(R.string.success_delete_file),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Handles the two request codes this activity uses: 99 for storage before a download and 100
     * for recording. Below API 23 nothing is requested, so nothing is done.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case 99: {
                    // grantResults[0] is the single storage permission asked under 99. On grant
                    // the oxford.dict folder is made on external storage, or under the app's files
                    // folder when the external directory does not exist, and the download is
                    // retried.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        File sdCard = Environment.getExternalStorageDirectory();
                        if (sdCard.exists()) {
                            File folder = new File(Environment.getExternalStorageDirectory() +
                                    "/oxford.dict");
                            if (!folder.exists()) {
                                folder.mkdir();
                            }
                        } else {
                            File folder = new File(getFilesDir().getAbsolutePath() +
                                    "/oxford.dict");
                            if (!folder.exists()) {
                                folder.mkdir();
                            }
                        }
                        CallDownload();
                    } else {
                        Toast.makeText(CultureDetailActivity.this, "App does not download this file " +
                                "because you have denied permission access SD-CARD.", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The oxford.record folder is made whether or not anything was granted; only the
                // recording itself waits for the grant check below.
                case 100: {
                    File sdCard = Environment.getExternalStorageDirectory();
                    if (sdCard.exists()) {
                        File folder = new File(Environment.getExternalStorageDirectory() +
                                "/oxford.record");
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                    } else {
                        File folder = new File(getFilesDir().getAbsolutePath() +
                                "/oxford.record");
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                    }
                    // Recording starts only when every permission asked was granted.
                    if (PermissionUtils.isGranted(grantResults)) {
                        startRecording();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Download started: the ring popup shows and ivSa is cleared until onSuccess. The handler
     * repaints the ring with progressdow for each message 0 while is_download is true; its
     * completion listener does nothing.
     */
    @Override
    public void onStart(int idRequest, int song_id) {
        ivSa.setSelected(false);
        rlPopupDownMp3.setVisibility(View.VISIBLE);
        progress_bar_download.setVisibility(View.VISIBLE);
        is_download = true;
        mHandlerDow = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && is_download) {
                    progress_bar_download.setProgress(progressdow);
                    progress_bar_download.setOnProgressListener(new RingProgressBar
                            .OnProgressListener() {
                        @Override
                        public void progressToComplete() {
                        }
                    });
                }
            }
        };
    }

    /**
     * A finished download hides the popup, marks ivSa as downloaded, shows the cached toast and
     * counts another ad hit, which may show a video ad.
     */
    @Override
    public void onSuccess(int idRequest, int song_id, File localFile) {
        is_download = false;
        rlPopupDownMp3.setVisibility(View.GONE);
        progress_bar_download.setVisibility(View.GONE);
        ivSa.setSelected(true);
        Toast.makeText(CultureDetailActivity.this, getResources()
                .getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();
        AddHitsAndShowVideoAds();
    }

    /**
     * Stores the percent and sends message 0 from a short-lived thread, so the handler made in
     * onStart repaints the ring with the new value.
     */
    @Override
    public void onUpdate(int idRequest, int song_id, final int percent) {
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
     * Selects ivSa when every non-empty file name of word exists, either all on external storage
     * or all under the app's files folder; otherwise it clears it. With both names present, one
     * file in each place does not count.
     */
    private void CheckExistFileMp3Local() {
        if (!word.getBre().equals("") && !word.getAme().equals("")) {
            String bre = word.getBre();
            String ame = word.getAme();
            File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford" +
                    ".dict/" + bre);
            File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford" +
                    ".dict/" + ame);

            if (f1.exists() && f2.exists()) {
                ivSa.setSelected(true);
            } else {
                File f11 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                File f21 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);

                if (f11.exists() && f21.exists()) {
                    ivSa.setSelected(true);
                } else {
                    ivSa.setSelected(false);
                }
            }
        } else if (!word.getBre().equals("")) {
            String bre = word.getBre();
            File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford" +
                    ".dict/" + bre);

            if (f1.exists()) {
                ivSa.setSelected(true);
            } else {
                File f11 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);

                if (f11.exists()) {
                    ivSa.setSelected(true);
                } else {
                    ivSa.setSelected(false);
                }
            }
        } else if (!word.getAme().equals("")) {
            String ame = word.getAme();
            File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford" +
                    ".dict/" + ame);
            if (f2.exists()) {
                ivSa.setSelected(true);
            } else {
                File f21 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);

                if (f21.exists()) {

                    ivSa.setSelected(true);
                } else {
                    ivSa.setSelected(false);
                }
            }
        } else {
            ivSa.setSelected(false);
        }
    }

    /**
     * Deletes the word's audio from external storage, falling back to the app's files folder, and
     * clears ivSa only when a deletion succeeds. Without storage permission only a toast shows.
     * With both names, the internal pair is tried when either external file is missing.
     */
    private void DeleteFileMp3Local() {
        if (PermissionUtils.isGrantExternalRW(this)) {
            if (!word.getBre().equals("") && !word.getAme().equals("")) {
                String bre = word.getBre();
                String ame = word.getAme();
                File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford" +
                        ".dict/" + bre);
                File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford" +
                        ".dict/" + ame);

                if (f1.exists() && f2.exists()) {
                    // && short-circuits: if the first delete fails, the second file is not tried
                    // and ivSa stays selected.
                    if (f1.delete() && f2.delete()) {
                        ivSa.setSelected(false);
                    }
                } else {
                    File f11 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                    File f21 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);

                    if (f11.delete() && f21.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            } else if (!word.getBre().equals("")) {
                String bre = word.getBre();
                File f1 = new File(Environment.getExternalStorageDirectory() + "/oxford" +
                        ".dict/" + bre);

                // With a single name, a failed external delete, including a missing file, falls
                // through to the app's files folder.
                if (f1.delete()) {
                    ivSa.setSelected(false);
                } else {
                    File f11 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);

                    if (f11.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            } else if (!word.getAme().equals("")) {
                String ame = word.getAme();
                File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford" +
                        ".dict/" + ame);

                if (f2.delete()) {
                    ivSa.setSelected(false);
                } else {
                    File f21 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);

                    if (f21.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            } else {
                ivSa.setSelected(false);
            }
        } else {
            Toast.makeText(this, "No file permissions", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Shows a popup with a seek bar under the size button. The background matches one of the three
     * theme colors checked; any other color keeps the layout's own background.
     */
    private void ShowPopupChangeSizeContent(View anchorView) {
        @SuppressLint("InflateParams") final View layout = getLayoutInflater().inflate(
                R.layout.popup_change_size_content, null);
        RelativeLayout rlWrapSize = layout.findViewById(R.id.rlWrapSize);
        String color = Session.getColorTheme(this);
        if (color.equals("#025197")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
        } else if (color.equals("#03AE9E")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
        } else if (color.equals("#B80E1D")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));
        }
        SeekBar sbSize = layout.findViewById(R.id.sbSize);
        // Range 0 to 200 percent. Each change applies the zoom at once and saves it, so
        // LoadContent reuses it for later entries; 150 shows text at one and a half times normal
        // size.
        sbSize.setMax(200);
        sbSize.setProgress(Session.getSizeContent(this));
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wsettings.setTextZoom(progress);
                Session.setSizeContent(CultureDetailActivity.this, progress);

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
        // Outside touch on a focusable window with a non-null background lets a tap outside the
        // popup dismiss it.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(anchorView);
    }


    /**
     * Toggles the record panel, with ivVoice's selection as its open state.
     */
    private void Record() {
        if (!ivVoice.isSelected()) {
            ivVoice.setSelected(true);
            rlRecord.setVisibility(View.VISIBLE);
        } else {
            ivVoice.setSelected(false);
            rlRecord.setVisibility(View.GONE);

        }
    }

    /**
     * Toggles recording. While recording, replay and save are disabled; after a stop they are
     * enabled for the new file.
     */
    private void CallRecord() {
        boolean isSelect = false;
        if (!ivRecordPlay.isSelected()) {
            isSelect = true;
        } else {
            isSelect = false;
        }
        ivRecordPlay.setSelected(isSelect);
        // onRecord reads the new selection, so it must be set on the line before.
        onRecord(ivRecordPlay.isSelected());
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
     * A request returns through code 100, and onRequestPermissionsResult then starts the
     * recording when everything asked was granted.
     */
    private void onRecord(boolean start) {
        if (start) {
            // With storage already granted only the microphone is checked; otherwise microphone
            // and storage are requested together under code 100.
            if (PermissionUtils.isGrantExternalRW(this)) {
                if (Build.VERSION.SDK_INT > 22) {
                    int permission = ContextCompat.checkSelfPermission(this, Manifest
                            .permission.RECORD_AUDIO);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.RECORD_AUDIO}, 100);
                    } else {
                        startRecording();
                    }
                } else {
                    startRecording();
                }
            } else {
                if (Build.VERSION.SDK_INT > 22) {
                    int permission = ContextCompat.checkSelfPermission(this, Manifest
                            .permission.RECORD_AUDIO);
                    int storage = checkSelfPermission(Manifest
                            .permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED || storage != PackageManager
                            .PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.RECORD_AUDIO, Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE}, 100);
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

    /**
     * Selected replay starts playback from the beginning, unselected pauses it.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            pausePlaying();
        }
    }

    /**
     * The recorder exists only from startRecording until stopRecording, onStop or a panel close
     * releases it; the player exists from startPlaying until stopPlaying or onStop.
     */
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    /**
     * Does nothing when there is no player, as after onStop released it.
     */
    private void pausePlaying() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Starts a fresh recording at a new path from Base.getRecordFile, building the pending record
     * and starting the one-second counter. The MediaRecorder setters run in the order it requires:
     * source, format, output file, encoder, then prepare and start.
     */
    public void startRecording() {
        tvRecordReplay.setVisibility(View.GONE);
        recordTime = 0;
        tvRecordTime.setText(Base.getStringforTime(recordTime));
        ivRecordReplay.setSelected(false);
        // recording file name and path
        HashMap<String, String> recordFile = Base.getRecordFile(CultureDetailActivity.this);
        mFileName = recordFile.get("path");
        record = new Record(0, recordFile.get("filename"), recordFile.get("path"), "", 0, getCurentTime());
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);//path save
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
            mRecorder.start();
            updateTimeRecord();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private void stopRecording() {
        try {
            // The row is stored once the recorder has stopped. The returned Record replaces the
            // local one, so a later UpdateGhiAm targets the stored row.
            if (mRecorder != null && record != null) {
                mRecorder.stop();
                // Save the record in the database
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


    /**
     * Every call builds a new player on mFileName, releasing a paused one, so replay after a pause
     * starts again from the beginning. The countdown starts from recordTime seconds.
     */
    private void startPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            playTime = recordTime;
            updateTimePlay();
        } catch (IOException e) {
            // An unreadable recording resets the replay button and player.
            stopPlaying();
        }
    }

    /**
     * Works with or without a player; either way the field ends up null.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        //showing the play button
        ivRecordReplay.setSelected(false);
    }

    /**
     * Each tick adds one second and schedules the next for as long as ivRecordPlay stays selected;
     * unselecting it ends the chain at the following tick. After three ticks recordTime is 3.
     */
    private void updateTimeRecord() {
        Runnable notification = new Runnable() {
            @Override
            public void run() {
                if (ivRecordPlay.isSelected()) {
                    recordTime = recordTime + 1;
                    tvRecordTime.setText(Base.getStringforTime(recordTime));
                    updateTimeRecord();
                }
            }
        };
        handlerTimeRecord.postDelayed(notification, 1000);
    }

    /**
     * Shared by the record and replay tickers; both post one-second runnables to it.
     */
    private final Handler handlerTimeRecord = new Handler();

    /**
     * Counts playTime down once a second while replay is selected; at zero it hides the label and
     * stops playback. A three-second recording shows 2, 1 and 0, then stops on the fourth tick.
     * Unselecting replay ends the chain.
     */
    private void updateTimePlay() {
        Runnable notification = new Runnable() {
            @Override
            public void run() {
                if (ivRecordReplay.isSelected()) {
                    if (playTime > 0) {
                        tvRecordReplay.setVisibility(View.VISIBLE);
                        playTime = playTime - 1;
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
     * Hiding the screen releases the recorder and player so the microphone and the audio file are
     * let go.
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
