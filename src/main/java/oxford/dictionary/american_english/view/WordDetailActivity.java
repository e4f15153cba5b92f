/*
 * Shows one dictionary entry from a list handed over in the launching intent, renders its
 * definition as HTML in a WebView, and lets the user step to neighbouring entries, play, download
 * or delete the two pronunciation audio files, toggle a favourite, copy the headword, resize the
 * text, and record and replay their own voice. onCreate reads the bundle and binds the views, then
 * LoadContent drives each entry: it sets the prev/next buttons, checks favourite and local audio
 * state, and asks the presenter for the detail, whose result reaches ResultDetail, which builds
 * the page. Links tapped inside the page come back through shouldOverrideUrlLoading and lead to
 * LoadContent again or to other activities. Audio downloads report through the
 * DownloadTaskDelegate callbacks, while recording and replay use MediaRecorder and MediaPlayer,
 * with one Handler ticking their timers once a second; onStop releases both media objects.
 */
package oxford.dictionary.american_english.view;

import android.Manifest;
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
import java.util.Random;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.ads.Admob;
import oxford.dictionary.american_english.listener.OpenMp3AsyncTask;
import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.model.entity.Hits;
import oxford.dictionary.american_english.model.entity.Record;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.TopicWord;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.popup.ConfirmNotification2Activity;
import oxford.dictionary.american_english.presenter.WordDetailPresenter;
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
 * Implements WordDetailView so the presenter can push favourite and detail results back,
 * View.OnClickListener for every view wired in InitID, and DownloadTaskDelegate for the progress
 * of pronunciation downloads started by CallDownload.
 */
public class WordDetailActivity extends MyActivity implements WordDetailView, View.OnClickListener, DownloadTaskDelegate {

    /**
     * Tag used only by the error log in startRecording.
     */
    private static final String LOG_TAG = "TAGA";
    RelativeLayout rlWrapper;
    RelativeLayout rlContent;
    ProgressBar progressBar;
    ImageView ivClose;
    WebView webView;
    TextView tvDestination;
    RelativeLayout rlPrev;
    RelativeLayout rlNext;
    ImageView ivPrev;
    TextView tvPrev;
    ImageView ivNext;
    TextView tvNext;
    TextView tvWord;
    ImageView ivVoice;
    ImageView ivSa;
    ImageView ivLike;
    ImageView ivSpeaker;
    ProgressBar progressBarPhatAm;
    RelativeLayout rlSpeaker;
    RelativeLayout rlLike;
    RelativeLayout rlSa;
    RelativeLayout rlVoice;
    /**
     * Ring inside rlPopupDownMp3 that shows the download percent while a pronunciation file is
     * fetched.
     */
    private RingProgressBar progress_bar_download;
    RelativeLayout rlPopupDownMp3;
    ImageView ivRecordPlay;
    RelativeLayout rlRecord;
    ImageView ivRecordReplay;
    TextView tvRecordTime;
    TextView tvRecordSave;
    TextView tvRecordReplay;
    LinearLayout lnRecord;
    ImageView ivMore;
    RelativeLayout rlSpeaker2;
    ImageView ivSpeaker2;
    ProgressBar progressBarPhatAm2;

    /**
     * Ads settings are read once in onCreate; loadHitsAds later reads the video flag from this
     * object.
     */
    Admob admob = null;
    Ads ads = null;
    AdsInterator adsInterator = null;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsing_toolbar;
    Toolbar detail_toolbar;
    TextView tvNotification;
    RelativeLayout rlCopy;
    RelativeLayout rlTopBar;
    RelativeLayout rlTong;

    RelativeLayout rlSize;

    /**
     * Holds only the most recently started task; when CallDownload starts two downloads, the
     * second replaces the first here.
     */
    private DownloadTask downloadTask = null;
    /**
     * Created in the download onStart callback; onUpdate posts to it, so onStart must have run
     * before any update arrives.
     */
    private Handler mHandlerDow;
    /**
     * Last percent reported by onUpdate, read by mHandlerDow when it handles message 0.
     */
    private int progressdow = 0;
    /**
     * True between the download onStart and onSuccess or onFailure; the progress handler only
     * moves the ring while it is set.
     */
    boolean is_download = false;

    /**
     * Entries passed in the intent; index points at the one shown and is moved by the prev and
     * next buttons.
     */
    ArrayList<Word> list;
    int index;
    /**
     * Entry currently displayed; LoadContent resets it from list[index] or from a lookup by code,
     * and every audio, copy and favourite action reads it.
     */
    Word word;
    WordDetailInterator wordDetailInterator;
    WordDetailPresenter presenter;
    /**
     * Non-null means a topic cloud is added to the page; cleared when a plain definition link is
     * followed.
     */
    Topic topic = null;
    /**
     * One of "", "topic" or "full-topic"; ResultDetail uses it to pick the cloud size and whether
     * to show the link to the full topic.
     */
    String type_view = "";
    WebSettings wsettings;
    /**
     * Kept in a field so the dialog's own OK callback can dismiss it.
     */
    DialogInput dialog = null;
    /**
     * Row for the current voice recording: built in startRecording, replaced by the value AddGhiAm
     * returns when recording stops, updated on save and set back to null after save, cancel or
     * closing.
     */
    Record record = null;

    /**
     * Created with the activity on the main thread, so the record timer and replay countdown
     * runnables posted to it run there and may touch views.
     */
    private final Handler handlerTimeRecord = new Handler();

    RelativeLayout rlAudio;

    ImageView ivDictionaryUs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);

        admob = new Admob(this);
        adsInterator = new AdsInterator(this);
        ads = adsInterator.GetAds();
        Bundle bundle = getIntent().getBundleExtra("WORD");
        list = (ArrayList<Word>) bundle.getSerializable("objects");
        index = bundle.getInt("index");
        word = list.get(index);
        String type = bundle.getString("type");
        type_view = type;
        // Views are bound first because SetColorStatusBar paints rlTopBar and LoadContent writes
        // to many views.
        InitID();
        SetColorStatusBar();

        wordDetailInterator = new WordDetailInterator(this);
        // The presenter must exist before LoadContent, which calls it for the favourite check and
        // the detail.
        presenter = new WordDetailPresenter(this, this);
        // Only "" and "topic" load content here: "" shows list[index], while "topic" also needs a
        // Serializable "topic" and loads that topic's word by its code.
        if (type.equals("")) {
            LoadContent("", type);
        } else if (type.equals("topic")) {
            topic = (Topic) bundle.getSerializable("topic");
            LoadContent(topic.getWord(), type);
        }


        SetUpCollapsingToolbarLayout();

        BaseSettup baseSettup = new BaseSettup(this);
        // Places the footer banner ad using the rlTong and rlRecord views.
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlTong, rlRecord);
    }

    private void SetColorStatusBar() {
        // The theme colour is a string such as "#025197"; Color.parseColor throws
        // IllegalArgumentException if Session returns a value it cannot parse.
        String color = Session.getColorTheme(this);
        // Status bar colouring needs API 21 or later, and setStatusBarColor only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared; the top
        // bar is coloured on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        rlTopBar.setBackgroundColor(Color.parseColor(color));
    }

    private void SetUpCollapsingToolbarLayout() {
        // 100 dp converted to pixels, so a screen with density 2.0 gives an app bar 200 px high.
        int height = (int) (getResources().getDisplayMetrics().density * 100);

        appBarLayout.getLayoutParams().height = height;
        // Tracks whether the app bar is fully collapsed: the scroll range is cached on the first
        // call, and isShow turns true when the offset equals minus that range, e.g. range 150 and
        // offset -150 sum to 0.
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

    /**
     * Counts a "post" hit through AdsInterator and, when the ads settings enable open video, shows
     * a full-screen video ad on some counts. It runs after each LoadContent and after each
     * finished download.
     */
    private void loadHitsAds() {
        adsInterator.AddHitsAds("post", new LoadCallBackListenerOut<Hits>() {
            @Override
            public void onSuccess(Hits object) {
                if (ads.getOpen_video() == 1) {
                    // Shows the ad only on counts above 2 that are multiples of 4: 4, 8 and 12
                    // qualify, while 2 (not above 2) and 6 (not a multiple) do not.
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
     * Refreshes the screen for the entry chosen by code or, when code is empty, by index. It
     * updates navigation, speaker and download buttons, asks for the favourite flag, shows the
     * spinner, configures the WebView and requests the detail, whose result arrives through the
     * presenter.
     */
    private void LoadContent(String code, String type) {
        // An empty code means navigation within the list; a code comes from a link in the page or
        // from a topic.
        if (code.equals("")) {
            word = list.get(index);
        } else {
            if (type.equals("topic")) {
                // Topic entries are looked up with GetOneWord, other codes with GetWordCode; each
                // callback replaces word only on a non-null result, and the rest of this method
                // reads word as it stands when these calls return.
                wordDetailInterator.GetOneWord(code, new LoadCallBackListenerOut<Word>() {
                    @Override
                    public void onSuccess(Word object) {
                        if (object != null) {
                            word = object;
                        }
                    }

                    @Override
                    public void onErrorNoNetwork(Word object) {

                    }
                });
            } else {
                wordDetailInterator.GetWordCode(code, new LoadCallBackListenerOut<Word>() {
                    @Override
                    public void onSuccess(Word object) {
                        if (object != null) {
                            word = object;
                        }
                    }

                    @Override
                    public void onErrorNoNetwork(Word object) {

                    }
                });
            }
        }

        // Greys out and disables next on the last entry, e.g. index 4 of a list of 5; prev gets
        // the same treatment at index 0, so the index changes made in onClick stay inside the
        // list.
        if (index == list.size() - 1) {
            tvNext.setTextColor(Color.parseColor("#c9c7c7"));
            // MULTIPLY tints the arrow icon with the same grey or white as its label.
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

        // Each speaker row is hidden when its pronunciation code is empty, so Spelling is only
        // reachable for codes that exist.
        if (word.getBre().length() == 0 || word.getBre().equals("") || word.getBre() == null) {
            rlSpeaker.setVisibility(View.GONE);
        } else {
            rlSpeaker.setVisibility(View.VISIBLE);
        }
        if (word.getAme().length() == 0 || word.getAme().equals("") || word.getAme() == null) {
            rlSpeaker2.setVisibility(View.GONE);
        } else {
            rlSpeaker2.setVisibility(View.VISIBLE);
        }

        // The download button is hidden only when both codes are empty; one code is enough for
        // CallDownload.
        if (word.getBre().length() == 0 && word.getAme().length() == 0) {
            rlSa.setVisibility(View.GONE);
        } else {
            rlSa.setVisibility(View.VISIBLE);
        }

        // The answer is passed to presenter.ResultCheckFavourite rather than set here;
        // ResultCheckFavourite on this class sets ivLike.
        presenter.CheckFavourite(word.getId(), new LoadCallBackListenerOut<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                presenter.ResultCheckFavourite(object);
            }

            @Override
            public void onErrorNoNetwork(Boolean object) {

            }
        });

        // Sets ivSa to show whether the audio files for this entry are already stored on the
        // device.
        CheckExistFileMp3Local();

        // Set content webview
        progressBar.setVisibility(View.VISIBLE);
        // The WebView stays hidden behind the spinner until ResultDetail has loaded the new page.
        webView.setVisibility(View.GONE);
        wsettings = webView.getSettings();

        // Text zoom is a percentage, so a stored 150 shows text at 1.5 times normal; the popup in
        // ShowPopupChangeSizeContent writes the same setting.
        wsettings.setTextZoom(Session.getSizeContent(WordDetailActivity.this));

        // A wide viewport makes the WebView honour the page's viewport meta tag (device width,
        // scale 1).
        webView.getSettings().setUseWideViewPort(true);
        // JavaScript is needed for the jQuery and page scripts the generated HTML loads and for
        // the "OK" interface added in ResultDetail.
        wsettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The detail reply goes to presenter.ResultWordDetail, which leads to ResultDetail on this
        // view.
        presenter.WordDetail(word, new LoadCallBackListenerOut<Word>() {
            @Override
            public void onSuccess(Word object) {
                presenter.ResultWordDetail(object);
            }

            @Override
            public void onErrorNoNetwork(Word object) {
                // A failed reply: the spinner stops and the user is asked to try again.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(WordDetailActivity.this, getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
            }
        });

        // Each displayed entry counts one "post" hit toward the video ad rule.
        loadHitsAds();
    }

    private void InitID() {
        // Binds every view of activity_word_detail; the layout must contain each of these ids or
        // later calls on the field throw NullPointerException.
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
        rlAudio = findViewById(R.id.rlAudio);

        ivDictionaryUs = findViewById(R.id.ivDictionaryUs);

        // All click handling goes through onClick on this activity, switched on the view id.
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
        ivDictionaryUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps from the views registered in InitID.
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
                // LoadContent disables prev at index 0 and next at the last index, so these steps
                // cannot leave the list; topic and type_view are left as they were.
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
                // The replay icon's selected state means playing: an unselected tap starts
                // playback, a selected tap pauses it.
                boolean isplay = true;
                if (!ivRecordReplay.isSelected()) {
                    isplay = true;
                } else {
                    isplay = false;
                }
                ivRecordReplay.setSelected(isplay);
                onPlay(isplay);
                break;
            case R.id.tvRecordSave:

                // On OK with a name, the recording file is renamed through Base.replaceFileName,
                // whose map gives the new "filename" and "path"; the record row is then marked
                // status 1 and updated. Whichever way the dialog ends, the panel closes, timers
                // reset and record is cleared.
                dialog = new DialogInput(this, "Save Record?", "", true, true, new DialogInput.ProcessDialogInput() {
                    @Override
                    public void click_Ok(String name) {
                        if (name.length() > 0) {
                            // mFileName is the file written by the latest startRecording.
                            HashMap<String, String> savedFile = Base.replaceFileName(WordDetailActivity.this, new File(mFileName), name);
                            Toast.makeText(WordDetailActivity.this, "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
                            // Releases any replay player before the timer is reset.
                            stopPlaying();
                            recordTime = 0;
                            tvRecordTime.setText(Base.getStringforTime(recordTime));
                            dialog.dismiss();

                            if (record != null) {
                                record.setName(savedFile.get("filename"));
                                record.setStatus(1);
                                record.setPath(savedFile.get("path"));
                                wordDetailInterator.UpdateGhiAm(record);
                            }

                        } else {
                            Toast.makeText(WordDetailActivity.this, "Please enter your voice name", Toast.LENGTH_SHORT).show();
                        }

                        // Runs after an empty name too, so an empty name closes the panel without
                        // saving after its warning.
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
            // Tapping the recording panel closes it: playback and recording are released and, if a
            // record row exists, the rows still at status 0 are removed.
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
                    // Status 0 is the value used for recordings not yet saved, since a save sets
                    // status 1.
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
                ClipData clip = ClipData.newPlainText("label", word.getWord());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "You have copied", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rlSize:
                ShowPopupChangeSizeContent(v);
                break;
            case R.id.ivDictionaryUs:
                // Opens DictionaryUsActivity without passing any data.
                Intent intent = new Intent(this, DictionaryUsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows a popup below the tapped view with a slider for the page text zoom. Moving it applies
     * the zoom at once and stores it in Session for later pages.
     */
    private void ShowPopupChangeSizeContent(View anchorView) {
        View layout = getLayoutInflater().inflate(R.layout.popup_change_size_content, null);
        RelativeLayout rlWrapSize = layout.findViewById(R.id.rlWrapSize);
        String color = Session.getColorTheme(WordDetailActivity.this);
        // Only these three theme colours get a matching popup background; any other colour keeps
        // the background from the layout.
        if (color.equals("#025197")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
        } else if (color.equals("#03AE9E")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
        } else if (color.equals("#B80E1D")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));
        }

        SeekBar sbSize = layout.findViewById(R.id.sbSize);
        // The slider spans 0 to 200 percent and starts at the stored zoom.
        sbSize.setMax(200);
        sbSize.setProgress(Session.getSizeContent(WordDetailActivity.this));
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // wsettings is assigned in LoadContent, which onCreate has run for the "" and
                // "topic" types.
                wsettings.setTextZoom(progress);
                Session.setSizeContent(WordDetailActivity.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(this);
        popup.setContentView(layout);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        // Focusable and outside-touchable together let a tap outside the popup close it.
        popup.setFocusable(true);

        //Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup below the anchor view
        popup.showAsDropDown(anchorView);
    }

    /**
     * Sends the favourite state as it was before the tap (1 if currently liked, 0 if not) together
     * with the language setting; the presenter replies with the new state, which is then shown on
     * ivLike.
     */
    private void SetFavourite() {
        int favouriteValue;
        if (ivLike.isSelected()) {
            favouriteValue = 1;
        } else {
            favouriteValue = 0;
        }
        presenter.SetFavourite(Session.getLangSwitch(this), word.getId(), favouriteValue, new LoadCallBackListenerOut<Boolean>() {
            @Override
            public void onSuccess(Boolean isFavourite) {
                ivLike.setSelected(isFavourite);
            }

            @Override
            public void onErrorNoNetwork(Boolean object) {

            }
        });
    }


    @Override
    public void ResultDetail(Word word) {
        // clearView is used below API 18 and loading a blank page from 18 on, so the previous
        // entry disappears before the new page arrives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }

        String html = "";
        // The stored definition uses relative file names; image sources, mp3 attributes and
        // CallImage arguments are prefixed with the remote image or mp3 folder, so src="cat.png"
        // becomes the full address of cat.png.
        if (word.getContext().length() > 0) {
            html = word.getContext()
                    .replace("src=\"", "src=\"http://media.example/resources/oxford/american/images/")
                    .replace("data-src-mp3=\"", "data-src-mp3=\"http://media.example/resources/oxford/american/mp3/")
                    .replace("CallImage('", "CallImage('http://media.example/resources/oxford/american/images/");
        }

        String audioPathScript = "";
        // With storage permission, the local paths of the two downloaded pronunciations, or empty
        // strings when a file is absent, and the theme colour become JavaScript globals for the
        // page scripts. Without permission both paths are empty and color_begin is not defined.
        if (PermissionUtils.isGrantExternalRW(this)) {
            File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + word.getBre());
            File file2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + word.getAme());
            String phat_am_1 = "";
            String phat_am_2 = "";
            if (file.exists()) {
                phat_am_1 = file.getAbsolutePath();
            }
            if (file2.exists()) {
                phat_am_2 = file2.getAbsolutePath();
            }

            audioPathScript = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '" + phat_am_1 + "';\n" +
                    "\tvar phat_am_2 = '" + phat_am_2 + "';\n" +
                    "\tvar color_begin = '" + Session.getColorTheme(this) + "';\n" +
                    " </script>";
        } else {
            audioPathScript = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '';\n" +
                    "\tvar phat_am_2 = '';\n" +
                    " </script>";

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
                "    <link href=\"oxf2/css/interface.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"oxf2/css/responsive.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"oxf2/css/oxford.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/jquery-3.2.1.min.js\"></script>\n" +
                audioPathScript +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/oxford.js\"></script>\n" +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/jquery.lightbox-0.5.min.js\"></script>\n" +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/init.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div id=\"main-container\"  class=\"main-container\">";
        String footer = "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";

        // A one-element array lets the anonymous callback below append to a variable that must be
        // effectively final.
        final String[] str_topic = {""};

        if (topic != null) {
            // The "topic" view asks for 24 cloud words; the "full-topic" view passes 0 instead.
            int limit = 24;
            if (type_view.equals("full-topic")) {
                limit = 0;
            }
            wordDetailInterator.GetListTopicWord(topic, limit, new LoadCallBackListenerOut<ArrayList<TopicWord>>() {
                @Override
                public void onSuccess(ArrayList<TopicWord> object) {
                    if (object.size() > 0) {
                        // Each cloud word gets one of these ten classes at random, drawn again for
                        // every item.
                        String[] topicClasses = {"topic_1", "topic_2", "topic_3", "topic_4", "topic_5", "topic_6", "topic_7",
                                "topic_8", "topic_9", "topic_10"};

                        // Tags
                        str_topic[0] += "<div class=\"topicCloud\">\n";
                        // span
                        str_topic[0] += "<span class=\"topic_intro span\">Explore " + topic.getName() + " Topic</span>";
                        str_topic[0] += "<ul class=\"cloud\">";
                        // Creating an object of random class
                        for (int i = 0; i < object.size(); i++) {
                            Random random = new Random();
                            int idx = random.nextInt(topicClasses.length);
                            String topicClass = topicClasses[idx];
                            // Each word links to /dictionary/<code>, which
                            // shouldOverrideUrlLoading turns back into LoadContent with that code.
                            str_topic[0] += "<li><a class=" + topicClass + " style=\"padding-right: 4px;text-align: justify;\"  href=\"/dictionary/" + object.get(i).getCode() + "\">" + object.get(i).getWord() + "</a></li>";
                        }
                        str_topic[0] += "</ul>";

                        // The link to the full topic appears only in the "topic" view, so a
                        // full-topic page does not link to itself.
                        if (type_view.equals("topic")) {
                            str_topic[0] += "<a class=\"topic_other\" href=\"/full-topic/" + topic.getCode() + "\">Show all entries from Topic: " + topic.getName() + "</a>";
                        }
                        str_topic[0] += "</div>\n";
                    }

                }

                @Override
                public void onErrorNoNetwork(ArrayList<TopicWord> object) {

                }
            });
        }

        StringBuilder data = new StringBuilder();
        data.append(header);
        data.append("<h1 class=\"title\">" + word.getWord());

        // A blank word type closes the title directly; otherwise the type follows in italics
        // inside the title.
        if (word.getType().equals("") || word.getType() == null) {
            data.append("</h1>");
        } else {
            data.append("<i>(" + word.getType() + ")</i></h1>");
        }
        if (topic != null) {
            // Holds whatever the topic callback has appended by the time this line runs.
            data.append(str_topic[0]);
        }
        // An empty definition, or the literal text "null", shows a No Data note and hides the
        // audio row.
        if (html.equals("null") || html.equals("") || html == null) {
            rlAudio.setVisibility(View.GONE);
            html = "<p class=\"no-data\">No Data</p>";
        }
        data.append(html);
        data.append(footer);


        // File access lets the page load the asset styles and scripts and the local mp3 paths
        // injected above.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///android_asset/html", data.toString(), "text/html", "utf-8", null);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Exposes CallImage to page scripts under the name "OK"; the @JavascriptInterface mark is
        // what makes the method callable from JavaScript on API 17 and later. It opens
        // WordDetailPictureActivity with the entry and the image address.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void CallImage(String img) {
                Intent intent = new Intent(WordDetailActivity.this, WordDetailPictureActivity.class);
                intent.putExtra("WORD", word);
                intent.putExtra("IMG", img);
                startActivity(intent);
            }
        }, "OK");
        // Every tapped link is handled here and the method always returns true, so the WebView
        // never navigates on its own. Only the URL path is used; links resolve against the asset
        // base, so a relative /definition/... link still has that path.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                try {
                    URL url = new URL(u);
                    // A plain definition link leaves topic mode: topic and type_view are cleared
                    // and the code after the prefix is loaded, e.g.
                    // /definition/american_english/run_1 loads code run_1.
                    if (url.getPath().startsWith("/definition/american_english/")) {
                        topic = null;
                        type_view = "";
                        String code_ = url.getPath().replace("/definition/american_english/", "");
                        LoadContent(code_, "");
                    } else if (url.getPath().startsWith("/dictionary/")) {
                        // A topic-cloud word opens in the same topic view, so its cloud stays.
                        LoadContent(url.getPath().replace("/dictionary/", ""), "");
                    } else if (url.getPath().startsWith("/topic/")) {
                        // Topic links are not handled
                    } else if (url.getPath().startsWith("/full-topic/")) {
                        // The full-topic view is chosen before the topic is fetched, so the page
                        // built after the lookup asks for the whole cloud without the show-all
                        // link.
                        type_view = "full-topic";
                        String code_ = url.getPath().replace("/full-topic/", "");
                        wordDetailInterator.GetOneTopic(code_, new LoadCallBackListenerOut<Topic>() {
                            @Override
                            public void onSuccess(Topic object) {
                                topic = object;
                                LoadContent(object.getWord(), "topic");
                            }

                            @Override
                            public void onErrorNoNetwork(Topic object) {

                            }
                        });
                    } else if (url.getPath().startsWith("/img/")) {

                        // Everything after /img/ becomes the image name with all remaining slashes
                        // removed, e.g. /img/a/b.png gives ab.png.
                        String code_ = url.getPath().replace("/img/", "").replace("/", "");
                        Intent intent = new Intent(WordDetailActivity.this, WordDetailPictureActivity.class);
                        intent.putExtra("WORD", word);
                        intent.putExtra("IMG", "http://media.example/resources/oxford/american/images/" + code_);
                        startActivity(intent);
                    } else if (url.getPath().startsWith("/definition/english/")) {
                        // Definition links for the other English dictionary open an external store
                        // listing for another app.
                        Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=oxford.dictionary.english");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(intent);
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
    public void ResultCheckFavourite(boolean isFavourite) {
        ivLike.setSelected(isFavourite);
    }

    /**
     * Plays the British ("bre") or American ("ame") pronunciation of the current entry. A file
     * already in the external oxford.dict folder is played from disk when storage permission is
     * granted; otherwise the remote mp3 is streamed if a network is available. The speaker icon
     * swaps to a wave animation while playing and back to its icon when done.
     */
    private void Spelling(String type) {
        try {
            if (type.equals("bre")) {
                // An empty code only shows an "Empty" toast; the speaker row is normally hidden in
                // that case by LoadContent.
                if (word.getBre().length() > 0) {
                    String bre = word.getBre();
                    File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                    // Only the external folder is checked here, while CheckExistFileMp3Local also
                    // accepts the app's internal files folder.
                    if (file.exists()) {
                        if (PermissionUtils.isGrantExternalRW(this)) {
                            //Show progress
                            int bmAnimation = R.drawable.wave_animation;
                            // Clearing the image leaves only the animated background visible.
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker.getBackground();
                            // Fixes the icon at 22 by 20 dp, centred, e.g. 66 by 60 px at density
                            // 3, so the animation takes the icon's size.
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);

                            String url = file.getAbsolutePath();

                            // Start shows the spinner in place of the icon, Success shows the icon
                            // again and starts the wave, PlayDone stops the wave and restores the
                            // British icon at the same size.
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(WordDetailActivity.this, url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                            Toast.makeText(this, "No file permissions", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (NetworkUtils.hasNetWork(this)) {

                            //Show progress
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);

                            // The remote file has the same name as the local one, under the remote
                            // mp3 folder.
                            String url = "http://media.example/resources/oxford/american/mp3/" + word.getBre();
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(WordDetailActivity.this, url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                    Toast.makeText(this, "Empty", Toast.LENGTH_SHORT).show();
                }
            } else if (type.equals("ame")) {
                // Same flow as the British branch, using the American code, ivSpeaker2,
                // progressBarPhatAm2 and the American icon.
                if (word.getAme().length() > 0) {
                    String ame = word.getAme();
                    File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
                    if (file.exists()) {
                        if (PermissionUtils.isGrantExternalRW(this)) {
                            //Show progress
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker2.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(rlpRuot);

                            String url = file.getAbsolutePath();
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(WordDetailActivity.this, url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                            //Show progress
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker2.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(rlpRuot);

                            String url = "http://media.example/resources/oxford/american/mp3/" + word.getAme();
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(WordDetailActivity.this, url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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

    /**
     * Downloads the entry's pronunciation files, or, when ivSa already marks them as stored, asks
     * for confirmation to delete them. On API 23 and later, storage permission is requested first
     * and this method runs again from onRequestPermissionsResult once it is granted.
     */
    private void CallDownload() {
        if ((word.getBre() != null && !word.getBre().equals("")) || (word.getAme() != null && !word.getAme().equals(""))) {
            // Holds the codes to fetch: both present gives [bre, ame]; only one gives [that code,
            // null], e.g. bre "x.mp3" and ame "" give ["x.mp3", null] and one download.
            String[] arr = new String[2];
            if (!word.getBre().equals("") && !word.getAme().equals("")) {
                arr[0] = word.getBre();
                arr[1] = word.getAme();
            } else {
                if (!word.getBre().equals("")) {
                    arr[0] = word.getBre();
                } else if (!word.getAme().equals("")) {
                    arr[0] = word.getAme();
                }
            }


            if (Session.getLangSwitch(this).equals("american-oxford")) {
            }

            // An unselected ivSa means the files are not stored yet, so a tap downloads; a
            // selected one leads to the delete confirmation.
            if (!ivSa.isSelected()) {
                // Runtime permission applies from API 23 (above LOLLIPOP_MR1); below that the
                // permission comes with installation and downloads start at once.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // When the system says a rationale should be shown, a dialog explains the
                        // need first and its OK button makes the same request with code 99.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                            builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.").setTitle("Permission required");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(WordDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    } else {
                        if (arr.length > 0) {
                            for (int i = 0; i < arr.length; i++) {
                                // Only one pronunciation may be present
                                if (arr[i] == null) {
                                    continue;
                                }
                                String filename = arr[i];
                                String link = "http://media.example/resources/oxford/english/mp3/" + arr[i];
                                // Each file gets its own DownloadTask with request id 1 and the
                                // code as its file name; both report through the delegate methods
                                // of this activity.
                                downloadTask = new DownloadTask(this, 1, filename, this);
                                downloadTask.execute(link);
                            }
                        }
                    }
                } else {
                    if (arr.length > 0) {
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i] == null) {
                                continue;
                            }
                            String filename = arr[i];
                            String link = "http://media.example/resources/oxford/english/mp3/" + arr[i];
                            downloadTask = new DownloadTask(this, 1, filename, this);
                            downloadTask.execute(link);
                        }
                    }
                }
            } else {
                // Opens the confirmation screen with request code 456; the answer comes back in
                // onActivityResult.
                Intent intent = new Intent(WordDetailActivity.this, ConfirmNotification2Activity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.notification));
                intent.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
                intent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                intent.putExtra("TYPE", "");
                startActivityForResult(intent, 456);
            }


        } else {
            Toast.makeText(this, getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Deletes only when the confirmation screen returns result code 1456 with STATUS "OK"; the
        // success toast follows the call whether or not a file was removed.
        if (requestCode == 456 && resultCode == 1456) {
            if (data.getStringExtra("STATUS").equals("OK")) {
                //delete exist file mp3
                DeleteFileMp3Local();
                Toast.makeText(this, getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are only handled on API 23 and later, the same versions that request
        // them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            switch (requestCode) {
                //request permission download
                case 99: {
                    // Once storage is granted, the oxford.dict folder is made under external
                    // storage, or under the app's files folder when the external root does not
                    // exist; mkdir creates only that last folder. CallDownload then runs again and
                    // now finds the permission granted.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        File storageDir = Environment.getExternalStorageDirectory();
                        if (storageDir.exists()) {
                            // dir exists
                            File dir = new File(Environment.getExternalStorageDirectory() + "/oxford.dict");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                        } else {
                            File dir = new File(getFilesDir().getAbsolutePath() + "/oxford.dict");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                        }

                        CallDownload();
                    } else {
                        Toast.makeText(this, "App does not download this file because you have denied permission access SD-CARD.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Request 100 comes from onRecord. When every permission asked was granted, it
                // prepares the /oxford.record folder the same way, then starts recording; a
                // denial leaves recording off.
                case 100: {
                    if (!PermissionUtils.isGranted(grantResults)) {
                        break;
                    }
                    File storageDir = Environment.getExternalStorageDirectory();
                    if (storageDir.exists()) {
                        // dir exists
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
                    startRecording();
                    break;
                }
            }
        }
    }

    @Override
    public void onStart(int idRequest, int song_id) {
        ivSa.setSelected(false);
        rlPopupDownMp3.setVisibility(View.VISIBLE);
        progress_bar_download.setVisibility(View.VISIBLE);
        is_download = true;
        // new Handler() binds to the looper of the thread that calls this callback.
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

    @Override
    public void onSuccess(int idRequest, int song_id, File localFile) {
        is_download = false;
        rlPopupDownMp3.setVisibility(View.GONE);
        progress_bar_download.setVisibility(View.GONE);
        ivSa.setSelected(true);

        Toast.makeText(this, getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();


        //Add hits download
        loadHitsAds();


    }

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
        // Hides the download ring popup as onSuccess does; ivSa stays unselected.
        is_download = false;
        rlPopupDownMp3.setVisibility(View.GONE);
        progress_bar_download.setVisibility(View.GONE);
    }

    /**
     * Sets ivSa when each non-empty pronunciation code has a stored file. With both codes, both
     * files must be in the external oxford.dict folder or both in the app's internal one; one in
     * each leaves ivSa cleared. With one code, either folder counts, and with none ivSa is
     * cleared.
     */
    private void CheckExistFileMp3Local() {
        if (!word.getBre().equals("") && !word.getAme().equals("")) {
            String bre = word.getBre();
            String ame = word.getAme();
            File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
            File file2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
            if (file.exists() && file2.exists()) {
                ivSa.setSelected(true);
            } else {
                File mFile1 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                File mFile2 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                if (mFile1.exists() && mFile2.exists()) {
                    ivSa.setSelected(true);
                } else {
                    ivSa.setSelected(false);
                }
            }
        } else {
            if (!word.getBre().equals("")) {
                String bre = word.getBre();
                File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                if (file.exists()) {
                    ivSa.setSelected(true);
                } else {
                    File mFile1 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                    if (mFile1.exists()) {
                        ivSa.setSelected(true);
                    } else {
                        ivSa.setSelected(false);
                    }
                }
            } else if (!word.getAme().equals("")) {
                String ame = word.getAme();
                File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
                if (file.exists()) {
                    ivSa.setSelected(true);
                } else {
                    File mFile1 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                    if (mFile1.exists()) {
                        ivSa.setSelected(true);
                    } else {
                        ivSa.setSelected(false);
                    }
                }
            } else {
                ivSa.setSelected(false);
            }
        }
    }

    /**
     * Deletes the stored pronunciation files of the entry and clears ivSa when that succeeds;
     * without storage permission it only shows a toast. With both codes, both external files are
     * deleted if both exist, otherwise both internal ones; && stops after a failed first delete,
     * so the second is not tried and ivSa stays selected.
     */
    private void DeleteFileMp3Local() {
        if (PermissionUtils.isGrantExternalRW(this)) {
            if (!word.getBre().equals("") && !word.getAme().equals("")) {
                String bre = word.getBre();
                String ame = word.getAme();
                File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                File file2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
                if (file.exists() && file2.exists()) {
                    if (file.delete() && file2.delete()) {
                        ivSa.setSelected(false);
                    }
                } else {
                    File mFile1 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                    File mFile2 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                    if (mFile1.delete() && mFile2.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            } else {
                // With one code, the external file is tried first and the internal one only when
                // the external delete fails.
                if (!word.getBre().equals("")) {
                    String bre = word.getBre();
                    File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                    boolean delete = file.delete();
                    if (delete) {
                        ivSa.setSelected(false);
                    } else {
                        File mFile1 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                        boolean delete2 = mFile1.delete();
                        if (delete2) {
                            ivSa.setSelected(false);
                        }
                    }
                } else if (!word.getAme().equals("")) {
                    String ame = word.getAme();
                    File file = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
                    boolean delete = file.delete();
                    if (delete) {
                        ivSa.setSelected(false);
                    } else {
                        File mFile1 = new File(getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                        boolean delete2 = mFile1.delete();
                        if (delete2) {
                            ivSa.setSelected(false);
                        }
                    }
                } else {
                    ivSa.setSelected(false);
                }
            }
        } else {
            Toast.makeText(this, "No file permissions", Toast.LENGTH_SHORT).show();
        }
    }

    //====================Record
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
     * Toggles recording with ivRecordPlay's selected state: selected means recording. While
     * recording, replay and save are disabled; stopping enables them.
     */
    private void CallRecord() {
        boolean isSelect = true;
        if (!ivRecordPlay.isSelected()) {
            isSelect = true;
        } else {
            isSelect = false;
        }
        ivRecordPlay.setSelected(isSelect);
        onRecord(isSelect);
        // The time label shares the selected state, so it can be styled while recording.
        tvRecordTime.setSelected(isSelect);

        if (isSelect) {
            ivRecordReplay.setEnabled(false);
            tvRecordSave.setEnabled(false);
        } else {
            ivRecordReplay.setEnabled(true);
            tvRecordSave.setEnabled(true);
        }
    }

    //Record
    private static String mFileName = null;

    /**
     * Exists only while a recording runs; stopRecording, closing the panel and onStop release it
     * and set it back to null.
     */
    private MediaRecorder mRecorder = null;

    /**
     * Exists only while a replay is playing or paused; startPlaying replaces it and stopPlaying,
     * closing the panel and onStop release it.
     */
    private MediaPlayer mPlayer = null;

    /**
     * Starts recording when permissions allow, or requests them with code 100 so
     * onRequestPermissionsResult can start it; false stops the recording.
     */
    private void onRecord(boolean start) {
        if (start) {
            // With storage access already granted only the microphone permission can be missing,
            // so only RECORD_AUDIO is requested.
            if (PermissionUtils.isGrantExternalRW(this)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                    } else {
                        startRecording();
                    }
                } else {
                    startRecording();
                }
            } else {
                // The && short-circuit means the activity's checkSelfPermission, an API 23 method,
                // is only called on API 23 and later. Both permissions are then requested
                // together, while older versions start recording directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                        && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    startRecording();
                }
            }
        } else {
            stopRecording();
        }
    }


    /**
     * true starts playback from the beginning of the recording; false pauses the current player.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();

        } else {
            pausePlaying();
        }
    }


    private void pausePlaying() {
        // Pauses only. Tapping replay again goes through startPlaying, which builds a new player
        // and starts from the beginning. After onStop has released the player there is nothing to
        // pause.
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Seconds counted by updateTimeRecord while recording; it also sets how long the replay
     * countdown runs.
     */
    private Integer recordTime = 0;

    public void startRecording() {
        // Resets the replay countdown label and both the recording timer and the replay state
        // before a new take.
        tvRecordReplay.setVisibility(View.GONE);
        recordTime = 0;
        tvRecordTime.setText(Base.getStringforTime(recordTime));
        ivRecordReplay.setSelected(false);
        // Base.getRecordFile supplies the new file's "path" and "filename"; the path becomes
        // mFileName and both go into a new Record row, not yet stored, which stopRecording passes
        // to AddGhiAm.
        HashMap<String, String> recordFile = Base.getRecordFile(this);
        mFileName = recordFile.get("path");
        record = new Record(0, recordFile.get("filename"), recordFile.get("path"), "", 0, getCurentTime());
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare and start. This yields an AAC track in an MPEG-4 file.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
            mRecorder.start();

            // The timer starts only after start() returns; if prepare throws IOException the error
            // is logged and no timer runs.
            updateTimeRecord();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private void stopRecording() {
        try {
            if (mRecorder != null && record != null) {
                // Stops the recorder before storing the record, so a recording that stop()
                // rejects is not stored, and record is replaced by the value AddGhiAm returns.
                // Runs only when both recorder and record exist, so a second stop does nothing.
                mRecorder.stop();
                record = wordDetailInterator.AddGhiAm(record);

                mRecorder.release();
                mRecorder = null;
            }
        } catch (RuntimeException e) {
            // stop() throws when no audio has arrived yet (a stop right after the start, or
            // after prepare failed); the recorder is released all the same.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Seconds left in the replay countdown, set from recordTime when playback starts.
     */
    private Integer playTime = 0;


    private void startPlaying() {
        // Plays mFileName, the file of the most recent recording. mFileName is static, so every
        // instance of this activity shares it. A paused player from an earlier tap is released
        // first.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();

            // The countdown starts at the recorded length, e.g. 7 seconds for a 7-second take.
            playTime = recordTime;
            updateTimePlay();
        } catch (IOException e) {
            // A missing or unreadable file: replay goes back to stopped.
            stopPlaying();
        }
    }

    /**
     * Releases the player and clears the replay selection, which also ends the countdown chain at
     * its next tick.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        ivRecordReplay.setSelected(false);
    }

    /**
     * Posts a runnable one second ahead that, while ivRecordPlay is selected, adds one second,
     * shows it and posts the next. Deselecting ends the chain, e.g. a stop at 3.5 seconds leaves
     * recordTime at 3.
     */
    private void updateTimeRecord() {
        Runnable notification = new Runnable() {
            @Override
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
     * Once a second while replay is selected, shows playTime minus one until it reaches 0; on the
     * next tick the label hides and playback stops. With playTime 3 the label shows 2, 1 and 0,
     * and playback stops on the fourth tick. Pausing deselects replay and ends the chain.
     */
    private void updateTimePlay() {
        Runnable notification = new Runnable() {
            @Override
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
