/*
 * Lists collocations in a fragment that follows the shared search box of MainTabActivity: empty
 * text loads the "top" collocations, and any other text runs a "search" query. Queries go through
 * CollocationsPresenter, built with this fragment as its FragmentCollocationsView, and each
 * success callback hands the list to the presenter's ResultSearchWord; this fragment's
 * ResultSearchWord then builds a new RecyclerView adapter or shows a no-results notice. Tapping an
 * item opens the premium screen once the stored collocation limit is above 6; otherwise it records
 * a recent search and opens the detail screen. The text watcher is added in InitId and removed in
 * onDestroyView.
 */
package oxford.dictionary.american_english.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.SearchCollocationsAdapter;
import oxford.dictionary.american_english.model.CollocationsInterator;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Collocations;
import oxford.dictionary.american_english.presenter.CollocationsPresenter;
import oxford.dictionary.american_english.utils.Helper;
import oxford.dictionary.american_english.utils.Session;

/**
 * TextWatcher lets afterTextChanged react to edits in the activity's search box, since the
 * fragment has no search field of its own.
 */
public class FragmentCollocations extends android.support.v4.app.Fragment implements TextWatcher, FragmentCollocationsView{
    public static MainActivity instance;

    View rootView;

    RelativeLayout rlWrapper,rlContent,rlBoxSearch;
    public RecyclerView recyclerList;

    public TextView tvNotification;

    ProgressBar progressBar,progressBarHome;
    CollocationsPresenter collocationsPresenter=null;
    /**
     * Used only to save a recent search when an item opens; all queries go through the presenter.
     */
    CollocationsInterator collocationsInterator =null;

    RelativeLayout rlHome,rlBoxTypeType1,rlBoxTypeType2,rlBoxTypeType3;
    RelativeLayout rlResult;
    TextView tvTitleWord,tvBoxType1,tvBoxType2,tvBoxType3 ;
    ImageView ivMenu,ivBoxType1,ivBoxType2,ivBoxType3;
    RelativeLayout rlThayDoiNN;
    SearchCollocationsAdapter searchCollocationsAdapter=null;
    /**
     * Holds the last non-empty result; an empty result leaves the previous list in place.
     */
    ArrayList<Collocations> list=new ArrayList<>();
    WebView webviewHome;
    RelativeLayout rlSwitchLang,rlWrapSearch;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // InitId must follow the inflate because it looks up every view in rootView.
        rootView=inflater.inflate(R.layout.fragment_collocations,null);
        InitId();
        collocationsPresenter=new CollocationsPresenter(this,getActivity());
        collocationsInterator=new CollocationsInterator(getActivity());
        // The title and the "top" query match the empty-box state of afterTextChanged, so the
        // first screen looks the same as a cleared search.
        tvTitleWord.setText("Top collocations");

        // An empty query in mode "top" asks for the default list, and the search type is read from
        // Session so it follows the saved choice.
        collocationsPresenter.SearchWord("", "top", Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Collocations>>() {
            @Override
            public void onSuccess(ArrayList<Collocations> object) {
                collocationsPresenter.ResultSearchWord(object);

            }

            @Override
            public void onErrorNoNetwork(ArrayList<Collocations> object) {

            }
        });
        return rootView;
    }


    private void InitId() {
        rlWrapper=  rootView.findViewById(R.id.rlWrapper)   ;
        rlContent= rootView.findViewById(R.id.rlContent);
        rlBoxSearch=  rootView.findViewById(R.id.rlBoxSearch);
        tvNotification= rootView.findViewById(R.id.tvNotification);
        recyclerList=  rootView.findViewById(R.id.recyclerList);
        rlResult=  rootView.findViewById(R.id.rlResult);
        tvTitleWord=  rootView.findViewById(R.id.tvTitleWord);
        rlHome=  rootView.findViewById(R.id.rlHome);
        webviewHome=  rootView.findViewById(R.id.webviewHome);
        progressBarHome=  rootView.findViewById(R.id.progressBarHome);
        // Each new view adds this watcher to the shared box; the removal in onDestroyView stops
        // the box from calling a fragment whose views are gone.
        MainTabActivity.instance.etValueSearch.addTextChangedListener(this);



        // requestFocus returns true only when the box takes focus, and only then is the soft
        // keyboard asked to show.
        if ( MainTabActivity.instance.etValueSearch.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    // The search box outlives this view, so the view's watcher is taken off it with the view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainTabActivity.instance.etValueSearch.removeTextChangedListener(this);
    }
    ////chuc nang filter Text
    ////list item dua vao tenitem
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit runs a new query: one or more characters searches the typed text, while
        // clearing the box goes back to the top list.
        if (editable.length() > 0) {
            rlHome.setVisibility(View.GONE);

            MainTabActivity.instance.ivCloseEditSearch.setVisibility(View.VISIBLE);

            tvTitleWord.setText("Results");

            collocationsPresenter.SearchWord(editable.toString(), "search", Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Collocations>>() {
                @Override
                public void onSuccess(ArrayList<Collocations> object) {
                    collocationsPresenter.ResultSearchWord(object);
                }

                @Override
                public void onErrorNoNetwork(ArrayList<Collocations> object) {

                }
            });


        } else {

            // The home panel comes back only when the saved home screen setting is "wordday"; any
            // other value keeps it hidden.
            if(Session.getScreenHome(getActivity()).equals("wordday")) {
                rlHome.setVisibility(View.VISIBLE);
            }else{
                rlHome.setVisibility(View.GONE);
            }

            MainTabActivity.instance.ivCloseEditSearch.setVisibility(View.GONE);

            tvTitleWord.setText("Top collocations");

            collocationsPresenter.SearchWord("", "top",Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Collocations>>() {
                @Override
                public void onSuccess(ArrayList<Collocations> object) {
                    collocationsPresenter.ResultSearchWord(object);
                }

                @Override
                public void onErrorNoNetwork(ArrayList<Collocations> object) {

                }
            });
        }

    }

    @Override
    public void ResultSearchWord(ArrayList<Collocations> list) {
        // Nothing is added to the old list: each non-empty result replaces the field and gets a
        // fresh layout manager and adapter.
        if (list.size() > 0) {
            this.list=list;



            rlResult.setVisibility(View.VISIBLE);
            recyclerList.setVisibility(View.VISIBLE);
            tvNotification.setVisibility(View.GONE);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerList.setLayoutManager(linearLayoutManager);
            //set layout recycler list
            searchCollocationsAdapter = new SearchCollocationsAdapter(getActivity(), this.list, new SearchCollocationsAdapter.CollocationsAdapterListener() {
                @Override
                public void click_item(Collocations collocations, int position) {
                    // A stored limit of 7 or more sends the user to PremiumActivity, while 6 or
                    // less still opens the detail screen.
                    if(Session.getLimitCollocations(getActivity())>6){
                        Intent intent =new Intent(getActivity(),PremiumActivity.class);
                        startActivity(intent);
                    }else{
                        // The recent search is saved with an empty word and the collocation's id
                        // before the detail screen starts.
                        collocationsInterator.SaveRecentSearchWord("",collocations.getId());
                        Intent intent =new Intent(getActivity(),CollocationsDetailActivity.class);
                        Bundle bundle=new Bundle();
                        // The bundle carries the whole result list and the tapped position under
                        // "COLLOCATIONS" for the detail screen.
                        bundle.putSerializable("objects",list);
                        bundle.putInt("index",position);
                        intent.putExtra("COLLOCATIONS",bundle);
                        startActivity(intent);
                    }


                }

                @Override
                public void click_phatam(Collocations word, int position) {
                    // Tapping the pronunciation control here only closes the keyboard of the
                    // shared search box.
                    Helper.hideKeyboard(getActivity(), MainTabActivity.instance.etValueSearch );
                }

                @Override
                public void click_like(Collocations word, int position) {

                }

                @Override
                public void check_filter(int length) {
                    // The adapter reports how many items its filter kept; zero hides the list and
                    // shows the no_result string centred in its place.
                    if (length == 0) {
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
            recyclerList.setItemAnimator(new DefaultItemAnimator());//setting hieu ung cho item recycler list
            recyclerList.setAdapter(searchCollocationsAdapter);


        }else{


            // An empty result hides the whole result panel, not only the list, and shows "No
            // results".
            rlResult.setVisibility(View.GONE);
            recyclerList.setVisibility(View.GONE);

            tvNotification.setVisibility(View.VISIBLE);
            tvNotification.setText("No results");
        }
    }


    /**
     * Clears the adapter filter so every item of the current list shows again; before the first
     * non-empty result there is no adapter, so nothing happens.
     */
    public void CloseEditSearch() {
        if(searchCollocationsAdapter!=null){
            searchCollocationsAdapter.getFilter().filter("");
        }
    }

}
