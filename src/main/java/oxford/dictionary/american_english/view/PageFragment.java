/*
 * Shows one page of a test category. The page has a slide-out left menu that lists sub-levels and
 * their test units, and a WebView that renders the chosen unit's HTML inside a fixed page shell
 * from the app's assets. newInstance stores the page number and category as arguments, and
 * onCreate reads them back. onCreateView finds the views, builds the interactors and calls
 * LoadMenu, which renders the first level's first unit and fills the menu. Picking a unit renders
 * it through the shared testUnitFirstLoad field, toggles the menu and may show a video ad.
 */
package oxford.dictionary.american_english.view;

import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.ads.Admob;
import oxford.dictionary.american_english.crimeparent.Recipe;
import oxford.dictionary.american_english.crimeparent.RecipeAdapter;
import oxford.dictionary.american_english.model.AdsInterator;
import oxford.dictionary.american_english.model.BaiTestInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Ads;
import oxford.dictionary.american_english.model.entity.Hits;
import oxford.dictionary.american_english.model.entity.TestCategory;
import oxford.dictionary.american_english.model.entity.TestUnit;
import oxford.dictionary.american_english.utils.AnimationControl;
import oxford.dictionary.american_english.utils.BaseSettup;

public class PageFragment extends Fragment implements View.OnClickListener {
    /**
     * These are argument keys: newInstance writes the same two keys that onCreate reads, so both
     * sides must keep using these constants.
     */
    public static final String TEST_CATEGORY = "TEST_CATEGORY";
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    private TestCategory testCategory;
    RecyclerView reListCategory;
    View view;
    RelativeLayout rlWrapper, rlContent, rlMenuLeft, rlWrapLeft;
    BaiTestInterator baiTestInterator;
    private RecipeAdapter mAdapter;
    WebView webviewMenu, webview;
    WebSettings wsettings;
    Admob admob = null;
    Ads ads = null;
    AdsInterator adsInterator = null;
    AnimationControl animationManager = new AnimationControl();
    ImageView ivMenuLeft;
    /**
     * This is the unit whose content LoadContent renders. It stays null until the first level's
     * units arrive in LoadMenu or a menu item is picked, and LoadContent must not run before then.
     */
    TestUnit testUnitFirstLoad = null;
    int h = 0;

    /**
     * The values go into the fragment's arguments rather than constructor fields, because the
     * framework keeps arguments and hands them back when it recreates the fragment, and onCreate
     * then reads them again.
     */
    public static PageFragment newInstance(int page, TestCategory testCategory) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putSerializable(TEST_CATEGORY, testCategory);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come only from the arguments, so a fragment not made through newInstance has
        // null arguments and fails here.
        mPage = getArguments().getInt(ARG_PAGE);
        testCategory = (TestCategory) getArguments().getSerializable(TEST_CATEGORY);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_page, container, false);
        // Views are looked up first because LoadMenu's callbacks write to reListCategory and the
        // web view; baiTestInterator must also exist before LoadMenu is called.
        InitId();
        admob = new Admob(getActivity());
        adsInterator = new AdsInterator(getActivity());
        // The ad settings are read once here and reused by every later AddHitsAndShowVideoAds
        // call.
        ads = adsInterator.GetAds();
        baiTestInterator = new BaiTestInterator(getActivity());
        LoadMenu();
        BaseSettup baseSettup = new BaseSettup(getActivity());
        baseSettup.SetAdsBannerFooter(getResources().getString(R.string.ads_1), rlWrapper, rlContent);
        return view;
    }


    private void InitId() {
        rlWrapper = view.findViewById(R.id.rlWrapper);
        rlContent = view.findViewById(R.id.rlContent);
        rlMenuLeft = view.findViewById(R.id.rlMenuLeft);
        rlWrapLeft = view.findViewById(R.id.rlWrapLeft);
        webviewMenu = view.findViewById(R.id.webviewMenu);
        ivMenuLeft = view.findViewById(R.id.ivMenuLeft);
        webview = view.findViewById(R.id.webview);
        reListCategory = view.findViewById(R.id.reListCategory);

        // Taps on rlWrapper and rlContent close an open menu in onClick; rlWrapLeft has a listener
        // but no branch there, so taps on it leave the menu as it is.
        rlMenuLeft.setOnClickListener(this);
        rlWrapLeft.setOnClickListener(this);
        rlWrapper.setOnClickListener(this);
        rlContent.setOnClickListener(this);
        // Both web views get the same settings; JavaScript and DOM storage are switched on because
        // the page shell built in LoadContent runs jQuery and other asset scripts.
        wsettings = webviewMenu.getSettings();
        webviewMenu.getSettings().setUseWideViewPort(true); // Enable responsive layout
        wsettings.setJavaScriptEnabled(true);
        webviewMenu.getSettings().setDomStorageEnabled(true);
        webviewMenu.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        wsettings = webview.getSettings();
        webview.getSettings().setUseWideViewPort(true); // Enable responsive layout
        wsettings.setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);


    }

    /**
     * Records a hit of type "post" through adsInterator. Only once that succeeds does it show a
     * full-screen video ad, and only when the settings read in onCreateView have open_video equal
     * to 1; any other value, or a no-network result, shows nothing. The ad listener reacts to no
     * event.
     */
    private void AddHitsAndShowVideoAds() {
        adsInterator.AddHitsAds("post", new LoadCallBackListenerOut<Hits>() {
            @Override
            public void onSuccess(Hits object) {
                if (ads.getOpen_video() == 1) {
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

            @Override
            public void onErrorNoNetwork(Hits object) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the menu handle toggles the menu; tapping the wrapper or content only closes it,
        // and does nothing when it is already gone.
        int id = v.getId();
        if (R.id.rlMenuLeft == id) {
            ShowHideMenu();

        } else if (R.id.rlWrapper == id) {
            if (rlWrapLeft.getVisibility() == View.VISIBLE) {
                rlWrapLeft.setVisibility(View.GONE);
                animationManager.runAnimations(getActivity(), rlWrapLeft, R.anim.slide_hide_left);
                ivMenuLeft.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arr_next));
            }

        }
        else if (R.id.rlContent == id) {
            if (rlWrapLeft.getVisibility() == View.VISIBLE) {
                rlWrapLeft.setVisibility(View.GONE);
                animationManager.runAnimations(getActivity(), rlWrapLeft, R.anim.slide_hide_left);
                ivMenuLeft.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arr_next));
            }

        }
    }

    private void LoadContent() {

        // This is the page shell that opens the nested containers; the unit's HTML is placed
        // inside the activity_area div. Its relative stylesheet paths are resolved against the
        // base URL given to loadDataWithBaseURL.
        String headerHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"study/css/reset.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"study/css/chosen.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"study/css/ldo.activity-center.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"study/css/ldo.activity.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"study/css/style.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "<script type=\"text/javascript\">\n" +
                "        _title_short = 'ldoce6';\n" +
                "    </script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "        _title_short = 'ldoce6';\n" +
                "        _popup_title_short = 'ldoce6';\n" +
                "    </script>" +
                "<script src=\"file:///android_asset/study/js/jquery.min.js\"></script>" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/chosen.jquery.js\"></script>\n" +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/study/js/jquery-ui-1.10.3.custom.min.js\"></script>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/jquery.ui.touch-punch.min.js\"></script>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/udo.dblclk.js\"></script>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/ldo.activity.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  id=\"container\"><div id=\"content-container\">\n" +
                "            <div id=\"content_shadow_left\">\n" +
                "                <div id=\"content_shadow_right\">\n" +
                "                    <div id=\"content\">\n" +
                "                        <div id=\"inner-content\">\n" +
                "                           \n" +
                "                            <div id=\"subview_container\">\n" +
                "\n" +
                "                                <script type=\"text/javascript\">\n" +
                "                                    _menu_id = 'study_centre';\n" +
                "                                </script>\n" +
                "\n" +
                "                                <div id=\"dict_content\">\n" +
                "                              \n" +
                "                                    <div id=\"activityengine_container\">\n" +
                "                                        <div id=\"activity_container\">\n" +
                "                                            <div id=\"activity_area\">";


        // Closes every div the header opened, in reverse order, and loads init_t.js after the
        // content so that script runs with the unit's markup already in the document.
        String footerHtml = "</div>\n" +
                "                                        </div>\n" +
                "                                    </div>\n" +
                "                                </div>\n" +
                "                            </div>\n" +
                "                        </div>\n" +
                "                    </div>\n" +
                "                </div>\n" +
                "            </div>\n" +
                "        </div></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/init_t.js\"></script>\n" +
                "</body>\n" +
                "</html>";
        // Throws if no unit has been set yet, since testUnitFirstLoad starts as null.
        String content = testUnitFirstLoad.getContent();


        webview.getSettings().setAllowFileAccess(true);
        // File access is enabled so asset files can load. The base URL has no trailing slash, so
        // its last segment is dropped when relative paths are resolved: "study/css/reset.css"
        // becomes android_asset/study/css/reset.css, and "html/css/font-awesome.min.css" becomes
        // android_asset/html/css/font-awesome.min.css.
        webview.loadDataWithBaseURL("file:///android_asset/study", headerHtml + content + footerHtml, "text/html", "utf-8", null);
    }

    /**
     * Only View.GONE counts as closed. From GONE, the menu and its handle slide in and the arrow
     * switches to arr_pre; any other visibility hides the menu with the slide-out animation and
     * restores arr_next.
     */
    private void ShowHideMenu() {
        if (rlWrapLeft.getVisibility() == View.GONE) {
            rlWrapLeft.setVisibility(View.VISIBLE);
            animationManager.runAnimations(getActivity(), rlWrapLeft, R.anim.slide_show_right);
            animationManager.runAnimations(getActivity(), rlMenuLeft, R.anim.slide_show_right);
            ivMenuLeft.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arr_pre));

        } else {
            rlWrapLeft.setVisibility(View.GONE);
            animationManager.runAnimations(getActivity(), rlWrapLeft, R.anim.slide_hide_left);
            ivMenuLeft.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arr_next));
        }
    }

    /**
     * Loads in two stages: the category's levels first, then one GetListTest request per level,
     * each adding a Recipe to the shared recipes list when its result arrives. The adapter is
     * built on that same list object right after the requests are issued, so entry order follows
     * the order the callbacks fire. No-network results at either stage are dropped, and those
     * entries are left out of the menu.
     */
    private void LoadMenu() {
        //LOAD MENU
        final ArrayList<Recipe> recipes = new ArrayList<>();
        baiTestInterator.GetListLevel_ParentId(testCategory, new LoadCallBackListenerOut<ArrayList<TestCategory>>() {
            @Override
            public void onSuccess(final ArrayList<TestCategory> object) {
                for (int k = 0; k < object.size(); k++) {
                    // Copied into a final local so each callback keeps its own level index.
                    final int finalK = k;
                    baiTestInterator.GetListTest(object.get(k), new LoadCallBackListenerOut<ArrayList<TestUnit>>() {
                        @Override
                        public void onSuccess(ArrayList<TestUnit> testUnits) {
                            Recipe recipe = new Recipe(object.get(finalK).getName(), testUnits);
                            recipes.add(recipe);
                            // Only the first level's result triggers the initial render, using its
                            // first unit; if that level has no units, get(0) throws.
                            if (finalK == 0) {
                                testUnitFirstLoad = testUnits.get(0);
                                LoadContent();
                            }

                        }

                        @Override
                        public void onErrorNoNetwork(ArrayList<TestUnit> object) {

                        }
                    });

                }

                // Picking a child unit in the menu hands back the TestUnit itself, so the page
                // renders it directly without looking it up by position.
                mAdapter = new RecipeAdapter(getActivity(), recipes, new RecipeAdapter.RecipeAdapterListener() {
                    @Override
                    public void click_child_item(TestUnit testUnit, int parentPosition, int childPosition) {
                        // Selecting a unit renders it, toggles the menu and then runs the hit and
                        // ad check in AddHitsAndShowVideoAds().
                        testUnitFirstLoad = testUnit;
                        LoadContent();
                        ShowHideMenu();
                        AddHitsAndShowVideoAds();
                    }
                });

                // set expand/collapse callback
                mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                    @Override
                    @UiThread
                    public void onParentExpanded(int parentPosition) {
                        Recipe expandedRecipe = recipes.get(parentPosition);
                        expandedRecipe.getName();
                    }

                    @Override
                    @UiThread
                    public void onParentCollapsed(int parentPosition) {
                        Recipe collapsedRecipe = recipes.get(parentPosition);
                        collapsedRecipe.getName();
                    }
                });
                reListCategory.setAdapter(mAdapter);

                // A default LinearLayoutManager lays the menu entries out as a vertical column.
                reListCategory.setLayoutManager(new LinearLayoutManager(getActivity()));

            }

            @Override
            public void onErrorNoNetwork(ArrayList<TestCategory> object) {

            }
        });

    }


}
