/*
 * Lists culture entries in a fragment that follows the shared search box of MainTabActivity: empty
 * text shows the "top" entries, and other text runs a "search" query for the typed string. Queries
 * go through CulturePresenter, built with this fragment as its FragmentCultureView, and each
 * success hands the list to the presenter's ResultSearchWord. This fragment's own ResultSearchWord
 * then builds a new adapter or shows "No results". Tapping an entry opens CultureDetailActivity
 * with the full list and the tapped position. The text watcher is added when the view is created
 * and removed when it is destroyed.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import oxford.dictionary.american_english.R;
import oxford.dictionary.american_english.adapter.CultureAdapter;
import oxford.dictionary.american_english.model.LoadCallBackListenerOut;
import oxford.dictionary.american_english.model.entity.Culture;
import oxford.dictionary.american_english.presenter.CulturePresenter;
import oxford.dictionary.american_english.utils.Session;

public class FragmentCulture extends android.support.v4.app.Fragment implements TextWatcher, FragmentCultureView {

    View rootView;

    RelativeLayout rlWrapper,rlContent,rlBoxSearch;
    public RecyclerView recyclerList;

    public TextView tvNotification;

    ProgressBar progressBar;
    CulturePresenter culturePresenter=null;

    RelativeLayout rlResult;
    TextView tvTitleWord ;
    CultureAdapter cultureAdapter=null;
    /**
     * Keeps the most recent non-empty result; an empty result does not clear it.
     */
    ArrayList<Culture> list=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // InitId runs straight after the inflate because it finds each view in rootView.
        rootView=inflater.inflate(R.layout.fragment_culture,null);
        InitId();
        culturePresenter=new CulturePresenter(this,getActivity());
        tvTitleWord.setText("Top culture");

        // Loads the default list at start, using the same "top" mode and empty query as a cleared
        // search box.
        culturePresenter.SearchWord("", "top", Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Culture>>() {
            @Override
            public void onSuccess(ArrayList<Culture> object) {
                culturePresenter.ResultSearchWord(object);
            }

            @Override
            public void onErrorNoNetwork(ArrayList<Culture> object) {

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
        // Ties this fragment to the search box owned by MainTabActivity.instance; onDestroyView
        // undoes this.
        MainTabActivity.instance.etValueSearch.addTextChangedListener(this);



    }

    // The search box outlives this view, so the view's watcher is taken off it with the view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainTabActivity.instance.etValueSearch.removeTextChangedListener(this);
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any non-empty text shows the clear button and runs a search; empty text hides the button
        // and reloads the top list.
        if (editable.length() > 0) {

            MainTabActivity.instance.ivCloseEditSearch.setVisibility(View.VISIBLE);

            tvTitleWord.setText("Results");

            // The search type is read from Session on every edit, so a changed setting applies
            // from the next keystroke.
            culturePresenter.SearchWord(editable.toString(), "search", Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Culture>>() {
                @Override
                public void onSuccess(ArrayList<Culture> object) {
                    culturePresenter.ResultSearchWord(object);
                }

                @Override
                public void onErrorNoNetwork(ArrayList<Culture> object) {

                }
            });


        } else {


            MainTabActivity.instance.ivCloseEditSearch.setVisibility(View.GONE);

            tvTitleWord.setText("Top culture");

            culturePresenter.SearchWord("", "top",Session.getSearchType(getActivity()), new LoadCallBackListenerOut<ArrayList<Culture>>() {
                @Override
                public void onSuccess(ArrayList<Culture> object) {
                    culturePresenter.ResultSearchWord(object);
                }

                @Override
                public void onErrorNoNetwork(ArrayList<Culture> object) {

                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Resetting the filter to an empty string shows the whole current list again; with no adapter
     * yet, nothing happens.
     */
    public void CloseEditSearch() {
        if(cultureAdapter!=null){
            cultureAdapter.getFilter().filter("");
        }
    }

    @Override
    public void ResultSearchWord(ArrayList<Culture> list) {
        // Each non-empty result replaces the list and gets a new layout manager and adapter
        // instead of updating the old ones.
        if (list.size() > 0) {
            this.list=list;

            rlResult.setVisibility(View.VISIBLE);
            recyclerList.setVisibility(View.VISIBLE);
            tvNotification.setVisibility(View.GONE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerList.setLayoutManager(linearLayoutManager);

            //set layout recycler list
            cultureAdapter = new CultureAdapter(getActivity(), this.list, new CultureAdapter.CultureAdapterListener() {
                @Override
                public void click_item(Culture culture, int position) {
                    Intent intent =new Intent(getActivity(),CultureDetailActivity.class);
                    Bundle bundle=new Bundle();
                    // The list sent is the one this result delivered, the same object stored in
                    // the field, so the detail screen gets every entry and the tapped position
                    // under "CULTURE".
                    bundle.putSerializable("objects",list);
                    bundle.putInt("index",position);
                    intent.putExtra("CULTURE",bundle);
                    startActivity(intent);
                }

                @Override
                public void click_phatam(Culture word, int position) {
                }
                @Override
                public void click_like(Culture word, int position) {

                }
                @Override
                public void check_filter(int length) {
                }
            });
            recyclerList.setItemAnimator(new DefaultItemAnimator());//setting hieu ung cho item recycler list
            recyclerList.setAdapter(cultureAdapter);


        }else{

            // An empty result hides the result panel and the list together and shows the "No
            // results" notice.
            rlResult.setVisibility(View.GONE);
            recyclerList.setVisibility(View.GONE);
            tvNotification.setVisibility(View.VISIBLE);
            tvNotification.setText("No results");
        }


    }

}
