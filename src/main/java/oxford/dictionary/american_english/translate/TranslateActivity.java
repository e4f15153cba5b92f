/*
 * Lets the user type text, translate it between two languages stored in Session, and then copy,
 * share or hear the result. onCreate binds the views, creates the TranslateInterator, sets up the
 * right-hand drawer and the footer banner, and labels the two language slots from the stored pair.
 * The swap button rewrites that pair. The translate button sends the text through
 * TranslateInterator and keeps the returned Trans, and the speaker button needs that kept Trans to
 * fetch and play audio. hashMapTrans is the in-memory copy of the stored pair and is re-read after
 * each change.
 */
package oxford.dictionary.american_english.translate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.listener.OpenMp3AsyncTask;
import oxford.dictionary.american_english.menu.MenuMoreAppDrawnerFragment;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.NetworkUtils;
import oxford.dictionary.american_english.utils.Session;

public class TranslateActivity extends MyActivity implements View.OnClickListener {
    ImageView ivClose, ivMore;
    RelativeLayout rlContent, rlWrapper, rlDoiTrans, rlBoxTranslated, rlButtonTrans;
    ProgressBar progressBar, progressBarTrans, progressBarPhatAm;
    TextView tvSource, tvTranslated, tvNotification, tvTranslatedResult, tvAc;
    EditText etSource;
    ImageView ivCopy, ivTranslateShare, ivSpeaker;
    Toolbar toolbar;

    /**
     * Created in onCreate and used by both the translate request and the audio request.
     */
    TranslateInterator translateInterator;
    DrawerLayout drawerLayout = null;
    /**
     * Stays null until the first translation callback arrives, and Spelling refuses to play audio
     * while it is null. Every later callback replaces it, even when the result is not "success".
     */
    Trans trans = null;
    /**
     * The keys "source" and "translate" hold language codes; only "en" and "th" get labels or are
     * handled by the swap.
     */
    HashMap<String, String> hashMapTrans = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        // Views must be bound before the drawer setup and the label code below use them.
        InitID();
        translateInterator = new TranslateInterator(this);

        // The drawer fragment is wired to the drawer layout and toolbar that InitID fetched.
        MenuMoreAppDrawnerFragment menuLeftDrawerFragment = (MenuMoreAppDrawnerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuLeftDrawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        // Labels follow the stored pair; a code other than "en" or "th" leaves that label as the
        // layout set it.
        hashMapTrans = Session.getTransSwitch(TranslateActivity.this);
        if (hashMapTrans.get("source").equals("en")){
            tvSource.setText(getResources().getString(R.string.trans_1));
        } else if (hashMapTrans.get("source").equals("th")){
            tvSource.setText(getResources().getString(R.string.trans_2));
        }
        if (hashMapTrans.get("translate").equals("en")){
            tvTranslated.setText(getResources().getString(R.string.trans_1));
        } else if (hashMapTrans.get("translate").equals("th")){
            tvTranslated.setText(getResources().getString(R.string.trans_2));
        }
        BaseSettup baseSettup = new BaseSettup(this);
        // Whether the banner appears depends on the stored ad settings checked inside BaseSettup.
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1),rlWrapper,rlContent);

    }

    private void InitID() {
        ivClose = findViewById(R.id.ivClose);
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        progressBar = findViewById(R.id.progressBar);
        progressBarTrans = findViewById(R.id.progressBarTrans);
        tvSource = findViewById(R.id.tvSource);
        tvTranslated = findViewById(R.id.tvTranslated);
        tvTranslatedResult = findViewById(R.id.tvTranslatedResult);
        rlDoiTrans = findViewById(R.id.rlDoiTrans);
        rlButtonTrans = findViewById(R.id.rlButtonTrans);
        rlBoxTranslated = findViewById(R.id.rlBoxTranslated);
        etSource = findViewById(R.id.etSource);
        tvAc = findViewById(R.id.tvAc);
        ivCopy = findViewById(R.id.ivCopy);
        ivTranslateShare = findViewById(R.id.ivTranslateShare);
        ivSpeaker = findViewById(R.id.ivSpeaker);
        progressBarPhatAm = findViewById(R.id.progressBarPhatAm);
        tvNotification = findViewById(R.id.tvNotification);
        ivMore = findViewById(R.id.ivMore);
        drawerLayout = findViewById(R.id.drawer_layout);


        // All seven clickable views route to onClick, which dispatches by view id.
        ivClose.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        rlDoiTrans.setOnClickListener(this);
        rlButtonTrans.setOnClickListener(this);
        ivCopy.setOnClickListener(this);
        ivTranslateShare.setOnClickListener(this);
        ivSpeaker.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.ivMore:
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;

            case R.id.rlDoiTrans:
                DoiTrans();
                break;

            case R.id.rlButtonTrans:
                Translate();
                break;

            case R.id.ivCopy:
                // Copies whatever the result view holds, which is still empty if nothing has been
                // translated yet, then confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", tvTranslatedResult.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Copy success", Toast.LENGTH_SHORT).show();
                break;

            case R.id.ivTranslateShare:
                // Hands the result text to any app that accepts plain text, through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, tvTranslatedResult.getText().toString());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, ""));
                break;

            case R.id.ivSpeaker:
                Spelling();
                break;

        }
    }

    /**
     * Swaps the two languages: with en→th stored it writes th→en and flips both labels, and the
     * reverse. Session is written first and the map is re-read at the end, so the next Translate
     * call sends the new pair. Any other source code changes nothing.
     */
    private void DoiTrans() {
        if (hashMapTrans.get("source").equals("en")) {
            Session.setTransSwitch(TranslateActivity.this, "th", "en");
            tvSource.setText(getResources().getString(R.string.trans_2));
            tvTranslated.setText(getResources().getString(R.string.trans_1));
        } else if (hashMapTrans.get("source").equals("th")) {
            Session.setTransSwitch(TranslateActivity.this, "en", "th");
            tvSource.setText(getResources().getString(R.string.trans_1));
            tvTranslated.setText(getResources().getString(R.string.trans_2));
        }
        hashMapTrans = Session.getTransSwitch(TranslateActivity.this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks the network, then that the box is not empty, before showing the progress bar and
     * sending the request with the stored pair as from and to. For example, with source "en" and
     * translate "th", "hello" is sent from en to th.
     */
    private void Translate() {
        if (NetworkUtils.hasNetWork(this)) {
            String source = etSource.getText().toString();
            if (source.length() > 0) {
                progressBarTrans.setVisibility(View.VISIBLE);
                tvAc.setVisibility(View.GONE);
                String from = hashMapTrans.get("source");
                String to = hashMapTrans.get("translate");
                translateInterator.TransServer(source, from, to, new LoadCallBackListenerOut<Trans>() {
                    @Override
                    public void onSuccess(Trans translation) {
                        trans = translation;
                        progressBarTrans.setVisibility(View.GONE);
                        tvAc.setVisibility(View.VISIBLE);
                        if (translation.getResult().equals("success")){
                            tvTranslatedResult.setText(translation.getTranslated_text());
                        } else {
                            Toast.makeText(TranslateActivity.this, "Empty", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorNoNetwork(Trans object) {

                    }
                });
            } else {
                Toast.makeText(this, "Empty value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays audio for the last stored translation. TranslateInterator turns the Trans into a file
     * URL, the speaker's background becomes the wave animation, and OpenMp3AsyncTask plays that
     * URL. The progress bar shown here is swapped back by the task callbacks.
     */
    private void Spelling() {
        if (trans != null) {
            progressBarPhatAm.setVisibility(View.VISIBLE);
            ivSpeaker.setVisibility(View.GONE);
            final int bmAnimation = R.drawable.wave_animation;
            translateInterator.TransPlayMp3(trans, new LoadCallBackListenerOut<String>() {
                @Override
                public void onSuccess(String url_file) {
                    try {
                        ivSpeaker.setImageBitmap(null);
                        ivSpeaker.setBackgroundResource(bmAnimation);
                        // Get the background, which has been compiled to an AnimationDrawable object.
                        final AnimationDrawable frameAnimation = (AnimationDrawable) ivSpeaker.getBackground();
                        // No network check happens before the URL request; playback starts only if
                        // a network is present now, otherwise the speaker is shown again with a
                        // toast.
                        if (NetworkUtils.hasNetWork(TranslateActivity.this)) {
                            OpenMp3AsyncTask openMp3AsyncTask = new OpenMp3AsyncTask(TranslateActivity.this,
                                    url_file, "", new OpenMp3AsyncTask.Mp3AsyncTaskListener() {
                                @Override
                                public void Start() {
                                    ivSpeaker.setVisibility(View.GONE);
                                    progressBarPhatAm.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void Success() {
                                    ivSpeaker.setVisibility(View.VISIBLE);
                                    progressBarPhatAm.setVisibility(View.GONE);
                                    frameAnimation.start();
                                }

                                @Override
                                public void PlayDone() {
                                    progressBarPhatAm.setVisibility(View.GONE);
                                    frameAnimation.stop();
                                    // The static icon replaces the animation background, so a
                                    // later play sets the wave background again before casting it.
                                    ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_speaker_white));
                                }
                            });
                            openMp3AsyncTask.execute();
                        } else {
                            progressBarPhatAm.setVisibility(View.GONE);
                            ivSpeaker.setVisibility(View.VISIBLE);
                            Toast.makeText(TranslateActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception here, such as the background not being an
                        // AnimationDrawable, ends in a retry toast.
                        Toast.makeText(TranslateActivity.this, getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onErrorNoNetwork(String object) {

                }
            });
        } else {
            Toast.makeText(TranslateActivity.this, getResources().getString(R.string.empty), Toast.LENGTH_SHORT).show();
        }

    }
}
