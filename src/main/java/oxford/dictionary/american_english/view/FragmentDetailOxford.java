/*
 * Shows one dictionary entry inside a WebView, along with controls to play its pronunciations,
 * cache or delete the pronunciation MP3s, mark the word as a favourite, copy it, change the text
 * size and record the user's own voice. onCreateView reads the word list, position and view type
 * from the hosting activity's intent, binds the views in InitID and creates the interator and
 * presenter. It then calls LoadContent, which sets up the toolbar and asks the presenter for the
 * entry. The presenter answers through the view callbacks of FragmentDetailOxfordView, and
 * ResultDetail builds and loads the HTML page. Links in the page route back into LoadContent, and
 * download progress arrives through the DownloadTaskDelegate callbacks. Most methods share the
 * fields word, index, topic and type_view, and the recorder section shares mRecorder, mPlayer,
 * mFileName and the two timers.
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
import android.net.Uri;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.popup.ConfirmNotification2Activity;
import oxford.dictionary.american_english.presenter.WordDetailPresenterOxford;
import oxford.dictionary.american_english.utils.Base;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.DialogInput;
import oxford.dictionary.american_english.utils.DownloadTask;
import oxford.dictionary.american_english.utils.DownloadTaskDelegate;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.PermissionUtils;
import oxford.dictionary.american_english.utils.Session;

/**
 * Acts as its own click listener for the toolbar and recorder controls, as the view the presenter
 * reports to (ResultDetail, ResultCheckFavourite), and as the delegate that receives MP3 download
 * progress (onStart, onUpdate, onSuccess, onFailure).
 */
public class FragmentDetailOxford extends Fragment implements View.OnClickListener, FragmentDetailOxfordView, DownloadTaskDelegate {
    public static final String ARG_PAGE = "ARG_PAGE";
    private static final String LOG_TAG = "TAGA";
    /**
     * Position of the current word in list. Because the field is static, every instance of this
     * fragment shares it. Prev and next in onClick change it before calling LoadContent("", ""),
     * which reads list.get(index).
     */
    public static int index = 0;
    View rootView;
    WebView webView;
    TextView tvWord, tvDestination, tvPrev, tvNext;
    WebSettings wsettings;
    ImageView ivVoice, ivLike, ivSa, ivSpeaker, ivSpeaker2;
    ProgressBar progressBar, progressBarPhatAm, progressBarPhatAm2;
    RelativeLayout rlWrapper, rlContent, rlSpeaker, rlLike, rlSa, rlVoice;
    RelativeLayout rlPopupDownMp3, rlSpeaker2, rlCopy, rlTong, rlSize, rlAudio;
    TextView tvNotification;
    ArrayList<Word> list;
    WordDetailPresenterOxford presenter;
    Word word;
    Admob admob = null;
    Ads ads = null;
    AdsInterator adsInterator = null;
    /**
     * Holds the most recently started download. CallDownload can start two tasks in a row, and
     * only the second one stays referenced here.
     */
    private DownloadTask downloadTask = null;
    private RingProgressBar progress_bar_download;
    private Handler mHandlerDow;
    /**
     * Last percent reported by onUpdate. The handler created in onStart copies this value into the
     * ring progress bar.
     */
    private int progressdow = 0;
    /**
     * True from onStart until onSuccess or onFailure. The progress handler ignores messages while
     * it is false.
     */
    boolean is_download = false;

    /**
     * Stores the page number under ARG_PAGE in the argument bundle. The word shown is still taken
     * from the activity intent in onCreateView.
     */
    static public FragmentDetailOxford newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FragmentDetailOxford fragment = new FragmentDetailOxford();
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
        // The layout is inflated without a parent, and the root is kept in rootView so that InitID
        // can look up every child view from it.
        rootView = inflater.inflate(R.layout.fragment_word_detail_oxford, null);
        admob = new Admob(getActivity());
        adsInterator = new AdsInterator(getActivity());
        ads = adsInterator.GetAds();
        // The hosting activity must supply a "WORD" bundle holding the serialized word list under
        // "objects", the position under "index", a "type" string and, for the topic type, a Topic
        // under "topic". A missing bundle or key fails here, before any view is shown.
        Bundle extra = getActivity().getIntent().getBundleExtra("WORD");
        list = (ArrayList<Word>) extra.getSerializable("objects");
        index = extra.getInt("index");
        word = list.get(index);
        String type = extra.getString("type");
        // Copied into type_view so that ResultDetail and the link handler know whether a topic
        // page is being shown.
        type_view = type;
        // InitID must run before LoadContent, because LoadContent immediately changes the
        // visibility of the speaker and download buttons and configures the WebView.
        InitID();
        wordDetailInterator = new WordDetailInterator(getActivity());
        presenter = new WordDetailPresenterOxford(this, getActivity());
        // An empty type renders the word at index. "topic" renders the topic's word through the
        // topic lookup. Any other type skips LoadContent here, so no entry is requested on
        // creation.
        if (type.equals("")) {
            LoadContent("", type);
        } else if (type.equals("topic")) {
            topic = (Topic) extra.getSerializable("topic");
            LoadContent(topic.getWord(), type);
        }

        BaseSettup baseSettup = new BaseSettup(getActivity());
        // Places the footer banner using rlTong and rlRecord, so the banner is laid out with the
        // recorder panel in view.
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlTong, rlRecord);
        return rootView;
    }

    // Counts a post hit and shows a video ad on every fourth hit after the second
    private void ShowAdsByHits() {
        adsInterator.AddHitsAds("post", new LoadCallBackListenerOut<Hits>() {
            @Override
            public void onSuccess(Hits object) {
                // Worked example with open_video equal to 1: post counts 4, 8 and 12 show the
                // video; 2 fails the "> 2" test and 6 fails the modulo test.
                if (ads.getOpen_video() == 1 && object.getPost() > 2 && (object.getPost() % 4 == 0)) {
                    // All four listener callbacks are empty, so neither a shown ad nor a failed
                    // one changes anything on this screen.
                    admob.VideoAds(getResources().getString(R.string.ads_fullsreen_1), new Admob.Listener() {
                        @Override
                        public void onRewarded() {

                        }

                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdFailedToLoad() {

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
     * Chooses the word to show. An empty code takes list.get(index); the type "topic" looks the
     * code up with GetOneWord; any other type uses GetWordCode. Each callback replaces word only
     * when it gets a non-null object. The steps after the branch read the field as it stands when
     * the lookup call returns, so they see the new word only if onSuccess has already run by then.
     */
    public void LoadContent(String code, String type) {
        if (code.equals("")) {
            word = list.get(index);
        } else if (type.equals("topic")) {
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

        // rlSpeaker (the "bre" speaker) appears only when getBrex() has text, and rlSpeaker2 (the
        // "ame" speaker) appears only when getAmex() has text.
        if (word.getBrex().length() != 0 && !word.getBrex().equals("") && word.getBrex() != null) {
            rlSpeaker.setVisibility(View.VISIBLE);
        } else {
            rlSpeaker.setVisibility(View.GONE);
        }

        if (word.getAmex().length() != 0 && !word.getAmex().equals("") && word.getAmex() != null) {
            rlSpeaker2.setVisibility(View.VISIBLE);
        } else {
            rlSpeaker2.setVisibility(View.GONE);
        }

        // The download button rlSa is hidden only when both names are empty. For example, brex
        // "a.mp3" with an empty amex keeps it visible.
        if (word.getBrex().length() == 0 && word.getAmex().length() == 0) {
            rlSa.setVisibility(View.GONE);
        } else {
            rlSa.setVisibility(View.VISIBLE);
        }

        // The stored favourite state goes through presenter.ResultCheckFavourite;
        // ResultCheckFavourite in this class is the view method that sets ivLike.
        presenter.CheckFavourite(word.getId(), new LoadCallBackListenerOut<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                presenter.ResultCheckFavourite(object);
            }

            @Override
            public void onErrorNoNetwork(Boolean object) {

            }
        });

        // Sets ivSa's selected state, which CallDownload later reads to choose between downloading
        // the MP3s and offering to delete them.
        CheckExistFileMp3Local();


        // The spinner stays up and the page stays hidden until ResultDetail, UpdatePremium or the
        // failure callback below swaps them.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        wsettings = webView.getSettings();
        // Applies the saved text-zoom percentage. The size popup writes the same Session value, so
        // the zoom carries over to every word shown.
        wsettings.setTextZoom(Session.getSizeContent(getActivity()));

        // JavaScript and DOM storage are enabled because the page loads jQuery and the local page
        // scripts, and calls back into the OK interface added in ResultDetail.
        webView.getSettings().setUseWideViewPort(true);
        wsettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Once the free lookup limit is reached, the premium page is shown instead
        if (Session.getLimitOxford(getActivity()) >= 15) {
            UpdatePremium();
        } else {
            // presenter.ResultWordDetail receives the loaded word. Rendering happens in
            // ResultDetail, the view method of this class.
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
            // Each detail request made under the limit also counts one post hit, which may trigger
            // the video ad.
            ShowAdsByHits();
        }
    }

    /**
     * Binds every view from rootView and registers this fragment as the click listener. It must
     * run after inflation and before any method that touches these fields, because they are all
     * null until this point.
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

        /* RECORDER */
        ivRecordPlay = rootView.findViewById(R.id.ivRecordPlay);
        rlRecord = rootView.findViewById(R.id.rlRecord);
        ivRecordReplay = rootView.findViewById(R.id.ivRecordReplay);
        tvRecordTime = rootView.findViewById(R.id.tvRecordTime);
        tvRecordSave = rootView.findViewById(R.id.tvRecordSave);
        tvRecordReplay = rootView.findViewById(R.id.tvRecordReplay);
        lnRecord = rootView.findViewById(R.id.lnRecord);
        /*END */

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

        /* RECORDER */
        ivRecordPlay.setOnClickListener(this);
        // Nothing is recorded yet: replay and save wait for the first recording, as CallRecord
        // enables them when a recording stops.
        ivRecordReplay.setEnabled(false);
        tvRecordSave.setEnabled(false);
        ivRecordReplay.setOnClickListener(this);
        tvRecordSave.setOnClickListener(this);
        lnRecord.setOnClickListener(this);
        rlRecord.setOnClickListener(this);
        /*END */

        rlSpeaker2.setOnClickListener(this);
        rlCopy.setOnClickListener(this);
        rlSize.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every registered click by view id. Ids that are not registered in InitID
        // simply never reach their cases.
        switch (v.getId()) {
            case R.id.ivClose:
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
                // Moves to the neighbouring word in list and reloads it, which resets the toolbar
                // and requests the entry again.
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
                // The replay button's selected state acts as the play flag. Selecting it starts
                // playback from the start; deselecting it pauses. updateTimePlay keeps counting
                // only while the button stays selected.
                boolean isplay = !ivRecordReplay.isSelected();
                ivRecordReplay.setSelected(isplay);
                onPlay(isplay);
                break;
            case R.id.tvRecordSave:
                // Asks for a name for the last recording. A non-empty name renames the file
                // through Base.replaceFileName, which returns the new "filename" and "path", and
                // marks the pending record as saved. Whether or not a name was given, the steps
                // after the if/else close the panel and drop the pending record.
                dialog = new DialogInput(getActivity(), "Save Record?", "", true, true, new DialogInput.ProcessDialogInput() {
                    @Override
                    public void click_Ok(String name) {
                        if (name.length() > 0) {
                            HashMap<String, String> savedFile = Base.replaceFileName(getActivity(), new File(mFileName), name);
                            Toast.makeText(getActivity(), "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
                            stopPlaying();
                            recordTime = 0;
                            tvRecordTime.setText(Base.getStringforTime(recordTime));
                            dialog.dismiss();

                            if (record != null) {
                                record.setName(savedFile.get("filename"));
                                // Status 1 marks the record as saved. The close handler on
                                // rlRecord deletes rows whose status is still 0.
                                record.setStatus(1);
                                record.setPath(savedFile.get("path"));
                                wordDetailInterator.UpdateGhiAm(record);
                            }


                        } else {
                            Toast.makeText(getActivity(), "Please enter your voice name", Toast.LENGTH_SHORT).show();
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
                break;
            // Tapping the panel backdrop closes the recorder. It stops playback, releases the
            // recorder and player, and deletes unsaved status-0 rows when a recording is pending.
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
                // Puts only the headword on the clipboard, as plain text with the label "label".
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", word.getWord());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "You have copied", Toast.LENGTH_SHORT).show();
                break;

            case R.id.rlSize:
                // The size popup is anchored as a drop-down below the view that was tapped.
                ShowPopupChangeSizeContent(v);

                break;
        }
    }

    /**
     * Sends the current like state as 1 (selected) or 0 to the presenter, and then shows whatever
     * state the presenter returns. For example, a selected heart sends 1, and the heart ends up as
     * the returned boolean.
     */
    private void SetFavourite() {
        int favouriteValue = (ivLike.isSelected()) ? 1 : 0;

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

    @Override
    public void ResultDetail(final Word word) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        String content = "";
        // Relative resource references in the stored HTML are rewritten to absolute remote URLs.
        // For example, src="cat.png" becomes the images base URL followed by cat.png; data-src-mp3
        // values get the mp3 base and CallImage(' arguments get the images base. The last
        // replacement shortens one fixed attribution phrase.
        if (word.getOxford().length() > 0) {
            content = word.getOxford().replace("src=\"", "src=\"http://content.example/resources/oxford/english/images/").replace("data-src-mp3=\"", "data-src-mp3=\"http://content.example/resources/oxford/english/mp3/").replace("CallImage('", "CallImage('http://content.example/resources/oxford/english/images/").replace("From English Dictionary - King", "From English Dictionary");
        }

        String audioPathScript = "";
        // Declares the page variables phat_am_1 and phat_am_2 holding the absolute paths of the
        // locally cached brex and amex files in the external oxford.dict folder. Each is an empty
        // string when its file is absent or storage permission is missing. The script is placed
        // before oxford.js, so the variables exist before that script runs.
        if (PermissionUtils.isGrantExternalRW(getActivity())) {
            File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + word.getBrex());
            File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + word.getAmex());

            String localPath1 = "";
            String localPath2 = "";
            if (f.exists()) {
                localPath1 = f.getAbsolutePath();
            }

            if (f2.exists()) {
                localPath2 = f2.getAbsolutePath();
            }

            audioPathScript = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = \'" + localPath1 + "\';\n" +
                    "\tvar phat_am_2 = \'" + localPath2 + "\';\n" +
                    " </script>";


        } else {
            audioPathScript = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = \'\';\n" +
                    "\tvar phat_am_2 = \'\';\n" +
                    " </script>";
        }
        // Stylesheets are relative and resolve against the base URL given to loadDataWithBaseURL.
        // Scripts use absolute android_asset URLs, and one font stylesheet comes from the web.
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
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type=\'text/css\'>\n" +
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
        String[] str_topic = {""};
        if (topic != null && type_view.equals("full-topic")) {
        }

        StringBuilder data = new StringBuilder();
        data.append(header);
        // The stored content can hold the literal text "null". In that case no headword heading is
        // added, and the branch below swaps in the No Data message.
        if (!content.equals("null")) {
            data.append("<h1 class=\"title\">" + word.getWord() + "</h1>");
        }
        if (topic != null) {
            data.append(str_topic[0]);
        }
        // Empty or "null" content hides the audio bar and shows No Data. Any real content adds one
        // to the Oxford limit counter, which LoadContent checks. For example, a counter at 14
        // becomes 15 after this render, and the next LoadContent shows the premium page instead.
        if (content.equals("null") || content.equals("") || content == null) {
            rlAudio.setVisibility(View.GONE);
            content = "<p class=\"no-data\">No Data</p>";
        } else {
            int limit = Session.getLimitOxford(getActivity());
            limit++;
            Session.setLimitOxford(getActivity(), limit);
        }
        data.append(content);
        data.append(footer);

        // File access lets the page reach the android_asset scripts and styles and the cached MP3
        // paths in phat_am_1 and phat_am_2.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///android_asset/html", data.toString(), "text/html", "utf-8", null);


        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Exposes CallImage to the page's JavaScript under the name OK. The image URL passed in is
        // expected to be absolute already, given the CallImage(' rewrite above, and it opens
        // WordDetailPictureActivity together with the word being shown.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void CallImage(String img) {
                Intent intent = new Intent(getActivity(), WordDetailPictureActivity.class);
                intent.putExtra("WORD", word);
                intent.putExtra("IMG", img);
                startActivity(intent);
            }

        }, "OK");

        // Intercepts every navigation and returns true, so the WebView never leaves the rendered
        // page by itself. The URL path picks the action: "/dictionary/run" clears the topic and
        // calls LoadContent("run", ""), which takes the GetWordCode branch. "/topic/x" and
        // "/full-topic/x" fetch topic x and load its word as a topic, and differ only in
        // type_view. "/img/a/b.png" removes "/img/" and every other slash, giving "ab.png", then
        // opens the picture viewer.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                try {
                    // java.net.URL throws MalformedURLException for a scheme it has no handler
                    // for. Such a link is logged and still swallowed by the return below.
                    URL url = new URL(u);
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
                    } else if (url.getPath().startsWith("/img/")) {
                        String code_ = url.getPath().replace("/img/", "").replace("/", "");
                        Intent intent = new Intent(getActivity(), WordDetailPictureActivity.class);
                        intent.putExtra("WORD", word);
                        intent.putExtra("IMG", "http://content.example/resources/oxford/english/images/" + code_);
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

    /**
     * Replaces the entry with the bundled premium page and hides the audio bar. Its link handler
     * opens a store listing in an external app for any "/now/" path and consumes every other link,
     * so the page cannot navigate away.
     */
    private void UpdatePremium() {
        rlAudio.setVisibility(View.GONE);
        webView.loadUrl("file:///android_asset/html/premium.html");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                try {
                    URL url = new URL(u);
                    if (url.getPath().startsWith("/now/")) {
                        Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=dictionary.english.lcmdict");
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
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void ResultCheckFavourite(boolean isFavourite) {
        ivLike.setSelected(isFavourite);
    }

    /**
     * Plays one pronunciation: "bre" uses getBrex(), ivSpeaker, progressBarPhatAm and bre_icon,
     * while "ame" uses getAmex(), ivSpeaker2, progressBarPhatAm2 and ame_icon. A cached file in
     * the external oxford.dict folder is played when storage permission is granted. Otherwise,
     * when a network is present, the file is streamed from the mp3 base URL. Any other type string
     * does nothing, and any exception thrown along the way is only logged.
     */
    private void Spelling(String type) {
        try {

            if (type.equals("bre")) {
                if (word.getBrex().length() > 0) {
                    final String bre = word.getBrex();
                    File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                    // A cached file that exists while storage permission is missing ends in a
                    // toast; there is no fallback to streaming in that case.
                    if (f.exists()) {

                        if (PermissionUtils.isGrantExternalRW(getActivity())) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker.setImageBitmap(null);
                            // The speaker icon is swapped for the wave animation. It starts on
                            // Success and stops on PlayDone, which puts the static icon back.
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker.getBackground();

                            // Sizes are in dp and converted with the display density. At density
                            // 2.0, 22 dp becomes 44 px, so the box is 44x44 px here, and PlayDone
                            // restores 22x20 dp, which is 44x40 px.
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22.0f * getResources().getDisplayMetrics().density), (int) (22.0f * getResources().getDisplayMetrics().density));

                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);


                            String url = f.getAbsolutePath();
                            // OpenMp3AsyncTask gets either an absolute file path or a remote URL.
                            // Start shows the small spinner in place of the icon, Success shows
                            // the icon again while the animation runs, and PlayDone ends the
                            // animation.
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
                                    // getResources() throws IllegalStateException once the
                                    // fragment is detached, so playback that finishes after the
                                    // user leaves is absorbed by the empty catch.
                                    try {
                                        waveAnimation.stop();
                                        ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                        RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22.0f * getResources().getDisplayMetrics().density), (int) (20.0f * getResources().getDisplayMetrics().density));
                                        rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker.setLayoutParams(rlpRuot);

                                    } catch (Exception ex) {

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
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker.getBackground();
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22.0f * getResources().getDisplayMetrics().density), (int) (20.0f * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(rlpRuot);
                            // The remote URL is the mp3 base with the getBrex() name appended,
                            // matching the file name the download button stores in oxford.dict.
                            String url = "http://content.example/resources/oxford/english/mp3/" + bre;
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
                                        RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22.0f * getResources().getDisplayMetrics().density), (int) (20.0f * getResources().getDisplayMetrics().density));
                                        rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker.setLayoutParams(rlpRuot);
                                    } catch (Exception ex) {

                                    }
                                }
                            });

                            openMp3AsyncTask.execute();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // Shown when the word has no brex file name, even though the speaker button is
                    // normally hidden in that case.
                    Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT).show();
                }
            } else if (type.equals("ame")) {
                if (word.getAmex().length() > 0) {
                    String ame = word.getAmex();

                    File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
                    if (f.exists()) {
                        if (PermissionUtils.isGrantExternalRW(getActivity())) {
                            int bmAnimation = R.drawable.wave_animation;
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(bmAnimation);
                            final AnimationDrawable waveAnimation = (AnimationDrawable) ivSpeaker2.getBackground();

                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22.0f * getResources().getDisplayMetrics().density), (int) (20.0f * getResources().getDisplayMetrics().density));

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
                                        RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22.0f * getResources().getDisplayMetrics().density), (int) (20.0f * getResources().getDisplayMetrics().density));
                                        rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker2.setLayoutParams(rlpRuot);

                                    } catch (Exception ex) {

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
                            RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22.0f * getResources().getDisplayMetrics().density), (int) (22.0f * getResources().getDisplayMetrics().density));
                            rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(rlpRuot);
                            String url = "http://content.example/resources/oxford/english/mp3/" + ame;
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
                                        RelativeLayout.LayoutParams rlpRuot = new RelativeLayout.LayoutParams((int) (22.0f * getResources().getDisplayMetrics().density), (int) (20.0f * getResources().getDisplayMetrics().density));
                                        rlpRuot.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker2.setLayoutParams(rlpRuot);
                                    } catch (Exception ex) {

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


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills arr with the non-empty names, always in slot 0 first. For example, brex "a.mp3" with
     * an empty amex gives {"a.mp3", null}. If the files are already cached (ivSa selected), it
     * asks to delete them instead. Otherwise, on API 23 and later it needs WRITE_EXTERNAL_STORAGE
     * before downloading, and requests it under code 99.
     */
    private void CallDownload() {
        if ((word.getBrex() != null && !word.getBrex().equals("")) || (word.getAmex() != null && !word.getAmex().equals(""))) {
            final String[] arr = new String[2];
            if (!word.getBrex().equals("") && !word.getAmex().equals("")) {
                arr[0] = word.getBrex();
                arr[1] = word.getAmex();
            } else if (!word.getBrex().equals("")) {
                arr[0] = word.getBrex();
            } else if (!word.getAmex().equals("")) {
                arr[0] = word.getAmex();
            }

            if (Session.getLangSwitch(getActivity()).equals("american-oxford")) {


            }

            if (!ivSa.isSelected()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // When Android says a rationale should be shown, a dialog explains the
                        // need first, and its OK button makes the same request with code 99.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                                    .setTitle("Permission required");

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The fragment's own requestPermissions is used so that the
                                    // answer arrives in onRequestPermissionsResult of this
                                    // fragment, which retries CallDownload on a grant.
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            99);
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    99);
                        }
                    } else {
                        if (arr.length > 0) {
                            for (int i = 0; i < arr.length; i++) {
                                // the second slot stays empty when only one pronunciation exists
                                if (arr[i] == null) {
                                    continue;
                                }
                                final String filename = arr[i];
                                final String link = "http://content.example/resources/oxford/english/mp3/" + arr[i];

                                // Each non-empty name starts its own DownloadTask with request id
                                // 1 and the name as the target file. Both tasks report to the same
                                // callbacks in this fragment and so share one progress popup.
                                downloadTask = new DownloadTask(getActivity(), 1, filename, FragmentDetailOxford.this);
                                downloadTask.execute(link);


                            }
                        }
                    }
                } else {
                    // Below API 23, storage permission is granted at install time, so the
                    // downloads start straight away.
                    if (arr.length > 0) {
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i] == null) {
                                continue;
                            }
                            final String filename = arr[i];
                            final String link = "http://content.example/resources/oxford/english/mp3/" + arr[i];

                            downloadTask = new DownloadTask(getActivity(), 1, filename, FragmentDetailOxford.this);
                            downloadTask.execute(link);


                        }
                    }
                }
            } else {
                // The confirmation screen returns its answer to onActivityResult under request
                // code 456.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 456 is handled. The files are deleted when the confirmation screen returns
        // result code 1456 with STATUS "OK"; any other result leaves them in place.
        switch (requestCode) {
            case 456:
                // kiem tra xem phai trang thai ok khong
                if (resultCode == 1456) {
                    String status = data.getStringExtra("STATUS");
                    if (status.equals("OK")) {
                        DeleteFileMp3Local();
                        Toast.makeText(getActivity(), getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();

                    }

                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Runtime permissions exist only from API 23, so earlier versions never reach these cases.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            switch (requestCode) {
                case 99: {
                    // An empty result array means the request was cancelled, and it is treated the
                    // same as a denial.
                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "App does not download this file because you have denied permission access SD-CARD."
                                , Toast.LENGTH_SHORT).show();
                    } else {
                        // Makes sure the oxford.dict folder exists, either on external storage or
                        // under the app's files directory when the external root is missing, and
                        // then calls CallDownload again, which now passes the permission check and
                        // starts the downloads.
                        File directory = Environment.getExternalStorageDirectory();
                        if (directory.exists()) {
                            File directory_ = new File(Environment.getExternalStorageDirectory() + "/oxford.dict");
                            if (!directory_.exists()) {
                                directory_.mkdir();
                            }

                        } else {
                            File directory_ = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict");
                            if (!directory_.exists()) {
                                directory_.mkdir();
                            }
                        }
                        CallDownload();
                    }

                    return;
                }

                case 100: {
                    // Recording starts only when every permission asked was granted.
                    if (PermissionUtils.isGranted(grantResults)) {
                        // The recording folder oxford.record is created in the same way as
                        // oxford.dict before startRecording runs. ivRecordPlay was already
                        // selected by CallRecord before the request was made, so the timer started
                        // by startRecording keeps ticking.
                        File directory = Environment.getExternalStorageDirectory();
                        if (directory.exists()) {
                            File directory_ = new File(Environment.getExternalStorageDirectory() + "/oxford.record");
                            if (!directory_.exists()) {
                                directory_.mkdir();
                            }
                        } else {
                            File directory_ = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.record");
                            if (!directory_.exists()) {
                                directory_.mkdir();
                            }
                        }

                        startRecording();
                    }

                    return;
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
        mHandlerDow = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 carries no data; the handler reads progressdow, the value onUpdate
                // stored just before sending the message.
                if (msg.what == 0 && is_download) {
                    progress_bar_download.setProgress(progressdow);
                    progress_bar_download.setOnProgressListener(new RingProgressBar.OnProgressListener() {
                        @Override
                        public void progressToComplete() {
                        }
                    });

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
        Toast.makeText(getActivity(), getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();
        ShowAdsByHits();
    }

    @Override
    public void onUpdate(int idRequest, int song_id, final int percent) {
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
        is_download = false;
        rlPopupDownMp3.setVisibility(View.GONE);
        progress_bar_download.setVisibility(View.GONE);
    }

    /**
     * Selects ivSa only when every non-empty name has its file in one folder: either all in the
     * external oxford.dict or all in the files-dir oxford.dict. For example, brex cached
     * externally and amex only in the files dir gives false. Both names empty also gives false.
     */
    private void CheckExistFileMp3Local() {
        if (!word.getBrex().equals("") && !word.getAmex().equals("")) {
            String bre = word.getBrex();
            String ame = word.getAmex();
            File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
            File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
            if (f.exists() && f2.exists()) {
                ivSa.setSelected(true);
            } else {
                f = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                f2 = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                if (f.exists() && f2.exists()) {
                    ivSa.setSelected(true);

                } else {
                    ivSa.setSelected(false);
                }
            }
        } else if (!word.getBrex().equals("")) {
            String bre = word.getBrex();

            File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
            if (f.exists()) {
                ivSa.setSelected(true);
            } else {
                f = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);

                if (f.exists()) {
                    ivSa.setSelected(true);

                } else {
                    ivSa.setSelected(false);
                }
            }
        } else if (!word.getAmex().equals("")) {
            String ame = word.getAmex();
            File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
            if (f.exists()) {
                ivSa.setSelected(true);
            } else {
                f = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);

                if (f.exists()) {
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
     * Deletes the cached MP3s, and only with storage permission. With two names, both are removed
     * from external storage when both exist there, otherwise from the files dir. Because of &&,
     * the second file is deleted only after the first delete succeeds. With one name, the external
     * copy is tried first and the files-dir copy only if that delete fails. ivSa is cleared only
     * when a delete succeeds.
     */
    private void DeleteFileMp3Local() {

        if (PermissionUtils.isGrantExternalRW(getActivity())) {
            if (!word.getBrex().equals("") && !word.getAmex().equals("")) {
                String bre = word.getBrex();
                String ame = word.getAmex();
                File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                File f2 = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
                if (f.exists() && f2.exists()) {
                    if (f.delete() && f2.delete()) {
                        ivSa.setSelected(false);
                    }
                } else {
                    f = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                    f2 = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                    if (f.delete() && f2.delete()) {
                        ivSa.setSelected(false);

                    }
                }
            } else if (!word.getBrex().equals("")) {
                String bre = word.getBrex();

                File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + bre);
                if (f.delete()) {
                    ivSa.setSelected(false);
                } else {
                    f = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + bre);
                    if (f.delete()) {
                        ivSa.setSelected(false);

                    }
                }
            } else if (!word.getAmex().equals("")) {
                String ame = word.getAmex();
                File f = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/" + ame);
                if (f.delete()) {
                    ivSa.setSelected(false);
                } else {
                    f = new File(getActivity().getFilesDir().getAbsolutePath() + "/oxford.dict/" + ame);
                    if (f.delete()) {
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
     * Opens the text-size popup, tinted to match the saved theme colour. The seek bar runs from 0
     * to 200 and maps straight to the WebView text zoom in percent: moving it to 150 shows text at
     * 150% at once and saves 150 for later pages.
     */
    private void ShowPopupChangeSizeContent(View anchorView) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.popup_change_size_content, null);

        RelativeLayout rlWrapSize = layout.findViewById(R.id.rlWrapSize);
        String color = Session.getColorTheme(getActivity());

        // Only these three theme colours change the popup background; any other colour keeps the
        // background from the layout.
        if (color.equals("#025197")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
        } else if (color.equals("#03AE9E")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
        } else if (color.equals("#B80E1D")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));

        }

        SeekBar sbSize = layout.findViewById(R.id.sbSize);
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

        PopupWindow popup = new PopupWindow(getActivity());
        popup.setContentView(layout);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // An empty background drawable is set so that touches outside the popup dismiss it on
        // older Android versions, alongside setOutsideTouchable.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(anchorView);

    }




    /* RECORDER*/
    private static String mFileName = null;
    /**
     * Recorder panel; its visibility is also what the save and close handlers reset when they
     * finish.
     */
    RelativeLayout rlRecord;
    ImageView ivRecordPlay, ivRecordReplay;
    TextView tvRecordTime, tvRecordSave, tvRecordReplay;
    WordDetailInterator wordDetailInterator;
    Topic topic = null;
    String type_view = "";
    /**
     * Seconds counted by updateTimeRecord while recording. It is reset to 0 at each start, save,
     * cancel and close.
     */
    private Integer recordTime = 0;
    /**
     * Countdown for replay. startPlaying sets it to recordTime and updateTimePlay lowers it once
     * per second.
     */
    private Integer playTime = 0;
    DialogInput dialog = null;
    /**
     * Shared by both one-second timers. It is created when the fragment object is built, so it
     * posts to the looper of that thread.
     */
    private final Handler handlerTimeRecord = new Handler();
    LinearLayout lnRecord;
    /**
     * The recording in progress or awaiting a name. It is null when there is nothing to save or
     * delete.
     */
    Record record = null;


    /**
     * Only shows or hides the recorder panel and toggles ivVoice; recording itself starts from
     * ivRecordPlay.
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
     * Toggles recording. ivRecordPlay is selected before onRecord runs because updateTimeRecord
     * keeps ticking only while it is selected. Replay and save stay disabled for as long as
     * recording is in progress.
     */
    private void CallRecord() {
        boolean isSelect = false;
        if (!ivRecordPlay.isSelected()) {
            isSelect = true;
        }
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
     * Starting needs RECORD_AUDIO, plus WRITE_EXTERNAL_STORAGE when storage access is not already
     * granted. Missing permissions are requested together under code 100, and
     * onRequestPermissionsResult starts recording once every one is granted. Below API 23
     * recording starts at once.
     */
    private void onRecord(boolean start) {
        if (start) {
            if (PermissionUtils.isGrantExternalRW(getActivity())) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                100);
                    } else {
                        startRecording();
                    }
                } else {
                    startRecording();
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED ||
                            getActivity().checkSelfPermission(Manifest.permission.
                                    WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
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

    /**
     * Pausing keeps the player, but the next start releases it and plays again from the beginning.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            pausePlaying();
        }
    }

    private void pausePlaying() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Non-null only from startRecording until stopRecording, the panel close handler or onStop
     * releases it.
     */
    private MediaRecorder mRecorder = null;

    /**
     * Resets the counter and replay state, gets a fresh file from Base.getRecordFile ("path" and
     * "filename"), and creates the pending Record with the current time. The MediaRecorder setters
     * follow the order the class requires: source, then format, then output file and encoder, all
     * before prepare. The timer starts only when prepare and start succeed; an IOException is only
     * logged.
     */
    public void startRecording() {
        tvRecordReplay.setVisibility(View.GONE);
        recordTime = 0;
        tvRecordTime.setText(Base.getStringforTime(recordTime));
        ivRecordReplay.setSelected(false);


        HashMap<String, String> recordFile = Base.getRecordFile(getActivity());
        mFileName = recordFile.get("path");

        record = new Record(0, recordFile.get("filename"), recordFile.get("path"), "", 0, getCurentTime());

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
            mRecorder.start();
            updateTimeRecord();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Does nothing unless both a recorder and a pending record exist. AddGhiAm stores the record
     * and its return value replaces the field, so the save handler later updates that returned
     * row.
     */
    private void stopRecording() {
        try {
            if (mRecorder != null && record != null) {
                mRecorder.stop();
                record = wordDetailInterator.AddGhiAm(record);
                mRecorder.release();
                mRecorder = null;
            }
        } catch (RuntimeException ex) {
            // stop() throws when no audio has arrived yet; the recorder is released all the same
            ex.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Non-null only while a replay is prepared or playing.
     */
    private MediaPlayer mPlayer = null;


    /**
     * Replays mFileName from the start, and the countdown starts from the recorded length. For
     * example, a 7-second recording counts 7 down to 0. A file that cannot be opened ends through
     * stopPlaying, which deselects the replay button.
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
            stopPlaying();
        }
    }

    /**
     * Deselecting the replay button also ends the updateTimePlay loop at its next tick.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        ivRecordReplay.setSelected(false);
    }

    /**
     * Schedules one tick every 1000 ms that adds a second and schedules the next tick while
     * ivRecordPlay is selected. The first second shows one second after the start, and a tick that
     * finds the button deselected stops the chain.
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
     * Counts playTime down once per second while the replay button is selected. Starting from 3,
     * the label shows 2, 1 and 0, and the fourth tick hides it and stops the player.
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
     * Formats the current moment as "yyyy-MM-dd HH:mm:ss" in the fixed Asia/Ho_Chi_Minh zone,
     * whatever the device zone is. startRecording stores the result in each new Record.
     */
    public String getCurentTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        return sf.format(new Date());

    }

    /* END*/


}
