/*
 * Shows one dictionary entry in a WebView and lets the user hear, download or delete its two
 * pronunciations, mark it favourite, copy the headword, resize the text and record, replay and
 * save their own voice. onCreateView reads the word list, index, type and optional topic from the
 * hosting activity's intent, binds the views in InitID and calls LoadContent. LoadContent updates
 * the speaker, favourite and download icons, then asks the presenter for the entry's detail;
 * ResultDetail, the view-interface callback, builds the HTML page, adds an optional topic cloud
 * and turns in-page links back into LoadContent calls. Downloads report back through the
 * DownloadTaskDelegate callbacks. Recording state (recorder, player, record entry, file path and
 * the one-second counters) is shared by the record panel's click handlers, the permission result
 * and onStop.
 */
package oxford.dictionary.american_english.view;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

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
import oxford.dictionary.american_english.presenter.WordDetailPresenterLongman;
import oxford.dictionary.american_english.utils.Base;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.DialogInput;
import oxford.dictionary.american_english.utils.DownloadTask;
import oxford.dictionary.american_english.utils.DownloadTaskDelegate;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.PermissionUtils;
import oxford.dictionary.american_english.utils.Session;

/**
 * Serves as its own click listener, download delegate and presenter view, so every callback in it
 * works on the same word, topic and recording fields.
 */
public class FragmentDetailLongman extends Fragment implements View.OnClickListener, DownloadTaskDelegate, FragmentDetailLongmanView {
    /**
     * Tag used only when MediaRecorder.prepare fails in startRecording.
     */
    private static final String LOG_TAG = "TAGA";
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Static, so all instances of this fragment share one list; onCreateView overwrites it from
     * the intent each time a view is created.
     */
    public static ArrayList<Word> list = null;
    /**
     * Position of the shown word in list; also static, and the prev and next cases in onClick move
     * it by one before reloading.
     */
    public static int index = 0;
    /**
     * Entry currently on screen; LoadContent replaces it from list or from a code lookup, and
     * favourites, downloads, spelling and copy all read it.
     */
    Word word;
    WordDetailPresenterLongman presenter;
    WordDetailInterator wordDetailInterator;
    RelativeLayout rlWrapper, rlRecord;
    TextView tvNotification, tvDestination, tvPrev, tvNext;
    RelativeLayout rlContent;
    ProgressBar progressBar;
    WebView webView;
    ImageView ivVoice, ivSa, ivLike, ivSpeaker, ivSpeaker2;
    RelativeLayout rlSpeaker, rlSize, rlLike, rlSa, rlAudio, rlVoice, rlCopy, rlTong;
    TextView tvWord;
    ProgressBar progressBarPhatAm, progressBarPhatAm2;
    private RingProgressBar progress_bar_download;
    RelativeLayout rlPopupDownMp3, rlSpeaker2;
    View rootView;
    private Handler mHandlerDow;
    /**
     * Holds only the most recently started download; when both pronunciations are fetched the
     * first task's reference is overwritten.
     */
    private DownloadTask downloadTask = null;
    /**
     * Last percent passed to onUpdate, read by mHandlerDow when message 0 arrives.
     */
    private int progressdow = 0;
    /**
     * True from onStart until onSuccess or onFailure; mHandlerDow moves the ring only while it is
     * set.
     */
    boolean is_download = false;
    WebSettings wsettings;
    /**
     * "" for a plain entry, "topic" or "full-topic"; ResultDetail reads it to pick the topic word
     * limit and to decide whether to add the show-all link.
     */
    String type_view = "";
    /**
     * Non-null means ResultDetail adds a topic cloud; it comes from the intent or a topic link and
     * is cleared when a dictionary link is followed.
     */
    Topic topic = null;
    ImageView ivRecordPlay, ivRecordReplay;
    TextView tvRecordTime, tvRecordSave, tvRecordReplay;
    /**
     * Seconds counted by updateTimeRecord while recording; startPlaying copies it into playTime.
     */
    private Integer recordTime = 0;
    /**
     * Replay countdown in seconds, decreased once per tick by updateTimePlay until it reaches
     * zero.
     */
    private Integer playTime = 0;
    /**
     * Kept as a field so click_Ok can dismiss the dialog it belongs to.
     */
    DialogInput dialog = null;
    /**
     * Entry for the current recording: built in startRecording, replaced by the stored entry in
     * stopRecording and dropped after the save dialog or on closing the panel.
     */
    Record record = null;
    /**
     * Created with the fragment, so it posts to the looper of the thread that builds it; both the
     * record timer and the replay countdown use it.
     */
    private final Handler handlerTimeRecord = new Handler();
    /**
     * Path of the latest recording file; it is static, so a new instance sees the path left by the
     * previous one.
     */
    private static String mFileName = null;//file path
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    LinearLayout lnRecord;
    Admob admob = null;
    Ads ads = null;
    AdsInterator adsInterator = null;

    /**
     * The page number goes into the arguments, but onCreateView takes the entry itself from the
     * activity's intent, not from these arguments.
     */
    public static FragmentDetailLongman newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FragmentDetailLongman fragment = new FragmentDetailLongman();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters in the XML are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_word_detail_longman, null);
        admob = new Admob(getActivity());
        adsInterator = new AdsInterator(getActivity());
        // Read once per view creation; loadHitsAds checks its open_video flag on every hit.
        ads = adsInterator.GetAds();
        // Precondition: the activity's intent carries a "WORD" bundle with "objects", "index" and
        // "type"; the bundle, the list and the type string are used without null checks.
        Bundle extra = getActivity().getIntent().getBundleExtra("WORD");
        list = (ArrayList<Word>) extra.getSerializable("objects");
        index = extra.getInt("index");
        // index must lie inside list, or get throws IndexOutOfBoundsException before any view is
        // bound.
        word = list.get(index);
        String type = extra.getString("type");
        type_view = type;
        // Views must be bound here, before LoadContent touches rlSpeaker, progressBar and webView.
        InitID();
        wordDetailInterator = new WordDetailInterator(getActivity());
        presenter = new WordDetailPresenterLongman(this, getActivity());
        // Type "" shows list[index]; "topic" also reads the Topic and loads by its word code; any
        // other type value loads nothing here and the page stays empty.
        if (type.equals("")) {
            LoadContent("", type);
        } else if (type.equals("topic")) {
            topic = (Topic) extra.getSerializable("topic");
            LoadContent(topic.getWord(), type);
        }
        BaseSettup baseSettup = new BaseSettup(getActivity());
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlTong, rlRecord);
        return rootView;
    }

    /**
     * Counts a "post" hit and, on success, may show a video ad; it runs after every LoadContent
     * and after each finished download.
     */
    private void loadHitsAds() {
        adsInterator.AddHitsAds("post", new LoadCallBackListenerOut<Hits>() {
            @Override
            public void onSuccess(Hits object) {
                // A video ad plays only when ads allow video and the returned post count is above
                // 2 and a multiple of 4: counts 4, 8 and 12 trigger it, while 2, 3, 5 and 6 do
                // not. The listener callbacks do nothing, so a failed or closed ad leaves the
                // screen as it is.
                if (ads.getOpen_video() == 1) {
                    if (object.getPost() > 2) {
                        if (object.getPost() % 4 == 0) {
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
            }

            @Override
            public void onErrorNoNetwork(Hits object) {

            }
        });

    }

    /**
     * An empty code takes the word at the static index; otherwise the code is looked up by
     * GetOneWord in topic mode or by GetWordCode for links, and a null reply keeps the previous
     * word. Example: a prev tap turns index 5 into 4 and calls LoadContent("", ""), which shows
     * list[4].
     */
    public void LoadContent(String code, String type) {
        if (code.equals("")) {
            word = list.get(index);
        } else {
            if (type.equals("topic")) {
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
        // The first speaker appears only when the word has a non-empty first pronunciation code;
        // the second speaker below follows the same rule for the other code.
        if ((word.getBre().length() != 0) && (!word.getBre().equals("")) && (word.getBre() != null)) {
            rlSpeaker.setVisibility(View.VISIBLE);
        } else {
            rlSpeaker.setVisibility(View.GONE);
        }
        if ((word.getAme().length() != 0) && (!word.getAme().equals("")) && (word.getAme() != null)) {
            rlSpeaker2.setVisibility(View.VISIBLE);
        } else {
            rlSpeaker2.setVisibility(View.GONE);
        }
        // The download button is hidden only when both codes are empty, since CallDownload would
        // have nothing to fetch.
        if (word.getBre().length() == 0 && word.getAme().length() == 0) {
            rlSa.setVisibility(View.GONE);
        } else {
            rlSa.setVisibility(View.VISIBLE);
        }
        // The favourite state goes through the presenter's ResultCheckFavourite rather than
        // straight to ivLike.
        presenter.CheckFavourite(word.getId(), new LoadCallBackListenerOut<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                presenter.ResultCheckFavourite(object);
            }

            @Override
            public void onErrorNoNetwork(Boolean object) {

            }
        });
        // Sets ivSa's selected state, which CallDownload later reads to choose between download
        // and delete.
        CheckExistFileMp3Local();
        // The spinner stays up until ResultDetail shows the page or the failure branch hides it.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        wsettings = webView.getSettings();
        // Text zoom is the same percent that the size seek bar saves in Session, so a new entry
        // opens at the last chosen size.
        wsettings.setTextZoom(Session.getSizeContent(getActivity()));
        webView.getSettings().setUseWideViewPort(true);
        // JavaScript must be on for init.js, jQuery and the CallImage bridge that ResultDetail
        // installs.
        wsettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The presenter returns the full entry, and its result reaches ResultDetail through the
        // presenter.
        presenter.WordDetail(word, new LoadCallBackListenerOut<Word>() {
            @Override
            public void onSuccess(Word object) {
                presenter.ResultWordDetail(object);
            }

            @Override
            public void onErrorNoNetwork(Word object) {
                // A failed reply: the spinner stops and the user is asked to try again.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
            }
        });
        // Every load, including link and prev/next navigation, counts as one hit.
        loadHitsAds();
    }

    /**
     * Binds every view used by the fragment and attaches this fragment as click listener to the
     * clickable ones; it must run after rootView is inflated.
     */
    private void InitID() {
        rlWrapper = rootView.findViewById(R.id.rlWrapper);
        rlContent = rootView.findViewById(R.id.rlContent);
        tvNotification = rootView.findViewById(R.id.tvNotification);
        progressBar = rootView.findViewById(R.id.progressBar);
        webView = rootView.findViewById(R.id.webview);
        tvDestination = rootView.findViewById(R.id.tvDestination);
        tvPrev = rootView.findViewById(R.id.tvPrev);
        tvNext = rootView.findViewById(R.id.tvNext);
        tvWord = rootView.findViewById(R.id.tvWord);
        ivVoice = rootView.findViewById(R.id.ivVoice);
        ivSa = rootView.findViewById(R.id.ivSa);
        ivLike = rootView.findViewById(R.id.ivLike);
        ivSpeaker = rootView.findViewById(R.id.ivSpeaker);
        progressBarPhatAm = rootView.findViewById(R.id.progressBarPhatAm);
        rlSpeaker = rootView.findViewById(R.id.rlSpeaker);
        rlLike = rootView.findViewById(R.id.rlLike);
        rlSa = rootView.findViewById(R.id.rlSa);
        rlVoice = rootView.findViewById(R.id.rlVoice);
        progress_bar_download = rootView.findViewById(R.id.progress_bar_download);
        rlPopupDownMp3 = rootView.findViewById(R.id.rlPopupDownMp3);
        ivRecordPlay = rootView.findViewById(R.id.ivRecordPlay);
        rlRecord = rootView.findViewById(R.id.rlRecord);
        ivRecordReplay = rootView.findViewById(R.id.ivRecordReplay);
        tvRecordTime = rootView.findViewById(R.id.tvRecordTime);
        tvRecordSave = rootView.findViewById(R.id.tvRecordSave);
        tvRecordReplay = rootView.findViewById(R.id.tvRecordReplay);
        lnRecord = rootView.findViewById(R.id.lnRecord);
        rlSpeaker2 = rootView.findViewById(R.id.rlSpeaker2);
        ivSpeaker2 = rootView.findViewById(R.id.ivSpeaker2);
        progressBarPhatAm2 = rootView.findViewById(R.id.progressBarPhatAm2);
        rlCopy = rootView.findViewById(R.id.rlCopy);
        rlTong = rootView.findViewById(R.id.rlTong);
        rlSize = rootView.findViewById(R.id.rlSize);
        rlAudio = rootView.findViewById(R.id.rlAudio);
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
        rlSpeaker2.setOnClickListener(this);
        rlCopy.setOnClickListener(this);
        rlSize.setOnClickListener(this);
    }

    /**
     * Routes each tap by view id; several cases only reset the record panel, so they must stay
     * consistent with startRecording and stopRecording.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlVoice:
                Record();
                break;
            case R.id.ivClose:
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
                // The selection flag is the play/pause state: flipping it to true starts a fresh
                // player and to false pauses, and updateTimePlay stops counting once it is false.
                ivRecordReplay.setSelected(!ivRecordReplay.isSelected());
                onPlay(ivRecordReplay.isSelected());
                break;
            case R.id.tvRecordSave:
                // Asks for a name for the recording; the callback renames the file and marks the
                // stored record as saved.
                dialog = new DialogInput(getActivity(), "Save Record?", "", true, true, new DialogInput.ProcessDialogInput() {
                    @Override
                    public void click_Ok(String filename) {
                        // A non-empty name renames the file through Base.replaceFileName, whose
                        // map supplies the new "filename" and "path" for the record, which then
                        // gets status 1.
                        if (filename.length() > 0) {
                            HashMap<String, String> savedFile = Base.replaceFileName(getActivity(), new File(mFileName), filename);
                            Toast.makeText(getActivity(), "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getActivity(), "Please enter your voice name", Toast.LENGTH_SHORT).show();
                        }
                        // These resets run for both branches, so with an empty name the panel
                        // still closes and record is dropped without an update.
                        rlRecord.setVisibility(View.GONE);
                        ivRecordReplay.setSelected(false);
                        ivVoice.setSelected(false);
                        recordTime = 0;
                        tvRecordTime.setText(Base.getStringforTime(recordTime));
                        record = null;
                    }

                    // Cancel leaves the file and any stored status-0 record in place; it only
                    // resets the panel and forgets record.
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
            // Tapping the panel's background closes recording: both the recorder and the player
            // are released, and unsaved entries (status 0) are deleted when a recording was made.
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
                // Copies only the headword as plain text, not the definition shown in the page.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", word.getWord());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "You have copied", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rlSize:
                ShowPopupChangeSizeContent(v);
                break;
        }
    }

    /**
     * The value sent is the icon's current state (1 when selected, 0 otherwise), together with the
     * language key from Session; the icon then takes whatever boolean the presenter returns, and a
     * no-network reply leaves it unchanged.
     */
    private void SetFavourite() {
        int favouriteValue;
        if (ivLike.isSelected()) {
            favouriteValue = 1;
        } else {
            favouriteValue = 0;
        }
        presenter.SetFavourite(Session.getLangSwitch(getActivity()), word.getId(), favouriteValue, new LoadCallBackListenerOut<Boolean>() {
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
     * Builds the whole entry page as one HTML string and loads it against the asset folder, then
     * installs the image bridge and the link handler.
     */
    @Override
    public void ResultDetail(Word word) {
        // Before API 18 the old page is cleared with clearView; later versions load about:blank
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        String content = "";
        // Relative media references in the stored entry are turned into remote ones: for example
        // src="cat.jpg" becomes the remote image folder followed by cat.jpg, data-src-mp3 values
        // point into the remote audio folder and CallImage(' arguments gain the image folder.
        // getContext must not be null here.
        if (word.getContext().length() > 0) {
            content = word.getContext()
                    .replace("src=\"", "src=\"http://media.example/resources/longman/english/images/")
                    .replace("data-src-mp3=\"", "data-src-mp3=\"http://media.example/resources/longman/english/mp3/")
                    .replace("CallImage('", "CallImage('http://media.example/resources/longman/english/images/")
                    .replace("From English Dictionary - King", "From English Dictionary")
            ;

        }
        String audioPathScript;
        // Two JavaScript globals give init.js local paths of downloaded pronunciations: each holds
        // the absolute path when storage access is granted and the file exists in the external
        // download folder, otherwise an empty string.
        if (PermissionUtils.isGrantExternalRW(getActivity())) {
            File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + word.getBre());
            File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + word.getAme());
            String localPath1 = "";
            String localPath2 = "";
            if (f.exists()) {
                localPath1 = f.getAbsolutePath();
            }
            if (f2.exists()) {
                localPath2 = f2.getAbsolutePath();
            }
            audioPathScript = " " +
                    "<script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '" + localPath1 + "';\n" +
                    "\tvar phat_am_2 = '" + localPath2 + "';\n" +
                    " </script>";
        } else {
            audioPathScript = " " +
                    "<script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '';\n" +
                    "\tvar phat_am_2 = '';\n" +
                    " </script>";
        }
        String heading = "<!DOCTYPE html>\n" +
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
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                audioPathScript +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/html/js/init.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  class=\"entry_content\">";
        String footer = "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";
        // A one-element array lets the anonymous callback below write the topic HTML while the
        // reference stays effectively final.
        final String[] str_topic = new String[1];
        str_topic[0] = "";
        if (topic != null) {
            // Topic pages ask for at most 24 words; full-topic passes 0 instead, and how 0 is
            // treated is up to GetListTopicWord.
            int limit = 24;
            if (type_view.equals("full-topic")) {
                limit = 0;
            }
            wordDetailInterator.GetListTopicWord(topic, limit, new LoadCallBackListenerOut<ArrayList<TopicWord>>() {
                @Override
                public void onSuccess(ArrayList<TopicWord> object) {
                    // An empty list adds no cloud at all, not even the heading.
                    if (object.size() > 0) {
                        String[] topicClasses = {"topic_1", "topic_2", "topic_3", "topic_4", "topic_5", "topic_6", "topic_7", "topic_8", "topic_9", "topic_10"};
                        str_topic[0] = str_topic[0] + "<div class=\"topicCloud\">\n";
                        str_topic[0] = str_topic[0] + "<span class=\"topic_intro span\">Explore " + topic.getName() + " Topic</span>";
                        str_topic[0] = str_topic[0] + "<ul class=\"cloud\">";
                        for (int i = 0; i < object.size(); i++) {
                            // Each link gets a random class: nextInt(10) returns 0 to 9, so index
                            // 0 gives topic_1 and index 9 gives topic_10.
                            int idx = new Random().nextInt(topicClasses.length);
                            String topicClass = topicClasses[idx];
                            // Links use root-relative /dictionary/<code> hrefs, which
                            // shouldOverrideUrlLoading catches and turns into LoadContent calls.
                            str_topic[0] = str_topic[0] + "<li><a class=" + topicClass + " style=\"padding-right: 4px;text-align: justify;\"  href=\"/dictionary/" + object.get(i).getCode() + "\">" + object.get(i).getWord() + "</a></li>";
                        }
                        str_topic[0] = str_topic[0] + "</ul>";
                        // The show-all link is added in topic mode only; full-topic pages already
                        // list the topic with limit 0.
                        if (type_view.equals("topic")) {
                            str_topic[0] = str_topic[0] + "<a class=\"topic_other\" href=\"/full-topic/" + topic.getCode() + "\">Show all entries from Topic: " + topic.getName() + "</a>";
                        }
                        str_topic[0] = str_topic[0] + "</div>\n";
                    }
                }

                @Override
                public void onErrorNoNetwork(ArrayList<TopicWord> object) {

                }
            });
        }
        // Page order is heading, headword title, topic cloud, entry content, footer; the topic
        // cloud is appended as str_topic holds it when this line runs.
        StringBuilder data = new StringBuilder();
        data.append(heading);
        // The headword title appears only when there is real content, meaning neither an empty
        // string nor the literal text "null".
        if (!content.equals("null") && !content.equals("") && content != null) {
            data.append("<h1 class=\"pagetitle\">" + word.getWord() + "</h1>");
        }
        if (topic != null) {
            data.append(str_topic[0]);
        }
        // Without content the audio bar is hidden and a "No Data" paragraph takes the content's
        // place.
        if (content.equals("null") || content.equals("") || content == null) {
            rlAudio.setVisibility(View.GONE);
            content ="<p class=\"no-data\">No Data</p>";
        }
        data.append(content);
        data.append(footer);
        // File access lets the page load the asset scripts and styles and the local pronunciation
        // paths passed to init.js.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///android_asset/html", data.toString(), "text/html", "utf-8", null);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Exposes CallImage to page scripts under the name "OK"; a rewritten CallImage('...') call
        // passes the full remote image URL, which is forwarded with the word to the picture
        // activity. The @JavascriptInterface annotation is what makes the method callable from
        // JavaScript on API 17 and later.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void CallImage(String img) {
                Intent intent = new Intent(getActivity(), WordDetailPictureActivity.class);
                intent.putExtra("WORD", word);
                intent.putExtra("IMG", img);
                startActivity(intent);
            }
        }, "OK");
        // Every link tap is handled here and the method returns true, so the WebView never
        // navigates away from the generated page; paths outside the three prefixes are ignored.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                try {
                    URL url = new URL(u);

                    // A word link leaves topic mode: topic is cleared so no cloud is drawn, and
                    // the code after the prefix (run in the example) is looked up with
                    // GetWordCode.
                    if (url.getPath().startsWith("/dictionary/")) {
                        topic = null;
                        type_view = "";
                        String code_ = url.getPath().replace("/dictionary/", "");
                        LoadContent(code_, "");
                    } else if (url.getPath().startsWith("/topic/")) {
                        type_view = "topic";
                        String code_ = url.getPath().replace("/topic/", "");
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
                    } else if (url.getPath().startsWith("/full-topic/")) {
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
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
            }
        });
    }

    /**
     * Called through the presenter with the stored favourite state; only the icon's selection
     * changes.
     */
    @Override
    public void ResultCheckFavourite(boolean isFavourite) {
        ivLike.setSelected(isFavourite);
    }

    /**
     * Plays the first pronunciation for "bre" or the second for "ame", each with its own icon and
     * spinner. A file found in the external download folder is played locally when storage access
     * is granted; otherwise the file is streamed from the remote audio folder when a network is
     * present. Any exception is caught at the end and only logged.
     */
    private void Spelling(String type) {
        try {
            if (type.equals("bre")) {
                if (word.getBre().length() > 0) {
                    String uk = word.getBre();
                    File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + uk);
                    if (f.exists()) {
                        if (PermissionUtils.isGrantExternalRW(getActivity())) {
                            // The icon's background becomes the wave animation while audio plays,
                            // and PlayDone puts back the static icon.
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker.getBackground();
                            // Sizes are dp times screen density, truncated to int: at density
                            // 2.75, 22 dp gives 60.5 and is cast to 60 px.
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (22 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);
                            String url = f.getAbsolutePath();
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(getActivity(), url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
                                // Start shows the spinner in place of the icon while the file
                                // opens; Success swaps them back and starts the wave.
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
                                    // Exceptions here are ignored, so a late PlayDone cannot crash
                                    // once resources are no longer reachable.
                                    try {
                                        waveAnimation.stop();
                                        ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                        RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                        rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker.setLayoutParams(rlpRuot);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(getActivity(), "No file permissions", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The file is not downloaded, so it is streamed; without a network only a
                        // toast is shown.
                        if (NetworkUtils.hasNetWork(getActivity())) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);
                            String url = "http://media.example/resources/longman/english/mp3/" + word.getBre();
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(getActivity(), url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                                    try {
                                        waveAnimation.stop();
                                        ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                        RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                        rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker.setLayoutParams(rlpRuot);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Shown when the word has no first pronunciation code at all.
                    Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT).show();
                }
            } else if (type.equals("ame")) {
                if (word.getAme().length() > 0) {
                    String us = word.getAme();
                    File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + us);
                    if (f.exists()) {
                        if (PermissionUtils.isGrantExternalRW(getActivity())) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker2.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(rlpRuot);
                            String url = f.getAbsolutePath();
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(getActivity(), url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                                    try {
                                        waveAnimation.stop();
                                        ivSpeaker2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));
                                        RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                        rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker2.setLayoutParams(rlpRuot);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(getActivity(), "No file permissions", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (NetworkUtils.hasNetWork(getActivity())) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker2.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (22 * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(rlpRuot);
                            String url = "http://media.example/resources/longman/english/mp3/" + word.getAme();
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(getActivity(), url, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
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
                                    try {
                                        waveAnimation.stop();
                                        ivSpeaker2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));
                                        RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                        rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker2.setLayoutParams(rlpRuot);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the word's pronunciation files, or asks to delete them when ivSa shows they are
     * already stored. With no codes at all it only shows the no-spelling toast.
     */
    private void CallDownload() {
        if ((word.getBre() != null && !word.getBre().equals("")) || (word.getAme() != null && !word.getAme().equals(""))) {
            // Slots are filled from the front: with only the first code "a.mp3" set, arr is
            // {"a.mp3", null} and one download starts; with both codes set, two tasks start.
            String[] arr = new String[2];
            if (!word.getBre().equals("") && !word.getAme().equals("")) {
                arr[0] = word.getBre();
                arr[1] = word.getAme();
            } else if (!word.getBre().equals("")) {
                arr[0] = word.getBre();
            } else if (!word.getAme().equals("")) {
                arr[0] = word.getAme();
            }

            if (Session.getLangSwitch(getActivity()).equals("american-oxford")) {
            }
            // ivSa is selected when CheckExistFileMp3Local found every file or after a finished
            // download, and in that state the button deletes instead.
            if (!ivSa.isSelected()) {
                //Download
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // On API 23 and later, storage permission is checked first; a denied
                    // permission leads to request 99, whose result handler creates the folder and
                    // calls this method again.
                    int permission = ContextCompat.checkSelfPermission(
                            getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    );
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // When the system suggests a rationale, a dialog explains the need before
                        // the request is made.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                                    .setTitle("Permission required");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    } else {
                        if (arr.length > 0) {
                            for (int i = 0; i < arr.length; i++) {
                                // the second slot stays empty when only one pronunciation exists
                                if (arr[i] == null) {
                                    continue;
                                }
                                String filename = arr[i];
                                String link = "http://media.example/resources/longman/english/mp3/" + arr[i];
                                // Each task gets request id 1, the file name it should save under
                                // and this fragment as delegate, so both files report to the same
                                // onStart, onUpdate, onSuccess and onFailure.
                                downloadTask = new DownloadTask(getActivity(), 1, filename, FragmentDetailLongman.this);
                                downloadTask.execute(link);
                            }
                        }
                    }
                } else {
                    // Before API 23 storage permission is granted at install time, so the download
                    // starts at once.
                    if (arr.length > 0) {
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i] == null) {
                                continue;
                            }
                            String filename = arr[i];
                            String link = "http://media.example/resources/longman/english/mp3/" + arr[i];
                            downloadTask = new DownloadTask(getActivity(), 1, filename, FragmentDetailLongman.this);
                            downloadTask.execute(link);
                        }
                    }
                }

            } else {
                //Delete
                Intent intent = new Intent(getActivity(), ConfirmNotification2Activity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.notification));
                intent.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
                intent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                intent.putExtra("TYPE", "");
                startActivityForResult(intent, 456);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the local files only for request 456 with result code 1456 and a "STATUS" extra of
     * "OK"; data must be non-null in that case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 456) {
            if (resultCode == 1456) {
                if (data.getStringExtra("STATUS").equals("OK")) {
                    DeleteFileMp3Local();
                    Toast.makeText(getActivity(), getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Codes 99 and 100 are handled only on API 23+, the only versions that request them. Once
     * granted, both codes first create the folder, under the external storage root when it exists
     * and under the app files dir otherwise. Code 99 then retries the download and code 100 starts
     * recording.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            switch (requestCode) {
                case 99:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        File mediaStorageDir = Environment.getExternalStorageDirectory();
                        if (mediaStorageDir.exists()) {
                            mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/oxford.dict");
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdir();
                            }
                        } else {
                            mediaStorageDir = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict");
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdir();
                            }
                        }
                        // Runs the whole download flow again now that permission is granted; ivSa
                        // is unchanged, so it downloads.
                        CallDownload();
                    } else {
                        // Denial only shows a toast; no later request is made unless the user taps
                        // download again.
                        Toast.makeText(getActivity(), "App does not download this file because you have denied permission access SD-CARD.", Toast.LENGTH_SHORT).show();
                    }
                    return;
                case 100:
                    // Recording starts only when every permission asked was granted.
                    if (!PermissionUtils.isGranted(grantResults)) {
                        return;
                    }
                    File mediaStorageDir = Environment.getExternalStorageDirectory();
                    if (mediaStorageDir.exists()) {
                        mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/oxford.record");
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdir();
                        }
                    } else {
                        mediaStorageDir = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.record");
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdir();
                        }
                    }
                    // CallRecord already selected ivRecordPlay before the request, so the record
                    // timer counts as soon as recording starts here.
                    startRecording();
                    return;
            }
        }
    }

    /**
     * Hides the downloaded mark and shows the progress ring, then creates mHandlerDow on the
     * looper of the calling thread; onUpdate uses that handler, so this callback must come first.
     */
    @Override
    public void onStart(int idRequest, int song_id) {
        ivSa.setSelected(false);
        rlPopupDownMp3.setVisibility(View.VISIBLE);
        progress_bar_download.setVisibility(View.VISIBLE);
        is_download = true;
        mHandlerDow = new Handler() {
            public void handleMessage(Message msg) {
                // Message 0 copies the latest percent into the ring, but only while a download is
                // running.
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
     * Marks the pronunciation as stored, hides the ring and counts another ad hit; with two
     * downloads, each success runs this again.
     */
    @Override
    public void onSuccess(int idRequest, int song_id, File localFile) {
        is_download = false;
        rlPopupDownMp3.setVisibility(View.GONE);
        progress_bar_download.setVisibility(View.GONE);
        ivSa.setSelected(true);
        Toast.makeText(getActivity(), getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();
        loadHitsAds();
    }

    /**
     * percent is the progress value reported by DownloadTask. It is kept in progressdow so that
     * mHandlerDow can apply it when message 0 arrives.
     */
    @Override
    public void onUpdate(int idRequest, final int song_id, final int percent) {
        // A new thread sets the ring, stores the percent and posts message 0, so mHandlerDow
        // applies the same value on its own looper.
        new Thread(new Runnable() {
            public void run() {
                progress_bar_download.setProgress(percent);
                progressdow = percent;
                mHandlerDow.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onFailure(int idRequest, int song_id, String contentErr) {
        // Hides the progress popup as onSuccess does; ivSa stays cleared.
        is_download = false;
        rlPopupDownMp3.setVisibility(View.GONE);
        progress_bar_download.setVisibility(View.GONE);
    }

    /**
     * ivSa is selected only when every non-empty pronunciation file exists in one folder: all of
     * them externally or all of them in the app's files dir. Example: with both codes, the first
     * file only external and the second only internal, neither pair check passes and ivSa is
     * cleared.
     */
    private void CheckExistFileMp3Local() {
        if (!word.getBre().equals("") && !word.getAme().equals("")) {
            String uk = word.getBre();
            String us = word.getAme();
            File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + uk);
            File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + us);
            if (f.exists() && f2.exists()) {
                ivSa.setSelected(true);
            } else {
                File f_internal = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + uk);
                File f2_internal = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + us);
                if (f_internal.exists() && f2_internal.exists()) {
                    ivSa.setSelected(true);
                } else {
                    ivSa.setSelected(false);
                }
            }
        } else if (!word.getBre().equals("")) {
            String uk = word.getBre();
            File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + uk);
            if (f.exists()) {
                ivSa.setSelected(true);
            } else {
                File f_internal = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + uk);
                if (f_internal.exists()) {
                    ivSa.setSelected(true);
                } else {
                    ivSa.setSelected(false);
                }
            }
        } else if (!word.getAme().equals("")) {
            String us = word.getAme();
            File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + us);
            if (f.exists()) {
                ivSa.setSelected(true);
            } else {
                File f_internal = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + us);
                if (f_internal.exists()) {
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
     * Needs storage access; without it only a toast is shown. ivSa is cleared only when the
     * deletes report success, so a failed delete leaves the downloaded mark on.
     */
    public void DeleteFileMp3Local() {
        if (PermissionUtils.isGrantExternalRW(getActivity())) {
            if (!word.getBre().equals("") && !word.getAme().equals("")) {
                String uk = word.getBre();
                String us = word.getAme();
                File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + uk);
                File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + us);
                // With both codes, the external pair is deleted when both exist, otherwise the
                // internal pair; && stops early, so when the first delete fails the second file is
                // not tried.
                if (f.exists() && f2.exists()) {
                    if (f.delete() && f2.delete()) {
                        ivSa.setSelected(false);
                    }
                } else {
                    File f_internal = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + uk);
                    File f2_internal = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + us);
                    if (f_internal.delete() && f2_internal.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            } else if (!word.getBre().equals("")) {
                String uk = word.getBre();
                File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + uk);
                // With one code, the external file is tried first and the internal copy only when
                // that delete returns false.
                if (f.delete()) {
                    ivSa.setSelected(false);
                } else {
                    File f_internal = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + uk);
                    if (f_internal.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            } else if (!word.getAme().equals("")) {
                String us = word.getAme();
                File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + us);
                if (f.delete()) {
                    ivSa.setSelected(false);
                } else {
                    File f_internal = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + us);
                    if (f_internal.delete()) {
                        ivSa.setSelected(false);
                    }
                }
            } else {
                ivSa.setSelected(false);
            }
        } else {
            Toast.makeText(getActivity(), "No file permissions", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a drop-down with a seek bar that changes the page's text zoom; wsettings must already
     * be set by LoadContent.
     */
    private void ShowPopupChangeSizeContent(View anchorView) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.popup_change_size_content, null);
        RelativeLayout rlWrapSize = layout.findViewById(R.id.rlWrapSize);
        String color = Session.getColorTheme(getActivity());
        // The popup background follows the theme colour saved in Session; any other colour keeps
        // the layout's own background.
        if (color.equals("#025197")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rlWrapSize.setBackground(getResources().getDrawable(R.drawable.blue_pop));
            } else {
                rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
            }
        } else if (color.equals("#03AE9E")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rlWrapSize.setBackground(getResources().getDrawable(R.drawable.green_pop));
            } else {
                rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
            }
        } else if (color.equals("#B80E1D")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rlWrapSize.setBackground(getResources().getDrawable(R.drawable.red_pop));
            } else {
                rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));
            }
        }
        SeekBar sbSize = layout.findViewById(R.id.sbSize);
        // The range is 0 to 200 percent and starts at the saved size; moving to 150 shows text at
        // 150% and saves 150 for later entries.
        sbSize.setMax(200);
        sbSize.setProgress(Session.getSizeContent(getActivity()));
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wsettings.setTextZoom(progress);
                Session.setSizeContent(getActivity(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        final PopupWindow popup = new PopupWindow(getActivity());
        popup.setContentView(layout);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(anchorView);
    }

    /**
     * Toggles the record panel, with ivVoice's selection tracking whether it is open.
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
     * Flips ivRecordPlay and starts or stops recording accordingly; replay and save stay disabled
     * while recording and are enabled once it stops.
     */
    private void CallRecord() {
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

    /**
     * When storage access is already granted, only RECORD_AUDIO is checked; otherwise both
     * permissions are asked together under code 100. Before API 23 both are granted at install, so
     * recording starts directly.
     */
    private void onRecord(boolean start) {
        if (start) {
            if (PermissionUtils.isGrantExternalRW(getActivity())) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                100
                        );
                    } else {
                        startRecording();
                    }
                } else {
                    startRecording();
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
                    int permissionStore = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED || permissionStore != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                100
                        );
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
        if (start) {
            startPlaying();
        } else {
            pausePlaying();
        }
    }

    private void pausePlaying() {
        // onStop may have released the player already.
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Starts a new recording into a fresh file from Base.getRecordFile and resets the timer
     * display and replay state. The new record entry starts unsaved; saving sets status 1 and
     * closing the panel deletes status-0 entries.
     */
    public void startRecording() {
        tvRecordReplay.setVisibility(View.GONE);
        recordTime = 0;
        tvRecordTime.setText(Base.getStringforTime(recordTime));
        ivRecordReplay.setSelected(false);
        HashMap<String, String> recordFile = Base.getRecordFile(getActivity());
        mFileName = recordFile.get("path");
        record = new Record(0, recordFile.get("filename"), recordFile.get("path"), "", 0, getCurentTime());
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare and start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
            mRecorder.start();
            // The timer starts only after start succeeds; a prepare failure is logged and no time
            // is counted.
            updateTimeRecord();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Stops and stores the recording only when a record entry exists; the catch releases the
     * recorder on a failed stop.
     */
    private void stopRecording() {
        try {
            if (mRecorder != null) {
                if (record != null) {
                    // AddGhiAm's return value replaces record, so the later save dialog's
                    // UpdateGhiAm and the panel's status-0 delete work on the stored entry.
                    // stop() runs first, so a recording it rejects is not stored.
                    mRecorder.stop();
                    record = wordDetailInterator.AddGhiAm(record);
                    mRecorder.release();
                    mRecorder = null;
                }
            }
        } catch (RuntimeException e) {
            // stop() throws when no audio has arrived yet; the recorder is released all the same.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Replay always starts from the beginning with a new player, and the countdown restarts from
     * the recorded length; a pause and a later tap replay the whole file again.
     */
    private void startPlaying() {
        // A paused player from an earlier tap is released before the new one.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            // Example: a 7-second recording shows 6, 5, ... 0 on the replay label, one step per
            // second, then stops.
            playTime = recordTime;
            updateTimePlay();
        } catch (IOException e) {
            // A missing or unreadable file: replay goes back to stopped.
            stopPlaying();
        }
    }

    /**
     * Clears the replay selection as well, so the next replay tap starts a new player.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        ivRecordReplay.setSelected(false);
    }

    /**
     * Each tick adds one second and schedules the next one 1000 ms later; once ivRecordPlay is
     * deselected, the next tick ends the chain without counting.
     */
    private void updateTimeRecord() {
        Runnable notification = new Runnable() {
            public void run() {
                if (ivRecordPlay.isSelected()) {
                    recordTime += 1;
                    tvRecordTime.setText(Base.getStringforTime(recordTime));
                    updateTimeRecord();
                }
            }
        };
        handlerTimeRecord.postDelayed(notification, 1000);
    }

    /**
     * Counts playTime down by one per second while replay is selected; at zero it hides the label
     * and releases the player. Pausing deselects replay, which ends the chain.
     */
    private void updateTimePlay() {
        Runnable notification = new Runnable() {
            public void run() {
                if (ivRecordReplay.isSelected()) {
                    if (playTime > 0) {
                        tvRecordReplay.setVisibility(View.VISIBLE);
                        playTime -= 1;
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
     * Releases the recorder and player when the fragment stops, but leaves the panel and button
     * selection states as they were.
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

    /**
     * Timestamp for new record entries, formatted as year-month-day hours:minutes:seconds in the
     * fixed Asia/Ho_Chi_Minh zone whatever the device zone is.
     */
    public String getCurentTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        return sf.format(new Date());
    }
}
