/*
 * Shows a list of dictionary words and a web-rendered home panel beneath a search box that belongs
 * to MainTabActivity.instance. On creation it binds its views and registers itself as a watcher on
 * that shared box. It then sets the box hint from the stored language, builds the presenter and
 * both interactors, starts loading the home HTML, and requests the top-words list. Each edit of
 * the box requests either a search for the typed text or, once the box is empty, the top list
 * again. Each result is handed to mainPresenter, and the fragment shows a list through its own
 * ResultSearchWord as a MainView. Links tapped in the home WebView are matched by URL path and
 * open word details, topic details or the topic screen.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.SearchWordAdapter;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.WordDetailInterator;
import oxford.dictionary.american_english.model.WordInterator;
import oxford.dictionary.american_english.model.entity.Topic;
import oxford.dictionary.american_english.model.entity.Word;
import oxford.dictionary.american_english.presenter.MainPresenter;
import oxford.dictionary.american_english.utils.Helper;
import oxford.dictionary.american_english.utils.Session;

/**
 * Acts as the TextWatcher for the shared search box, and as the MainView passed to MainPresenter.
 */
public class FragmentHome extends Fragment implements TextWatcher, MainView {
    RelativeLayout rlWrapper, rlContent, rlBoxSearch, rlWrapSearch, rlResult;
    RelativeLayout rlBoxTypeType1, rlBoxTypeType2, rlBoxTypeType3, rlHome;
    ImageView ivBoxType1, ivBoxType2, ivBoxType3, ivMenu;
    RelativeLayout rlSwitchLang, rlThayDoiNN;
    public TextView tvNotification;
    ProgressBar progressBar, progressBarHome;
    public RecyclerView recyclerList;
    TextView tvTitleWord,tvBoxType1, tvBoxType2, tvBoxType3;
    public static MainActivity instance;
    View rootView;
    private MainPresenter mainPresenter;
    private WordInterator wordInterator;
    private WordDetailInterator wordDetailInterator;
    /**
     * Stays null until the first non-empty result arrives, which is why CloseEditSearch checks it
     * first.
     */
    SearchWordAdapter searchWordAdapter = null;
    /**
     * Replaced by each non-empty result, and handed whole to the detail screen when an item is
     * tapped.
     */
    ArrayList<Word> list = new ArrayList<>();
    boolean doubleBackToExitPressedOnce = false;
    WebView webviewHome;
    /**
     * Read from Session once per view creation; it picks the hint and is the key under which
     * recent searches are saved.
     */
    String lang = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout parameters are not resolved against the
        // container; the returned view is attached by the fragment machinery.
        rootView = inflater.inflate(R.layout.fragment_home, null);
        // Must run first, because LoadSrceenHome and the title text below use the views that it
        // looks up.
        InitId();

        lang = Session.getLangSwitch(getActivity());
        // Only the exact value "american-oxford" gets the literal hint; any other stored value
        // gets the search_tint_2 string resource.
        if(lang.equals("american-oxford")){
            MainTabActivity.instance.etValueSearch.setHint("Search...");
        }else{
            MainTabActivity.instance.etValueSearch.setHint(getResources().getString(R.string.search_tint_2));
        }

        // The interactors have to exist before LoadSrceenHome, which calls wordInterator straight
        // away.
        mainPresenter = new MainPresenter(this, getActivity());
        wordInterator = new WordInterator(getActivity());
        wordDetailInterator = new WordDetailInterator(getActivity());

        LoadSrceenHome();

        tvTitleWord.setText("Top words");
        // An empty query with the mode "top" asks for the default list, which is shown under the
        // "Top words" title.
        mainPresenter.SearchWord("", "top", Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Word>>() {
            @Override
            public void onSuccess(ArrayList<Word> object) {
                mainPresenter.ResultSearchWord(object);
            }

            @Override
            public void onErrorNoNetwork(ArrayList<Word> object) {

            }
        });
        return rootView;
    }

    /**
     * Looks up the views inside rootView, which must already be inflated, and attaches this
     * fragment to the activity-owned search box.
     */
    private void InitId() {
        rlWrapper = rootView.findViewById(R.id.rlWrapper);
        rlContent = rootView.findViewById(R.id.rlContent);
        rlBoxSearch = rootView.findViewById(R.id.rlBoxSearch);
        tvNotification = rootView.findViewById(R.id.tvNotification);
        recyclerList = rootView.findViewById(R.id.recyclerList);
        rlResult = rootView.findViewById(R.id.rlResult);
        tvTitleWord = rootView.findViewById(R.id.tvTitleWord);
        rlHome = rootView.findViewById(R.id.rlHome);
        webviewHome = rootView.findViewById(R.id.webviewHome);
        progressBarHome = rootView.findViewById(R.id.progressBarHome);
        // This registration is paired with its removal in onDestroyView, so each recreated view
        // adds exactly one watcher.
        MainTabActivity.instance.etValueSearch.addTextChangedListener(this);

        // The soft keyboard mode is changed only if the box actually took focus.
        if (MainTabActivity.instance.etValueSearch.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    // The search box outlives this view, so the view's watcher is taken off it with the view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainTabActivity.instance.etValueSearch.removeTextChangedListener(this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit, so typing "ab" sends a search for "a" and then one for "ab". Clearing
     * the box sends a top-list request again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            rlHome.setVisibility(View.GONE);
            MainTabActivity.instance.ivCloseEditSearch.setVisibility(View.VISIBLE);
            tvTitleWord.setText("Results");
            mainPresenter.SearchWord(s.toString(), "search", Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Word>>() {
                @Override
                public void onSuccess(ArrayList<Word> object) {
                    mainPresenter.ResultSearchWord(object);
                }

                @Override
                public void onErrorNoNetwork(ArrayList<Word> object) {

                }
            });
        } else {
            // When the box is cleared, the home panel returns only if the home-screen setting is
            // "wordday", the same rule LoadSrceenHome uses.
            if(Session.getScreenHome(getActivity()).equals("wordday")){
                rlHome.setVisibility(View.VISIBLE);
            }else{
                rlHome.setVisibility(View.GONE);
            }
            MainTabActivity.instance.ivCloseEditSearch.setVisibility(View.GONE);
            tvTitleWord.setText("Top words");
            mainPresenter.SearchWord("","top",Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Word>>() {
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


    @Override
    public void CheckVersion(String version) {

    }

    /**
     * On a non-empty list, this swaps in the list and builds a fresh layout manager and adapter on
     * every call. On an empty list, it hides the result area and shows "No results" instead.
     */
    @Override
    public void ResultSearchWord(ArrayList<Word> list) {
        if(list.size()>0){
            this.list=list;
            rlResult.setVisibility(View.VISIBLE);
            recyclerList.setVisibility(View.VISIBLE);
            tvNotification.setVisibility(View.GONE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerList.setLayoutManager(linearLayoutManager);
            searchWordAdapter = new SearchWordAdapter(getActivity(), this.list, new SearchWordAdapter.WordAdapterListener() {
                @Override
                public void click_item(Word word, int index) {
                    // The tapped word's id is stored as a recent search under the current lang
                    // before the detail screen opens.
                    wordInterator.SaveRecentSearchWord(lang,word.getId());
                    Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Here "list" is the method parameter captured by the listener, which is the
                    // same object as this.list. The detail screen therefore gets the full result
                    // list and the tapped position.
                    bundle.putSerializable("objects", list);
                    bundle.putInt("index",index);
                    bundle.putString("type","");
                    intent.putExtra("WORD", bundle);
                    startActivity(intent);
                }

                @Override
                public void click_phatam(Word word, int index) {
                    // The pronunciation tap only hides the keyboard here.
                    Helper.hideKeyboard(getActivity(), MainTabActivity.instance.etValueSearch);
                }

                @Override
                public void click_like(Word word, int index) {

                }

                @Override
                public void check_filter(int i) {
                    // The adapter passes in a number; zero hides the list and shows the no_result
                    // string, and any other value shows the list again.
                    if(i==0){
                        recyclerList.setVisibility(View.GONE);
                        tvNotification.setGravity(Gravity.CENTER_HORIZONTAL);
                        tvNotification.setText(getResources().getString(R.string.no_result));
                        tvNotification.setVisibility(View.VISIBLE);
                    }else{
                        recyclerList.setVisibility(View.VISIBLE);
                        tvNotification.setVisibility(View.GONE);
                    }
                }
            });
            recyclerList.setItemAnimator(new DefaultItemAnimator());
            recyclerList.setAdapter(searchWordAdapter);
        }else{
            rlResult.setVisibility(View.GONE);
            recyclerList.setVisibility(View.GONE);
            tvNotification.setVisibility(View.VISIBLE);
            tvNotification.setText("No results");
        }
    }

    /**
     * Clears the adapter filter back to an empty query. Before the first non-empty result there is
     * no adapter, and this does nothing.
     */
    public void CloseEditSearch() {
        if (searchWordAdapter != null) {
            searchWordAdapter.getFilter().filter("");
        }
    }

    public void LoadSrceenHome() {
        // The selected state of ivBoxType3 on the main activity follows the same "wordday" setting
        // that controls the panel.
        if(Session.getScreenHome(getActivity()).equals("wordday")){
            rlHome.setVisibility(View.VISIBLE);
            MainTabActivity.instance.ivBoxType3.setSelected(true);
        }else{
            rlHome.setVisibility(View.GONE);
            MainTabActivity.instance.ivBoxType3.setSelected(false);
        }

        // The progress bar stays visible until either callback of GetHomeServer hides it.
        progressBarHome.setVisibility(View.VISIBLE);
        WebSettings settings = webviewHome.getSettings();
        webviewHome.getSettings().setUseWideViewPort(true);
        // JavaScript and DOM storage are switched on for the HTML returned by the server.
        settings.setJavaScriptEnabled(true);
        webviewHome.getSettings().setDomStorageEnabled(true);
        webviewHome.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // The progress bar shows until the home content or the no-network page arrives.
        wordInterator.GetHomeServer(new LoadCallBackListenerOut<String>() {
            @Override
            public void onSuccess(String content) {
                progressBarHome.setVisibility(View.GONE);
                // Wraps the server fragment in a complete HTML document, whose relative stylesheet
                // links are resolved against the base URL passed below.
                String header = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "\t<title></title>\n" +
                        "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                        "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                        "    \n" +
                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                        "   \n" +
                        "    <link href=\"html/css/home.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "\n" +
                        "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "\t<div  class=\"wrap\">";

                String footer = "</div>\n" +
                        "    \n" +
                        "</body>\n" +
                        "</html>";

                webviewHome.getSettings().setAllowFileAccess(true);
                webviewHome.loadDataWithBaseURL("file:///android_asset/html",header + content + footer, "text/html", "utf-8", null);

                // The client is attached after the load call and intercepts every link that is
                // tapped in the panel.
                webviewHome.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                        try {
                            URL url = new URL(urlString);
                            // The path is matched by prefix. For a link to /dictionary/abc, the
                            // path "/dictionary/abc" gives the code "abc".
                            if (url.getPath().startsWith("/dictionary/")) {
                                String path = url.getPath();
                                String code = path.replace("/dictionary/","");

                                wordDetailInterator.GetWordCode(code, new LoadCallBackListenerOut<Word>() {
                                    @Override
                                    public void onSuccess(Word object) {
                                        // A null word from the lookup shows an "Empty" toast
                                        // instead of opening the detail screen.
                                        if(object!=null){
                                            ArrayList<Word> words = new ArrayList<>();
                                            words.add(object);
                                            Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("objects", words);
                                            bundle.putInt("index",0);
                                            bundle.putString("type","");
                                            intent.putExtra("WORD", bundle);
                                            startActivity(intent);
                                        }else{
                                            Toast.makeText(getActivity(),"Empty",Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onErrorNoNetwork(Word object) {

                                    }
                                });

                            } else if (url.getPath().startsWith("/topic/")) {
                                String path = url.getPath();
                                Log.d("T1",path);

                                // For a link to /topic/xyz, the path gives the code "xyz". Note
                                // that replace strips every occurrence of "/topic/", not only the
                                // leading one.
                                String code = path.replace("/topic/","");
                                wordDetailInterator.GetOneTopic(code, new LoadCallBackListenerOut<Topic>() {
                                    @Override
                                    public void onSuccess(Topic object) {
                                        if(object!=null){
                                            // A topic opens the same detail screen with one blank
                                            // Word placeholder, the Topic under "topic", and the
                                            // type "topic".
                                            Word word = new Word();
                                            ArrayList<Word> words = new ArrayList<>();
                                            words.add(word);
                                            Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("objects", words);
                                            bundle.putSerializable("topic", object);
                                            bundle.putInt("index",0);
                                            bundle.putString("type","topic");
                                            intent.putExtra("WORD", bundle);
                                            startActivity(intent);
                                        }else{
                                            Toast.makeText(getActivity(),"Empty",Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onErrorNoNetwork(Topic object) {

                                    }
                                });
                            }else if(url.getPath().startsWith("/tab-topic/")){
                                // Opens the topic screen without any extras.
                                Intent intent = new Intent(getActivity(), TopicActivity.class);
                                startActivity(intent);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // Returning true for every URL means the WebView never navigates by
                        // itself. Paths that match none of the three prefixes do nothing, and
                        // malformed URLs are only logged.
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                    }
                });
                webviewHome.setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorNoNetwork(String content) {
                // Uses the same document wrapper as the success path, around the content delivered
                // with the no-network callback. No link client is attached on this path.
                progressBarHome.setVisibility(View.GONE);
                String header = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "\t<title></title>\n" +
                        "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                        "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                        "    \n" +
                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                        "   \n" +
                        "    <link href=\"html/css/home.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "\n" +
                        "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "\t<div  class=\"wrap\">";

                String footer = "</div>\n" +
                        "    \n" +
                        "</body>\n" +
                        "</html>";

                webviewHome.getSettings().setAllowFileAccess(true);
                webviewHome.loadDataWithBaseURL("file:///android_asset/html",header + content + footer, "text/html", "utf-8", null);
            }
        });
    }
}
