/*
 * Runs the main search screen of the dictionary. It starts with a list of top words, runs a new
 * search on every edit of the search box, and shows the results in a RecyclerView through
 * SearchWordAdapter. Tapping a result opens WordDetailActivity with a Bundle under "WORD" that
 * holds a word list, an index and a type. An optional home panel shows server HTML inside a local
 * page shell, and link taps on it are sent to word, topic or topic-list screens. Session keeps the
 * search mode, home mode, language and theme color across these paths. onCreate must bind views
 * and create the interactors before anything uses them.
 */
package oxford.dictionary.american_english.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.SearchWordAdapter;
import oxford.dictionary.american_english.menu.MenuLeftDrawerFragment;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.MainInterator;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.popup.ConfirmNotification2Activity;
import oxford.dictionary.american_english.presenter.MainPresenter;
import oxford.dictionary.american_english.utils.BaseSettup;
import oxford.dictionary.american_english.utils.Helper;
import oxford.dictionary.american_english.utils.MyActivity;
import oxford.dictionary.american_english.utils.Session;

/**
 * Implements the MainView callbacks CheckVersion and ResultSearchWord, and also acts as the single
 * click listener and the search-box text watcher for its own views.
 */
public class MainActivity extends MyActivity implements MainView, View.OnClickListener, TextWatcher {

    EditText etValueSearch;
    private MainPresenter mainPresenter;
    ProgressBar progressBar;
    RelativeLayout rlResult;
    public RecyclerView recyclerList;
    SearchWordAdapter searchWordAdapter;
    ImageView ivCloseEditSearch;
    DrawerLayout drawerLayout = null;
    RelativeLayout rlSwitchLang, rlThayDoiNN, rlWrapper, rlContent;
    TextView tvEnglishSpanish, tvSpanishEnglish, tvTitleS, tvSwitchLang;
    public TextView tvNotification;

    ImageView ivSetting;
    RelativeLayout rlBoxTypeType1, rlBoxTypeType2, rlBoxTypeType3;
    TextView tvBoxType1, tvBoxType2, tvBoxType3, tvTitleWord;
    /**
     * Holds the last non-empty word list given to ResultSearchWord; it stays an empty list until a
     * search returns at least one word.
     */
    ArrayList<Word> list = new ArrayList<>();
    ImageView ivBoxType1, ivBoxType2, ivBoxType3, ivMenu;
    RelativeLayout rlWrapSearch, rlBoxSearch;
    private WordInterator wordInterator;
    private MainInterator mainInterator;
    private WordDetailInterator wordDetailInterator;
    /**
     * Set to true by the first back press and reset to false 2000 ms later by a posted Runnable,
     * which gives the two-press exit its time window.
     */
    boolean doubleBackToExitPressedOnce = false;
    RelativeLayout rlHome;
    WebView webviewHome;
    ProgressBar progressBarHome;
    Toolbar toolbar;

    public static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * lang holds the current language code; it is read from Session in onCreate, changed by
     * ChoiceLanguage, and passed to the recent-word calls.
     */
    String lang = "", keyword = "";
    /**
     * Comes from the launch Intent's "TYPE" extra; when it is "ENGLISH" the screen opens a word
     * detail at once and finishes itself in onStop.
     */
    String TYPE = null;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Session.setDoneCopyDb(MainActivity.this, true);// load copy db done

        // InitId must run first, because LoadTypeSearch and the hint setting below both use views
        // that only InitId binds.
        InitId();
        LoadTypeSearch();
        lang = Session.getLangSwitch(MainActivity.this);
        // The hint follows the stored language: this one code gets a literal hint, and every other
        // value gets the search_tint_2 string resource.
        if (lang.equals("american-oxford")) {
            etValueSearch.setHint("Search...");
        } else
            etValueSearch.setHint(getResources().getString(R.string.search_tint_2));
        // The presenter and the three interactors are created here, before LoadSrceenHome and the
        // searches below, which call them.
        mainPresenter = new MainPresenter(MainActivity.this, MainActivity.this);
        wordInterator = new WordInterator(MainActivity.this);
        wordDetailInterator = new WordDetailInterator(MainActivity.this);
        mainInterator = new MainInterator(MainActivity.this);
        TYPE = getIntent().getStringExtra("TYPE");
        // Comparing against the literal keeps this safe when no "TYPE" extra was sent and TYPE is
        // null.
        if ("ENGLISH".equals(TYPE)) {
            String code = getIntent().getStringExtra("CODE");
            // Looks up the word by the "CODE" extra. A null result only shows an "Empty" toast,
            // and the no-network callback does nothing, so the screen stays on the search list.
            wordDetailInterator.GetWordCode(code, new LoadCallBackListenerOut<Word>() {
                @Override
                public void onSuccess(Word object) {
                    if (object != null) {
                        ArrayList<Word> words = new ArrayList<>();
                        words.add(object);
                        Intent intent = new Intent(MainActivity.this, WordDetailActivity.class);
                        Bundle extra = new Bundle();
                        // The detail screen gets a one-element list at index 0 with an empty type,
                        // the same Bundle keys that a tap on a search result uses.
                        extra.putSerializable("objects", words);
                        extra.putInt("index", 0);
                        extra.putString("type", "");
                        intent.putExtra("WORD", extra);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, "Empty", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onErrorNoNetwork(Word object) {

                }
            });
        }

        LoadSrceenHome();
        // Looks up the drawer fragment by id and hands it the drawer layout that InitId bound, so
        // the menu icon in onClick can open it.
        MenuLeftDrawerFragment menuLeftDrawerFragment = (MenuLeftDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuLeftDrawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        tvTitleWord.setText("Top words");
        // An empty keyword with the "top" mode asks for the starting list; the result goes back
        // through the presenter's ResultSearchWord.
        mainPresenter.SearchWord("", "top", Session.getSearchType(MainActivity.this), new LoadCallBackListenerOut<ArrayList<Word>>() {
            @Override
            public void onSuccess(ArrayList<Word> object) {
                mainPresenter.ResultSearchWord(object);
            }

            @Override
            public void onErrorNoNetwork(ArrayList<Word> object) {

            }
        });

        BaseSettup baseSettup = new BaseSettup(MainActivity.this);
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlWrapper, rlContent);

        try {
            // Sends the installed versionName to the presenter and passes the server response to
            // ResultCheckVersion; if the package lookup throws, the error is only logged and no
            // check happens.
            mainPresenter.CheckVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName, new LoadCallBackListenerOut<String>() {
                @Override
                public void onSuccess(String response) {
                    mainPresenter.ResultCheckVersion(response);
                }

                @Override
                public void onErrorNoNetwork(String response) {

                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the home panel from the stored home mode ("wordday" shows it and selects
     * ivBoxType3). It then always sets up the WebView and fetches the home HTML, whether or not
     * the panel is visible.
     */
    private void LoadSrceenHome() {
        if (Session.getScreenHome(MainActivity.this).equals("wordday")) {
            rlHome.setVisibility(View.VISIBLE);
            ivBoxType3.setSelected(true);
        } else {
            rlHome.setVisibility(View.GONE);
            ivBoxType3.setSelected(false);
        }
        WebSettings settings = webviewHome.getSettings();

        webviewHome.getSettings().setUseWideViewPort(true);
        // JavaScript and DOM storage are turned on because the wrapped page loads jQuery and a
        // color script from the app assets.
        settings.setJavaScriptEnabled(true);
        webviewHome.getSettings().setDomStorageEnabled(true);
        webviewHome.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wordInterator.GetHomeServer(new LoadCallBackListenerOut<String>() {
            @Override
            public void onSuccess(String content) {
                // Defines the theme color as the JS global color_begin. It is placed before
                // color.js in the header so that script can read the variable when it loads.
                String colorScript = " <script type=\"text/javascript\">\n"
                        + "	var color_begin = '" + Session.getColorTheme(MainActivity.this) + "';\n"
                        + " </script>";
                // The CSS links are relative, so they resolve against the asset base URL passed to
                // loadDataWithBaseURL; the scripts use absolute asset URLs.
                String header = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "	<title></title>\n" +
                        "	<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                        "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                        "    \n" +
                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                        "   \n" +
                        "    <link href=\"html/css/home_oxford.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n\n" +
                        "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                        "    <script type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/jquery-3.2.1.min.js\"></script>\n" +
                        colorScript + "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/color.js\"></script>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "	<div  class=\"wrap\">";
                String footer = "</div>\n" +
                        "    \n" +
                        "</body>\n" +
                        "</html>";
                // File access is turned on before loading, because the page pulls its stylesheets
                // and scripts from the app's asset folder.
                webviewHome.getSettings().setAllowFileAccess(true);
                webviewHome.loadDataWithBaseURL("file:///android_asset/html", header + content + footer, "text/html", "utf-8", null);
                // The client handles every navigation and returns true, so the WebView never
                // leaves this page; only the URL path decides what opens.
                webviewHome.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                        URL url = null;
                        try {
                            // Only the path is used, and the prefix is removed with replace; for
                            // example a path "/dictionary/run" gives code "run".
                            url = new URL(urlString);
                            if (url.getPath().startsWith("/dictionary/")) {
                                String code = url.getPath().replace("/dictionary/", "");
                                wordDetailInterator.GetWordCode(code, new LoadCallBackListenerOut<Word>() {
                                    @Override
                                    public void onSuccess(Word object) {
                                        if (object != null) {
                                            // getAme is called here only for a debug log line.
                                            Log.d("T1", object.getAme());
                                            ArrayList<Word> words = new ArrayList<>();
                                            words.add(object);
                                            Intent intent = new Intent(MainActivity.this, WordDetailActivity.class);
                                            Bundle extra = new Bundle();
                                            extra.putSerializable("objects", words);
                                            extra.putInt("index", 0);
                                            extra.putString("type", "");
                                            intent.putExtra("WORD", extra);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(MainActivity.this, "Empty", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onErrorNoNetwork(Word object) {

                                    }
                                });
                            } else if (url.getPath().startsWith("/topic/")) {
                                // A path like "/topic/12" gives code "12", which is fetched as a
                                // Topic and not as a Word.
                                String path = url.getPath();
                                Log.d("T1", path);
                                String code = path.replace("/topic/", "");
                                wordDetailInterator.GetOneTopic(code, new LoadCallBackListenerOut<Topic>() {
                                    @Override
                                    public void onSuccess(Topic object) {
                                        if (object != null) {
                                            // In topic mode "objects" carries one blank Word, so
                                            // the Bundle has the same keys as a word launch, while
                                            // the real data goes under "topic" with type "topic".
                                            Word word = new Word();
                                            ArrayList<Word> words = new ArrayList<>();
                                            words.add(word);
                                            Intent intent = new Intent(MainActivity.this, WordDetailActivity.class);
                                            Bundle extra = new Bundle();
                                            extra.putSerializable("objects", words);
                                            extra.putSerializable("topic", object);
                                            extra.putInt("index", 0);
                                            extra.putString("type", "topic");
                                            intent.putExtra("WORD", extra);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(MainActivity.this, "Empty", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onErrorNoNetwork(Topic object) {

                                    }
                                });
                            } else if (url.getPath().startsWith("/tab-topic/")) {
                                // Opens TopicActivity with no extras; paths that match none of the
                                // three prefixes are ignored but still consumed.
                                Intent intent = new Intent(MainActivity.this, TopicActivity.class);
                                startActivity(intent);
                            }
                        } catch (MalformedURLException e) {
                            // A malformed URL is only logged, and the method still returns true,
                            // so the WebView stays on the home page.
                            e.printStackTrace();
                        }


                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }
                });
                // The WebView is made visible only on this success path.
                webviewHome.setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorNoNetwork(String content) {

                // The no-network branch still renders whatever content the interactor passes. It
                // uses home.css in place of the success stylesheet, has no jQuery or color script,
                // attaches no WebViewClient, and leaves the WebView's visibility unchanged.
                String header = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "	<title></title>\n" +
                        "	<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                        "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                        "    \n" +
                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                        "   \n" +
                        "    <link href=\"html/css/home.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n\n" +
                        "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "	<div  class=\"wrap\">";
                String footer = "</div>\n" +
                        "    \n" +
                        "</body>\n" +
                        "</html>";
                webviewHome.getSettings().setAllowFileAccess(true);
                webviewHome.loadDataWithBaseURL("file:///android_asset/html", header + content + footer, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Binds every view field and registers this activity as the listener; each view registered
     * here relies on a matching id check in onClick.
     */
    private void InitId() {
        rlWrapper = findViewById(R.id.rlWrapper);
        rlContent = findViewById(R.id.rlContent);
        etValueSearch = findViewById(R.id.etValueSearch);
        rlBoxSearch = findViewById(R.id.rlBoxSearch);

        Helper.hideKeyboard(MainActivity.this, etValueSearch);
        tvNotification = findViewById(R.id.tvNotification);
        progressBar = findViewById(R.id.progressBar);

        recyclerList = findViewById(R.id.recyclerList);
        ivCloseEditSearch = findViewById(R.id.ivCloseEditSearch);
        rlSwitchLang = findViewById(R.id.rlSwitchLang);
        rlThayDoiNN = findViewById(R.id.rlThayDoiNN);
        tvEnglishSpanish = findViewById(R.id.tvEnglishSpanish);
        tvSpanishEnglish = findViewById(R.id.tvSpanishEnglish);
        tvTitleS = findViewById(R.id.tvTitleS);
        tvSwitchLang = findViewById(R.id.tvSwitchLang);
        rlResult = findViewById(R.id.rlResult);
        ivSetting = findViewById(R.id.ivSetting);
        rlBoxTypeType1 = findViewById(R.id.rlBoxTypeType1);
        rlBoxTypeType2 = findViewById(R.id.rlBoxTypeType2);
        tvBoxType1 = findViewById(R.id.tvBoxType1);
        tvBoxType2 = findViewById(R.id.tvBoxType2);
        tvTitleWord = findViewById(R.id.tvTitleWord);
        rlWrapSearch = findViewById(R.id.rlWrapSearch);

        rlHome = findViewById(R.id.rlHome);
        webviewHome = findViewById(R.id.webviewHome);
        progressBarHome = findViewById(R.id.progressBarHome);
        rlBoxTypeType3 = findViewById(R.id.rlBoxTypeType3);

        ivBoxType1 = findViewById(R.id.ivBoxType1);
        ivBoxType2 = findViewById(R.id.ivBoxType2);
        ivBoxType3 = findViewById(R.id.ivBoxType3);

        tvBoxType3 = findViewById(R.id.tvBoxType3);

        ivMenu = findViewById(R.id.ivMenu);
        drawerLayout = findViewById(R.id.drawer_layout);

        // Adding the watcher makes every edit of the search box, including the setText("") in
        // onClick, run afterTextChanged.
        etValueSearch.addTextChangedListener(this);
        ivMenu.setOnClickListener(this);
        ivCloseEditSearch.setOnClickListener(this);
        rlSwitchLang.setOnClickListener(this);
        rlThayDoiNN.setOnClickListener(this);
        tvEnglishSpanish.setOnClickListener(this);
        tvSpanishEnglish.setOnClickListener(this);
        tvTitleS.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        rlBoxTypeType1.setOnClickListener(this);
        rlBoxTypeType2.setOnClickListener(this);
        rlBoxTypeType3.setOnClickListener(this);
    }

    /**
     * Shows the stored search mode by selecting one box image; "start" and "contain" are compared
     * ignoring case, and any other value leaves both selections unchanged. Both branches set both
     * labels to white, so only the image selection differs.
     */
    private void LoadTypeSearch() {
        String type = Session.getSearchType(MainActivity.this);
        if (type.equalsIgnoreCase("start")) {
            ivBoxType1.setSelected(true);
            ivBoxType2.setSelected(false);

            tvBoxType1.setTextColor(Color.parseColor("#ffffff"));
            tvBoxType2.setTextColor(Color.parseColor("#ffffff"));
        } else if (type.equalsIgnoreCase("contain")) {
            ivBoxType2.setSelected(true);
            ivBoxType1.setSelected(false);

            tvBoxType2.setTextColor(Color.parseColor("#ffffff"));
            tvBoxType1.setTextColor(Color.parseColor("#ffffff"));
        }

    }

    @Override
    public void onClick(View v) {
        // The checks are separate if statements, but since the ids are distinct at most one branch
        // runs for any click.
        int id = v.getId();

        if (R.id.ivMenu == id) {
            drawerLayout.openDrawer(Gravity.LEFT);
            Helper.hideKeyboard(MainActivity.this, etValueSearch);
        }
        if (R.id.ivCloseEditSearch == id) {
            // Clearing the text runs afterTextChanged with an empty value, which reloads the top
            // words; the filter("") call also clears any filter on the current adapter.
            etValueSearch.setText("");
            if (searchWordAdapter != null) {
                searchWordAdapter.getFilter().filter("");
            }
        }
        // Three different views toggle the same language panel.
        if (R.id.rlSwitchLang == id || R.id.tvTitleS == id || R.id.rlThayDoiNN == id) {
            ShowHideSwitchLanguage();
        }
        if (R.id.tvEnglishSpanish == id) {
            ChoiceLanguage("american-oxford");
        }
        if (R.id.tvSpanishEnglish == id) {
            ChoiceLanguage("oxford-american");
        }
        if (R.id.ivSetting == id) {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            // Uses request code 4567, which onActivityResult does not handle, so whatever
            // SettingActivity returns is ignored here; theme changes are picked up in onResume.
            startActivityForResult(intent, 4567);
        }
        if (R.id.rlBoxTypeType1 == id) {
            // Changing the mode only saves it and updates the boxes; the current list is not
            // searched again, and the new mode applies from the next edit.
            Session.setSearchType(MainActivity.this, "start");
            LoadTypeSearch();
        }
        if (R.id.rlBoxTypeType2 == id) {
            Session.setSearchType(MainActivity.this, "contain");
            LoadTypeSearch();
        }
        if (R.id.rlBoxTypeType3 == id) {
            // Toggles the home mode. Turning it off saves "topword" and hides the panel; turning
            // it on saves "wordday", shows the panel and fetches the page again.
            if (ivBoxType3.isSelected()) {
                Session.setScreenHome(MainActivity.this, "topword");
                rlHome.setVisibility(View.GONE);
                ivBoxType3.setSelected(false);
            } else {
                Session.setScreenHome(MainActivity.this, "wordday");
                rlHome.setVisibility(View.VISIBLE);
                ivBoxType3.setSelected(true);

                LoadSrceenHome();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit. Non-empty text hides the home panel, shows the clear icon and
     * searches in "search" mode. Empty text brings the panel back based on the stored home mode
     * and reloads the top words.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            rlHome.setVisibility(View.GONE);
            ivCloseEditSearch.setVisibility(View.VISIBLE);
            tvTitleWord.setText("Results");
            // Apostrophes are removed before the search, so typing "don't" searches for "dont".
            mainPresenter.SearchWord(s.toString().replace("'", ""), "search", Session.getSearchType(MainActivity.this), new LoadCallBackListenerOut<ArrayList<Word>>() {
                @Override
                public void onSuccess(ArrayList<Word> object) {
                    mainPresenter.ResultSearchWord(object);
                }

                @Override
                public void onErrorNoNetwork(ArrayList<Word> object) {

                }
            });
        } else {
            if (Session.getScreenHome(MainActivity.this).equals("wordday")) {
                rlHome.setVisibility(View.VISIBLE);
            } else {
                rlHome.setVisibility(View.GONE);
            }
            ivCloseEditSearch.setVisibility(View.GONE);
            tvTitleWord.setText("Top words");
            mainPresenter.SearchWord("", "top", Session.getSearchType(MainActivity.this), new LoadCallBackListenerOut<ArrayList<Word>>() {
                @Override
                public void onSuccess(ArrayList<Word> object) {
                    mainPresenter.ResultSearchWord(object);
                }

                @Override
                public void onErrorNoNetwork(ArrayList<Word> object) {

                }
            });
        }
    }

    /**
     * Loads the recent words for the current lang and replaces the list adapter. A tap passes the
     * whole recent list and the tapped index to the detail screen, and check_filter does nothing
     * here. An empty result hides the list and shows tvNotification without changing its text.
     */
    private void Recent() {
        wordInterator.GetListRecent(lang, new LoadCallBackListenerOut<ArrayList<Word>>() {
            @Override
            public void onSuccess(final ArrayList<Word> lista) {
                if (lista.size() > 0) {
                    tvNotification.setVisibility(View.GONE);
                    rlResult.setVisibility(View.VISIBLE);
                    recyclerList.setVisibility(View.VISIBLE);
                    tvNotification.setVisibility(View.GONE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.this);

                    recyclerList.setLayoutManager(linearLayoutManager);

                    searchWordAdapter = new SearchWordAdapter(MainActivity.this, lista, new SearchWordAdapter.WordAdapterListener() {
                        @Override
                        public void click_item(Word word, int index) {
                            Intent intent = new Intent(MainActivity.this, WordDetailActivity.class);
                            Bundle extra = new Bundle();
                            extra.putSerializable("objects", lista);
                            extra.putInt("index", index);
                            extra.putString("type", "");
                            intent.putExtra("WORD", extra);
                            startActivity(intent);
                        }

                        @Override
                        public void click_phatam(Word word, int index) {
                            Helper.hideKeyboard(MainActivity.this, etValueSearch);
                        }

                        @Override
                        public void click_like(Word word, int index) {

                        }

                        @Override
                        public void check_filter(int i) {

                        }
                    });
                    recyclerList.setItemAnimator(new DefaultItemAnimator());
                    // After this, searchWordAdapter is the recent-list adapter, so the clear
                    // button in onClick filters this list.
                    recyclerList.setAdapter(searchWordAdapter);
                } else {
                    tvNotification.setVisibility(View.VISIBLE);
                    rlResult.setVisibility(View.GONE);
                    recyclerList.setVisibility(View.GONE);
                    recyclerList.setAdapter(null);
                }

            }

            @Override
            public void onErrorNoNetwork(ArrayList<Word> object) {

            }
        });
    }

    /**
     * Applies the stored theme color again on each resume, so a color chosen in SettingActivity
     * shows once this screen is back in front. The stored value must be a string Color.parseColor
     * accepts, such as "#RRGGBB".
     */
    @SuppressLint("ResourceType")
    @Override
    public void onResume() {
        super.onResume();
        String color = Session.getColorTheme(MainActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window must draw the system bar backgrounds, with translucent status cleared,
            // for setStatusBarColor to take effect; this part runs only on API 21 and up.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        // The search bar background is colored on every API level, not just where the status bar
        // can be tinted.
        rlWrapSearch.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When launched with TYPE "ENGLISH", the activity finishes as soon as it stops, for
        // example once the detail screen covers it.
        if (TYPE != null)
            if (TYPE.equals("ENGLISH"))
                finish();
    }

    @Override
    public void CheckVersion(String response) {
        // Expects JSON whose "update" and "payment" fields are integer strings; for example
        // {"update":"1","payment":"0"} opens the update popup and stores false. Only JSONException
        // is caught here.
        try {
            JSONObject json = new JSONObject(response);
            int update = Integer.parseInt(json.getString("update"));
            int payment = Integer.parseInt(json.getString("payment"));
            if (update == 1) {
                Intent intent = new Intent(MainActivity.this, ConfirmNotification2Activity.class);

                intent.putExtra("TITLE", getResources().getString(R.string.notification));
                intent.putExtra("DESCRIPTION", getResources().getString(R.string.update_version));
                intent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                intent.putExtra("TYPE", "");
                // Request code 456 is the one onActivityResult checks to react to the popup's
                // answer.
                startActivityForResult(intent, 456);
            }
            // The payment flag is saved whether or not an update is shown, but only if all parsing
            // above succeeded.
            Session.setPTTT(MainActivity.this, payment == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes a result list. A non-empty list becomes this.list and gets a new adapter with its own
     * tap and filter handlers. An empty list hides the results and shows "No results"; in that
     * case this.list and the old adapter are kept.
     */
    @Override
    public void ResultSearchWord(final ArrayList<Word> list) {
        if (list.size() > 0) {
            this.list=list;
            rlResult.setVisibility(View.VISIBLE);
            recyclerList.setVisibility(View.VISIBLE);
            tvNotification.setVisibility(View.GONE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.this);

            recyclerList.setLayoutManager(linearLayoutManager);

            searchWordAdapter = new SearchWordAdapter(MainActivity.this, this.list, new SearchWordAdapter.WordAdapterListener() {
                @Override
                public void click_item(Word word, int index) {
                    // Saves the tapped word's id as a recent search for the current lang before
                    // opening the detail screen with the full list and the tapped index.
                    wordInterator.SaveRecentSearchWord(lang, word.getId());
                    Intent intent = new Intent(MainActivity.this, WordDetailActivity.class);
                    Bundle extra = new Bundle();
                    extra.putSerializable("objects", list);
                    extra.putInt("index", index);
                    extra.putString("type", "");
                    intent.putExtra("WORD", extra);
                    startActivity(intent);
                }

                @Override
                public void click_phatam(Word word, int index) {
                    Helper.hideKeyboard(MainActivity.this, etValueSearch);
                }

                @Override
                public void click_like(Word word, int index) {

                }

                @Override
                public void check_filter(int i) {
                    // check_filter reports a count: zero hides the list and shows the no_result
                    // text, and any other value shows the list again.
                    if (i == 0) {
                        recyclerList.setVisibility(View.GONE);
                        tvNotification.setGravity(Gravity.CENTER_HORIZONTAL);
                        tvNotification.setText(getResources().getString(R.string.no_result));
                        tvNotification.setVisibility(View.VISIBLE);
                    } else {
                        recyclerList.setVisibility(View.VISIBLE);
                        tvNotification.setVisibility(View.GONE);
                    }

                }
            });
            recyclerList.setItemAnimator(new DefaultItemAnimator());
            recyclerList.setAdapter(searchWordAdapter);
        } else {
            rlResult.setVisibility(View.GONE);
            recyclerList.setVisibility(View.GONE);
            tvNotification.setVisibility(View.VISIBLE);
            tvNotification.setText("No results");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 456 with result code 1456, and then reads the "STATUS" extra from
        // data; the app's store page opens in an external viewer only when that value is "OK".
        if (requestCode == 456) {
            if (resultCode == 1456) {
                String confirm = data.getStringExtra("STATUS");
                if (confirm.equals("OK")) {
                    Uri uriUrl = Uri.parse("https://play.google.com/store/apps/details?id=oxford.dictionary.american_english");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and that press does not count toward exiting.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Exit needs two presses within 2000 ms: a press at 0 s shows the toast, a press at
            // 1.5 s exits, and a press at 2.5 s finds the flag reset and shows the toast again.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(MainActivity.this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Toggles the language panel; any visibility other than GONE, including INVISIBLE, switches it
     * to GONE.
     */
    private void ShowHideSwitchLanguage() {
        if (rlThayDoiNN.getVisibility() == View.GONE) {
            rlThayDoiNN.setVisibility(View.VISIBLE);
        } else
            rlThayDoiNN.setVisibility(View.GONE);
    }

    /**
     * Saves the chosen language in the field and in Session, updates the label, toggles the panel
     * (which closes it when it was open), and then loads the recent words for the new language.
     */
    private void ChoiceLanguage(String type) {
        this.lang = type;
        Session.setLangSwitch(MainActivity.this, type);
        if (this.lang.equals("american-oxford")) {
            tvSwitchLang.setText(getResources().getString(R.string.dict_1));
        } else
            tvSwitchLang.setText(getResources().getString(R.string.dict_2));
        ShowHideSwitchLanguage();
        Recent();
    }

}
